/*
 * Converts an audio file to M4A (AAC in an MPEG-4 container) on background tasks, and crops an M4A
 * track into a video. convertAudioTrackToM4A runs PrepareFileTask, which writes a waveform file
 * next to the destination. Its onPostExecute then picks the next task by extension: MP3 is decoded
 * to a temporary WAV and then encoded, WAV is encoded directly, and M4A is copied. Each stage
 * reports through ProgressListener, tagged with one of the STATE_* strings. cropAudioAndAddToVideo
 * runs synchronously on the calling thread. It cuts a sample range of the audio into a temporary
 * file, then addAudioTrackToVideo adds that track to a copy of the video.
 */
package com.ralsaro.utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import com.ralsaro.components.soundfile.CheapSoundFile;
import com.ralsaro.components.soundfile.SimpleSoundFile;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javazoom.jl.converter.Converter;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.Obuffer;

public class M4AHelper {

    /**
     * These strings are passed as the state argument of updateProgress, so a listener can tell
     * which stage a percentage belongs to.
     */
    public static final String STATE_WAVEFORM = "waveform_parse";
    public static final String STATE_MP3_TO_WAV = "mp3_to_wav";
    public static final String STATE_WAV_TO_M4A = "wav_to_m4a";

    /**
     * The first progress call (0, STATE_WAVEFORM) happens on the caller's thread. The MP3 and WAV
     * stage percentages come from inside doInBackground, so updateProgress must tolerate a
     * background thread. onComplete and onError are delivered from onPostExecute.
     */
    public static void convertAudioTrackToM4A(Context activityContext,
                                              File srcAudioFile,
                                              File destAudioFile,
                                              final ProgressListener listener) {
        listener.updateProgress(0, STATE_WAVEFORM);

        new PrepareFileTask(activityContext, srcAudioFile, destAudioFile, listener)
                .execute();
    }

    /**
     * This first stage only builds the waveform file. The format-specific conversion is chained
     * from onPostExecute, so it starts only after this task has finished.
     */
    private static class PrepareFileTask extends AsyncTask<Void, Void, Void> {

        private boolean isSuccess = true;
        private Context context;
        private File srcAudioFile;
        private File dstAudioFile;
        private ProgressListener listener;

