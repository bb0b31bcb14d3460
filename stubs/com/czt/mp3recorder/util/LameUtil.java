/*
 * Stand-in for the mp3recorder library's LameUtil, a native LAME wrapper that no registry serves:
 * the init, encode and flush the app calls, handing the encoding on to jump3r, a pure-Java LAME.
 */
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class LameUtil {
    private static LameEncoder encoder;
    private static int channels;

    /** The output sample rate is the input's: jump3r encodes at the rate it is given. */
    public static void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
        channels = inChannel;
        AudioFormat pcm = new AudioFormat(inSampleRate, 16, inChannel, true, false);
        encoder = new LameEncoder(pcm, outBitrate,
                inChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /** Encodes samples per channel from the left (and, in stereo, right) buffer into mp3buf. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int at = 0;
        for (int i = 0; i < samples; i++) {
            at = put(pcm, at, bufferLeft[i]);
            if (channels == 2) {
                at = put(pcm, at, bufferRight[i]);
            }
        }
        int written = 0;
        int chunk = encoder.getPCMBufferSize();
        byte[] out = new byte[encoder.getMP3BufferSize()];
        for (int offset = 0; offset < pcm.length; offset += chunk) {
            int n = encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), out);
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    /**
     * This also closes the encoder, unlike the native library, which leaves that to close();
     * encoding again needs init.
     */
    public static int flush(byte[] mp3buf) {
        int written = encoder.encodeFinish(mp3buf);
        encoder.close();
        return written;
    }

    private static int put(byte[] pcm, int at, short sample) {
        pcm[at] = (byte) sample;
        pcm[at + 1] = (byte) (sample >> 8);
        return at + 2;
    }
}
