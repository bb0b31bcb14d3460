/*
 * Builds in memory the bytes that make an M4A file when the AAC frames whose sizes are given
 * follow them. getHeader builds the moov twice: once to learn its length, then again with the stco
 * chunk offset pointing just past the mdat header. box wraps parts in a big-endian 32-bit size and
 * a four-letter type, and ints, shorts and concat are its byte helpers.
 */
package com.lordavia.videoedit.audio;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The M4A boxes that go before a run of AAC-LC frames of 1024 samples each: ftyp, a moov with
 * one mp4a track whose tables point at the frames, and the mdat header.
 */
public class AacHeader {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    public static byte[] getHeader(int sampleRate, int channels, int[] frameSizes, int bitrate) {
        byte[] ftyp = box("ftyp", bytes("M4A "), ints(0), bytes("M4A mp42isom"));
        byte[] moov = moov(sampleRate, channels, frameSizes, bitrate, 0);
        // the frames follow the mdat header, so the chunk offset is the length of all boxes before
        int offset = ftyp.length + moov.length + 8;
        // The offset is a fixed four-byte int, so the second moov has the same length as the first
        // and the offset computed from it stays correct.
        moov = moov(sampleRate, channels, frameSizes, bitrate, offset);
        long dataLength = 0;
        for (int size : frameSizes) {
            dataLength += size;
        }
        // The mdat size counts its own 8-byte header plus every frame; frames of 300 and 310 bytes
        // give 618.
        return concat(ftyp, moov, ints((int) (8 + dataLength)), bytes("mdat"));
    }

    private static byte[] moov(int sampleRate, int channels, int[] frameSizes, int bitrate, int offset) {
        // Each AAC-LC frame holds 1024 samples per channel and the timescale is the sample rate,
        // so 430 frames at 44100 Hz give 440320 ticks, about 9.98 s.
        int duration = frameSizes.length * 1024;
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = box("mvhd", ints(0, 0, 0, sampleRate, duration, 0x10000), shorts(0x100, 0), ints(0, 0),
                matrix, new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, duration, 0, 0), shorts(0, 0, 0x100, 0), matrix, ints(0, 0));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, sampleRate, duration), shorts(0x55C4, 0));
        byte[] hdlr = box("hdlr", ints(0, 0), bytes("soun"), ints(0, 0, 0), bytes("SoundHandler\0"));
        byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
        // A rate missing from the table keeps index 4, which is 44100.
        int frequencyIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                frequencyIndex = i;
            }
        }
        // Object type 2 fills the top five bits, the rate index the next four and the channel
        // count the next four; 44100 Hz stereo gives 4096 + 512 + 16 = 4624.
        int audioConfig = (2 << 11) | (frequencyIndex << 7) | (channels << 3);
        byte[] decoderInfo = concat(new byte[]{5, 2}, shorts(audioConfig));
        byte[] decoderConfig = concat(new byte[]{4, (byte) (13 + decoderInfo.length), 0x40, 0x15, 0, 0x18, 0},
                ints(bitrate, bitrate), decoderInfo);
        byte[] es = concat(new byte[]{3, (byte) (3 + decoderConfig.length + 3)}, shorts(1), new byte[]{0},
                decoderConfig, new byte[]{6, 1, 2});
        byte[] mp4a = box("mp4a", new byte[6], shorts(1), ints(0, 0), shorts(channels, 16, 0, 0),
                ints(sampleRate << 16), box("esds", ints(0), es));
        // A sample size of 0 in stsz means each frame's own size follows in the table.
        byte[] stsz = box("stsz", ints(0, 0, frameSizes.length), ints(frameSizes));
        // stts holds one entry covering all frames at 1024 ticks each, and stsc with stco put
        // every frame in one chunk starting at the offset.
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 1, frameSizes.length, 1024)),
                box("stsc", ints(0, 1, 1, frameSizes.length, 1)), stsz, box("stco", ints(0, 1, offset)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), dinf, stbl);
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
    }

    /**
     * A box's size includes its 8-byte header, so box("url ", ints(1)) is 12 bytes.
     */
    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(ints(8 + body.length), bytes(type), body);
    }

    private static byte[] bytes(String text) {
        return text.getBytes();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2);
        for (int value : values) {
            buffer.putShort((short) value);
        }
        return buffer.array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