        public PrepareFileTask(Context context, File srcAudioFile, File destAudioFile,
                               ProgressListener listener) {
            this.context = context;
            this.srcAudioFile = srcAudioFile;
            this.dstAudioFile = destAudioFile;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The choice is made on the lower-cased file name. A name ending in none of the three
            // extensions starts no task, and the listener gets no further callback.
            if (isSuccess) {
                String srcFileName = srcAudioFile.getName().toLowerCase();
                if (srcFileName.endsWith(".mp3")) {
                    // The temporary WAV always has the same name in the app's files directory.
                    // Mp3ToM4ATask deletes it once encoding has finished.
                    new Mp3ToM4ATask(srcAudioFile,
                            dstAudioFile,
                            new File(context.getFilesDir(), "tmp_file.wav"),
                            listener)
                            .execute();
                } else if (srcFileName.endsWith(".wav")) {
                    new WavToM4ATask(srcAudioFile, dstAudioFile, listener).execute();
                } else if (srcFileName.endsWith(".m4a")) {
                    new CopyM4AFileTask(srcAudioFile, dstAudioFile, listener).execute();
                }
            } else {
                listener.onError();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CheapSoundFile soundFile = null;
            try {
                // An IOException while parsing leaves soundFile null, which the check below turns
                // into isSuccess = false.
                soundFile = CheapSoundFile.create(
                        srcAudioFile.getAbsolutePath(),
                        new CheapSoundFile.ProgressListener() {
                            @Override
                            public boolean reportProgress(double fractionComplete) {
                                return true;
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (srcAudioFile == null || soundFile == null) {
                isSuccess = false;
            } else {
                SimpleSoundFile simple = new SimpleSoundFile(soundFile);
                try {
                    // The waveform goes beside the destination with "_wf" appended to the full
                    // name, so /x/song.m4a yields /x/song.m4a_wf.
                    simple.writeToFile(
                            new File(dstAudioFile.getParent(), dstAudioFile.getName() + "_wf"));
                } catch (SimpleSoundFile.FrameGainsException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
            }

            return null;
        }
    }

    /**
     * Copies an M4A source unchanged. onPostExecute reports onComplete without any success check.
     */
    private static class CopyM4AFileTask extends AsyncTask<Void, Void, Void> {

        private File srcFile;
        private File dstFile;
        private ProgressListener listener;

        public CopyM4AFileTask(File srcFile, File dstFile, final ProgressListener listener) {
            this.srcFile = srcFile;
            this.dstFile = dstFile;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onComplete();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FileUtils.copyFile(srcFile, dstFile);
            return null;
        }
    }

    private static class WavToM4ATask extends AsyncTask<Void, Void, Void> {

        private File wavFile;
        private File dstFile;
        private ProgressListener listener;
        private boolean isSuccess = true;

        public WavToM4ATask(File wavFile, File dstFile, final ProgressListener listener) {
            this.wavFile = wavFile;
            this.dstFile = dstFile;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isSuccess) {
                listener.onComplete();
            } else {
                listener.onError();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Track 0's format only supplies the sample rate and channel count for the encoder. If
            // setDataSource throws, format stays null and convertWavToM4A falls back to its
            // defaults.
            MediaExtractor extractor = new MediaExtractor();
            MediaFormat format = null;
            try {
                extractor.setDataSource(wavFile.getAbsolutePath());
                extractor.selectTrack(0);
                format = extractor.getTrackFormat(0);
            } catch (IOException e) {
                e.printStackTrace();
            }

            isSuccess = convertWavToM4A(wavFile, dstFile, format, listener);
            return null;
        }
    }

    private static class Mp3ToM4ATask extends AsyncTask<Void, Void, Void> {

        private boolean isSuccess = true;
        private File srcFile;
        private File dstFile;
        private File tmpWavFile;
        private ProgressListener listener;

        public Mp3ToM4ATask(File srcFile,
                            File dstFile,
                            File tmpWavFile,
                            ProgressListener listener) {
            this.srcFile = srcFile;
            this.dstFile = dstFile;
            this.tmpWavFile = tmpWavFile;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The temporary WAV is deleted before the listener is told the outcome, on success and
            // on failure alike.
            tmpWavFile.delete();
            if (isSuccess) {
                listener.onComplete();
            } else {
                listener.onError();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The sample rate and channel count are read from the MP3's first track and reused to
            // encode the WAV decoded from it.
            MediaExtractor extractor = new MediaExtractor();
            MediaFormat format = null;
            try {
                extractor.setDataSource(srcFile.getAbsolutePath());
                extractor.selectTrack(0);
                format = extractor.getTrackFormat(0);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This returns nothing. If no WAV gets written, opening it in convertWavToM4A throws
            // FileNotFoundException, and the task then reports onError.
            convertMp3ToWav(srcFile, tmpWavFile, listener);
            isSuccess = convertWavToM4A(tmpWavFile, dstFile, format, listener);

            return null;
        }
    }

    /**
     * Decodes MP3 to WAV with the JLayer Converter, sending a percentage to the listener as frames
     * are decoded. The counters are one-element arrays so the anonymous callback can update them.
     */
    private static void convertMp3ToWav(File srcMp3File,
                                        File destWavFile,
                                        final ProgressListener listener) {
        final long fileSize = srcMp3File.length();
        final long[] convertedSize = {0};
        final int[] lastPercent = new int[]{-1};

        // The duration is only logged. The retriever is released in finally whether or not
        // extraction succeeds.
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(srcMp3File.getAbsolutePath());
        try {
            String time = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            LogUtil.d(M4AHelper.class, "PLAYER. mp3 duration: " + time);
        } finally {
            try { metaRetriver.release(); } catch (IOException ignored) { }
        }

        Converter converter = new Converter();

        try {
            LogUtil.d(M4AHelper.class, "mp3 to wav start");
            converter.convert(srcMp3File.getAbsolutePath(), destWavFile.getAbsolutePath(),
                    new Converter.ProgressListener() {
                        @Override
                        public void converterUpdate(int updateID, int param1, int param2) {
                            LogUtil.d(M4AHelper.class, "converterUpdate. updateID: " + updateID + ", param1: "
                                    + param1 + ", param2: " + param2);
                        }

                        @Override
                        public void parsedFrame(int frameNo, Header header) {
                            LogUtil.d(M4AHelper.class, "parsedFrame. frameNo: " + frameNo
                                    + ", header: " + header.toString());
                        }

                        @Override
                        public void readFrame(int frameNo, Header header) {

                        }

                        @Override
                        public void decodedFrame(int frameNo, Header header, Obuffer o) {
                            // Progress is measured in compressed bytes consumed against the MP3
                            // file size, not in playback time.
                            convertedSize[0] += header.framesize;
                            // For example, 500000 of 1000000 bytes gives round(50.0) + 1 = 51. The
                            // +1 can push the value past 100, hence the cap below.
                            int percent = (int) Math.round((float) convertedSize[0] / fileSize * 100) + 1;
                            if (percent >= 100) {
                                percent = 100;
                            }
                            // lastPercent starts at -1, so the first decoded frame always reports.
                            // After that, a value is sent only when it rises, which avoids
                            // repeated calls for the same percentage.
                            if (percent > lastPercent[0]) {
                                lastPercent[0] = percent;
                                LogUtil.d(M4AHelper.class, "MP3 to WAV complete: " + percent);
                                listener.updateProgress(percent, STATE_MP3_TO_WAV);
                            }
                        }

                        @Override
                        public boolean converterException(Throwable t) {
                            return false;
                        }
                    }
            );
        } catch (JavaLayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds raw bytes from the WAV into a MediaCodec AAC encoder and writes the encoded output to
     * an MPEG-4 MediaMuxer. Feeding and draining alternate until an output buffer carries exactly
     * the end-of-stream flag. Returns false on an I/O or state exception, or when a codec input
     * buffer is larger than the read buffer.
     */
    private static boolean convertWavToM4A(File srcWavFile,
                                           File desAudioFile,
                                           MediaFormat mediaFormat,
                                           final ProgressListener listener) {
        boolean successFlag = true;
        // Without a format, or when the format reports 0, the rate is 44100 Hz; otherwise the
        // track's own rate is used, for example 48000.
        final int SAMPLING_RATE = mediaFormat == null
                ? 44100
                : mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) == 0
                ? 44100
                : mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // This sets both the length of tempBuffer and KEY_MAX_INPUT_SIZE, so every read must fit
        // in it.
        final int BUFFER_SIZE = mediaFormat == null
                ? 44100
                : mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) == 0
                ? 44100
                : mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        try {
            // Without a format the encoder is configured as mono. The value also sets the bytes
            // per sample frame (2 * channels) in the timestamp calculation.
            final int CHANNELS_COUNT = mediaFormat == null ? 1 : mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            FileInputStream inputStream = new FileInputStream(srcWavFile);

            // Any existing output is removed before the muxer creates a fresh file at that path.
            if (desAudioFile.exists()) {
                desAudioFile.delete();
            }
            MediaMuxer muxer = new MediaMuxer(desAudioFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLING_RATE, CHANNELS_COUNT);
            // The encoder is asked for 256 kbit/s AAC.
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 256000);
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BUFFER_SIZE);

            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            // These arrays are fetched once. Indices returned by dequeueInputBuffer and
            // dequeueOutputBuffer index into them.
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

            MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();
            byte[] tempBuffer = new byte[BUFFER_SIZE];
            boolean hasMoreData = true;
            double presentationTimeUs = 0;
            int audioTrackIdx = 0;
            int totalBytesRead = 0;
            int current_percent = 0;
            do {
                int inputBufIndex = 0;
                // Queues as many input buffers as the codec frees within 5 ms each. The loop ends
                // when none is free (-1) or the end-of-stream buffer has been queued.
                while (inputBufIndex != -1 && hasMoreData) {
                    inputBufIndex = codec.dequeueInputBuffer(5000);
                    if (inputBufIndex >= 0) {
                        final ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                        dstBuf.clear();
                        final int bufferSize = dstBuf.limit();
                        // read() below fills up to dstBuf.limit() bytes of tempBuffer, so a codec
                        // buffer larger than BUFFER_SIZE would overrun it. The method gives up
                        // with false instead.
                        if (BUFFER_SIZE < bufferSize) {
                            successFlag = false;
                            return successFlag;
                        }
                        int bytesRead = inputStream.read(tempBuffer, 0, dstBuf.limit());
                        // At end of file, an empty buffer flagged END_OF_STREAM is queued so the
                        // encoder flushes and later emits an end-of-stream output buffer, which
                        // ends the outer loop.
                        if (bytesRead == -1) { // -1 implies EOS
                            hasMoreData = false;
                            codec.queueInputBuffer(inputBufIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            totalBytesRead += bytesRead;
                            dstBuf.put(tempBuffer, 0, bytesRead);
                            codec.queueInputBuffer(inputBufIndex, 0, bytesRead, (long) presentationTimeUs, 0);
                            // Timestamp from the 16-bit samples read. With 44100 Hz stereo, 10000
                            // bytes are 10000/(2*2)=2500 samples, then 1e6*2500/44100 ≈ 56689 us.
                            presentationTimeUs = 1000000L * (totalBytesRead / (2 * CHANNELS_COUNT)) / SAMPLING_RATE;
                        }
                    }
                }
                // Drain audio
                int outputBufIndex = 0;
                // Drains every output that is ready until the codec reports it has nothing within
                // 5 ms.
                while (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    outputBufIndex = codec.dequeueOutputBuffer(outBuffInfo, 5000);
                    if (outputBufIndex >= 0) {
                        ByteBuffer encodedData = codecOutputBuffers[outputBufIndex];
                        encodedData.position(outBuffInfo.offset);
                        encodedData.limit(outBuffInfo.offset + outBuffInfo.size);
                        // Codec-config buffers (the AAC setup data) are released without being
                        // written, because the muxer takes that data from the output format passed
                        // to addTrack.
                        if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && outBuffInfo.size != 0) {
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        } else {
                            muxer.writeSampleData(audioTrackIdx, codecOutputBuffers[outputBufIndex], outBuffInfo);
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        }
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The output format is only known once the encoder reports it. The muxer
                        // must get its track and be started here, before the first
                        // writeSampleData.
                        audioTrackIdx = muxer.addTrack(codec.getOutputFormat());
                        muxer.start();
                    }
                }
                // The percentage counts bytes fed to the encoder against the WAV file's total
                // length. For example, 2205000 of 4410044 bytes rounds to 50. A value is reported
                // only when it differs from the last one sent.
                int percent = (int) Math.round((float) totalBytesRead / srcWavFile.length() * 100);
                if (current_percent != percent) {
                    current_percent = percent;
                    LogUtil.d(M4AHelper.class, "Wav to M4A complete: " + percent);
                    listener.updateProgress(percent, STATE_WAV_TO_M4A);
                }

            } while (outBuffInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Shutdown happens only after end of stream. Stopping the muxer finalises the MPEG-4
            // file.
            codec.stop();
            codec.release();
            inputStream.close();
            muxer.stop();
            muxer.release();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            successFlag = false;
        } catch (IOException e) {
            e.printStackTrace();
            successFlag = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            successFlag = false;
        }
        return successFlag;
    }

    /**
     * Runs synchronously on the calling thread. It keeps the audio between start_mills and
     * end_mills, capped at VideoUtils.CLIP_DURATION, and merges it into the video at dstVideoFile.
     * If the duration cannot be read, it reports onComplete without writing anything.
     */
    public static void cropAudioAndAddToVideo(
            Context cxt,
            String srcAudioPath,
            int start_mills,
            int end_mills,
            String srcVideoFilePath,
            String dstVideoFile,
            final ProgressListener listener) {
        int duration = -1;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(srcAudioPath);
            duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try { mediaMetadataRetriever.release(); } catch (IOException ignored) { }
        }

        if (duration < 0) {
            listener.onComplete();
            return;
        }

        // The crop is written to a fixed temporary file in the app's files directory.
        // addAudioTrackToVideo deletes it after a merge.
        final File croppedAudioFile = new File(cxt.getFilesDir(), "tmp_cropped.m4a");
        Movie movie = null;
        try {
            movie = MovieCreator.build(srcAudioPath);
            Track track = movie.getTracks().get(0);
            // Sample indices are derived from a uniform per-sample duration in whole milliseconds.
            // For example, 30000 ms over 1292 samples gives 23 ms. A 5000 ms start maps to sample
            // 217, and a 25000 ms end maps to 1086. If the duration is shorter than the sample
            // count, this gives 0, the next division throws, and the catch below skips the crop.
            int duration_for_sample = duration / track.getSamples().size();
            int start_sample = start_mills / duration_for_sample;
            int end_sample = end_mills / duration_for_sample;
            LogUtil.d(M4AHelper.class, "Track_" + " real_duration: " + duration
                    + ", real secs per sample: " + duration_for_sample
                    + ", startSample: " + start_sample
                    + ", endSample: " + end_sample
                    + ", outputDuration: " + (end_sample - start_sample) * duration_for_sample);

            // Limit the cropped audio to 15 seconds
            while (((end_sample - start_sample) * duration_for_sample) > VideoUtils.CLIP_DURATION) {
                // end_sample is lowered one sample at a time until the kept span, counted in whole
                // samples, no longer exceeds CLIP_DURATION.
                end_sample--;
            }
            // The end index is clamped to the last sample, for an end time past the track's
            // length.
            if (end_sample >= track.getSamples().size()) {
                end_sample = track.getSamples().size() - 1;
            }

            Movie m = new Movie();
            Track croppedTrack = new CroppedTrack(track, start_sample, end_sample);
            m.addTrack(new AppendTrack(croppedTrack));
            Container out = new DefaultMp4Builder().build(m);

            FileOutputStream fos = new FileOutputStream(croppedAudioFile);
            out.writeContainer(fos.getChannel());
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs whether or not the crop above succeeded.
        addAudioTrackToVideo(croppedAudioFile, srcVideoFilePath, dstVideoFile, listener);
    }

    /**
     * Adds the first track of the cropped audio to the video movie and writes the combined movie
     * to dstVideo. If either input cannot be parsed, nothing is written and no listener callback
     * is made.
     */
    private static void addAudioTrackToVideo(
            File croppedAudio,
            String srcVideo,
            String dstVideo,
            final ProgressListener listener) {

        Movie video = null;
        Movie audio = null;
        try {
            video = MovieCreator.build(srcVideo);
            audio = MovieCreator.build(croppedAudio.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failure to open the output reports onError. A failure while writing or closing is only
        // logged; the temporary audio is still deleted and onComplete is still reported.
        if (video != null && audio != null) {
            video.addTrack(audio.getTracks().get(0));
            Container out = new DefaultMp4Builder().build(video);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(dstVideo));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listener.onError();
                return;
            }

            try {
                out.writeContainer(fos.getChannel());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            croppedAudio.delete();
            listener.onComplete();
        }
    }

    /**
     * updateProgress receives a percentage from 0 to 100 together with one of the STATE_* strings.
     */
    public interface ProgressListener {
        void updateProgress(int percent, String state);

        void onComplete();

        void onError();
    }
}
