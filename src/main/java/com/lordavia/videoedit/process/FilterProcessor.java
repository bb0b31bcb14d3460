/*
 * Re-encodes the picture track of the file at inputPath through a two-stage filter chain into an
 * H.264 MPEG-4 file, then appends the source's audio samples unchanged. process builds the encoder
 * first, because its input surface becomes the EGL window surface. It then sets up EGL, an
 * external texture behind a SurfaceTexture that the decoder renders into, the decoder and the
 * muxer. Each loop pass feeds the decoder, waits for one rendered frame, draws it through the
 * filters into the encoder and drains the encoder. drainEncoder starts the muxer once the
 * encoder's format is known, adding the audio track through startWithSound, and copySound writes
 * the audio at the encoder's end of stream; soundIndex carries the audio track between the two.
 */
package com.lordavia.videoedit.process;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.lordavia.ads.AdLog;
import com.lordavia.videoedit.filter.BaseFilter;
import com.lordavia.videoedit.media.AudioMixer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterPresets;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws every frame of a video through BaseFilter and a preset filter and encodes the result as
 * H.264, with the input's sound copied beside it. The decoder renders into a SurfaceTexture, GL
 * draws that through the filters into the encoder's input surface.
 */
public class FilterProcessor {
    /**
     * Each dequeue waits at most 10 ms (10000 microseconds) before returning a try-again code.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Four corners of the clip-space square as x,y pairs: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /**
     * Opened once for the picture and again by each sound helper, so it must be set before process
     * runs.
     */
    private String inputPath;
    /**
     * Applied after BaseFilter; NORMAL unless setFilterType changes it.
     */
    private GPUImageFilterPresets.FilterType filterType = GPUImageFilterPresets.FilterType.NORMAL;

    public FilterProcessor(Context context) {
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setFilterType(GPUImageFilterPresets.FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * width and height are the video's stored size; a rotation of "90" or "270" turns the picture
     * upright, so the output is height x width. True when the output was written.
     */
    public boolean process(int width, int height, String outputPath, String rotation) {
        // Every resource starts as null or an EGL NO_ value, so the finally block can tell which
        // ones were actually created.
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        Surface inputSurface = null;
        SurfaceTexture surfaceTexture = null;
        boolean written = false;
        try {
            extractor.setDataSource(inputPath);
            int videoTrack = AudioMixer.findTrack(extractor, "video/");
            // A file with no video track, or a non-positive size, returns false before any codec
            // is made; the finally block still releases the extractor.
            if (videoTrack < 0 || width <= 0 || height <= 0) {
                return false;
            }
            // Only the exact strings "90" and "270" swap the dimensions, so a stored 1920x1080
            // video with "90" becomes a 1080x1920 output; "180" and null keep the stored size.
            boolean turned = "90".equals(rotation) || "270".equals(rotation);
            int outWidth = turned ? height : width;
            int outHeight = turned ? width : height;

            MediaFormat encoderFormat = MediaFormat.createVideoFormat("video/avc", outWidth, outHeight);
            // Surface colour format means frames reach the encoder through its input surface, not
            // through byte buffers.
            encoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Five bits per output pixel per second; for example, 1280x720 gives 4,608,000 bits
            // per second.
            encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, outWidth * outHeight * 5);
            encoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // Asks for one key frame per second of video.
            encoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType("video/avc");
            encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The MediaCodec contract puts createInputSurface after configure and before start,
            // which is the order used here.
            inputSurface = encoder.createInputSurface();
            if (inputSurface == null) {
                AdLog.error("FilterProcessor: the encoder gives no input surface");
                return false;
            }
            encoder.start();

            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the major version into version[0] and the minor version into
            // version[1].
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return false;
            }
            // Asks for 8-bit RGB, OpenGL ES 2 and EGL_RECORDABLE_ANDROID, the last so that a
            // surface made from the config can feed a video encoder.
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return false;
            }
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // The window surface wraps the encoder's input surface, so each eglSwapBuffers hands
            // one frame to the encoder.
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
            if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
                return false;
            }

