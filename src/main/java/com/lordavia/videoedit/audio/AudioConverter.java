/*
 * Decodes the first audio track of a media file between a start and end time into raw PCM in a
 * temp file, then turns that PCM into MP3 through LameUtil, AAC through a MediaCodec encoder plus
 * AacHeader, or WAV through WavHeader. convert fills the fields sampleRate, channelCount and
 * bitrate, and the encoders read them afterwards, so these fields must be set before any encoder
 * runs. Each encoder can pass its chunks through applyFade, which scales 16-bit samples to fade in
 * at the start and fade out at the end. Failures from closing streams are kept and rethrown only
 * after every cleanup step has run.
 */
package com.lordavia.videoedit.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.czt.mp3recorder.util.LameUtil;
import com.lordavia.ads.AdLog;
import com.lordavia.common.MyApp;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.audio.util.ByteShortConverter;
import com.lordavia.videoformatconversion.util.StorageDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Format state for a conversion lives in instance fields that decoding and encoding both write and
 * read, so one instance should not run two conversions at once.
 */
public class AudioConverter {

    /**
     * Constant MP3 bitrates; getKbps feeds LameUtil.init in encodeMp3, while encodeM4a derives its
     * own bitrate from the channel count.
     */
    public enum Bitrate {

        CBR_128, CBR_160, CBR_192, CBR_256, CBR_320;

        /**
         * The default branch is needed because Java does not treat an enum switch as exhaustive
         * for a return value; it mirrors CBR_128.
         */
        public int getKbps() {
            switch (this) {
                case CBR_128:
                    return 128;
                case CBR_160:
                    return 160;
                case CBR_192:
                    return 192;
                case CBR_256:
                    return 256;
                case CBR_320:
                    return 320;
                default:
                    return 128;
            }
        }

        @Override
        public String toString() {
            // Display label, for example "192(CBR)" for CBR_192.
            switch (this) {
                case CBR_128:
                    return "128(CBR)";
                case CBR_160:
                    return "160(CBR)";
                case CBR_192:
                    return "192(CBR)";
                case CBR_256:
                    return "256(CBR)";
                case CBR_320:
                    return "320(CBR)";
                default:
                    return "128(CBR)";
            }
        }
    }

    /**
     * Chooses which encoder convert runs after decoding.
     */
    public enum OutputFormat {
        MP3, M4A, WAV;

        /**
         * The extension includes the leading dot, so it can be appended straight to a base name.
         */
        public String getExtension() {
            switch (this) {
                case MP3:
                    return ".mp3";
                case M4A:
                    return ".m4a";
                case WAV:
                    return ".wav";
                default:
                    return ".mp3";
            }
        }

        @Override
        public String toString() {
            // Labels come from string resources through the application context, so MyApp's
            // context must be available when this is called.
            switch (this) {
                case MP3:
                    return MyApp.getContext().getResources().getString(R.string.mp3);
                case M4A:
                    return MyApp.getContext().getResources().getString(R.string.m4a);
                case WAV:
                    return MyApp.getContext().getResources().getString(R.string.wav);
                default:
                    return MyApp.getContext().getResources().getString(R.string.mp3);
            }
        }
    }

    /**
     * Pairs the byte width of a sample with the matching AudioFormat encoding constant;
     * getBufferSize uses PCM_16BIT for both values.
     */
    public enum PcmFormat {

        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
        PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

        PcmFormat(int bytesPerSample, int encoding) {
            this.bytesPerSample = bytesPerSample;
            this.encoding = encoding;
        }

        private int bytesPerSample;
        private int encoding;

        public int getBytesPerSample() {
            return bytesPerSample;
        }

        public int getEncoding() {
            return encoding;
        }
    }

    /**
     * Set by convert to the requested output path; only convert reads it.
     */
    private String outputPath;
    /**
     * Set by convert and read only by encodeMp3.
     */
    private Bitrate bitrate;
    /**
     * Taken from the track format with a 44100 Hz fallback, then replaced by the decoder's output
     * format if it reports a rate; every encoder reads this value.
     */
    private int sampleRate;
    /**
     * Same source and override order as sampleRate, with a fallback of one channel.
     */
    private int channelCount;
    /**
     * The track's bit-width divided by 8, so 16 bits gives 2 and a missing key gives 0; the
     * encoders work with a fixed 2 bytes per sample.
     */
    private int bytesPerSample = 2;
    private OutputFormat outputFormat;
    private static final String TAG = AudioConverter.class.getSimpleName();

