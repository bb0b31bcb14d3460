/*
 * Robolectric tests of the screen that turns a video's sound into an audio file. Each test opens
 * the screen on a fake clip, picks a format through the spinner, converts through the toolbar menu
 * and reads the file back. open() finishes the VideoView's prepare by hand with a separately
 * prepared MediaPlayer, so the screen gets the onPrepared call the system would give it.
 * convertAndOpen checks the three places a finished conversion shows up: the library database, the
 * media store insert and the started player activity. Byte-level checks then follow the WAV, MP3
 * and M4A layouts.
 */
package com.lordavia.videoedit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordavia.TestSupport;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.view.TimeLineView;
import com.lordavia.videoformatconversion.db.VideoDbHelper;
import com.lordavia.videoformatconversion.model.VideoInfoDao;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 14: a video's sound in a chosen range becomes an MP3, M4A or WAV file. */
@RunWith(RobolectricTestRunner.class)
public class VideoToAudioActivityTest {
    /**
     * The rate serves both as the source track's sample rate and as the value expected in the WAV
     * header.
     */
    private static final int RATE = 44100;
    /**
     * Not final, because the mono and silent tests point it at another file before calling open().
     */
    private String videoPath;
    /**
     * 44100 / 2 frames times 4 bytes per stereo 16-bit frame gives 88200 bytes. Each byte is its
     * index times 7, so a shifted or swapped copy would not compare equal.
     */
    private byte[] pcm;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        videoPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4").getPath();
        // half a second of stereo 16-bit PCM: the pass-through decoder hands it on as decoded sound
        pcm = new byte[RATE / 2 * 4];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i * 7);
        }
        MediaFormat audio = MediaFormat.createAudioFormat("audio/raw", RATE, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), audio, pcm);
        // open() registers info for the same source again, so its duration is the one that takes
        // effect.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(videoPath)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
    }

    /**
     * Registers the duration and launches the screen on the clip, then prepares a separate
     * MediaPlayer on the same path and hands it to the VideoView's prepared listener.
     */
    private VideoToAudioActivity open(int durationMs) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        VideoToAudioActivity activity = Robolectric.buildActivity(VideoToAudioActivity.class,
                new Intent().putExtra("intent_convertvideopath", videoPath)).setup().get();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(videoPath);
        player.prepare();
        VideoView videoView = activity.findViewById(R.id.vv_videocontainer);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return activity;
    }

    /**
     * Selects a spinner position and waits until the output name ends with the selected item in
     * lower case. In these tests position 1 gives m4a and 2 gives wav, while a fresh screen's name
     * ends in mp3.
     */
    private void choose(VideoToAudioActivity activity, int format) throws Exception {
        Spinner type = activity.findViewById(R.id.type);
        type.setSelection(format);
        TestSupport.waitUntil(() -> outputPath(activity).endsWith(type.getSelectedItem().toString().toLowerCase()));
    }

    private String outputPath(VideoToAudioActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvFileName)).getText().toString();
    }

    /**
     * The menu item exists only once the toolbar menu is inflated, so it is polled for before the
     * action is performed.
     */
    private void convert(VideoToAudioActivity activity) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_vaconvert);
        TestSupport.waitUntil(() -> toolbar.getMenu().findItem(R.id.action_outputaudio) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_outputaudio, 0);
    }

    /** Converts, then checks the library row, the media store row with its type and the player that opens. */
    private byte[] convertAndOpen(VideoToAudioActivity activity, String mimeType) throws Exception {
        // The path is read before converting, so every check compares against the name the screen
        // showed.
        String path = outputPath(activity);
        convert(activity);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the started Intent it polls for.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AudioPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(path, started[0].getStringExtra("intent_audiopath"));
        // The first row of the library table and the first media store insert must both carry that
        // path.
        assertEquals(path, new VideoInfoDao(VideoDbHelper.getInstance(activity)).queryAll().get(0).getFilePath());
        assertEquals(path, shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(mimeType, shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void wavHoldsTheRangesSoundWithItsChannelsInPlace() throws Exception {
        VideoToAudioActivity activity = open(4000);
        choose(activity, 2);
        byte[] wav = convertAndOpen(activity, "audio/wav");

        // The 44-byte WAV header is little-endian. It holds chunk size 36 plus the data length,
        // PCM format 1, 2 channels, 44100 Hz, a byte rate of 44100 × 4 = 176400, 16 bits per
        // sample, and a data size equal to the source's 88200 bytes.
        ByteBuffer header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(36 + pcm.length, header.getInt(4));
        assertEquals("WAVE", new String(wav, 8, 4));
        assertEquals(1, header.getShort(20));
        assertEquals(2, header.getShort(22));
        assertEquals(RATE, header.getInt(24));
        assertEquals(RATE * 4, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals(pcm.length, header.getInt(40));
        // The sound after the header must be the source bytes in order, so the left and right
        // samples kept their places.
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void mp3IsARunOfMpegAudioFrames() throws Exception {
        // No format is chosen, so the screen's default MP3 is produced.
        byte[] mp3 = convertAndOpen(open(4000), "audio/mpeg");
        assertTrue(mp3.length > 1000);
        // An MPEG audio frame header starts with 11 set sync bits: 0xFF, then the top three bits
        // of the next byte.
        assertEquals((byte) 0xFF, mp3[0]);
        assertEquals(0xE0, mp3[1] & 0xE0);
    }

    @Test
    public void m4aStartsWithFtypAndItsSampleSizesFillTheMdat() throws Exception {
        // The registered AAC encoder copies input straight to output, so the M4A's samples are the
        // PCM itself, and their sizes must add up to the source length.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        VideoToAudioActivity activity = open(4000);
        choose(activity, 1);
        ByteBuffer m4a = ByteBuffer.wrap(convertAndOpen(activity, "audio/mp4a-latm"));

        assertEquals("ftyp", new String(m4a.array(), 4, 4));
        // In the stsz box, the type is followed by 4 bytes of version and flags, 4 bytes of sample
        // size, the sample count at type+12, and then one 4-byte size per sample from type+16.
        int stsz = indexOf(m4a.array(), "stsz");
        int count = m4a.getInt(stsz + 12);
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += m4a.getInt(stsz + 16 + 4 * i);
        }
        assertEquals(pcm.length, sum);
        int mdat = indexOf(m4a.array(), "mdat");
        // mdat's box size sits in the 4 bytes before its type and equals the 8-byte header plus
        // the samples. stco's first chunk offset, at type+12, must point just past that header, at
        // mdat+4.
        assertEquals(8 + sum, m4a.getInt(mdat - 4));
        assertEquals(mdat + 4, m4a.getInt(indexOf(m4a.array(), "stco") + 12));
        // The mdat box ends the file: its start plus its size equals the file length.
        assertEquals(m4a.capacity(), mdat - 4 + 8 + sum);
    }

    /**
     * Returns the first index where four bytes spell the box type, or -1 if none do; a match
     * earlier in the file, even inside sample data, is returned first.
     */
    private static int indexOf(byte[] data, String type) {
        for (int i = 0; i + 4 <= data.length; i++) {
            if (new String(data, i, 4).equals(type)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aMonoSoundBecomesAnMp3OfTheWholeRange() throws Exception {
        // A new path carries a one-channel track with the same bytes, so 88200 bytes at 2 bytes
        // per frame now span a full second.
        videoPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mono.mp4").getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), MediaFormat.createAudioFormat("audio/raw", RATE, 1), pcm);
        byte[] mp3 = convertAndOpen(open(4000), "audio/mpeg");
        // one second of sound at the default 128 kbps is 16000 bytes
        assertTrue(String.valueOf(mp3.length), mp3.length >= 16000);
    }

    @Test
    public void aScreenTappedOrLeftBeforeTheVideoIsReadyAndAFailedConversionEndQuietly() throws Exception {
        // This screen is built but never given its prepared call; a tap on the video area and a
        // pause must still not throw.
        org.robolectric.android.controller.ActivityController<VideoToAudioActivity> early = Robolectric.buildActivity(
                VideoToAudioActivity.class, new Intent().putExtra("intent_convertvideopath", videoPath)).setup();
        early.get().findViewById(R.id.rl_videocontainer).performClick();
        early.pause();

        // a source with no sound to convert
        videoPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "silent.mp4").getPath();
        // Only player info is registered for this path, with no extractor track, so the conversion
        // finds no sound to read.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(4000, 0));
        VideoToAudioActivity activity = open(4000);
        convert(activity);
        // The failure shows the movie-file error toast, leaves no dialog showing and starts no
        // player.
        TestSupport.waitUntil(() -> activity.getString(R.string.moviefileerror).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTooShortRangeAndAnExistingFileAreRefused() throws Exception {
        VideoToAudioActivity shortOne = open(1000);
        convert(shortOne);
        assertEquals(shortOne.getString(R.string.tooshortvideo), ShadowToast.getTextOfLatestToast());

        VideoToAudioActivity activity = open(4000);
        File existing = new File(outputPath(activity));
        // An empty file is created at the shown output path; its length staying 0 shows the
        // conversion did not write over it.
        assertTrue(existing.createNewFile());
        convert(activity);
        assertEquals(activity.getString(R.string.file_exist_new_name, existing.getName()), ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, existing.length());
    }

    @Test
    public void aClipOverTenSecondsOpensOnItsCentredRangeWithLabelsToMatch() throws Exception {
        // A 14 s clip gets a 10 s range centred on it: (14 − 10) / 2 = 2 s on each side, so the
        // labels read 2.0 and 12.0 and the length reads 00:10.
        VideoToAudioActivity activity = open(14000);
        assertEquals("2.0", ((TextView) activity.findViewById(R.id.tv_CutStartTime)).getText().toString());
        assertEquals("12.0", ((TextView) activity.findViewById(R.id.tv_CutEndTime)).getText().toString());
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.tv_videoduration)).getText().toString());
    }

    @Test
    public void aChosenNameBecomesTheOutputAndAFormatChangeKeepsIt() throws Exception {
        VideoToAudioActivity activity = open(4000);
        String folder = new File(outputPath(activity)).getParent();
        activity.findViewById(R.id.butSaveFileName).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("mine");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> !dialog.isShowing());
        assertEquals(folder + "/mine.mp3", outputPath(activity));
        choose(activity, 2);
        assertEquals(folder + "/mine.wav", outputPath(activity));
    }

    @Test
    public void theFrameStripHoldsOneFramePerFrameHeightOfItsWidth() throws Exception {
        VideoToAudioActivity activity = open(4000);
        TimeLineView strip = activity.findViewById(R.id.timeLineView);
        int frameHeight = activity.getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
        java.lang.reflect.Field frames = TimeLineView.class.getDeclaredField("frames");
        frames.setAccessible(true);
        // The expected frame count is the strip width divided by the frame height, rounded up; for
        // example, a 1080 px strip with 200 px frames needs 6.
        int expected = (int) Math.ceil(strip.getWidth() / (float) frameHeight);
        // This guard keeps the test from passing on a strip that holds a single frame.
        assertTrue(expected > 1);
        // The private frames field is read by reflection as a LongSparseArray and polled until it
        // holds the expected count.
        TestSupport.waitUntil(() -> frames.get(strip) != null && ((android.util.LongSparseArray<?>) frames.get(strip)).size() == expected);
    }
}
