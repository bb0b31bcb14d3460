/*
 * Robolectric tests of the two steps the edit screen's save rests on, run directly with no
 * activity. AudioMixer combines a video's samples with an AudioMix of its own sound and added
 * clips, and FilterProcessor refuses an input with no video track. Each test registers fake tracks
 * with ShadowMediaExtractor under cache paths. The mixer's Listener calls are recorded as strings
 * and read only after the main looper is idled, so any posted to it have run.
 */
package com.lordavia.videoedit.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;

import com.lordavia.videoedit.audio.AudioClip;
import com.lordavia.videoedit.audio.AudioMix;
import com.lordavia.videoedit.process.FilterProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterPresets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the edit screen's save rests on: the music mix and the filter step. */
@RunWith(RobolectricTestRunner.class)
public class EditPipelineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fills length bytes with index times seed, cast to a byte, so different seeds give
     * distinguishable data; for example, seed 5 at index 60 gives 300, stored as 44.
     */
    private byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * seed);
        }
        return data;
    }

    /**
     * Records onNoAudioTrack as "none" and onMixStart as "start", in call order, so a test can
     * compare the whole sequence at once.
     */
    private static AudioMixer.Listener recorder(final List<String> heard) {
        return new AudioMixer.Listener() {
            @Override
            public void onNoAudioTrack() {
                heard.add("none");
            }

            @Override
            public void onMixStart() {
                heard.add("start");
            }
        };
    }

    @Test
    public void mixerCopiesTheVideoAndMixesTheSoundsAtTheirVolumes() throws Exception {
        String videoPath = new File(app.getCacheDir(), "v.mp4").getPath();
        String songPath = new File(app.getCacheDir(), "s.mp3").getPath();
        byte[] frames = bytes(3000, 3);
        byte[] song = bytes(2048, 5);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), MediaFormat.createVideoFormat("video/avc", 320, 240), frames);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), MediaFormat.createAudioFormat("audio/raw", 44100, 2), bytes(2048, 7));
        // The song's raw track is the clip the mix should reproduce; its 5000 ms player info is
        // registered below.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(songPath), MediaFormat.createAudioFormat("audio/raw", 44100, 2), song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songPath), new ShadowMediaPlayer.MediaInfo(5000, 0));

        AudioMix mix = new AudioMix(app, new MediaPlayer(), videoPath);
        // The video's own sound is set to 0 before the clip is added, so only the clip can reach
        // the output.
        mix.setVideoVolume(0f);
        mix.addClip(new AudioClip(songPath, app));
        final List<String> heard = new ArrayList<>();
        AudioMixer mixer = new AudioMixer(0, 4000, app);
        mixer.setListener(recorder(heard));
        String out = new File(app.getCacheDir(), "out.mp4").getPath();
        // On success combineMusic returns the output path it was given.
        assertEquals(out, mixer.combineMusic(mix, videoPath, out));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback, onMixStart, must have been heard.
        assertEquals(List.of("start"), heard);
        byte[] written = Files.readAllBytes(new File(out).toPath());
        // the video's samples as they are, then the sound: a muted video with one clip at full
        // volume gives that clip's sound (the codecs here pass PCM through)
        byte[] expected = new byte[frames.length + song.length];
        System.arraycopy(frames, 0, expected, 0, frames.length);
        System.arraycopy(song, 0, expected, frames.length, song.length);
        assertArrayEquals(expected, written);
    }

    @Test
    public void aSilentVideoWithNoClipReportsNoAudioTrackAndWritesNothing() throws Exception {
        String videoPath = new File(app.getCacheDir(), "silent.mp4").getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoPath), MediaFormat.createVideoFormat("video/avc", 320, 240), bytes(100, 1));
        final List<String> heard = new ArrayList<>();
        AudioMixer mixer = new AudioMixer(0, 4000, app);
        mixer.setListener(recorder(heard));
        File out = new File(app.getCacheDir(), "silent-out.mp4");
        // With no audio in the video and no clip added, combineMusic returns null, reports only
        // onNoAudioTrack and creates no output file.
        assertNull(mixer.combineMusic(new AudioMix(app, new MediaPlayer(), videoPath), videoPath, out.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("none"), heard);
        assertFalse(out.exists());
    }

    @Test
    public void filterProcessorRefusesAnInputWithNoVideoTrack() {
        String soundOnly = new File(app.getCacheDir(), "sound.m4a").getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(soundOnly), MediaFormat.createAudioFormat("audio/raw", 44100, 2), bytes(100, 1));
        // The input has only an audio track, so process returns false and leaves no output file,
        // whatever filter and size are given.
        FilterProcessor processor = new FilterProcessor(app);
        processor.setInputPath(soundOnly);
        processor.setFilterType(GPUImageFilterPresets.FilterType.FILTER_11);
        File out = new File(app.getCacheDir(), "filtered.mp4");
        assertFalse(processor.process(320, 240, out.getPath(), "0"));
        assertFalse(out.exists());
    }
}
