/*
 * Robolectric tests drive the video edit screen through its views the way a user would, then check
 * the results on shadow media players, on the GL renderer's filter group, and in toasts, dialogs
 * and the written file. Each test first registers a fake clip with video(), then launches the
 * activity with open(). setUp's create listener collects every ShadowMediaPlayer in creation
 * order, so the tests treat index 0 as the video's player and later indexes as added songs. The
 * frames field is filled by video() and later compared against the head of the saved mix.
 */
package com.lordavia.videoedit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.TestSupport;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.filter.BaseFilter;
import com.lordavia.videoedit.view.RangeSeekBarView;
import com.lordavia.videoedit.view.VideoSurfaceView;
import com.lordavia.videoformatconversion.util.StorageDirs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVideoRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 9 to 12: the edit screen loads, previews, ranges, mixes music, filters and saves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class VideoEditActivityTest {
    /**
     * Shadows of every MediaPlayer created during a test, appended in creation order by the
     * listener set in setUp; the tests address players purely by that order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Video samples of the clip last registered by video(): each byte is its index times 3, cast
     * to a byte, so a copied run can be compared byte for byte.
     */
    private byte[] frames;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        // The listener runs for each MediaPlayer the activity creates, so registering it before
        // open() catches the video player and every music player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // the screen seeks before its player has a source; that seek is never completed here
            shadow.setSeekDelay(-1);
            players.add(shadow);
        });
    }

    /**
     * Registers a fake clip at a cache path and returns that path. The duration goes to the player
     * media info and to the metadata retriever, and the extractor gets an AVC track of 1500 bytes
     * and a stereo raw audio track of 1024 zero bytes. The info provider ignores its source, so a
     * later call changes the duration for every path.
     */
    private String video(String name, int durationMs) {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The retriever entry is keyed by the Context-and-Uri form of the source, while the
        // extractor tracks below are keyed by the plain path form.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // Kept in the field so the save test can compare against it; values wrap modulo 256, for
        // example index 100 gives 300, stored as 44.
        frames = new byte[1500];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) (i * 3);
        }
        // Video is added first and audio second, so the clip reports its tracks in that order.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), frames);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 44100, 2), new byte[1024]);
        return path;
    }

    /** Opens the screen on a video and lets its surface appear, as the system does. */
    private VideoEditActivity open(String path) throws Exception {
        // setup() takes the activity through create, start and resume, with the clip's path in the
        // filepath_edit extra.
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent().putExtra("filepath_edit", path)).setup().get();
        VideoSurfaceView surface = surfaceOf(activity);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callback list is copied before iterating, so a callback that adds or removes
        // callbacks cannot disturb the loop with a ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Idling the main looper runs whatever the surface callbacks posted, so each test starts
        // from a screen whose surface is ready.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Only direct children of the video container are searched; if none is a VideoSurfaceView, the
     * AssertionError fails the test.
     */
    private static VideoSurfaceView surfaceOf(VideoEditActivity activity) {
        ViewGroup container = activity.findViewById(R.id.fl_videocontainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VideoSurfaceView) {
                return (VideoSurfaceView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no video surface");
    }

    private static String text(VideoEditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Creates and binds a fresh holder for one position without laying out the list, so rows that
     * are off screen or not yet attached can still be read and clicked through the listeners that
     * bind sets.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Taps add-music, checks that the screen asked for an ACTION_GET_CONTENT result, and answers
     * with a file Uri in the cache dir. The song file itself is never created; the track row shows
     * the Uri's file name.
     */
    private void addTrack(VideoEditActivity activity, String name) {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        activity.findViewById(R.id.mbtn_edit_addmuic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
    }

    @Test
    public void loadsPlaysPausesAndMovesTheRange() throws Exception {
        // The clip is 20 s long, and every label and bar reading in this test follows from that
        // length.
        VideoEditActivity activity = open(video("clip.mp4", 20000));
        ShadowMediaPlayer player = players.get(0);
        // the seek to the range start lands
        player.invokeSeekCompleteListener();
        // the default range is the middle 10 s
        assertEquals("00:10", text(activity, R.id.tv_videoduration));
        // 20 s minus the 10 s range leaves 5 s on each side, so the range runs from 00:05 to
        // 00:15.
        assertEquals("00:05 ~ 00:15", text(activity, R.id.tv_videotime));

        // The same button toggles play and pause; after the first tap the player is playing and
        // the button shows the pause drawable.
        activity.findViewById(R.id.mbtn_videocontrol).performClick();
        assertTrue(player.isReallyPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) activity.findViewById(R.id.mbtn_videocontrol)).getDrawable()).getCreatedFromResId());
        SeekBar bar = activity.findViewById(R.id.seekbar_video);
        // Advancing the main looper clock by 5 s lets the screen's timed progress updates run; 5 s
        // of a 10 s range is half the bar, whatever its max.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("half the range after 5 s of play", 0.5, bar.getProgress() / (double) bar.getMax(), 0.01);
        activity.findViewById(R.id.mbtn_videocontrol).performClick();
        assertFalse(player.isReallyPlaying());

        RangeSeekBarView range = activity.findViewById(R.id.timeLineBar);
        // The x coordinate is the centre of the left thumb, so the touch lands on that thumb
        // rather than the right one.
        float x = range.getThumbs().get(0).getPosition() + range.getThumbs().get(0).getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The drag moves a quarter of the bar's width to the right; the start label must change
        // while the end stays at 00:15, which shows only the left thumb moved.
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + range.getWidth() / 4f, 10, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + range.getWidth() / 4f, 10, 0));
        String hint = text(activity, R.id.tv_videotime);
        assertFalse(hint, hint.startsWith("00:05 ~"));
        assertTrue(hint, hint.endsWith("~ 00:15"));
        // dragging the bar a second past the moved start shows that second
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
        assertEquals("00:01", text(activity, R.id.tv_videocurduration));
    }

    @Test
    public void addsUpToTwoTracksAndSetsTheirVolumes() throws Exception {
        VideoEditActivity activity = open(video("clip.mp4", 20000));
        ShadowMediaPlayer videoPlayer = players.get(0);
        addTrack(activity, "one.mp3");
        RecyclerView tracks = activity.findViewById(R.id.recycle_musiclist);
        // The track list holds one row for the video plus one per added song, so one song gives 2
        // rows, with the song at index 1.
        assertEquals(2, tracks.getAdapter().getItemCount());
        assertEquals("one.mp3", ((TextView) row(tracks, 1).itemView.findViewById(R.id.tv_audiotrack_name)).getText().toString());
        addTrack(activity, "two.mp3");
        activity.findViewById(R.id.mbtn_edit_addmuic).performClick();
        // A third add is refused with the limit toast, and the count stays at 3: the video row and
        // two songs.
        assertEquals(activity.getString(R.string.musicnumlimit), ShadowToast.getTextOfLatestToast());
        assertEquals(3, tracks.getAdapter().getItemCount());

        RecyclerView volumes = activity.findViewById(R.id.recycle_volumecontrol);
        // The video player starts at volume 0.3; its switch drops it to 0 and a second tap brings
        // back the same 0.3.
        assertEquals(0.3f, videoPlayer.getLeftVolume(), 0.001f);
        row(volumes, 0).itemView.findViewById(R.id.mbtn_volume_swtich).performClick();
        assertEquals(0f, videoPlayer.getLeftVolume(), 0.001f);
        row(volumes, 0).itemView.findViewById(R.id.mbtn_volume_swtich).performClick();
        assertEquals(0.3f, videoPlayer.getLeftVolume(), 0.001f);

        // players.get(1) is the first song's player, created after the video's.
        ShadowMediaPlayer first = players.get(1);
        ((SeekBar) row(volumes, 1).itemView.findViewById(R.id.mVerticalseekBar)).setProgress(40);
        // The vertical bar works in percent, so progress 40 sets the song's player to 0.4.
        assertEquals(0.4f, first.getLeftVolume(), 0.001f);
        // On a song row the switch removes the track: its player is released to END, and both
        // lists drop to the video row plus one song.
        row(volumes, 1).itemView.findViewById(R.id.mbtn_volume_swtich).performClick();
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(2, volumes.getAdapter().getItemCount());
        TestSupport.waitUntil(() -> tracks.getChildCount() == 2);
        assertEquals("two.mp3", ((TextView) tracks.getChildAt(1).findViewById(R.id.tv_audiotrack_name)).getText().toString());

        // Tapping a track name opens a dialog whose view is a RecyclerView of the same volume
        // rows, here the video and the remaining song.
        row(tracks, 1).itemView.findViewById(R.id.tv_audiotrack_name).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        RecyclerView dialogRows = (RecyclerView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        TestSupport.waitUntil(() -> dialogRows.getChildCount() == 2);
        ImageView sound = dialogRows.getChildAt(0).findViewById(R.id.mbtn_volume_swtich);
        // The dialog's switch mutes and restores the video player just as the panel's does; the
        // icon is polled until it shows the no-volume drawable.
        sound.performClick();
        assertEquals(0f, videoPlayer.getLeftVolume(), 0.001f);
        TestSupport.waitUntil(() -> shadowOf(sound.getDrawable()).getCreatedFromResId() == R.drawable.icon_bgm_novolume);
        sound.performClick();
        assertEquals(0.3f, videoPlayer.getLeftVolume(), 0.001f);
        // The dialog's song switch removes the second song as well: players.get(2) is released,
        // and both the dialog and the track list fall to one row.
        dialogRows.getChildAt(1).findViewById(R.id.mbtn_volume_swtich).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
        TestSupport.waitUntil(() -> dialogRows.getChildCount() == 1 && tracks.getChildCount() == 1);
    }

    /** Keys move the focused bar, as with a keyboard or mouse, so the focused row anchors the rebinds. */
    @Test
    public void soundSwitchesAndARemovalLeaveEachTrackAtItsOwnVolume() throws Exception {
        VideoEditActivity activity = open(video("clip.mp4", 20000));
        addTrack(activity, "guitar.mp3");
        addTrack(activity, "drums.m4a");
        ShadowMediaPlayer video = players.get(0);
        ShadowMediaPlayer guitar = players.get(1);
        ShadowMediaPlayer drums = players.get(2);
        // Opens the music panel, whose rows are the video, guitar and drums in that order; the
        // guitar is set to 80 and the drums to 40.
        activity.findViewById(R.id.btn_musiccontrol).performClick();
        RecyclerView panel = activity.findViewById(R.id.recycle_volumecontrol);
        TestSupport.waitUntil(() -> panel.getChildCount() == 3);
        ((SeekBar) panel.getChildAt(1).findViewById(R.id.mVerticalseekBar)).setProgress(80);
        ((SeekBar) panel.getChildAt(2).findViewById(R.id.mVerticalseekBar)).setProgress(40);

        ((RecyclerView) activity.findViewById(R.id.recycle_musiclist)).getChildAt(0).findViewById(R.id.tv_audiotrack_name).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        RecyclerView dialogRows = (RecyclerView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        TestSupport.waitUntil(() -> dialogRows.getChildCount() == 3);
        // In the dialog the guitar row sits at index 1, after the video row at 0.
        SeekBar guitarBar = dialogRows.getChildAt(1).findViewById(R.id.mVerticalseekBar);
        assertTrue(guitarBar.requestFocus());
        // A left key on the focused bar lowers its progress by the bar's key step, so moved is
        // read back from the bar rather than assumed.
        guitarBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        float moved = guitarBar.getProgress() / 100f;
        // Muting the video from the dialog and unmuting it from the panel rebinds the rows in both
        // lists. The asserts then check that no row's value spilled onto another player: the video
        // is back at 0.3, the guitar holds its keyed value and the drums keep 40.
        dialogRows.getChildAt(0).findViewById(R.id.mbtn_volume_swtich).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        panel.getChildAt(0).findViewById(R.id.mbtn_volume_swtich).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.3f, video.getLeftVolume(), 0.001f);
        assertEquals(moved, guitar.getLeftVolume(), 0.001f);
        assertEquals(0.4f, drums.getLeftVolume(), 0.001f);

        // Focus is put on the guitar's switch before it removes the track, so the removed row is
        // the focused one while the list rebinds.
        View remove = panel.getChildAt(1).findViewById(R.id.mbtn_volume_swtich);
        assertTrue(remove.requestFocus());
        remove.performClick();
        TestSupport.waitUntil(() -> panel.getChildCount() == 2);
        assertEquals(0.3f, video.getLeftVolume(), 0.001f);
        assertEquals(0.4f, drums.getLeftVolume(), 0.001f);
        // The drums row moves up to index 1, and its label shows its own 40 rather than the
        // removed guitar's 80.
        assertEquals("40", ((TextView) panel.getChildAt(1).findViewById(R.id.tv_volumenum)).getText().toString());
    }

    @Test
    public void choosingAFilterHandsItToTheRendererAfterBaseFilterAndChoosingAgainClearsIt() throws Exception {
        VideoEditActivity activity = open(video("clip.mp4", 20000));
        // The renderer is read by reflection from the surface's private renderer field.
        GPUImageVideoRenderer renderer = field(surfaceOf(activity), "renderer");
        RecyclerView covers = activity.findViewById(R.id.recycle_cover);
        // the tenth preset is noir
        row(covers, 10).itemView.findViewById(R.id.img_item_cover).performClick();
        // Drawing one frame with a null GL handle runs the renderer's draw step; afterwards its
        // filter field holds a group with BaseFilter first and the chosen preset second.
        renderer.onDrawFrame(null);
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) field(renderer, "filter")).getFilters();
        assertTrue(filters.get(0) instanceof BaseFilter);
        assertTrue(filters.get(1) instanceof GPUImageGrayscaleFilter);

        // Tapping the same cover again clears the choice. The second slot becomes a plain
        // GPUImageFilter, checked by exact class because every preset subclasses it.
        row(covers, 10).itemView.findViewById(R.id.img_item_cover).performClick();
        renderer.onDrawFrame(null);
        filters = ((GPUImageFilterGroup) field(renderer, "filter")).getFilters();
        assertTrue(filters.get(0) instanceof BaseFilter);
        assertSame(GPUImageFilter.class, filters.get(1).getClass());
    }

    /**
     * Reads a field declared on the object's own class only; getDeclaredField does not search
     * superclasses, so an inherited field throws NoSuchFieldException. The cast is unchecked, so a
     * wrong type fails only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void saveRefusesATooShortRangeAndMixesTheRangeIntoTheTempFolder() throws Exception {
        // With a 1 s clip, pressing share only shows the too-short toast.
        VideoEditActivity shortOne = open(video("short.mp4", 1000));
        shortOne.findViewById(R.id.btn_share).performClick();
        assertEquals(shortOne.getString(R.string.tooshortvideo), ShadowToast.getTextOfLatestToast());

        // The second video() call re-registers the media info provider at 20 s, which every player
        // then reports.
        VideoEditActivity activity = open(video("clip.mp4", 20000));
        activity.findViewById(R.id.btn_share).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the name dialog with its default text starts the save.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File temp = new File(StorageDirs.getVideosDir(activity), "Temp_video");
        // Polls until exactly one file sits in the temp folder and the screen is finishing, so the
        // read below sees a completed mix.
        TestSupport.waitUntil(() -> temp.listFiles() != null && temp.listFiles().length == 1 && activity.isFinishing());
        byte[] mixed = Files.readAllBytes(temp.listFiles()[0].toPath());
        // Only the first frames.length bytes are compared: the clip's 1500 video sample bytes must
        // head the file unchanged, whatever audio follows them.
        byte[] start = new byte[frames.length];
        System.arraycopy(mixed, 0, start, 0, start.length);
        assertArrayEquals("the range's video samples come first", frames, start);
    }
}
