/*
 * Cuts the range from a video and writes an MP4 with its video samples copied and one new AAC
 * track. combineMusic decodes the video's sound and each clip's sound over the range into 16-bit
 * PCM held in memory, mixes them sample by sample with their volumes, encodes the result to AAC,
 * then muxes the copied video samples followed by the AAC frames. It blocks the calling thread
 * throughout; only the listener's calls are posted to the main thread. The range fields are fixed
 * at construction and shared by decode and the copy loop.
 */
package com.lordavia.videoedit.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.videoedit.audio.AudioClip;
import com.lordavia.videoedit.audio.AudioMix;
import com.lordavia.videoedit.error.EditException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a range of a video with its sound mixed: the video track is copied as it is, and one AAC
 * track holds the video's own sound at the mix's video volume plus each added clip at its own
 * volume, the clips laid on the video's timeline as the preview plays them.
 */
public class AudioMixer {
    private static final String AAC = "audio/mp4a-latm";
    /**
     * Each dequeue waits at most 10 ms, and the codec loops just poll again when nothing is ready.
     */
    private static final long TIMEOUT_US = 10000;

    public interface Listener {
        void onNoAudioTrack();

        void onMixStart();
    }

    private final long startUs;
    private final long endUs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public AudioMixer(int startMs, int endMs, Context context) {
        // Multiplying by a long keeps large ranges exact; as an int the product would overflow
        // past 2147483 ms, about 35.8 minutes.
        this.startUs = startMs * 1000L;
        this.endUs = endMs * 1000L;
    }

