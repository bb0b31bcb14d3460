/*
 * Shows each filter preset as an icon and a name, marking at most one row as selected. Row
 * positions index straight into the preset array, and a selectedIndex of -1 marks none. A tap only
 * reports the position and the current showHide flag to the listener. The caller then decides the
 * selection, calls setSelectedIndex and refreshes the list. When showHide is on, a hide icon
 * appears over the selected row.
 */
package com.lordavia.videoedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoformatconversion.util.FilterPresets;

import java.util.Arrays;
import java.util.List;

/**
 * A adapter for switch cover
 */

public class CoverAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<FilterPresets.FilterItem> covers;

    /**
     * -1 matches no row, since positions start at 0.
     */
    private int selectedIndex = -1;

    private OnItemSelectListener listener;
    private boolean showHide = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCoverViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCover((CoverViewHolder) holder, position);
    }

    public boolean isShowHide() {
        return showHide;
    }

    public void setShowHide(boolean showHide) {
        this.showHide = showHide;
    }

    public CoverAdapter(Context context) {
        this.context = context;
        // Arrays.asList wraps the preset array in a fixed-size list, so covers cannot grow or
        // shrink, and getItemCount is the number of presets.
        covers = Arrays.asList(FilterPresets.getPresets());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnCoverSelectedListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public CoverViewHolder createCoverViewHolder(ViewGroup parent, int viewType) {
        return new CoverViewHolder(LayoutInflater.from(context).inflate(R.layout.cover_item, parent, false));
    }

    public void bindCover(CoverViewHolder holder, final int position) {
        // The hide icon is cleared first because rows are recycled. Without this, a row that once
        // showed the icon would keep it after moving to an unselected position.
        holder.hideImage.setVisibility(View.GONE);
        Glide.with(context).load(covers.get(position).iconRes).into(holder.coverImage);
        if (selectedIndex == position) {
            holder.coverImage.setSelected(true);
            if (showHide) {
                holder.hideImage.setVisibility(View.VISIBLE);
            }
        } else {
            holder.coverImage.setSelected(false);
        }
        holder.filterName.setText(context.getResources().getString(covers.get(position).nameRes));
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position is passed as both arguments. showHide is read from the field
                // at tap time, not when the row was bound. A listener must be set before any cover
                // is tapped.
                listener.onFilterItemSelected(position, position, showHide);
            }
        });
    }


    @Override
    public int getItemCount() {
        return covers.size();
    }

    static class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView hideImage;
        TextView filterName;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.img_item_cover);
            hideImage = (ImageView) itemView.findViewById(R.id.img_item_hide);
            filterName = (TextView) itemView.findViewById(R.id.tv_filter);
        }
    }

    public interface OnItemSelectListener {
        void onFilterItemSelected(int position, int index, boolean show);
    }
}
