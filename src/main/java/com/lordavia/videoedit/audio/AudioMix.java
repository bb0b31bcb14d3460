package com.lordavia.videoedit.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The video's player and the added music clips, played together on the video's timeline.
 */
public class AudioMix {
    private final MediaPlayer videoPlayer;
    private final List<AudioClip> clips = new ArrayList<>();
    private float videoVolume = 1.0f;

    /**
     * Only the video player is kept; the context and path are not used.
     */
    public AudioMix(Context context, MediaPlayer videoPlayer, String videoPath) {
        this.videoPlayer = videoPlayer;
    }

    /** The live list of clips, which the edit screen's adapters show. */
    public List<AudioClip> getClips() {
        return clips;
    }

    public void addClip(AudioClip clip) {
        clips.add(clip);
    }

    /** -1 resumes the clips where they are; any other value starts them from that video position. */
    public void start(int position) {
        for (AudioClip clip : clips) {
            clip.start(position);
        }
    }

    public void pause() {
        for (AudioClip clip : clips) {
            clip.pause();
        }
    }

    public void seekTo(int position) {
        for (AudioClip clip : clips) {
            clip.seekTo(position);
        }
    }

    public void release() {
        for (AudioClip clip : clips) {
            clip.release();
        }
        // getClips returns this same list, so adapters holding it see it empty after release.
        clips.clear();
    }

    /** The volume of the video's own sound, applied to its player. */
    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
        videoPlayer.setVolume(volume, volume);
    }
}
