/*
 * Wraps one MediaPlayer for an added track, prepared at once in the constructor; a file that fails
 * to open leaves prepared false, and every playback call then does nothing. AudioMix drives start,
 * pause and seekTo with video positions in milliseconds, so the clip's time equals the video's
 * time.
 */
package com.lordavia.videoedit.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.lordavia.ads.AdLog;

import java.io.IOException;

/**
 * One added music track with its own player, laid on the video's timeline from its start.
 */
public class AudioClip {
    private final String path;
    private final MediaPlayer player = new MediaPlayer();
    private float volume = 1.0f;
    private boolean prepared;

    public AudioClip(String path, Context context) {
        this.path = path;
        try {
            player.setDataSource(path);
            player.prepare();
            prepared = true;
        } catch (IOException e) {
            AdLog.error("AudioClip can't open " + path, e);
        }
    }

    public String getPath() {
        return path;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume, volume);
    }

    /** Plays from the video position, if the clip is that long. */
    void start(int videoPosition) {
        if (!prepared) {
            return;
        }
        // A negative position, as AudioMix passes -1, resumes from where the player stands.
        if (videoPosition >= 0) {
            seekTo(videoPosition);
        }
        // A clip shorter than the video stays silent past its end: with 30000 ms of music at video
        // position 45000, the seek lands on 30000 and start is skipped.
        if (player.getCurrentPosition() < player.getDuration()) {
            player.start();
        }
    }

    void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    void seekTo(int videoPosition) {
        if (prepared) {
            player.seekTo(Math.min(videoPosition, player.getDuration()));
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            // stop and release clear prepared, so later calls leave the stopped or released player
            // alone.
            prepared = false;
        }
    }

    public void release() {
        prepared = false;
        player.release();
    }
}
