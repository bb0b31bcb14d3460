/*
 * Lists a volume row for the video's own sound, then one row per clip in the AudioMix. Each seek
 * bar move is written straight back into that mix. Row 0 reads and writes the mix's video volume,
 * and row n the clip at index n - 1. Button and row taps are only forwarded, with the row index,
 * to two optional listeners. Changing the clip list and refreshing the rows is left to the caller.
 */
package com.lordavia.videoedit.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.audio.AudioMix;

import java.io.File;

public class VolumeAdapter extends RecyclerView.Adapter {
    private static final String TAG = "c";

    private Context context;
    private OnVolumeSwitchListener volumeSwitchListener;
    private OnTrackSelectListener trackSelectListener;
    private AudioMix audioMix;
    private MediaPlayer player;
    private String filePath;

    public VolumeAdapter(Context context, AudioMix audioMix, MediaPlayer player, String filePath) {
        this.context = context;
        this.audioMix = audioMix;
        this.player = player;
        this.filePath = filePath;
        Log.d(TAG, "VolumeControlAdapter: filepath" + filePath);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVolumeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVolume((VolumeViewHolder) holder, position);
    }

    public void bindVolume(final VolumeViewHolder holder, final int position) {
        // The recycled row's listener goes first, so setting this row's progress never writes
        // into the track the row showed before.
        holder.volumeSeekBar.setOnSeekBarChangeListener(null);
        if (position == 0) {
            holder.nameText.setText(R.string.videobgm);
            // Volumes are stored as fractions and shown as whole percents: 0.75 becomes 75, and
            // 0.755 truncates to 75, not 76.
            holder.volumeSeekBar.setProgress((int) (audioMix.getVideoVolume() * 100));
            holder.volumeValue.setText("" + (int) (audioMix.getVideoVolume() * 100));
            holder.switchButton.setImageResource(R.drawable.icon_bgm_volume);
            // Swaps to the muted icon only at exactly zero volume; clip rows get their remove
            // icon back, so a recycled row never keeps the sound icon.
            if (audioMix.getVideoVolume() == 0) {
                holder.switchButton.setImageResource(R.drawable.icon_bgm_novolume);
            }
        } else {
            holder.switchButton.setImageResource(R.drawable.remove);
            // Clip rows read clip position - 1, so with two clips row 1 is clip 0 and row 2 is
            // clip 1.
            holder.nameText.setText(new File(audioMix.getClips().get(position - 1).getPath()).getName());
            holder.volumeSeekBar.setProgress((int) (audioMix.getClips().get(position - 1).getVolume() * 100));
            holder.volumeValue.setText("" + (int) (audioMix.getClips().get(position - 1).getVolume() * 100));
        }
        holder.nameText.setSelected(true);

        // The row index is only forwarded. Removing a clip or muting is left to the listener, and
        // nothing happens when none is set.
        holder.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (volumeSwitchListener != null) {
                    volumeSwitchListener.onVolumeSwitch(position);
                }
            }
        });

        // This row's listener is set after its progress; it fires for later programmatic changes
        // too.
        holder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // position is the value captured at bind time. After clips are added or removed,
                // the rows must be rebound before their bars write to the right clip.
                if (position == 0) {
                    holder.volumeValue.setText("" + progress);
                    // Progress maps back to a fraction, e.g. 40 gives 0.4, which reverses the
                    // scaling done in bind.
                    audioMix.setVideoVolume(progress / 100f);
                } else {
                    audioMix.getClips().get(position - 1).setVolume(progress / 100f);
                    holder.volumeValue.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // A tap anywhere on the row reports the same row index as the switch button, through a
        // separate optional listener.
        holder.trackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackSelectListener != null) {
                    trackSelectListener.onTrackSelect(position);
                }
            }
        });
    }

    public VolumeViewHolder createVolumeViewHolder(ViewGroup parent, int viewType) {
        return new VolumeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_volume, parent, false));
    }

    public void setOnVolumeSwitchListener(OnVolumeSwitchListener volumeSwitchListener) {
        this.volumeSwitchListener = volumeSwitchListener;
    }

    public void setOnTrackSelectListener(OnTrackSelectListener trackSelectListener) {
        this.trackSelectListener = trackSelectListener;
    }

    public interface OnVolumeSwitchListener {
        void onVolumeSwitch(int track);
    }

    public interface OnTrackSelectListener {
        void onTrackSelect(int track);
    }

    @Override
    public int getItemCount() {
        // One row per clip plus the row for the video's own sound, so a mix with no clips still
        // shows one row.
        return audioMix.getClips().size() + 1;
    }

    /**
     * Holds one row's views. They are looked up once per inflated row and reused on each bind.
     */
    static class VolumeViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        SeekBar volumeSeekBar;
        TextView volumeValue;
        ImageButton switchButton;
        RelativeLayout trackLayout;

        public VolumeViewHolder(View itemView) {
            super(itemView);
            trackLayout = (RelativeLayout) itemView.findViewById(R.id.rl_volume_track);
            nameText = (TextView) itemView.findViewById(R.id.tv_audiotrack_name);
            volumeSeekBar = (SeekBar) itemView.findViewById(R.id.mVerticalseekBar);
            volumeValue = (TextView) itemView.findViewById(R.id.tv_volumenum);
            switchButton = (ImageButton) itemView.findViewById(R.id.mbtn_volume_swtich);
        }
    }
}
