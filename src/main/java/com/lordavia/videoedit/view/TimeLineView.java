/*
 * Draws a horizontal strip of square frame thumbnails taken from a video. Whenever the view's
 * width changes, a TaskRunner task extracts enough evenly spaced frames to fill that width. It
 * scales each frame to frameHeight square and publishes a copy of the growing set after each
 * frame. Each publish replaces the frames field and sends message 1 to the supplied Handler.
 * setVideo and setHandler must be called before layout gives the view its width, because the task
 * reads the URI and publishing uses the handler.
 */
package com.lordavia.videoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.media.TaskRunner;

public class TimeLineView extends View {

    private Uri videoUri;
    private int frameHeight;
    private Context context;
    private Handler handler;
    /**
     * This stays null until the first frame is published. Each publish swaps in a fresh copy
     * rather than changing the one being drawn.
     */
    private LongSparseArray<Bitmap> frames = null;

    public TimeLineView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readFrameHeight();
        this.context = context;
    }

    public TimeLineView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readFrameHeight() {
        frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        int w = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        // The height is padding plus one frame height, giving room for a single row of frames.
        int h = resolveSizeAndState(getPaddingBottom() + getPaddingTop() + frameHeight, heightMeasureSpec, 1);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes restart extraction; a height-only change keeps the current frames.
        if (w != oldw) {
            extractFrames(w);
        }
    }

    private void extractFrames(final int width) {
        TaskRunner.Task mExtractFrames = new TaskRunner.Task("", 0L, "") {
            @Override
            public void doWork() {
                try {
                    LongSparseArray<Bitmap> thumbnailList = new LongSparseArray<>();
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        // videoUri must already be set through setVideo, otherwise setDataSource
                        // fails and the catch below reports the error.
                        mediaMetadataRetriever.setDataSource(getContext(), videoUri);
                        String stime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // The duration metadata is in milliseconds, and multiplying by 1000 gives
                        // the microseconds getFrameAtTime expects. For example, "12000" becomes
                        // 12,000,000.
                        long time = Integer.parseInt(stime) * 1000L;
                        int thumbWidth = frameHeight;
                        int thumbHeight = frameHeight;
                        // Width 1000 with frameHeight 120 gives ceil(8.33) = 9 frames. With a
                        // 12-second video that means an interval of 1,333,333 µs.
                        int numThumbs = (int) Math.ceil(((float) width) / thumbWidth);
                        long interval = time / numThumbs;
                        Bitmap bitmap = null;

                        for (int i = 0; i < numThumbs; ++i) {
                            // OPTION_CLOSEST_SYNC returns the nearest key frame, so a thumbnail
                            // may come from slightly before or after i*interval.
                            bitmap = mediaMetadataRetriever.getFrameAtTime(i * interval,
                                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            try {
                                // Frames are stretched to a square without keeping the aspect
                                // ratio. If no frame was returned, the scale throws, the null is
                                // stored, and onDraw skips it.
                                bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            thumbnailList.put(i, bitmap);
                            // A copy is handed over after every frame, so the strip fills in
                            // progressively while onDraw never reads the array this thread grows.
                            setFrames(thumbnailList.clone());
                        }
                    } finally {
                        mediaMetadataRetriever.release();
                    }
                } catch (Throwable t) {
                    // Any failure is passed to the default uncaught-exception handler rather than
                    // ending silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        };

        TaskRunner.execute(mExtractFrames);
    }

    private void setFrames(LongSparseArray<Bitmap> frames) {
        this.frames = frames;
        // If no handler was set, this throws inside the task and lands in the catch above.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Frames are drawn at y 0 with no padding offset, and a skipped null leaves no gap. Keys
        // run 0 to n-1, so get(i) walks them in order.
        if (frames != null) {
            Bitmap thumbnail;
            int x = 0;
            canvas.save();
            for (int i = 0; i < frames.size(); i++) {
                thumbnail = frames.get(i);
                if (thumbnail != null) {
                    canvas.drawBitmap(thumbnail, x, 0, null);
                    x += thumbnail.getWidth();
                }
            }
        }
    }

    public void setVideo(final Uri videoPath) {
        videoUri = videoPath;
    }
}
