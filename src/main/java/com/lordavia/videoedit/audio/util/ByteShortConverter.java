/*
 * Converts 16-bit samples between shorts and byte pairs, the flag choosing which byte of each pair
 * is the high one.
 */
package com.lordavia.videoedit.audio.util;

/**
 * 16-bit samples to and from bytes, in either byte order.
 */
public class ByteShortConverter {

    public static short toShort(byte first, byte second, boolean bigEndian) {
        // The low byte is masked so its sign does not spread; bytes 0x01, 0xFF read big-endian
        // give 511.
        return bigEndian ? (short) ((first << 8) | (second & 0xff)) : (short) ((second << 8) | (first & 0xff));
    }

    public static Short[] toShortArray(byte[] bytes, boolean bigEndian) {
        // An odd trailing byte is dropped.
        Short[] shorts = new Short[bytes.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = toShort(bytes[i * 2], bytes[i * 2 + 1], bigEndian);
        }
        return shorts;
    }

    public static byte[] toByteArray(short[] shorts, boolean bigEndian) {
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            // The casts keep the low eight bits of each part.
            byte high = (byte) (shorts[i] >> 8);
            byte low = (byte) shorts[i];
            bytes[i * 2] = bigEndian ? high : low;
            bytes[i * 2 + 1] = bigEndian ? low : high;
        }
        return bytes;
    }
}
