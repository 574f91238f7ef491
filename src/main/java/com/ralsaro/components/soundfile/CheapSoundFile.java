/*
 * create picks a reader by the lower-cased extension. Each reader appends one gain per frame to
 * mFrameGains, sets mSampleRate and mSamplesPerFrame, and calls the listener after every frame.
 * WAV format errors, MP3 decoder errors and reads past the end of a short buffer are all rethrown
 * as an IOException that names the path. A file that yields no frames fails as well. The getters
 * only read what the reader left, so an instance is filled once, inside create.
 */
package com.ralsaro.components.soundfile;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Reads a .wav, .mp3 or .m4a file into one gain per audio frame, the data a waveform is drawn
 * from. WAV frames are 1024 PCM samples and MP3 frames are decoded; the gain of both is the
 * frame's peak sample. M4A is not decoded: an AAC frame takes more bytes the louder and busier
 * it is, so each frame's gain is its size.
 */
public class CheapSoundFile {

    /**
     * At 44100 Hz, a 1024-sample frame spans about 23 ms.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    private int mSampleRate;
    private int mSamplesPerFrame;
    /**
     * Boxed gains in read order; getFrameGains copies them into an int array on each call.
     */
    private List<Integer> mFrameGains = new ArrayList<>();

    /**
     * Returns null for an extension other than .wav, .mp3 or .m4a. A listener returning false
     * stops the parse and keeps the frames read so far.
     */
    public static CheapSoundFile create(String path, ProgressListener progressListener)
            throws IOException {
        // Lower-casing lets "SONG.MP3" match too, while the original path is still used to open
        // the file.
        String name = path.toLowerCase();
        CheapSoundFile soundFile = new CheapSoundFile();
        try {
            if (name.endsWith(".wav")) {
                soundFile.readWav(new File(path), progressListener);
            } else if (name.endsWith(".mp3")) {
                soundFile.readMp3(new File(path), progressListener);
            } else if (name.endsWith(".m4a")) {
                soundFile.readM4a(path, progressListener);
            } else {
                return null;
            }
        } catch (WavFileException | JavaLayerException | BufferUnderflowException e) {
            throw new IOException(path, e);
        }
        // Reached when a reader found no frames, including an M4A file with no sound track.
        if (soundFile.mFrameGains.isEmpty()) {
            throw new IOException(path + ": no audio frames");
        }
        return soundFile;
    }