            int[] textures = new int[1];
            // The texture is bound as an external OES texture because SurfaceTexture delivers
            // decoder frames as external images.
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The listener sets frameAvailable and the render loop clears it. Both happen under
            // frameLock, and notifyAll wakes the waiting loop.
            final Object frameLock = new Object();
            final boolean[] frameAvailable = {false};
            surfaceTexture = new SurfaceTexture(textures[0]);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture texture) {
                    synchronized (frameLock) {
                        frameAvailable[0] = true;
                        frameLock.notifyAll();
                    }
                }
            });
            Surface decoderSurface = new Surface(surfaceTexture);

            // The filters run in the order they are added, BaseFilter first and the preset second.
            // init needs the EGL context already current, and onOutputSizeChanged sizes the chain
            // to the output rather than the stored size.
            GPUImageFilterGroup filters = new GPUImageFilterGroup();
            filters.addFilter(new BaseFilter());
            filters.addFilter(GPUImageFilterPresets.createFilter(filterType));
            filters.init();
            filters.onOutputSizeChanged(outWidth, outHeight);
            FloatBuffer cube = buffer(CUBE);
            // These are texture coordinates for the rotation string, with no horizontal flip and
            // with a vertical flip.
            FloatBuffer texture = buffer(TextureRotationUtil.getRotation(rotationOf(rotation), false, true));

            extractor.selectTrack(videoTrack);
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // The decoder is configured with the track's own format and renders into
            // decoderSurface, so decoded frames never pass through byte buffers here.
            decoder.configure(inputFormat, decoderSurface, null, 0);
            decoder.start();

            // The muxer is created here but not started. drainEncoder starts it after the encoder
            // reports its output format.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decoderDone = false;
            // This is an array so drainEncoder can set it. It stays -1 until the encoder's format
            // arrives.
            int[] videoIndex = {-1};
            // Each pass queues at most one input sample, takes at most one decoded buffer, then
            // drains the encoder. The loop ends on the decoder's end-of-stream output.
            while (!decoderDone) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        // A negative size means the track is exhausted. The end-of-stream flag is
                        // queued once, and inputDone stops any further feeding.
                        if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The sample time becomes the decoded buffer's presentationTimeUs and,
                            // later, the encoded frame's timestamp.
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out >= 0) {
                    // Only non-empty buffers are drawn. An empty end-of-stream buffer still ends
                    // the loop but produces no frame.
                    boolean render = info.size > 0;
                    long timeUs = info.presentationTimeUs;
                    decoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // Releasing with render true sends the frame to the SurfaceTexture, which
                    // fires onFrameAvailable.
                    decoder.releaseOutputBuffer(out, render);
                    if (render) {
                        synchronized (frameLock) {
                            // Waits up to 2.5 seconds in 100 ms steps. Re-checking the flag covers
                            // wakeups without a frame and a frame that arrived before the wait
                            // began. With no frame, process returns false and the finally block
                            // cleans up.
                            long until = System.currentTimeMillis() + 2500;
                            while (!frameAvailable[0] && System.currentTimeMillis() < until) {
                                frameLock.wait(100);
                            }
                            if (!frameAvailable[0]) {
                                AdLog.error("FilterProcessor: no decoded frame arrived");
                                return false;
                            }
                            // The flag is cleared so the next frame waits for its own callback.
                            frameAvailable[0] = false;
                        }
                        // updateTexImage latches the newest frame into the texture on this thread,
                        // where the EGL context is current.
                        surfaceTexture.updateTexImage();
                        GLES20.glViewport(0, 0, outWidth, outHeight);
                        filters.onDraw(textures[0], cube, texture);
                        // EGL wants nanoseconds, so for example 33,333 microseconds becomes
                        // 33,333,000 ns; this stamps the encoded frame.
                        EGLExt.eglPresentationTimeANDROID(display, eglSurface, timeUs * 1000);
                        EGL14.eglSwapBuffers(display, eglSurface);
                    }
                    if (decoderDone) {
                        // After the last decoded buffer, the encoder is told its input is
                        // finished, so the drain below with toEnd true can run until the encoder's
                        // end of stream.
                        encoder.signalEndOfInputStream();
                    }
                }
                // This runs on every pass. Once decoderDone is true it keeps polling until the
                // encoder emits end of stream.
                drainEncoder(encoder, muxer, videoIndex, decoderDone);
            }
            // Without a format change the muxer never started, so process returns false and skips
            // stop.
            if (videoIndex[0] < 0) {
                return false;
            }
            muxer.stop();
            // Success means the muxer stopped and the output file is non-empty.
            written = new File(outputPath).length() > 0;
        } catch (Exception e) {
            // Any exception is logged and leaves written false.
            AdLog.error("FilterProcessor failed", e);
        } finally {
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                    // a muxer that never started can't be released cleanly
                }
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            if (display != EGL14.EGL_NO_DISPLAY) {
                // Unbinds the context and surface before they are destroyed. The encoder's input
                // surface is released last, after the EGL surface that wraps it.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, eglSurface);
                EGL14.eglDestroyContext(display, eglContext);
                EGL14.eglTerminate(display);
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
        }
        return written;
    }

    /**
     * Writes what the encoder has ready. The muxer starts once the encoder's format is known,
     * with the input's sound as the second track; the sound is copied when the video ends.
     */
    private void drainEncoder(MediaCodec encoder, MediaMuxer muxer, int[] videoIndex, boolean toEnd) throws Exception {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // With toEnd false the method returns at the first try-again. With toEnd true it keeps
        // polling until the end-of-stream buffer.
        while (true) {
            int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!toEnd) {
                    return;
                }
            } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change comes before any encoded data. Every track, sound included,
                // has to be added before muxer.start, which startWithSound calls.
                videoIndex[0] = muxer.addTrack(encoder.getOutputFormat());
                startWithSound(muxer);
            } else if (out >= 0) {
                // Codec-config buffers are skipped because their data travels in the format given
                // to addTrack. Samples arriving before the track index exists are dropped too.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && videoIndex[0] >= 0) {
                    ByteBuffer data = encoder.getOutputBuffer(out);
                    // Position and limit narrow the buffer to this frame's bytes.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(videoIndex[0], data, info);
                }
                encoder.releaseOutputBuffer(out, false);
                // At end of stream all audio is written after the last video sample, then the
                // method returns.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    copySound(muxer);
                    return;
                }
            }
        }
    }

    /**
     * Stays -1 when the input has no audio track. startWithSound sets it and copySound reads it.
     */
    private int soundIndex = -1;

    private void startWithSound(MediaMuxer muxer) throws Exception {
        // A separate extractor leaves the video extractor's selected track and read position
        // untouched.
        MediaExtractor sound = new MediaExtractor();
        sound.setDataSource(inputPath);
        int track = AudioMixer.findTrack(sound, "audio/");
        // With no audio track the muxer starts with video only.
        if (track >= 0) {
            soundIndex = muxer.addTrack(sound.getTrackFormat(track));
        }
        sound.release();
        muxer.start();
    }

    private void copySound(MediaMuxer muxer) throws Exception {
        // Without an audio track there is nothing to copy.
        if (soundIndex < 0) {
            return;
        }
        MediaExtractor sound = new MediaExtractor();
        sound.setDataSource(inputPath);
        // The same file and the same search give the same track that startWithSound added.
        sound.selectTrack(AudioMixer.findTrack(sound, "audio/"));
        // A 1 MiB buffer is reused: each sample is read in at offset 0 and written out before the
        // next read.
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int size;
        while ((size = sound.readSampleData(buffer, 0)) >= 0) {
            // The sample's size, time and flags are passed through as the extractor reports them.
            info.set(0, size, sound.getSampleTime(), sound.getSampleFlags());
            muxer.writeSampleData(soundIndex, buffer, info);
            sound.advance();
        }
        sound.release();
    }

    /**
     * Any string other than "90", "180" or "270", null included, maps to NORMAL.
     */
    private static Rotation rotationOf(String rotation) {
        if ("90".equals(rotation)) {
            return Rotation.ROTATION_90;
        } else if ("180".equals(rotation)) {
            return Rotation.ROTATION_180;
        } else if ("270".equals(rotation)) {
            return Rotation.ROTATION_270;
        }
        return Rotation.NORMAL;
    }

    private static FloatBuffer buffer(float[] values) {
        // A direct buffer in native byte order at 4 bytes per float, with its position reset so
        // reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
