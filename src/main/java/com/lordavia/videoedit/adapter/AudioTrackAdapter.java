/*
 * Lists audio for a video editor: a fixed "BGM" row first, then one row per clip showing the clip
 * file's name. Each row index is one more than its clip index, so getItemCount is the number of
 * clips plus one. A tap passes the row index to a single listener.
 */
package com.lordavia.videoedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.audio.AudioClip;

import java.io.File;
import java.util.List;

public class AudioTrackAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnAudioTrackClickListener listener;

    private List<AudioClip> tracks;

    public AudioTrackAdapter(Context context, List<AudioClip> tracks) {
        this.context = context;
        // The caller's list is kept by reference, so clips added to it appear once the adapter is
        // refreshed.
        this.tracks = tracks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAudioTrackViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAudioTrack((AudioTrackViewHolder) holder, position);
    }

    public AudioTrackViewHolder createAudioTrackViewHolder(ViewGroup parent, int viewType) {
        return new AudioTrackViewHolder(LayoutInflater.from(context).inflate(R.layout.audiotrack_item, parent, false));
    }

    public void bindAudioTrack(AudioTrackViewHolder holder, final int position) {
        // Row 0 is never backed by a clip, so it shows a fixed label and reports 0 without
        // touching the list.
        if (position == 0) {
            holder.nameText.setText("BGM");
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAudioTrackClick(0);
                }
            });
        } else {
            // Shifts past the BGM row: with three clips there are four rows, and row 2 shows
            // tracks.get(1).
            final int track = position - 1;
            // Only the last path segment is shown, e.g. a path ending in "/music/song.mp3" shows
            // "song.mp3".
            File file = new File(tracks.get(track).getPath());
            holder.nameText.setText(file.getName());
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row, so BGM (0) and the first track (1) stay apart. Clicks throw
                    // if no listener is set.
                    listener.onAudioTrackClick(position);
                }
            });
        }
    }

    public void setOnAudioTrackClickListener(OnAudioTrackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra one is the BGM row, so an empty list still gives one row.
        return tracks.size() + 1;
    }

    static class AudioTrackViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public AudioTrackViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_audiotrack_name);
        }
    }

    public interface OnAudioTrackClickListener {
        void onAudioTrackClick(int track);
    }
}