    /** The listener hears on the main thread. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the output path, or null when there is no sound to put in: the video has no audio
     * track and no clip was added; then nothing is written.
     */
    public String combineMusic(AudioMix mix, String videoPath, String outputPath) throws EditException, IOException {
        MediaExtractor videoExtractor = new MediaExtractor();
        try {
            videoExtractor.setDataSource(videoPath);
            // A missing video track fails before any sound is decoded.
            int videoTrack = findTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                throw new EditException("no video track in " + videoPath);
            }
            List<Pcm> sounds = new ArrayList<>();
            List<Float> volumes = new ArrayList<>();
            // The video's own sound, when it has one, goes first and so sets the rate and channels
            // of the mix.
            Pcm videoSound = decode(videoPath);
            if (videoSound != null) {
                sounds.add(videoSound);
                volumes.add(mix.getVideoVolume());
            }
            for (AudioClip clip : mix.getClips()) {
                Pcm clipSound = decode(clip.getPath());
                if (clipSound != null) {
                    sounds.add(clipSound);
                    volumes.add(clip.getVolume());
                }
            }
            // This also happens when clips were added but none of them has an audio track.
            if (sounds.isEmpty()) {
                notifyListener(true);
                return null;
            }
            // Posted, so the listener hears of the start while this thread goes on mixing.
            notifyListener(false);
            Pcm mixed = mix(sounds, volumes);
            List<Sample> aac = new ArrayList<>();
            // The sound is encoded before the muxer exists, since addTrack needs the encoder's
            // output format and every track must be added before start.
            MediaFormat aacFormat = encodeAac(mixed, aac);

            videoExtractor.selectTrack(videoTrack);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrack);
            MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoIndex = muxer.addTrack(videoFormat);
            int audioIndex = muxer.addTrack(aacFormat);
            muxer.start();
            // Falls back to 1 MiB when the format gives no maximum sample size.
            int maxSize = videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Seeking to the previous sync sample starts the copy on a key frame; samples before
            // startUs get time 0 through the max below, so with startUs 5000000 a key frame at
            // 4800000 is written at 0.
            videoExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            while (true) {
                int size = videoExtractor.readSampleData(buffer, 0);
                long time = videoExtractor.getSampleTime();
                // The copy ends at the first sample past endUs or at the end of the file; a sample
                // exactly at endUs is kept.
                if (size < 0 || time > endUs) {
                    break;
                }
                info.set(0, size, Math.max(0, time - startUs), videoExtractor.getSampleFlags());
                muxer.writeSampleData(videoIndex, buffer, info);
                videoExtractor.advance();
            }
            // encodeAac queues the PCM with times counted from 0, so both tracks share the range's
            // start as their zero.
            for (Sample sample : aac) {
                info.set(0, sample.data.length, sample.timeUs, sample.flags);
                muxer.writeSampleData(audioIndex, ByteBuffer.wrap(sample.data), info);
            }
            muxer.stop();
            muxer.release();
            return outputPath;
        } finally {
            // Released on every path, including the null return and any exception.
            videoExtractor.release();
        }
    }

    private void notifyListener(final boolean noAudio) {
        if (listener == null) {
            return;
        }
        // The listener field is read when the Runnable runs on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (noAudio) {
                    listener.onNoAudioTrack();
                } else {
                    listener.onMixStart();
                }
            }
        });
    }

    /** The first track whose MIME type starts with the prefix, or -1. */
    public static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // Tracks with no MIME type are skipped, and when several match the first one wins.
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Decodes a file's sound over the range to 16-bit PCM, or null when it has no audio track. */
    private Pcm decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        int track = findTrack(extractor, "audio/");
        if (track < 0) {
            // Released here because this early return never reaches the release at the end.
            extractor.release();
            return null;
        }
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        // These come from the track and are replaced below if the decoder reports a different
        // output format.
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, null, null, 0);
        decoder.start();
        // Decoding starts at or before startUs so the first frames in range can be decoded; frames
        // before it are dropped below by their computed time.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        long firstUs = -1;
        long decodedFrames = 0;
        while (true) {
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                    long time = extractor.getSampleTime();
                    // End of file or a sample past endUs sends an empty end-of-stream buffer, and
                    // no more input is queued.
                    if (size < 0 || time > endUs) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, time, 0);
                        extractor.advance();
                    }
                }
            }
            // Other codes, such as try-again-later, fall through and the loop polls again.
            int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outFormat = decoder.getOutputFormat();
                rate = outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : rate;
                channels = outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channels;
            } else if (out >= 0) {
                ByteBuffer buffer = decoder.getOutputBuffer(out);
                byte[] chunk = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(chunk);
                if (firstUs < 0 && info.size > 0) {
                    firstUs = info.presentationTimeUs;
                }
                // decoded sound is contiguous: each frame's time follows from the first one's
                int frameBytes = channels * 2;
                for (int i = 0; i < chunk.length / frameBytes; i++) {
                    // At 44100 Hz with firstUs 4980000 and startUs 5000000, frame 881 lands at
                    // 4999977 and is dropped, while frame 882 lands at exactly 5000000 and is
                    // kept.
                    long time = firstUs + (decodedFrames + i) * 1000000L / rate;
                    if (time >= startUs && time < endUs) {
                        pcm.write(chunk, i * frameBytes, frameBytes);
                    }
                }
                // The count grows by every decoded frame, kept or not, so later times stay on the
                // file's timeline.
                decodedFrames += chunk.length / frameBytes;
                decoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        decoder.stop();
        decoder.release();
        extractor.release();
        short[] samples = new short[pcm.size() / 2];
        // The kept bytes are read as shorts in native byte order, the same order encodeAac writes
        // them back in.
        ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        return new Pcm(rate, channels, samples);
    }

    /** Mixes the sounds at the first one's rate and channels, each scaled by its volume. */
    private static Pcm mix(List<Pcm> sounds, List<Float> volumes) {
        Pcm target = sounds.get(0);
        long frames = 0;
        for (Pcm sound : sounds) {
            // The mix lasts as long as the longest sound at the target rate: 48000 frames at 48000
            // Hz become 44100 frames at 44100 Hz.
            frames = Math.max(frames, sound.frames() * target.rate / sound.rate);
        }
        short[] mixed = new short[(int) frames * target.channels];
        for (int frame = 0; frame < frames; frame++) {
            for (int channel = 0; channel < target.channels; channel++) {
                float sum = 0;
                for (int s = 0; s < sounds.size(); s++) {
                    Pcm sound = sounds.get(s);
                    // Each output frame takes the source frame at or before the same time, with no
                    // interpolation; from 22050 Hz into 44100 Hz, frame 1001 reads frame 500.
                    long source = (long) frame * sound.rate / target.rate;
                    if (source < sound.frames()) {
                        // A source with fewer channels repeats its last one, so mono feeds both
                        // sides of a stereo mix; extra source channels are left out.
                        sum += sound.samples[(int) source * sound.channels + Math.min(channel, sound.channels - 1)] * volumes.get(s);
                    }
                }
                // Sums are clipped to the 16-bit range: two samples of 30000 at volume 1 give
                // 60000, stored as 32767.
                mixed[frame * target.channels + channel] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            }
        }
        return new Pcm(target.rate, target.channels, mixed);
    }

    /** Encodes the PCM to AAC frames; returns the encoder's output format for the muxer. */
    private static MediaFormat encodeAac(Pcm pcm, List<Sample> frames) throws IOException {
        // AAC-LC at 128 kbps, at the mix's own rate and channel count.
        MediaFormat format = MediaFormat.createAudioFormat(AAC, pcm.rate, pcm.channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        MediaCodec encoder = MediaCodec.createEncoderByType(AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        byte[] bytes = new byte[pcm.samples.length * 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(pcm.samples);
        int frameBytes = pcm.channels * 2;
        int offset = 0;
        boolean inputDone = false;
        // The configured format is returned only when the encoder never reports its own.
        MediaFormat outputFormat = format;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            if (!inputDone) {
                int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    ByteBuffer buffer = encoder.getInputBuffer(in);
                    buffer.clear();
                    int size = Math.min(buffer.remaining(), bytes.length - offset);
                    // Only whole frames are queued: for stereo, 4098 free bytes take 4096.
                    size -= size % frameBytes;
                    // The time follows from the frames queued so far: 176400 bytes of 44100 Hz
                    // stereo are 44100 frames, so 1000000 us.
                    long timeUs = (long) (offset / frameBytes) * 1000000L / pcm.rate;
                    // With no bytes left, an empty end-of-stream buffer is queued.
                    if (size <= 0) {
                        encoder.queueInputBuffer(in, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        buffer.put(bytes, offset, size);
                        encoder.queueInputBuffer(in, 0, size, timeUs, 0);
                        offset += size;
                    }
                }
            }
            int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormat = encoder.getOutputFormat();
            } else if (out >= 0) {
                // Codec config buffers are not kept as samples; the muxer gets that data with the
                // returned output format.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    byte[] data = new byte[info.size];
                    ByteBuffer buffer = encoder.getOutputBuffer(out);
                    buffer.position(info.offset);
                    buffer.get(data);
                    frames.add(new Sample(data, info.presentationTimeUs, info.flags));
                }
                encoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        encoder.stop();
        encoder.release();
        return outputFormat;
    }

    /**
     * Interleaved 16-bit samples with their rate and channel count; frames() is the sample count
     * divided by the channels.
     */
    private static class Pcm {
        final int rate;
        final int channels;
        final short[] samples;

        Pcm(int rate, int channels, short[] samples) {
            this.rate = rate;
            this.channels = channels;
            this.samples = samples;
        }

        long frames() {
            return samples.length / channels;
        }
    }

    private static class Sample {
        final byte[] data;
        final long timeUs;
        final int flags;

        Sample(byte[] data, long timeUs, int flags) {
            this.data = data;
            this.timeUs = timeUs;
            // The end-of-stream flag of the last buffer is cleared, so the muxer receives plain
            // sample flags.
            this.flags = flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        }
    }
}
