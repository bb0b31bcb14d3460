/*
 * Lists volume rows in a RecyclerView inside an AlertDialog, built by VolumeAdapter from the mix,
 * the video's player and its path. init must be called before the dialog is created, as
 * onCreateDialog hands those fields to the adapter and uses the switch listener. A switch in a row
 * reaches the listener given to init first and the rows are redrawn after, so they show the state
 * that listener leaves.
 */
package com.lordavia.videoedit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordavia.videoedit.adapter.VolumeAdapter;
import com.lordavia.videoedit.audio.AudioMix;

/**
 * The volume rows of the video's own sound and of each added track.
 */
public class VolumeDialog extends DialogFragment {
    private MediaPlayer mediaPlayer;
    private AudioMix audioMix;
    private String videoPath;
    private VolumeAdapter.OnVolumeSwitchListener volumeSwitchListener;

    public void init(MediaPlayer mediaPlayer, AudioMix audioMix, String videoPath,
                     VolumeAdapter.OnVolumeSwitchListener volumeSwitchListener) {
        // The fields are plain references held by the fragment, not saved in its arguments.
        this.mediaPlayer = mediaPlayer;
        this.audioMix = audioMix;
        this.videoPath = videoPath;
        this.volumeSwitchListener = volumeSwitchListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView rows = new RecyclerView(getActivity());
        rows.setLayoutManager(new LinearLayoutManager(getActivity()));
        final VolumeAdapter adapter = new VolumeAdapter(getActivity(), audioMix, mediaPlayer, videoPath);
        // The buttons act as in the edit screen's panel, then this dialog's rows are redrawn.
        adapter.setOnVolumeSwitchListener(new VolumeAdapter.OnVolumeSwitchListener() {
            @Override
            public void onVolumeSwitch(int track) {
                volumeSwitchListener.onVolumeSwitch(track);
                adapter.notifyDataSetChanged();
            }
        });
        rows.setAdapter(adapter);
        return new AlertDialog.Builder(getActivity()).setView(rows).create();
    }
}
