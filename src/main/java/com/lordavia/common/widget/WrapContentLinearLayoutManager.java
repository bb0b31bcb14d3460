package com.lordavia.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordavia.ads.AdLog;

/**
 * Linear layout manager that swallows IndexOutOfBoundsException from layout.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * Vertical and not reversed, as LinearLayoutManager(Context) sets.
     */
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * A layout pass that throws is logged and abandoned, as in WrapGridLayoutManager.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught. Any other exception from the layout pass still
        // reaches the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AdLog.error("onLayoutChildren error :", e);
        }
    }
}
