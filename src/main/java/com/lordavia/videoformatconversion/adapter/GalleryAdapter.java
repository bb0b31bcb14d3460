/*
 * Binds saved video and audio files into a RecyclerView list whose data rows sit alongside rows
 * handled by the AdRecyclerAdapter base. getItemViewType marks every non-null item as type 2.
 * onCreateViewHolder and onBindViewHolder serve that type themselves and pass other types to the
 * base class. Each type-2 row shows the item's duration text, the file's last-modified date, a
 * Glide thumbnail of the file path and a play icon picked by file name. Taps on a row, its share
 * button and its delete button go back as adapter positions to listeners set by the host, and each
 * holder keeps the listeners it was given when created.
 */
package com.lordavia.videoformatconversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.ads.AdLog;
import com.lordavia.common.ads.AdRecyclerAdapter;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoformatconversion.model.VideoInfo;
import com.lordavia.videoformatconversion.util.TimeUtils;

import java.io.File;

public class GalleryAdapter extends AdRecyclerAdapter<VideoInfo> {
    /**
     * Listeners are copied into each ViewHolder when it is created, so replacing one later only
     * reaches holders created afterwards; set them before the list builds its rows.
     */
    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;
    private OnShareListener shareListener;
    /**
     * Each adapter loads its images with the Activity it was made for.
     */
    private Activity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // The inflater comes from the base class, and the three listener fields are passed
            // with whatever values they hold at this moment.
            return new ViewHolder(inflater.inflate(R.layout.list_item_gallery_av_hybrid, parent, false), itemClickListener,
                    shareListener, deleteListener);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public GalleryAdapter(Activity context) {
        // The true flag goes to AdRecyclerAdapter unchanged, and its effect is decided there.
        super(context, true);
        activity = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = viewHolder.getItemViewType();
        if (type == 2) {
            ViewHolder holder = (ViewHolder) viewHolder;
            //获取相关数据
            File file = new File(getItem(position).getFilePath());

            // The duration is shown as the stored string, without going through
            // TimeUtils.formatDuration.
            holder.timeText.setText(getItem(position).getDuration());

            AdLog.debug("onBindViewHolder: " + file.lastModified());
            // File.lastModified returns 0 for a missing file, so such a row shows the epoch day in
            // the device time zone.
            holder.dateText.setText(TimeUtils.formatDate(file.lastModified()));
            Glide.with(activity)
                    .load(getItem(position).getFilePath())
                    .into(holder.snapImage);
            // Any name not ending in "mp4" gets the music play icon, an mp4 row the video's play
            // icon, so a recycled holder never keeps the other row's icon.
            if (!file.getName().endsWith("mp4")) {
                holder.playIcon.setImageResource(R.drawable.music_play);
            } else {
                holder.playIcon.setImageResource(R.drawable.play);
            }
        }
        // The base bind runs for every row, type 2 included, after the row's own views are filled.
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // view type 2 is a gallery item row
        if (getItem(position) != null) {
            return 2;
        }
        // Rows whose item is null get whatever type the base class assigns, and the base class
        // builds and binds them.
        return super.getItemViewType(position);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnShareListener {
        void onShare(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.deleteListener = onDeleteListener;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.shareListener = onShareListener;
    }

    /**
     * Holds one gallery row's views and routes taps on the row, the share button and the delete
     * button to the listeners it captured.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout itemLayout;
        TextView dateText;
        TextView timeText;
        ImageButton deleteButton, shareButton;
        ImageView snapImage;
        ImageView playIcon;
        ImageView moviePlayIcon;
        View rootView;
        OnItemClickListener itemClickListener;
        OnDeleteListener deleteListener;
        OnShareListener shareListener;

        ViewHolder(View view, OnItemClickListener itemClickListener, OnShareListener shareListener, OnDeleteListener deleteListener) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
            snapImage = (ImageView) view.findViewById(R.id.img_snap);
            dateText = (TextView) view.findViewById(R.id.tv_gallery_date);
            timeText = (TextView) view.findViewById(R.id.tv_gallery_time);
            deleteButton = (ImageButton) view.findViewById(R.id.mbtn_recycle_item_delete);
            shareButton = (ImageButton) view.findViewById(R.id.mbtn_recycle_item_share);
            moviePlayIcon = (ImageView) view.findViewById(R.id.movie_play);
            playIcon = (ImageView) view.findViewById(R.id.img_play);
            this.rootView = view;
            this.itemClickListener = itemClickListener;
            this.shareListener = shareListener;
            this.deleteListener = deleteListener;

            // The holder itself handles clicks for all three views, and onClick tells them apart
            // by view id.
            deleteButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            this.itemLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so the position follows inserts and
            // removals; it can be RecyclerView.NO_POSITION while the row is being removed. When a
            // listener is null, the tap does nothing.
            switch (v.getId()) {
                case R.id.mbtn_recycle_item_share:
                    if (shareListener != null) {
                        shareListener.onShare(getAdapterPosition());
                    }
                    break;
                case R.id.mbtn_recycle_item_delete:
                    if (deleteListener != null) {
                        deleteListener.onDelete(getAdapterPosition());
                    }
                    break;
                case R.id.rl_item:
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                    break;
            }

        }
    }

}