    private void readWav(File file, ProgressListener progressListener)
            throws IOException, WavFileException {
        RandomAccessFile input = new RandomAccessFile(file, "r");
        try {
            // The whole file is memory-mapped read-only. RIFF stores chunk ids as bytes and sizes
            // as little-endian integers.
            ByteBuffer buffer = input.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, input.length());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            String riff = readChunkId(buffer);
            // Skips the RIFF size; the chunk walk below relies on each chunk's own size instead.
            buffer.getInt();
            if (!riff.equals("RIFF") || !readChunkId(buffer).equals("WAVE")) {
                throw new WavFileException("not a WAV file");
            }
            int channels = 0;
            String chunkId;
            while (!(chunkId = readChunkId(buffer)).equals("data")) {
                int size = buffer.getInt();
                // The mask reads the size as unsigned, and an odd size adds one pad byte. For
                // example, size 17 moves 18 bytes past the size field.
                long next = buffer.position() + (size & 0xffffffffL) + (size & 1);
                if (chunkId.equals("fmt ")) {
                    // The fmt fields are read in order: format tag (1 for PCM), channel count and
                    // sample rate. The 6 skipped bytes are byte rate and block align, followed by
                    // bits per sample.
                    if (buffer.getShort() != 1) {
                        throw new WavFileException("only PCM is supported");
                    }
                    channels = buffer.getShort();
                    mSampleRate = buffer.getInt();
                    buffer.position(buffer.position() + 6);
                    if (buffer.getShort() != 16) {
                        throw new WavFileException("only 16-bit samples are supported");
                    }
                }
                // Stops the walk with a clear error when a chunk claims to run past the mapped
                // end, instead of positioning past the limit.
                if (next > buffer.limit()) {
                    throw new WavFileException("no data chunk");
                }
                buffer.position((int) next);
            }
            // channels stays 0 unless a fmt chunk came before the data chunk.
            if (channels == 0) {
                throw new WavFileException("no fmt chunk before the data");
            }
            // A size past the end of the file, as streaming writers leave it, reads to the end.
            long dataSize = buffer.getInt() & 0xffffffffL;
            // Only a size smaller than what is left shrinks the limit, so chunks after the data
            // are not read as samples.
            if (dataSize < buffer.remaining()) {
                buffer.limit(buffer.position() + (int) dataSize);
            }
            // slice() starts at the first sample. Its byte order must be set again, because a new
            // slice defaults to big-endian.
            ShortBuffer samples = buffer.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            mSamplesPerFrame = WAV_SAMPLES_PER_FRAME;
            // A frame holds 1024 samples per channel, interleaved. A stereo frame therefore reads
            // 2048 shorts, and its peak covers both channels.
            short[] frame = new short[WAV_SAMPLES_PER_FRAME * channels];
            int total = samples.remaining();
            while (samples.hasRemaining()) {
                // The last frame may be shorter. getPeak reads only the first length entries, so
                // leftover samples from the previous frame are ignored.
                int length = Math.min(frame.length, samples.remaining());
                samples.get(frame, 0, length);
                mFrameGains.add(getPeak(frame, length));
                // Progress is the fraction of samples consumed; for example, 2048 of 8192 left
                // gives 1 - 0.25 = 0.75.
                if (!progressListener.reportProgress(1 - samples.remaining() / (double) total)) {
                    break;
                }
            }
        } finally {
            input.close();
        }
    }

    private static String readChunkId(ByteBuffer buffer) {
        byte[] id = new byte[4];
        buffer.get(id);
        return new String(id);
    }

    private void readMp3(File file, ProgressListener progressListener)
            throws IOException, JavaLayerException {
        InputStream input = new BufferedInputStream(new FileInputStream(file));
        try {
            Bitstream bitstream = new Bitstream(input);
            Decoder decoder = new Decoder();
            long bytesRead = 0;
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                // Rate and frame length come from the first decoded frame only. getBufferLength
                // counts samples over all channels, so dividing gives samples per channel; for
                // example, 2304 over 2 channels is 1152.
                if (mFrameGains.isEmpty()) {
                    mSampleRate = header.frequency();
                    mSamplesPerFrame = output.getBufferLength() / output.getChannelCount();
                }
                mFrameGains.add(getPeak(output.getBuffer(), output.getBufferLength()));
                // Releases the current frame so the next readFrame starts at the following header.
                bitstream.closeFrame();
                // Progress is estimated from summed frame sizes over the file length, so it need
                // not reach exactly 1.
                bytesRead += header.framesize;
                if (!progressListener.reportProgress(bytesRead / (double) file.length())) {
                    break;
                }
            }
        } finally {
            input.close();
        }
    }

    private static int getPeak(short[] samples, int length) {
        int peak = 0;
        for (int i = 0; i < length; i++) {
            // Each short is widened to int before Math.abs, so -32768 gives 32768 and a peak
            // ranges from 0 to 32768.
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        return peak;
    }

    private void readM4a(String path, ProgressListener progressListener) throws IOException {
        // Only the first track whose handler is "soun" is read, because the method returns after
        // it.
        for (Track track : MovieCreator.build(path).getTracks()) {
            if ("soun".equals(track.getHandler())) {
                // The audio track's time scale is its sample rate, so a sample's duration is the
                // number of PCM samples in that AAC frame.
                mSampleRate = (int) track.getTrackMetaData().getTimescale();
                long[] durations = track.getSampleDurations();
                for (int i = 0; i < durations.length; i++) {
                    if (i == 0) {
                        // The first sample's duration stands for every frame; it is typically 1024
                        // for AAC.
                        mSamplesPerFrame = (int) durations[0];
                    }
                    // The encoded size in bytes becomes the gain, so values are byte counts, not
                    // sample amplitudes.
                    mFrameGains.add((int) track.getSamples().get(i).getSize());
                    if (!progressListener.reportProgress((i + 1) / (double) durations.length)) {
                        break;
                    }
                }
                track.close();
                return;
            }
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    public int getNumFrames() {
        return mFrameGains.size();
    }

    public int[] getFrameGains() {
        // Builds a fresh array on each call, so a caller can change it without affecting this
        // object.
        int[] gains = new int[mFrameGains.size()];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = mFrameGains.get(i);
        }
        return gains;
    }

    public interface ProgressListener {
        /**
         * Returns false to stop the parse.
         */
        boolean reportProgress(double fractionComplete);
    }
}
