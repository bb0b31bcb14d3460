/*
 * Holds one handle of the range selector: its bitmap and cached size, its index, its pixel
 * position, its percentage value and the last touch x used for drag deltas. Instances come only
 * from createThumbs, which builds the left and right pair from drawable resources.
 */
package com.lordavia.videoedit.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lordavia.shortvideoeditor.R;

import java.util.List;
import java.util.Vector;

public class RangeThumbView {
    /**
     * The value is a percentage of the range, 0 to 100, while position is the pixel x of the
     * handle's left edge.
     */
    private float value = 0.0f;  //按比例设置
    private float position = 0.0f;
    private float lastTouchX;

    private int index;
    private int width;
    private int height;
    private Bitmap bitmap;

    private RangeThumbView() {

    }

    @Override
    public String toString() {
        return "Thumb{" +
                "mIndex=" + index +
                ", mVal=" + value +
                ", mPos=" + position +
                ", mLastTouchX=" + lastTouchX +
                '}';
    }

    public int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    public float getValue() {
        return value;
    }

    public float getPosition() {
        return position;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The size is cached from the bitmap, so a null result from decodeResource would throw
        // here.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public static List<RangeThumbView> createThumbs(Resources res) {
        // Vector gives a synchronized list.
        List<RangeThumbView> thumbs = new Vector<>();
        // This always produces exactly two handles: index 0 with the left bitmap and index 1 with
        // the right one.
        for (int i = 0; i < 2; i++) {
            RangeThumbView thumb = new RangeThumbView();
            thumb.setIndex(i);
            if (i == 0) {
                thumb.setBitmap(BitmapFactory.decodeResource(res, R.drawable.thumb_left));
            } else {
                thumb.setBitmap(BitmapFactory.decodeResource(res, R.drawable.thumb_right));
            }
            thumbs.add(thumb);
        }
        return thumbs;
    }

    public static int getThumbWidth(List<RangeThumbView> thumbs) {
        // Only the first handle's size is read, so the right bitmap's dimensions are never
        // consulted.
        return thumbs.get(0).getWidth();
    }

    public static int getThumbHeight(List<RangeThumbView> thumbs) {
        return thumbs.get(0).getHeight();
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public int getWidth() {
        return width;
    }

    private int getHeight() {
        return height;
    }
}
