/*
 * Provides a two-handle range selector drawn over a strip of video frames, used to pick a trim
 * window. Each RangeThumbView handle holds a pixel position (its left edge) and a percentage
 * value. Drags change positions and convert them to values through setThumbPosition, while
 * setThumbValue goes the other way. The first onMeasure puts the handles at 0% and 100%.
 * Touch-down picks a handle, moves clamp it and may drag the other along, and touch-up reports the
 * release. Listeners receive init, change, press and release callbacks, keyed by handle index 0
 * (left) or 1 (right).
 */
package com.lordavia.videoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.ads.util.DensityUtils;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.listener.RangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;

public class RangeSeekBarView extends View {
    private static final String TAG = "RangeSeekBarView";
    private final Paint shadowPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint strokePaint = new Paint();
    private float thumbHeight;
    /**
     * This is the pixel distance between the handles at the last syncThumbs call, and 0 before it.
     * During drags, pushOtherThumb keeps the handles no further apart than this.
     */
    private float minThumbGap;
    private float maxPercent;
    private int viewWidth;
    /**
     * These bound the range for a handle's left edge: leftBound is 0, and rightBound is viewWidth
     * minus thumbWidth.
     */
    private float leftBound, rightBound;
    private float thumbWidth;
    /**
     * Stays true until the first onMeasure has placed the handles. Later measures leave positions
     * alone.
     */
    private boolean needsInit;
    private List<RangeThumbView> thumbs;
    /**
     * A touch-down that misses both handles sets this to -1, and move and up events are then
     * ignored until the next down.
     */
    private int selectedThumb = 0;   // The id of the thumb that the user selected (by first touch) and still pressing.
    private List<RangeSeekBarListener> listeners;
    private int frameHeight; //视频帧的高度
    private int timelinePaddingTop; //时间轴距离边框的距离
    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        // createThumbs always yields two handles, left at list position 0 and right at 1. Width
        // and height come from the left bitmap.
        thumbs = RangeThumbView.createThumbs(getResources());
        thumbWidth = RangeThumbView.getThumbWidth(thumbs);
        thumbHeight = RangeThumbView.getThumbHeight(thumbs);
        maxPercent = 100f;
        frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
        timelinePaddingTop = getContext().getResources().getDimensionPixelOffset(R.dimen.timeline_paddintop);

        setFocusable(true);
        setFocusableInTouchMode(true);
        needsInit = true;

        int shadowColor = getContext().getResources().getColor(R.color.shadow_color);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        // Alpha 177 of 255 makes the shadow about 69% opaque over the frames.
        shadowPaint.setAlpha(177);

        int lineColor = getContext().getResources().getColor(R.color.line_color);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(200);

