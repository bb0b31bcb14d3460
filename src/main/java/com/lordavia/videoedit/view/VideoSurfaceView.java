/*
 * Plays a MediaPlayer's video through a GPUImage OpenGL ES 2 renderer. The renderer uses a filter
 * group of BaseFilter followed by a plain GPUImageFilter, optionally rotated by 90 or 270 degrees.
 * An optional callback is told when the surface is created. Filter and frame-size changes are
 * forwarded straight to the renderer.
 */
package com.lordavia.videoedit.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lordavia.videoedit.filter.BaseFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageVideoRenderer;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class VideoSurfaceView extends GLSurfaceView {
    private SurfaceCallback surfaceListener;
    GPUImageVideoRenderer renderer;
    private MediaPlayer mediaPlayer = null;
    private Context context;

    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer, String rotation) {
        super(context);
        this.context = context;
        // The ES 2 context must be requested before setRenderer is called below.
        setEGLContextClientVersion(2);
        this.mediaPlayer = mediaPlayer;
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(new BaseFilter());
        filterGroup.addFilter(new GPUImageFilter());
        this.renderer=new GPUImageVideoRenderer(filterGroup);
        if (rotation != null) {
            // Only the strings "90" and "270" change the rotation. "0", "180" or any other text
            // keeps the renderer's default.
            switch (rotation) {
                case "90":
                    renderer.setRotation(Rotation.ROTATION_90);
                    break;
                case "270":
                    renderer.setRotation(Rotation.ROTATION_270);
                    break;
                default:
                    break;

            }
        }
        renderer.setMediaPlayer(this.mediaPlayer);
        setRenderer(renderer);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("VideoSurfaceView", "surfaceCreated: ");
        // The listener is called before GLSurfaceView's own surfaceCreated handling runs.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceCreated();
        }
        super.surfaceCreated(holder);
    }

    public void setSurfaceListener(SurfaceCallback listener) {
        this.surfaceListener = listener;
    }

    public void setFilter(GPUImageFilter filter) {
        // This delegates to the renderer. The filter group built in the constructor is only the
        // starting setup.
        renderer.setFilter(filter);
    }

    public void setFrameSize(int width, int height) {
        renderer.setFrameSize(width, height);
    }

    public interface SurfaceCallback {
        void onSurfaceCreated();
    }
}
