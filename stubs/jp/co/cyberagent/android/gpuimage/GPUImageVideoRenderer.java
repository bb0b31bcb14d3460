/*
 * Stand-in for the video renderer of a GPUImage build that no registry serves (the served
 * gpuimage-library 1.3.0 has no such class): the constructor, filter swap and player hand-over the
 * app calls, drawing on the served library's filters.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws a MediaPlayer's video through a filter: the player renders into a SurfaceTexture on an
 * external (OES) texture, and each frame draws its latest image through the filter, turned by the
 * rotation and fitted into the view with the video's proportions.
 */
public class GPUImageVideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private GPUImageFilter filter;
    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private boolean frameAvailable;
    private Rotation rotation = Rotation.NORMAL;
    private int outputWidth;
    private int outputHeight;
    private int frameWidth;
    private int frameHeight;
    private final FloatBuffer cubeBuffer = buffer(CUBE);
    private final FloatBuffer textureBuffer = buffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    private final Queue<Runnable> runOnDraw = new LinkedList<>();

    public GPUImageVideoRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The player whose video is drawn; it gets its surface once the GL surface exists. */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        textureBuffer.put(TextureRotationUtil.getRotation(rotation, false, true)).position(0);
    }

    /** Swaps the filter on the next frame, on the GL thread. */
    public void setFilter(final GPUImageFilter newFilter) {
        synchronized (runOnDraw) {
            runOnDraw.add(new Runnable() {
                @Override
                public void run() {
                    GPUImageFilter old = filter;
                    filter = newFilter;
                    old.destroy();
                    filter.init();
                    filter.onOutputSizeChanged(outputWidth, outputHeight);
                }
            });
        }
    }

    /** The video's frame size, as it is shown, so the picture keeps its proportions. */
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        adjustScaling();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (mediaPlayer != null) {
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
        adjustScaling();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
        }
        synchronized (this) {
            if (frameAvailable && surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                frameAvailable = false;
            }
        }
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
    }

    private void adjustScaling() {
        float scaleX = 1f;
        float scaleY = 1f;
        if (frameWidth > 0 && frameHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            float scale = Math.min(outputWidth / (float) frameWidth, outputHeight / (float) frameHeight);
            scaleX = frameWidth * scale / outputWidth;
            scaleY = frameHeight * scale / outputHeight;
        }
        cubeBuffer.put(new float[]{-scaleX, -scaleY, scaleX, -scaleY, -scaleX, scaleY, scaleX, scaleY}).position(0);
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