    /**
     * start and end are in milliseconds; decodeToPcm multiplies them by 1000 to compare with the
     * extractor's microsecond timestamps. Decoding to PCM always runs first, and the chosen
     * encoder then reads the temp PCM file.
     */
    public void convert(String inputFile, String outputFile, OutputFormat format, Bitrate bitrate, int start, int end) throws Exception {
        this.outputPath = outputFile;
        outputFormat = format;
        this.bitrate = bitrate;
        MediaExtractor extractor = null;
        Exception exception = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(inputFile);
            // Picks the first track whose MIME starts with "audio/" and selects it, so
            // readSampleData only returns that track's samples.
            final int trackIndex = selectAudioTrack(extractor);

            final MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);

            // Container values are a first guess; an INFO_OUTPUT_FORMAT_CHANGED event in
            // decodeToPcm can replace them before the encoders use them.
            sampleRate = trackFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? trackFormat
                    .getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
            channelCount = trackFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? trackFormat
                    .getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
            bytesPerSample = (trackFormat.containsKey("bit-width") ? trackFormat.getInteger("bit-width") : 0) / 8;

            String mime = trackFormat.containsKey("mime") ? trackFormat.getString("mime") : "";

            // A track that is not audio only logs a warning: no output file is written and no
            // exception is thrown.
            if (!TextUtils.isEmpty(mime) && mime.startsWith("audio/")) {
                if (mime.equals("audio/ffmpeg")) {//强制转换ffmpeg到audio/mpeg
                    trackFormat.setString("mime", MediaFormat.MIMETYPE_AUDIO_MPEG);
                }

                // createDecoder returns a codec that is already configured and started.
                final MediaCodec decoder = createDecoder(trackFormat);
                File outputAudioFile = new File(this.outputPath);
                // The temp PCM file takes the output file's name inside the temp directory, so an
                // output named song.mp3 gives a temp file song.mp3 that holds raw PCM.
                File pcmTempFile = new File(StorageDirs.getTempDir(MyApp.getContext()), outputAudioFile.getName());

                // The decoder is stopped and released even if decoding throws; the extractor is
                // released in the outer finally.
                try {
                    decodeToPcm(extractor, decoder, pcmTempFile, start, end);
                } finally {
                    decoder.stop();
                    decoder.release();
                }
                AdLog.debug("pcmTempFile.length():" + pcmTempFile.length());

                // All three formats are handled, so no default branch is needed.
                switch (this.outputFormat) {
                    case MP3:
                        encodeMp3(outputAudioFile, pcmTempFile, false);
                        break;
                    case M4A:
                        encodeM4a(outputAudioFile, pcmTempFile, false);
                        break;
                    case WAV:
                        writeWav(outputAudioFile, pcmTempFile, false);
                        break;
                }
                // deleteOnExit only schedules removal when the VM exits; the file stays on disk
                // until then.
                pcmTempFile.deleteOnExit();
            } else {
                Log.w("AndroidDecoder", "解码文件不是音频文件 mime:" + mime);
            }
        } finally {
            // A failure while releasing the extractor is stored and rethrown; if the try block had
            // already thrown, the rethrow replaces that exception.
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    exception = e;
                    Log.e(TAG, "error while releasing audioExtractor", exception);
                }
            }

            if (exception != null) {
                throw exception;
            }
        }
    }

    /**
     * Runs one loop that feeds compressed samples to the decoder and drains decoded PCM straight
     * into pcmTempFile, until an output buffer carries the end-of-stream flag. It uses the
     * buffer-array API, so buffer indices from the codec address decoderInputBuffers and
     * decoderOutputBuffers.
     */
    private void decodeToPcm(MediaExtractor extractor, MediaCodec decoder, final File pcmTempFile, int start, int end) throws IOException {
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
        MediaCodec.BufferInfo decoderOutputInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo extractorOutputInfo = new MediaCodec.BufferInfo();
        boolean extractorIsReadyForData = true;
        // Seeks to the sync sample at or before start, so decoding can begin a little before
        // start; samples before start are not dropped.
        extractor.seekTo(start * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        FileOutputStream fout = null;
        FileChannel outputFileChannel = null;
        boolean receivedDecoderOutputEos = false;
        IOException exception = null;
        try {
            fout = new FileOutputStream(pcmTempFile);

            outputFileChannel = fout.getChannel();

            for (; ; ) {
                if (!receivedDecoderOutputEos) {
                    if (extractorIsReadyForData) {
                        // Waits up to 10 ms (10000 microseconds) for a free input buffer.
                        int inputBufferIndex = decoder.dequeueInputBuffer(10000);
                        if (inputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            final ByteBuffer decoderInputBuffer = decoderInputBuffers[inputBufferIndex];
                            int sampleSize = extractor.readSampleData(decoderInputBuffer, 0);
                            // Presentation time, in microseconds, of the sample just read into the
                            // buffer.
                            long boost = extractor.getSampleTime();
                            // Example: end = 5000 ms makes any sample later than 5,000,000
                            // microseconds end the input with an empty end-of-stream buffer
                            // instead of being queued.
                            if (boost > end * 1000L) {
                                decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } else {
                                if (sampleSize >= 0) {
                                    decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize,
                                            boost, extractor.getSampleFlags());
                                    extractor.advance();
                                }

                                // End of stream goes in once the extractor has run out: when
                                // readSampleData returned a negative size, that index was never
                                // queued, so it is still free here.
                                extractorIsReadyForData = sampleSize >= 0;

                                if (!extractorIsReadyForData) {
                                    decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L,
                                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                                // After a sample is queued the loop goes back to feed more input;
                                // output is drained only when no input buffer frees up within 10
                                // ms, or once input is finished.
                                continue;
                            }
                        }
                    }

                    int decoderOutputBufferIndex = decoder.dequeueOutputBuffer(decoderOutputInfo, 10000L);

                    // Nothing is ready yet; the loop only exits through the end-of-stream flag on
                    // an output buffer.
                    if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                        continue;

                    } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                        // Earlier array entries no longer match the codec's indices, so the array
                        // is fetched again before any index is used.
                        decoderOutputBuffers = decoder.getOutputBuffers();

                        continue;

                    } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                        // PCM written after this event follows the decoder's output format, so the
                        // rate and channel count it reports replace the container values the
                        // encoders would use.
                        MediaFormat newFormat = decoder.getOutputFormat();

                        sampleRate = newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? newFormat
                                .getInteger(MediaFormat.KEY_SAMPLE_RATE) : sampleRate;
                        channelCount = newFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? newFormat
                                .getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channelCount;
                        bytesPerSample = (newFormat.containsKey("bit-width") ? newFormat.getInteger("bit-width") : 0) / 8;

                        continue;
                    }
                    // Codec config output holds no PCM and is handed back without being written.
                    if ((decoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        decoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                        continue;
                    }
                    final ByteBuffer decoderOutputBuffer = decoderOutputBuffers[decoderOutputBufferIndex];
                    // Position and limit restrict the write to the valid region from info.offset
                    // to offset + size.
                    decoderOutputBuffer.position(decoderOutputInfo.offset);
                    decoderOutputBuffer.limit(decoderOutputInfo.offset + decoderOutputInfo.size);
                    outputFileChannel.write(decoderOutputBuffer);
                    decoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                    // The end-of-stream flag can arrive on a buffer that still holds data, which
                    // is why the buffer is written before the flag is checked.
                    if ((decoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        receivedDecoderOutputEos = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        } finally {
            // The channel is closed first, then the stream is flushed and closed; the last failure
            // seen is the one rethrown.
            if (outputFileChannel != null) {
                try {
                    outputFileChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (fout != null) {
                try {
                    fout.flush();
                } catch (IOException e) {
                    exception = e;
                }
                try {
                    fout.close();
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (exception != null) {
                throw exception;
            }
        }
    }


    private static boolean isAudioFormat(final MediaFormat format) {
        return getMimeType(format).startsWith("audio/");
    }

    private static String getMimeType(final MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Returns the index of the first audio track after selecting it, or -1 when no track is audio.
     */
    private int selectAudioTrack(final MediaExtractor extractor) {
        final int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            if (isAudioFormat(format)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Configured with no surface, crypto or flags, then started; the caller must stop and release
     * it.
     */
    private MediaCodec createDecoder(final MediaFormat format) throws IOException {
        final MediaCodec codec = MediaCodec.createDecoderByType(getMimeType(format));
        codec.configure(format, null, null, 0);
        codec.start();
        return codec;
    }

    /**
     * Writes a WAV header sized from the finished PCM file, then copies the PCM after it in chunks
     * of about one second, fading each chunk when isFadeIn is set.
     */
    private void writeWav(File outputWavAudioFile, File pcmTempFile, boolean isFadeIn) throws IOException {
        long totalAudioLen;
        int totalDataLen;
        int channels = channelCount;

        FileOutputStream fout = null;
        FileInputStream fin = null;
        FileChannel outputFileChannel = null;
        FileChannel fileChannel = null;
        ByteBuffer byteBuffer = null;
        IOException exception = null;
        try {
            fout = new FileOutputStream(outputWavAudioFile);
            fin = new FileInputStream(pcmTempFile);

            fileChannel = fin.getChannel();

            outputFileChannel = fout.getChannel();
            totalAudioLen = fileChannel.size();
            // Frame count for WavHeader: bytes divided by channels times 2 bytes per 16-bit
            // sample; 441000 bytes of stereo PCM gives 110250.
            totalDataLen = (int) (totalAudioLen / (channels * 2));

            byte[] tmpBuffer = null;
            int len;

            // Holds one second of 16-bit audio, for example 44100 * 2 channels * 2 bytes = 176400
            // bytes; the same buffer carries the header first.
            byteBuffer = ByteBuffer.allocate(sampleRate * channelCount * 2);
            tmpBuffer = new byte[byteBuffer.capacity()];
            // The header can be written before the data because the PCM file is already complete
            // and its length is known.
            byteBuffer.put(WavHeader.getHeader(sampleRate, channels, totalDataLen));
            byteBuffer.flip();
            outputFileChannel.write(byteBuffer);

            // Fade length in bytes is sampleRate * 4 * channelCount, two seconds of 16-bit audio
            // (352800 bytes at 44100 Hz stereo); a file shorter than twice that uses a quarter of
            // its length. Fade-out begins fadeStartLen bytes before the end.
            int fadeStartLen = sampleRate * 2 * 2 * channelCount;
            if (totalAudioLen < fadeStartLen * 2) {
                fadeStartLen = (int) totalAudioLen / 4;
            }
            long fadeEndLen = totalAudioLen - fadeStartLen;
            long audioLen = 0;
            int[] fadeinCounter = new int[]{0, 0};
            // A short read shrinks tmpBuffer to the bytes actually read, and later chunks keep
            // that smaller size.
            while ((len = fileChannel.read((ByteBuffer) byteBuffer.clear())) != -1) {
                byteBuffer.flip();
                if (byteBuffer.remaining() < tmpBuffer.length) {
                    tmpBuffer = new byte[byteBuffer.remaining()];
                    byteBuffer.get(tmpBuffer);
                } else {
                    byteBuffer.get(tmpBuffer);
                }
                audioLen += tmpBuffer.length;
                if (isFadeIn) {
                    // applyFade gets the byte counts before and after this chunk, so it can tell
                    // which fade region the chunk falls in.
                    tmpBuffer = applyFade(audioLen - tmpBuffer.length, audioLen, fadeEndLen, fadeinCounter, fadeStartLen, tmpBuffer);
                }
                // The chunk is copied into a fresh buffer because applyFade may return a different
                // array than tmpBuffer.
                ByteBuffer buffer = ByteBuffer.allocate(tmpBuffer.length);
                byteBuffer.clear();
                buffer.put(tmpBuffer);
                buffer.flip();
                outputFileChannel.write(buffer);
            }
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                } catch (IOException e) {
                    exception = e;
                }
                try {
                    fout.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (outputFileChannel != null) {
                try {
                    outputFileChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            pcmTempFile.deleteOnExit();
            if (exception != null) {
                throw exception;
            }
        }
    }

    /**
     * 渐变效果
     *
     * @param audioLen        已读数据长度
     * @param len             读入当前数据后的已读数据长度
     * @param fadeEndLen      从此处开始渐出
     * @param fadeinCounter   counter[0] 渐入计数器，counter[1] 渐出计数器
     * @param totalFadeingLen 渐情处理总长度
     * @param bytes           当前数据
     * @return 返回渐变处理后的byte
     */
    private byte[] applyFade(long audioLen, long len, long fadeEndLen, int[] fadeinCounter, int totalFadeingLen, byte[] bytes) {
        // Reads the chunk as native-order 16-bit samples and scales only the part inside a fade
        // region. fadeinCounter keeps sample positions across calls, so one array must be shared
        // by every call for the same file. A chunk that falls in no region comes back unchanged.
        byte[] result = bytes;
        byte[] fadeBytes = null;
        if (audioLen < totalFadeingLen) {//处理渐入
            // When the chunk is longer than the fade length, only its last totalFadeingLen bytes
            // are scaled.
            if (bytes.length > totalFadeingLen) {
                fadeBytes = new byte[totalFadeingLen];
                System.arraycopy(bytes, bytes.length - totalFadeingLen, fadeBytes, 0, totalFadeingLen);
            } else {
                fadeBytes = bytes;
            }
            boolean isBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
            result = fadeBytes;
            Short[] shorts = ByteShortConverter.toShortArray(fadeBytes, isBigEndian);

            short[] newShorts = new short[shorts.length];
            // total is the fade length in samples; gain runs from 0.1 toward 1.0 as counter[0]
            // climbs. Example: total = 176400 and counter 88200 gives 0.1 + 0.45 = 0.55.
            int total = totalFadeingLen / 2;
            for (int i = 0; i < shorts.length; i++) {
                float delta = (fadeinCounter[0] * 0.9f) / total;
                float vol = 0.1f + delta;
                newShorts[i] = (short) (shorts[i] * vol);
                fadeinCounter[0]++;
            }
            //转成大端小端
            fadeBytes = ByteShortConverter.toByteArray(newShorts, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            // When only part of the chunk was scaled, the scaled bytes are copied back into bytes
            // so the returned length matches the input.
            if (fadeBytes.length != bytes.length) {
                System.arraycopy(fadeBytes, 0, bytes, 0, fadeBytes.length);
                result = bytes;
            } else {
                result = fadeBytes;
            }
            return result;
        } else if (audioLen >= fadeEndLen) {//处理渐出
            if (bytes.length > totalFadeingLen) {
                fadeBytes = new byte[totalFadeingLen];
                System.arraycopy(bytes, bytes.length - totalFadeingLen, fadeBytes, 0, totalFadeingLen);
            } else {
                fadeBytes = bytes;
            }
        } else if (audioLen < fadeEndLen && len > fadeEndLen) {
            int end = (int) (len - fadeEndLen);
            if (bytes.length > end) {
                fadeBytes = new byte[end];
                System.arraycopy(bytes, bytes.length - end, fadeBytes, 0, end);
            } else {
                fadeBytes = bytes;
            }
        }
        if (fadeBytes == null) {
            return bytes;
        }
        boolean isBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
        Short[] shorts = ByteShortConverter.toShortArray(fadeBytes, isBigEndian);
        short[] newShorts = new short[shorts.length];
        int total = totalFadeingLen / 2;
        for (int i = 0; i < shorts.length; i++) {
            // Fade-out gain is 1 - counter[1] / total, floored at 0.1; with total = 176400,
            // counter 132300 gives 0.25.
            float delta = 1 - (float) fadeinCounter[1] / total;
            float vol = delta;
            if (delta < 0.1) {
                vol = 0.1f;
            }
            newShorts[i] = (short) (shorts[i] * vol);
            fadeinCounter[1]++;
        }
        //转成大端小端
        fadeBytes = ByteShortConverter.toByteArray(newShorts, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);

        // A partly scaled chunk has its scaled tail written back over the end of bytes.
        if (fadeBytes.length != bytes.length) {
            System.arraycopy(fadeBytes, 0, bytes, bytes.length - fadeBytes.length, fadeBytes.length);
            result = bytes;
        } else {
            result = fadeBytes;
        }
        return result;
    }

    /**
     * Chunk size in bytes for MP3 encoding: at least 100 ms of mono 16-bit audio, and at least
     * AudioRecord's minimum, rounded up to a multiple of 160 samples. Example at 44100 Hz: 8820
     * bytes gives 4410 samples, remainder 90, so (4410 + 70) * 2 = 8960 bytes. The size is based
     * on mono regardless of channelCount.
     */
    private int getBufferSize() {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                PcmFormat.PCM_16BIT.getEncoding());

        int desiredBufferSize = sampleRate * PcmFormat.PCM_16BIT.getBytesPerSample() / 10; //desired length of the buffer: 100ms
        // getMinBufferSize returns a negative error code for unsupported parameters, which never
        // exceeds the desired size, so the 100 ms value is kept.
        if (minBufferSize > desiredBufferSize) {
            desiredBufferSize = minBufferSize;
        }
        // round the frame count up to a multiple of 160
        int frameSize = 160;
        int sampleBytes = PcmFormat.PCM_16BIT.getBytesPerSample();
        int frameCount = desiredBufferSize / sampleBytes;
        int remainder = frameCount % frameSize;
        if (remainder != 0) {
            desiredBufferSize = (frameCount + (frameSize - remainder)) * sampleBytes;
        }
        return desiredBufferSize;

    }

    private void encodeMp3(File outputMp3AudioFile, File pcmTempFile, boolean isFadeIn) throws IOException {
        FileOutputStream fout = null;
        FileInputStream fin = null;
        FileChannel outputFileChannel = null;
        FileChannel fileChannel = null;
        ByteBuffer byteBuffer = null;
        long totalAudioLen = 0;
        long totalDataLen = 0;
        long audioLen = 0;
        int[] fadeinCounter = new int[]{0, 0};
        IOException exception = null;

        try {
            fout = new FileOutputStream(outputMp3AudioFile);
            fin = new FileInputStream(pcmTempFile);
            fileChannel = fin.getChannel();
            outputFileChannel = fout.getChannel();
            totalAudioLen = fileChannel.size();

            // The native encoder must be set up with the decoded rate, channel count and chosen
            // kbps before the first encode call.
            LameUtil.init(sampleRate, channelCount, sampleRate, bitrate.getKbps(), 7);

            int len;
            byte[] mp3buffer;
            byte[] buffer;
            int bytesWritten;
            short[] leftBuffer;
            short[] rightBuffer;
            mp3buffer = new byte[8480];

            totalDataLen = totalAudioLen / (channelCount * 2);

            buffer = new byte[getBufferSize()];
            byteBuffer = ByteBuffer.allocate(buffer.length);

            int fadeStartLen = sampleRate * 2 * 2 * channelCount;
            if (totalAudioLen < fadeStartLen * 2) {
                fadeStartLen = (int) totalAudioLen / 4;
            }
            long fadeEndLen = totalAudioLen - fadeStartLen;

            while ((len = fileChannel.read((ByteBuffer) byteBuffer.clear())) != -1) {
                byteBuffer.flip();
                if (byteBuffer.remaining() < buffer.length) {
                    buffer = new byte[byteBuffer.remaining()];
                    byteBuffer.get(buffer);
                } else {
                    byteBuffer.get(buffer);
                }
                audioLen += buffer.length;
                if (isFadeIn) {
                    buffer = applyFade(audioLen - buffer.length, audioLen, fadeEndLen, fadeinCounter, fadeStartLen, buffer);
                }
                //byte[] 转short[]
                short sValue;
                // Example: an 8960-byte stereo chunk holds 4480 samples, giving 2240 frames per
                // side; in mono all 4480 go to leftBuffer and rightBuffer stays zero.
                int size = buffer.length / 2;
                // Stereo samples alternate left/right, so each buffer holds size/2 shorts; mono
                // samples all go to the left buffer. An incomplete last frame is dropped.
                int frames = size / channelCount;
                leftBuffer = new short[frames];
                rightBuffer = new short[frames];
                for (int i = 0; i < frames * channelCount; i++) {
                    // Samples are read in native byte order, the same order applyFade uses.
                    sValue = ByteShortConverter.toShort(buffer[i * 2],
                            buffer[i * 2 + 1],
                            ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
                    if (i % channelCount == 0) {
                        leftBuffer[i / channelCount] = sValue;
                    } else {
                        rightBuffer[i / channelCount] = sValue;
                    }
                }
                // frames is the sample count per channel; a zero result only means nothing is
                // ready yet, so nothing is written.
                bytesWritten = LameUtil.encode(leftBuffer, rightBuffer, frames, mp3buffer);
                if (bytesWritten > 0) {
                    ByteBuffer mp3ByteBuffer = ByteBuffer.allocate(bytesWritten);
                    mp3ByteBuffer.put(mp3buffer, 0, bytesWritten);
                    mp3ByteBuffer.flip();
                    outputFileChannel.write(mp3ByteBuffer);
                }
            }

            // Flush after the last chunk writes whatever the encoder still holds.
            bytesWritten = LameUtil.flush(mp3buffer);
            if (bytesWritten > 0) {
                ByteBuffer mp3ByteBuffer = ByteBuffer.allocate(bytesWritten);
                mp3ByteBuffer.put(mp3buffer, 0, bytesWritten);
                mp3ByteBuffer.flip();
                outputFileChannel.write(mp3ByteBuffer);
            }
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                } catch (IOException e) {
                    exception = e;
                }
                try {
                    fout.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (outputFileChannel != null) {
                try {
                    outputFileChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            // Only schedules removal of the temp PCM at VM exit.
            pcmTempFile.deleteOnExit();
            if (exception != null) {
                throw exception;
            }
        }
    }

    /**
     * Encodes the PCM to raw AAC frames in a temp file next to the record directory while noting
     * each frame's size. At end of stream it reopens the output, writes an AacHeader built from
     * those sizes, then copies the frames after it. It relies on the sampleRate and channelCount
     * fields from decoding.
     */
    public void encodeM4a(File outputM4aAudioFile, File pcmTempFile, boolean isFadeIn) throws IOException {
        // A local bitrate of 64 kbps per channel, 128000 for stereo; it hides the bitrate field,
        // which only applies to MP3.
        int bitrate = channelCount * 64000;
        // The encoder is created and started before the try block, so an early failure inside it
        // still reaches the finally block, which releases it.
        MediaCodec encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        int samplesRead;
        FileOutputStream fout = null;
        FileInputStream fin = null;
        FileChannel outputFileChannel = null;
        FileChannel fileChannel = null;
        ByteBuffer byteBuffer = null;
        FileOutputStream encodedTempOut = null;
        FileInputStream tempPcmIn = null;
        FileChannel tempPcmChannel = null;
        FileChannel encodedTempChannel = null;
        IOException exception = null;

        try {
            fout = new FileOutputStream(outputM4aAudioFile);

            outputFileChannel = fout.getChannel();
            long audioLen = 0;
            String encodedTempPath = outputM4aAudioFile.getName() + ".temp";
            encodedTempPath = StorageDirs.getRecordDir(MyApp.getContext()) + File.separator + encodedTempPath;
            encodedTempOut = new FileOutputStream(encodedTempPath);
            tempPcmIn = new FileInputStream(pcmTempFile);
            tempPcmChannel = tempPcmIn.getChannel();

            encodedTempChannel = encodedTempOut.getChannel();

            long totalAudioLen = tempPcmChannel.size();
            int tempLen;
            List<Integer> sampleSizeList = new ArrayList<>();

            // 1024 samples per channel at 2 bytes each, for example 4096 bytes for stereo,
            // matching the 1024 samples an AAC frame covers.
            byte[] data = new byte[channelCount * 1024 * 2];
            byteBuffer = ByteBuffer.allocate(data.length);

            int fadeStartLen = sampleRate * 2 * 2 * channelCount;
            if (totalAudioLen < fadeStartLen * 2) {
                fadeStartLen = (int) totalAudioLen / 4;
            }
            long fadeEndLen = totalAudioLen - fadeStartLen;
            int[] fadeinCounter = new int[]{0, 0};

            boolean end = false;
            // A chunk that was read and is not yet queued; no new chunk is read until it is.
            boolean pending = false;

            while (true) {
                if (!end && !pending) {
                    samplesRead = 0;
                    // At the end of the PCM, end-of-stream is queued only when an input buffer is
                    // free; otherwise end stays false and the next pass tries again.
                    if (tempPcmChannel.read((ByteBuffer) byteBuffer.clear()) == -1) {
                        int inputBufIndex = encoder.dequeueInputBuffer(10000);
                        if (inputBufIndex >= 0) {
                            encoder.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            end = true;
                        }
                    } else {
                        byteBuffer.flip();
                        if (byteBuffer.remaining() < data.length) {
                            data = new byte[byteBuffer.remaining()];
                            byteBuffer.get(data);
                        } else {
                            byteBuffer.get(data);
                        }
                        samplesRead = data.length;
                        audioLen += samplesRead;
                        if (isFadeIn) {//显示渐变
                            data = applyFade(audioLen - samplesRead, audioLen, fadeEndLen, fadeinCounter, fadeStartLen, data);
                        }
                        byteBuffer.clear();
                        byteBuffer.put(data);
                        byteBuffer.flip();
                        pending = true;
                    }
                }
                // the chunk read is queued once; without a free input buffer it waits for the next pass
                int inputBufIndex = pending ? encoder.dequeueInputBuffer(10000) : -1;
                if (inputBufIndex >= 0) {
                    pending = false;
                    ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                    inputBuffer.clear();
                    if (data.length > inputBuffer.remaining()) {
                        continue;
                    }
                    inputBuffer.put(data);
                    // Every chunk is queued with presentation time 0.
                    encoder.queueInputBuffer(inputBufIndex, 0, data.length, 0, 0);
                }
                // Waits only 100 microseconds for output, so input and output take turns in the
                // same loop.
                int outputBufferIndex = encoder.dequeueOutputBuffer(info, 100);
                byte[] outData;
                // Only buffers with data and a non-negative timestamp are kept; sampleSizeList
                // keeps the same order as the frames in the temp file, which the header depends
                // on.
                if (outputBufferIndex >= 0 && info.size > 0 && info.presentationTimeUs >= 0) {
                    sampleSizeList.add(info.size);
                    outData = new byte[info.size];
                    outputBuffers[outputBufferIndex].get(outData, 0, info.size);
                    outputBuffers[outputBufferIndex].clear();
                    encoder.releaseOutputBuffer(outputBufferIndex, false);

                    ByteBuffer outputByteBuffer = ByteBuffer.allocate(info.size);
                    outputByteBuffer.put(outData);
                    outputByteBuffer.flip();
                    encodedTempChannel.write(outputByteBuffer);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The output array is refreshed so later indices point at the new buffers.
                    outputBuffers = encoder.getOutputBuffers();
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encoder.stop();
                    encoder.release();
                    encoder = null;
                    // rewrite the output file: header first, then the encoded frames from the temp file
                    fout.close();
                    fout = new FileOutputStream(outputM4aAudioFile);
                    fin = new FileInputStream(encodedTempPath);
                    fileChannel = fin.getChannel();
                    outputFileChannel = fout.getChannel();
                    int[] size = new int[sampleSizeList.size()];
                    for (int i = 0; i < size.length; i++) {
                        size[i] = sampleSizeList.get(i);
                    }
                    // data is reused to hold the header, built from the rate, channel count, every
                    // frame size and the local bitrate.
                    data = AacHeader.getHeader(sampleRate, channelCount, size, bitrate);
                    ByteBuffer buffer = ByteBuffer.allocate(data.length);
                    buffer.put(data);
                    buffer.flip();
                    outputFileChannel.write(buffer);
                    // Copies the temp frames into the output after the header, using byteBuffer as
                    // the transfer buffer.
                    while ((tempLen = fileChannel.read((ByteBuffer) byteBuffer.clear())) != -1) {
                        byteBuffer.flip();
                        outputFileChannel.write(byteBuffer);
                    }
                    break;
                }
            }
        } finally {
            // After a normal finish the encoder is already null; here it is released only when an
            // exception left the loop early.
            if (encoder != null) {
                encoder.release();
            }
            if (encodedTempOut != null) {
                try {
                    encodedTempOut.flush();
                } catch (IOException e) {
                    exception = e;
                }
                try {
                    encodedTempOut.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (tempPcmIn != null) {
                try {
                    tempPcmIn.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (tempPcmChannel != null) {
                try {
                    tempPcmChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (encodedTempChannel != null) {
                try {
                    encodedTempChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (outputFileChannel != null) {
                try {
                    outputFileChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            // Schedules the temp PCM for removal at VM exit.
            pcmTempFile.deleteOnExit();
            if (exception != null) {
                throw exception;
            }
        }
    }
}
