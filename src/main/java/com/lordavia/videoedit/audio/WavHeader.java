/*
 * Writes the header for 16-bit PCM in little-endian order, as WAVE needs; the RIFF size is 36 plus
 * the data length.
 */
package com.lordavia.videoedit.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte RIFF/WAVE header of 16-bit PCM.
 */
public class WavHeader {

    public static byte[] getHeader(int sampleRate, int channels, int samplesPerChannel) {
        // One second of 44100 Hz stereo gives 176400 data bytes, which is also the byte rate, with
        // a block align of 4.
        int dataLength = samplesPerChannel * channels * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataLength);
        return header.array();
    }
}
