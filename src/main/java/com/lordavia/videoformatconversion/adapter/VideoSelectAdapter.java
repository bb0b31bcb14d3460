/*
 * Feeds an AdapterView from a list of VideoInfo, one row per video showing a formatted duration
 * and a Glide thumbnail. getView reuses a recycled row's views through the ViewHolder stored as
 * its tag, and inflates a new row only when none is passed in. The list is held by reference, not
 * copied, so after changing it the host must call notifyDataSetChanged.
 */
package com.lordavia.videoformatconversion.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoformatconversion.model.VideoInfo;
import com.lordavia.videoformatconversion.util.TimeUtils;

import java.util.List;

public class VideoSelectAdapter extends BaseAdapter {

    private Activity activity;
    private List<VideoInfo> videoList;

    public VideoSelectAdapter(Activity activity, List<VideoInfo> videoList) {
        this.activity = activity;
        this.videoList = videoList;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_video_select, null);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.img_media_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The stored duration is parsed as milliseconds, so "61000" becomes "00:01:01"; a null or
        // non-numeric value throws and leaves "??:??".
        String duration = "??:??";
        try {
            duration = TimeUtils.formatDuration(Integer.valueOf(videoList.get(position).getDuration()));
        } catch (Exception e) {
            // keep the placeholder duration
        }
        // A recycled view without a ViewHolder tag is returned unchanged.
        if (holder == null) {
            return convertView;
        }
        holder.durationText.setText(duration);
        // The default video drawable is both the placeholder and the error image of the thumbnail.
        Glide.with(activity).load(videoList.get(position).getFilePath())
                .placeholder(R.drawable.editor_img_def_video)
                .error(R.drawable.editor_img_def_video)
                .centerCrop()
                .into(holder.thumbnailImage);
        return convertView;
    }

    static class ViewHolder {
        TextView durationText;
        ImageView thumbnailImage;
    }
}
