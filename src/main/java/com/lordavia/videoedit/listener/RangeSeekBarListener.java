package com.lordavia.videoedit.listener;

import com.lordavia.videoedit.view.RangeSeekBarView;

/**
 * The range bar's events, each with the thumb index and its value in percent.
 */
public interface RangeSeekBarListener {
    void onStartTouch(RangeSeekBarView rangeSeekBarView, int index, float value);

    /**
     * Left and right moves come separately, each with the index of the thumb that moved.
     */
    void onLeftMove(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onRightMove(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onStopTouch(RangeSeekBarView rangeSeekBarView, int index, float value);
}