        strokePaint.setColor(Color.WHITE);
        // The 3dp stroke is used for the top and bottom border lines between the handles.
        strokePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 3f));
    }

    //记录两个游标之间的距离，并通知监听器当前的值
    public void syncThumbs() {
        // Call this after the handles are placed, for example after the first layout. With
        // positions 0 and 460 the gap becomes 460, and both current values are then reported as
        // releases.
        minThumbGap = thumbs.get(1).getPosition() - thumbs.get(0).getPosition();
        notifyReleased(this, 0, thumbs.get(0).getValue());
        notifyReleased(this, 1, thumbs.get(1).getValue());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Try for a width based on our minimum
        int minW = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        // The minimum height is padding plus frameHeight, so the view is at least one frame tall.
        int w = resolveSizeAndState(minW, widthMeasureSpec, 1);

        // Try for a height based on our minimum
        int minH = getPaddingBottom() + getPaddingTop() + frameHeight;

        int h = resolveSizeAndState(minH, heightMeasureSpec, 1);
        // viewWidth and both bounds are recomputed on every measure, but handle positions only on
        // the first. A later width change keeps the old pixel positions.
        setMeasuredDimension(viewWidth = w, h);
        leftBound = 0;
        rightBound = viewWidth - thumbWidth;
        //初始化时以最大区域来选择裁切视频
        if (needsInit == true) {
            for (int i = 0; i < thumbs.size(); i++) {
                RangeThumbView thumb = thumbs.get(i);
                // For i = 0 this sets value 0 at x 0, and for i = 1 it sets value 100 at x
                // rightBound. With width 1000 and thumbWidth 40, the right handle sits at 960.
                thumb.setValue(maxPercent * i);
                thumb.setPosition(rightBound * i);
            }
            // selectedThumb is initially 0, so listeners get the left handle's starting value of 0
            // through notifyInit.
            notifyInit(this, selectedThumb, getThumbValue(selectedThumb));
            needsInit = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: shadows first, the handle bitmaps over them, then the border lines on
        // top.
        drawShadows(canvas);
        drawThumbs(canvas);
        drawLines(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dX = 0;
        float X = event.getX();
        RangeThumbView curr = null;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit test uses only x, within 36dp of a handle's centre.
                selectedThumb = thumbIndexAt(X);
                // Breaking out returns false for the down event, so Android sends this view no
                // further events of that gesture.
                if (selectedThumb == -1) {
                    break; // Not touching any thumb now
                }
                curr = thumbs.get(selectedThumb);
                curr.setLastTouchX(X);
                notifyPressed(this, selectedThumb, curr.getValue());
                return true;
            case MotionEvent.ACTION_UP:
                // check if any thumb is pressed
                if (selectedThumb == -1) {
                    break; // Not touching any thumb now
                }
                curr = thumbs.get(selectedThumb);
                // The value reported on release is the one last computed by setThumbPosition
                // during the moves.
                notifyReleased(this, selectedThumb, curr.getValue());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == -1) {
                    break; // Not touching any thumb now
                }
                curr = thumbs.get(selectedThumb);
                RangeThumbView other= thumbs.get(selectedThumb==0?1:0);

                float mLastTouchX = curr.getLastTouchX();
                // dX is the movement since the last recorded touch x, not since the touch-down, so
                // each move applies only the new increment.
                dX = X - mLastTouchX;
                float mPos = curr.getPosition() + dX;
                // For the left handle: if its right edge would reach the right handle it snaps
                // against it, if it would pass leftBound it is clamped, and otherwise it moves
                // freely.
                if (selectedThumb == 0) {
                    // Prevent dragging over right Thumb or against left bound
                    if (mPos + curr.getWidth() >= other.getPosition()) {
                        // Its right edge now touches the right handle. With the right handle at
                        // 500 and width 40, the left one lands at 460.
                        curr.setPosition(other.getPosition()-curr.getWidth());
                    } else if (mPos <= leftBound) {
                        curr.setPosition(leftBound);
                    } else {
                        // Dragging left by -20 from 200 with the right handle at 500 and a gap
                        // limit of 300 widens the gap to 320. The right handle is therefore pulled
                        // to 480.
                        pushOtherThumb(curr, other, dX, true);
                        // Move this Thumb
                        curr.setPosition(curr.getPosition()+dX);
                        // Capping lastTouchX at the other handle's position limits the next dX
                        // when the finger runs past it.
                        if (curr.getLastTouchX() > other.getPosition()) {
                            curr.setLastTouchX(other.getPosition());
                        }else {
                            curr.setLastTouchX(X);
                        }
                    }
                } else {
                    // Prevent dragging over left Thumb or against right bound
                    if (mPos <= other.getPosition() + other.getWidth()) {
                        // The right handle's left edge is placed one handle width after the left
                        // handle's left edge, i.e. against its right edge.
                        curr.setPosition(other.getPosition()+curr.getWidth());
                    } else if (mPos >= rightBound) {
                        curr.setPosition(rightBound);
                    } else {
                        // Arguments are passed in left/right order, so the left handle goes first
                        // even though the right one is dragged.
                        pushOtherThumb(other, curr, dX, false);
                        // Move this Thumb
                        curr.setPosition(curr.getPosition()+dX);
                        if (curr.getLastTouchX() < other.getPosition()) {
                            curr.setLastTouchX(other.getPosition());
                        }else {
                            curr.setLastTouchX(X);
                        }
                    }
                }
                // Each branch, clamped or free, ends here. The final position is converted to a
                // percentage and reported through notifyChanged.
                setThumbPosition(selectedThumb, curr.getPosition());
                invalidate();
                return true;
        }
        // Unhandled actions such as cancel, and events with no selected handle, are reported as
        // not consumed.
        return false;
    }

    //other是（true）左侧，消息推动右侧
    //other是（false）右侧，消息推动左侧
    private void pushOtherThumb(RangeThumbView curr, RangeThumbView other, float dX, boolean other_left) {
        // The first parameter is always the left handle and the second the right one; the flag is
        // true when the left handle is the one dragged. The other handle follows only when moving
        // outward would make the gap exceed minThumbGap.
        if (other_left && dX < 0) { //左侧向左拉动，推动右边
                if ((other.getPosition() - (curr.getPosition() + dX)) > minThumbGap) {//两个游标的间距大于最小间距时
                    other.setPosition(curr.getPosition() + dX + minThumbGap);
                    // Going through setThumbPosition recomputes the pushed handle's value and
                    // notifies listeners for it too.
                    setThumbPosition(1, other.getPosition());
                }
        } else if (other_left==false && dX>0) { //右侧向右拉动，推动左边
                if ((other.getPosition() + dX - curr.getPosition()) > minThumbGap) {//两个游标的间距大于最小间距时
                    curr.setPosition(other.getPosition() + dX - minThumbGap);
                    setThumbPosition(0, curr.getPosition());
                }
        }
    }

    private float positionToPercent(int index, float pos) {
        float percent;
        if (index == 0) {
            // Take rightBound 960 and thumbWidth 40. Position 480 gives 50%, and the left-handle
            // adjustment adds 40*50/960, so the result is about 52.08%.
            percent = pos * 100 / rightBound;
            //加上一个游标所占的百分比
            percent += thumbWidth * percent / 100.0f * 100 / rightBound;
        } else {
            // With the same numbers, the right handle at 480 gives 50 - 40*50/960, about 47.92%,
            // and at 960 gives exactly 100.
            percent = pos * 100 / rightBound;
            //减去一个游标所占的百分比
            percent -= thumbWidth * (100 - percent) / 100.0f * 100 / rightBound;
        }
        return percent;
    }

    private float percentToPosition(int index, float percent) {
        float pos;
        if (index == 0) {
            //定位时间条的坐标
            pos = rightBound * percent / 100.0f;
            //减去空出来的游标的空间
            pos -= percent * thumbWidth / 100.0f;
        } else {
            // For the right handle, 50% maps to 480 + 20 = 500.
            pos = rightBound * percent / 100.0f;
            //加上空出来的游标的空间
            pos += (100 - percent) * thumbWidth / 100.0f;
        }
        return pos;
    }

    private void updateValueFromPosition(int index) {
        if (index < thumbs.size() && !thumbs.isEmpty()) {
            RangeThumbView thumb = thumbs.get(index);
            thumb.setValue(positionToPercent(index, thumb.getPosition()));
            notifyChanged(this, index, thumb.getValue());
        }
    }

    private void updatePositionFromValue(int index) {
        if (index < thumbs.size() && !thumbs.isEmpty()) {
            RangeThumbView thumb = thumbs.get(index);
            thumb.setPosition(percentToPosition(index, thumb.getValue()));
        }
    }

    private float getThumbValue(int index) {
        return thumbs.get(index).getValue();
    }

    // Set the thumb to the specified value and update its position.
    public void setThumbValue(int index, float value) {
        // Unlike setThumbPosition, this path notifies no listener; it only moves and redraws the
        // handle.
        thumbs.get(index).setValue(value);
        updatePositionFromValue(index);
        invalidate();
    }

    // Set the thumb to the specified position and update its value.
    private void setThumbPosition(int index, float pos) {
        thumbs.get(index).setPosition(pos);
        updateValueFromPosition(index);
        invalidate();
    }

    // 通过判断当前X的坐标  thumbs的中心点距离来判断，Y轴省略
    private int thumbIndexAt(float X) {
        if (!thumbs.isEmpty()) {
            for (int i = 0; i < thumbs.size(); i++) {
                // Distance is measured from the handle's centre. The loop returns the first match,
                // so when both handles are within 36dp the left one wins.
                float left =  Math.abs(X - (thumbs.get(i).getPosition() + thumbWidth / 2));
                if (left < DensityUtils.dp2px(getContext(), 36f)) {
                    return thumbs.get(i).getIndex();
                }
            }
        }
        return -1;
    }

    private void drawShadows(Canvas canvas) {
        if (!thumbs.isEmpty()) {
            for (RangeThumbView thumb : thumbs) {
                if (thumb.getIndex() == 0) {
                    // The left shadow spans x from thumbWidth to the left handle's right edge.
                    // Vertically it covers the frame strip, starting timelinePaddingTop below the
                    // top padding.
                    float leftPos = thumb.getPosition() + getPaddingLeft();
                    // Nothing is drawn while the left handle sits at the start of the range.
                    if (leftPos > leftBound) {
                        canvas.drawRect(new Rect((int) thumbWidth,
                                        getPaddingTop() + timelinePaddingTop,
                                        (int) (leftPos + thumbWidth),
                                        timelinePaddingTop + frameHeight + getPaddingTop()),
                                shadowPaint);
                    }
                } else {
                    // The right shadow runs from the right handle's left edge to viewWidth minus
                    // thumbWidth, and is skipped while that handle is at rightBound.
                    float rightPos = thumb.getPosition() - getPaddingRight();
                    if (rightPos < rightBound) {
                        canvas.drawRect(new Rect((int) rightPos, getPaddingTop() + timelinePaddingTop,
                                (int) (viewWidth - thumbWidth), timelinePaddingTop + frameHeight + getPaddingTop()),
                                shadowPaint);
                    }
                }
            }
        }
    }

    private void drawLines(Canvas canvas) {
        float leftPos = 0, rightPos = 0;
        if (!thumbs.isEmpty()) {
            for (RangeThumbView thumb : thumbs) {
                if (thumb.getIndex() == 0) {
                    leftPos = thumb.getPosition() + getPaddingLeft();
                } else {
                    rightPos = thumb.getPosition() - getPaddingRight();
                }
            }
        }
        // Both lines span from the left handle's right edge to the right handle's left edge. The
        // top one is at 1dp and the bottom one at the view height minus the stroke width plus
        // 0.5dp.
        canvas.drawLine(leftPos + thumbWidth, DensityUtils.dp2px(getContext(), 1f), rightPos,
                DensityUtils.dp2px(getContext(), 1f), strokePaint);
        canvas.drawLine(leftPos + thumbWidth, getHeight() - strokePaint.getStrokeWidth() + DensityUtils.dp2px(getContext(), 0.5f), rightPos,
                DensityUtils.dp2px(getContext(), 0.5f) + getHeight() - strokePaint.getStrokeWidth(), strokePaint);
    }

    private void drawThumbs(Canvas canvas) {
        if (!thumbs.isEmpty()) {
            for (RangeThumbView Thumb : thumbs) {
                if (Thumb.getIndex() == 0) {
                    // The left handle is offset by the left padding and the right one by minus the
                    // right padding, matching the shadow and line offsets.
                    canvas.drawBitmap(Thumb.getBitmap(),
                            Thumb.getPosition() + getPaddingLeft(), getPaddingTop(),
                            null /* paint */);
                } else {
                    canvas.drawBitmap(Thumb.getBitmap(),
                            Thumb.getPosition() - getPaddingRight(), getPaddingTop(),
                            null /* paint */);
                }
            }
        }
    }

    /**
     * The list is created on first use. Adding the same listener twice makes it receive every
     * callback twice.
     */
    public void addListener(RangeSeekBarListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * An initial placement is delivered as onStartTouch.
     */
    private void notifyInit(RangeSeekBarView rangeBar, int thumbIndex, float value) {
        if (listeners == null) {
            return;
        }
        for (RangeSeekBarListener listener : listeners) {
            listener.onStartTouch(rangeBar, thumbIndex, value);
        }
    }

    /**
     * A value change for either handle is delivered as onLeftMove, so listeners tell the handles
     * apart by thumbIndex.
     */
    private void notifyChanged(RangeSeekBarView rangeBar, int thumbIndex, float value) {
        if (listeners == null) {
            return;
        }
        for (RangeSeekBarListener listener : listeners) {
            listener.onLeftMove(rangeBar, thumbIndex, value);
        }
    }

    /**
     * A touch-down on a handle is delivered as onRightMove.
     */
    private void notifyPressed(RangeSeekBarView rangeBar, int thumbIndex, float value) {
        if (listeners == null) {
            return;
        }
        for (RangeSeekBarListener listener : listeners) {
            listener.onRightMove(rangeBar, thumbIndex, value);
        }
    }

    /**
     * A touch-up, or a syncThumbs call, is delivered as onStopTouch.
     */
    private void notifyReleased(RangeSeekBarView rangeBar, int thumbIndex, float value) {
        if (listeners == null) {
            return;
        }
        for (RangeSeekBarListener listener : listeners) {
            listener.onStopTouch(rangeBar, thumbIndex, value);
        }
    }
    public List<RangeThumbView> getThumbs() {
        // The internal list itself is returned, so changes made through it affect the drawn
        // handles.
        return thumbs;
    }
}
