/*
 * Helpers for video files on Android: they read frames and metadata through the platform media
 * classes, cut or strip tracks of MP4 files through mp4parser, scale videos or build them from a
 * still image through VideoTranscoder, and cut a bundled watermark image into tile files. trim
 * snaps its cut times to key frames with correctTimeToSyncSample, turns the times into sample
 * indices and writes a new container. createImageVideo chains calcPreferredPreviewSize, a black
 * MovieColor clip and a transcode with an image effect, and cleans up in the transcoder callbacks.
 * generateWatermarkTilesAsync reuses tile files when their count matches the pattern; otherwise it
 * splits the image on a background thread with the WatermarkSplitter subclass chosen for the
 * Pattern.
 */
package com.ralsaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.ralsaro.R;
import com.ralsaro.components.Constants;
import com.ralsaro.components.PrepareVideoTilePreview;
import com.ralsaro.data.DataSource;
import com.ralsaro.model.Clip;
import com.ralsaro.model.Pattern;
import com.ralsaro.model.VideoFileProperty;
import com.ralsaro.utils.inde.JpegSubstituteEffect;
import com.ralsaro.utils.inde.VideoTranscoder;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.H263TrackImpl;
import com.intel.inde.mp.MediaFileInfo;
import com.intel.inde.mp.android.AndroidMediaObjectFactory;
import com.intel.inde.mp.android.graphics.EglUtil;
import com.intel.inde.mp.domain.Resolution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VideoUtils {
    public static final int MAX_VIDEO_QUALITY = 960;
    public static final int MAX_VIDEO_TILE_WIDTH = 200;
    public static final int CLIP_DURATION = 15000;
    /**
     * checkDuration uses this as the minimum clip length in milliseconds, so a 1999 ms clip fails
     * and a 2000 ms clip passes.
     */
    public static final int TILE_DURATION = 2000;
    /**
     * Length of one frame in milliseconds at FPS, set once in the static block.
     */
    public static float sTimeOffset;
    public static final int FPS = 30;

    static {
        // The float cast keeps the fraction: 1000 / 30 gives about 33.33 ms, where integer
        // division would give 33.
        sTimeOffset = (float) 1000 / FPS;
    }

    /**
     * Returns a size x size centre crop of the frame near time milliseconds, or null when no frame
     * can be read. The full frame is recycled.
     */
    public static Bitmap getThumbnail(String path, int size, int time) {
        LogUtil.d(VideoUtils.class, "Get tumbnail for path: " + path);
        Bitmap thumbnail = getFrameAtNative(path, time);
        LogUtil.d(VideoUtils.class, "Thumbnail: " + thumbnail + ", second "
                + time);
        if (thumbnail == null) {
            return null;
        }
        LogUtil.d(VideoUtils.class, "Thumbnail width: " + thumbnail.getWidth());
        return ThumbnailUtils.extractThumbnail(
                thumbnail, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Returns the frame nearest the given millisecond time, or null when the file can't be opened
     * or decoded. OPTION_CLOSEST_SYNC picks the nearest key frame, so the frame can lie a little
     * before or after the requested time.
     */
    private static Bitmap getFrameAtNative(String path, int time) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;

        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // Milliseconds become microseconds for getFrameAtTime; zero and negative values pass
            // unchanged.
            if (time > 0) {
                time *= 1000;
            }
            bitmap = retriever.getFrameAtTime(
                    time,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        } catch (IllegalArgumentException ex) {
            // No frame could be read; null is returned.
        } catch (RuntimeException ex) {
            // No frame could be read; null is returned.
        } finally {
            // The release runs in finally, so the retriever is freed even when setDataSource or
            // getFrameAtTime throws.
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    /**
     * Builds a new VideoFileProperty on each call; checkDuration reads its duration through this.
     */
    public static VideoFileProperty getProperty(Context context, String path) {
        return new VideoFileProperty(context, path);
    }

    /**
     * Delivers the tile files of a pattern to the callback. When cached files are found, the
     * callback runs at once on the calling thread. Otherwise it runs later in onPostExecute, once
     * the background split has finished.
     */
    public static void generateWatermarkTilesAsync(final Context context, final Pattern pattern,
                                                   final WatermarkTileCallback callback) {
        File patternDir = new File(Constants.PATTERNS_DIR, pattern.name());
        // The cache is used only when the directory holds exactly the number of tiles the pattern
        // needs. A partial or extra set triggers a fresh split, which writes all the files again.
        if (patternDir.exists() && patternDir.listFiles() != null
                && patternDir.listFiles().length == pattern.getCountTiles()) {
            List<File> fileList = Arrays.asList(patternDir.listFiles());
            // File ordering compares path strings, so "10.jpg" would sort before "2.jpg".
            // Splitters make at most nine tiles (3 x 3), so the names 1.jpg to 9.jpg sort in
            // numeric order.
            Collections.sort(fileList);
            File[] files = new File[fileList.size()];
            callback.onLoaded(fileList.toArray(files));
            return;
        }
        // THREAD_POOL_EXECUTOR lets this split run beside other AsyncTasks instead of waiting
        // behind them on the serial executor.
        new AsyncTask<Void, Void, File[]>() {
            @Override
            protected File[] doInBackground(Void... voids) {
                return splitPatternTiles(context, pattern);
            }

            @Override
            protected void onPostExecute(File[] files) {
                callback.onLoaded(files);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Receives the tile files in path order, which matches the row-major order of the split.
     */
    public interface WatermarkTileCallback {
        void onLoaded(File[] files);
    }

    /**
     * Decodes the watermark drawable, cuts it with the splitter for the pattern and saves tile i
     * as file "i+1.jpg" in the pattern directory. It returns the saved files sorted by path.
     */
    private static File[] splitPatternTiles(Context context, Pattern pattern) {
        ArrayList<File> result = new ArrayList<>();
        Bitmap tiles = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
        WatermarkSplitter splitter = null;
        // Each Pattern value maps to one splitter. Its counts give (verticalCount + 1) columns by
        // (horizontalCount + 1) rows of tiles.
        switch (pattern) {
            case H1:
                splitter = new H1();
                break;
            case H2:
                splitter = new H2();
                break;
            case V1:
                splitter = new V1();
                break;
            case V2:
                splitter = new V2();
                break;
            case H1V1:
                splitter = new H1V1();
                break;
            case V1H2:
                splitter = new V1H2();
                break;
            case V2H1:
                splitter = new V2H1();
                break;
            case H2V2:
                splitter = new H2V2();
                break;
        }
        Bitmap[] tileList = splitter.split(tiles);
        for (int i = 0; i < tileList.length; i++) {
            Bitmap bitmap = tileList[i];
            result.add(new File(DataSource.getPatternDir(pattern), (i + 1) + ".jpg"));
            FileUtils.saveBitmap(result.get(result.size() - 1), bitmap, 100, Bitmap.CompressFormat.PNG);
            // Each tile bitmap is recycled once saved, and the source image is recycled after the
            // loop; only the files leave this method.
            bitmap.recycle();
        }
        tiles.recycle();
        Collections.sort(result);
        File[] files = new File[result.size()];
        return result.toArray(files);
    }

    /**
     * Reads the duration through a fresh VideoFileProperty and compares it with TILE_DURATION.
     */
    public static boolean checkDuration(Context context, String path) {
        return getProperty(context, path).getDurationMs() >= TILE_DURATION;
    }

    /**
     * startTime and endTime are in seconds, because they are compared with sample durations
     * divided by the track timescale. The output holds only the video tracks, cropped to the
     * snapped range; all other tracks are dropped.
     */
    public static void trim(String srcPath, File dstFile, double startTime, double endTime)
            throws IOException {
        final String mp4Mov = ".MOV";
        Movie movie;
        // Both sides are lowercased, so ".mov" and ".MOV" paths alike take the FileDataSourceImpl
        // branch.
        if (srcPath.toLowerCase().endsWith(mp4Mov.toLowerCase())) {
            movie = MovieCreator.build(new FileDataSourceImpl(
                    new File(srcPath)));
        } else {
            movie = MovieCreator.build(srcPath);
        }

        // The track list is kept before the movie is emptied, so the movie can be refilled with
        // cropped copies.
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());

        // Used as given when no video track has sync samples, as then every sample is a sync sample.
        double cutStart = startTime, cutEnd = endTime;

        boolean timeCorrected = false;

        // Here we try to find a video track that has sync samples. Since we can only start decoding
        // at such a sample we SHOULD make sure that the start of the new fragment is exactly
        // such a frame
        for (Track track : tracks) {
            // "vide" is the ISO media handler type of video tracks.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0
                    && track.getHandler().equals("vide")) {
                if (timeCorrected) {
                    // Only one track may correct the cut times.
                    throw new RuntimeException("The startTime has already been corrected" +
                            " by another track with SyncSample. Not Supported.");
                }
                // The start snaps back to the key frame at or before startTime, and the end snaps
                // forward to the first key frame after endTime, so the cut never starts between
                // key frames.
                cutStart = correctTimeToSyncSample(track, startTime, false);
                cutEnd = correctTimeToSyncSample(track, endTime, true);
                timeCorrected = true;
            }
        }

        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            double lastTime = -1;
            long startSample1 = -1;
            long endSample1 = -1;

            if (track.getHandler().equals("vide")) {
                // currentTime sums sample durations divided by the timescale. For example, with
                // timescale 30000 and durations of 1001, sample 29 starts at 0.9676 s and sample
                // 30 at 1.001 s, so a cutStart of 1.0 gives startSample1 = 29.
                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    long delta = track.getSampleDurations()[i];

                    // The currentTime > lastTime test skips a sample that starts at the same time
                    // as the one before it, such as after a zero duration; lastTime starts at -1
                    // so sample 0 always passes.
                    if (currentTime > lastTime && currentTime <= cutStart) {
                        // current sample is still before the new starttime
                        startSample1 = currentSample;
                    }
                    // endSample1 ends as the last sample starting at or before cutEnd;
                    // CroppedTrack treats it as exclusive, so that sample itself is dropped.
                    if (currentTime > lastTime && currentTime <= cutEnd) {
                        // current sample is after the new start time and still before the new endtime
                        endSample1 = currentSample;
                    }
                    lastTime = currentTime;
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                // CroppedTrack keeps samples from startSample1 up to endSample1 of this track;
                // AppendTrack wraps the result for the builder.
                AppendTrack appendTrack = new AppendTrack(new CroppedTrack(track, startSample1, endSample1));
                movie.addTrack(appendTrack);
            } // else ignore track.
        }

        // The timings below are only printed to standard error.
        long prebuild = System.currentTimeMillis();
        Container out = new DefaultMp4Builder().build(movie);
        long postbuild = System.currentTimeMillis();

        FileOutputStream fos = new FileOutputStream(dstFile);
        FileChannel fc = fos.getChannel();
        out.writeContainer(fc);

        // The channel is closed before its stream, so the written container is flushed to dstFile.
        fc.close();
        fos.close();
        long end = System.currentTimeMillis();
        System.err.println("Building IsoFile took : " + (postbuild - prebuild) + "ms");
        System.err.println("Writing IsoFile took  : " + (end - postbuild) + "ms");
        // The file size in bytes divided by milliseconds gives kB/s, and dividing by 1000 gives
        // MB/s in integer steps. Math.max keeps the divisor at least 1 when writing took under a
        // millisecond.
        System.err.println("Writing IsoFile speed : "
                + (dstFile.length() / Math.max(1L, end - postbuild) / 1000) + "MB/s");
    }

    /**
     * Copies every video track whole into a new file and drops all other tracks. The build, write
     * and timing steps are the same as in trim.
     */
    public static void removeAudioFromVideo(String srcPath, File dstFile)
            throws IOException {
        Movie movie = MovieCreator.build(srcPath);
        List<Track> tracks = movie.getTracks();
        List<Track> videoTracks = new LinkedList<>();
        movie.setTracks(new LinkedList<Track>());

        for (Track track : tracks) {
            if (track.getHandler().equals("vide")) {
                videoTracks.add(track);
            }
        }
        for (Track track : videoTracks) {
            AppendTrack appendTrack = new AppendTrack(track);
            movie.addTrack(appendTrack);
        }

        long prebuild = System.currentTimeMillis();
        Container out = new DefaultMp4Builder().build(movie);
        long postbuild = System.currentTimeMillis();

        FileOutputStream fos = new FileOutputStream(dstFile);
        FileChannel fc = fos.getChannel();
        out.writeContainer(fc);

        fc.close();
        fos.close();
        long end = System.currentTimeMillis();
        System.err.println("Building IsoFile took : " + (postbuild - prebuild) + "ms");
        System.err.println("Writing IsoFile took  : " + (end - postbuild) + "ms");
        System.err.println("Writing IsoFile speed : "
                + (dstFile.length() / Math.max(1L, end - postbuild) / 1000) + "MB/s");
    }

    /**
     * Returns a key-frame time in seconds near cutHere: with next, the first sync time later than
     * cutHere; without it, the sync time before that. For example, with sync samples at 0, 2 and 4
     * s and cutHere 3, the result is 4 with next and 2 without. When cutHere is at or past the
     * last sync time, both return the last one.
     */
    private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        LogUtil.d(VideoUtils.class, "Video samples: " + Arrays.toString(track.getSampleDurations()));
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];

            // Sync sample numbers start at 1 while currentSample starts at 0, hence the +1.
            // binarySearch relies on the sync sample array being in ascending order.
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        // previous starts at 0, so a cut before the second sync sample snaps back to 0 when next
        // is false.
        double previous = 0;
        LogUtil.d(VideoUtils.class, "Video sync samples: " + Arrays.toString(timeOfSyncSamples));
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                return next ? timeOfSyncSample : previous;
            }
            previous = timeOfSyncSample;
        }
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * Starts a transcode to the given size; the result is reported only through
     * transcoderCallback.
     */
    public static void resize(Context context, String srcPath, String dstPath, int newWidth, int newHeight,
                              VideoTranscoder.Callback transcoderCallback) throws IOException {
        VideoTranscoder videoTranscoder = new VideoTranscoder(context, new File(srcPath),
                new File(dstPath), newWidth, newHeight, transcoderCallback);
        videoTranscoder.startTranscode();
    }

    /**
     * Parses the source with MovieCreator and adds one more track, read as raw H.263 from the same
     * data source, before writing the movie to dstPath.
     */
    public static void convertH263ToH264(String srcPath, String dstPath) throws IOException {
        LogUtil.d(VideoUtils.class, "Source: " + srcPath + ",  dst: " + dstPath);
        com.googlecode.mp4parser.DataSource channel = new FileDataSourceImpl(srcPath);
        Movie h264 = MovieCreator.build(channel);
        h264.addTrack(new H263TrackImpl(channel));

        Container out = new DefaultMp4Builder().build(h264);
        FileOutputStream fos = new FileOutputStream(dstPath);
        FileChannel fc = fos.getChannel();
        out.writeContainer(fc);
        fos.close();

    }

    /**
     * Fits the video aspect into a square whose side is the shorter screen side divided by 2.8, at
     * most 640, and then rounds both sides down to multiples of 16. For example, on a 1080 x 1920
     * screen the side is 385; a 1920 x 1080 video gives 385 x 216, which becomes 384 x 208.
     */
    public static Point calcPreferredPreviewSize(Context context, int w, int h) {
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        int minScreenSize = Math.min(screenW, screenH);
        int maxPreviewSize = (int) (minScreenSize / 2.8f);
        maxPreviewSize = maxPreviewSize <= 640 ? maxPreviewSize : 640;
        int newWidth = maxPreviewSize, newHeight = maxPreviewSize;
        float ratio = (float) w / h;
        // A square or portrait source (ratio at most 1) keeps the full height and shrinks the
        // width.
        if (ratio > 1) {
            newHeight = (int) (newWidth / ratio);
        } else {
            newWidth = (int) (newHeight * ratio);
        }
        newWidth = newWidth / 16 * 16;
        newHeight = newHeight / 16 * 16;
        Point result = new Point(newWidth, newHeight);
        LogUtil.d(VideoUtils.class, "Preferred preview size: " + result.toString());
        return result;
    }

    /**
     * Scales down only when a side exceeds maxInputSize, keeping the aspect ratio, and then makes
     * both sides even. For example, 1920 x 1080 with a maximum of 960 gives 960 x 540, and 1001 x
     * 500 gives 960 x 479, which becomes 960 x 478.
     */
    public static Point calcPreferredSourceSize(int origWidth, int origHeight, int maxInputSize) {
        int newWidth = origWidth, newHeight = origHeight;
        float ratio = (float) newWidth / newHeight;
        if (newWidth > maxInputSize || newHeight > maxInputSize) {
            if (ratio > 1) {
                newWidth = maxInputSize;
                newHeight = (int) (newWidth / ratio);
            } else {
                newHeight = maxInputSize;
                newWidth = (int) (newHeight * ratio);
            }
        }
        newWidth = newWidth % 2 > 0 ? newWidth - 1 : newWidth;
        newHeight = newHeight % 2 > 0 ? newHeight - 1 : newHeight;

        Point result = new Point(newWidth, newHeight);
        LogUtil.d(VideoUtils.class, "Preferred max size: " + result.toString());
        return result;
    }

    /**
     * Builds a video of length sec that shows the image in originalFile. The steps are: size the
     * image, render a black MovieColor clip at that size, then transcode that clip with
     * JpegSubstituteEffect, which draws the bitmap. The method returns the running transcoder, or
     * null when the clip could not be made or interruptHelper was stopped.
     */
    public static VideoTranscoder createImageVideo(final Context context,
                                                   final PrepareVideoTilePreview.InterruptHelper interruptHelper,
                                                   final File originalFile, final File resultFile, final int sec,
                                                   final VideoTranscoder.Callback resultCallback)
            throws NullPointerException {
        // The temporary black clip sits next to resultFile, and the callbacks below delete it.
        final File emptyVideo = new File(resultFile.getParent(), "emptyVideo.mp4");
        Rect rect = FileUtils.getBitmapBounds(originalFile.getPath());
        Point preferredSize = calcPreferredPreviewSize(
                context, rect.width(), rect.height());
        preferredSize.x = preferredSize.x % 2 > 0 ? preferredSize.x + 1 : preferredSize.x;
        preferredSize.y = preferredSize.y % 2 > 0 ? preferredSize.y + 1 : preferredSize.y;
        // The image is decoded at about preview size, so the bitmap handed to the effect is no
        // larger than needed.
        final Bitmap bitmap = ImageUtils.decodeBitmap(originalFile.getPath(),
                preferredSize.x, preferredSize.y);
        LogUtil.d(VideoUtils.class, "Bitmap w/h: " + bitmap.getWidth() + ", " + bitmap.getHeight());
        // The size is computed again from the decoded bitmap, so the video matches the bitmap's
        // actual aspect ratio.
        preferredSize = calcPreferredPreviewSize(
                context, bitmap.getWidth(), bitmap.getHeight());
        MovieColor videoCreator = new MovieColor(preferredSize.x, preferredSize.y, Color.BLACK, sec);
        videoCreator.create(emptyVideo);

        final VideoTranscoder.Callback transcoderCallback = new VideoTranscoder.Callback() {
            @Override
            public void onSuccess() {
                LogUtil.d(getClass(), "Success create image video");
                emptyVideo.delete();
                bitmap.recycle();
                resultCallback.onSuccess();
            }

            @Override
            public void onFailure() {
                LogUtil.d(getClass(), "Failure create image video");
                emptyVideo.delete();
                bitmap.recycle();
                resultCallback.onFailure();
            }
        };

        // The failure path goes through transcoderCallback as well, so the temporary clip is
        // deleted and the bitmap recycled before resultCallback.onFailure runs.
        if (!videoCreator.isMovieCreated() || interruptHelper.stopped) {
            transcoderCallback.onFailure();
            return null;
        }

        // The transcode reports through transcoderCallback, so emptyVideo is deleted and the
        // bitmap recycled once it ends.
        VideoTranscoder videoTranscoder = new VideoTranscoder(context, emptyVideo, resultFile,
                preferredSize.x, preferredSize.y, transcoderCallback);
        // The image orientation is passed to the effect together with the bitmap and its
        // resolution.
        int orientation = ImageUtils.getImageOrientation(context, originalFile.getPath());
        videoTranscoder.startTranscodeWithEffect(new JpegSubstituteEffect(bitmap, new Resolution(bitmap.getWidth(),
                bitmap.getHeight()), orientation, EglUtil.getInstance()));
        return videoTranscoder;
    }

    /**
     * Reads the file through MediaFileInfo and logs its duration, rotation, video mime and color
     * format. An IOException from setFileName is only printed, and the object is returned anyway.
     */
    public static MediaFileInfo getMediaInfo(Context context, File videoFile) {
        MediaFileInfo mediaFileInfo = new MediaFileInfo(new AndroidMediaObjectFactory(context));
        try {
            mediaFileInfo.setFileName(videoFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.d(VideoUtils.class, "Duration: " + mediaFileInfo.getDurationInMicroSec());
        LogUtil.d(VideoUtils.class, "Rotation: " + mediaFileInfo.getRotation());
        LogUtil.d(VideoUtils.class, "Video mime: " + mediaFileInfo.getVideoFormat().getMimeType());
        // getMediaFormat can return null. The catch below then catches the resulting exception,
        // along with a missing color key.
        MediaFormat mediaFormat = getMediaFormat(videoFile);
        try {
            LogUtil.d(VideoUtils.class, "Color: " + mediaFormat.getString(MediaFormat.KEY_COLOR_FORMAT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFileInfo;
    }

    /**
     * Returns the format of the first video track, or null when the extractor can't read the file.
     * The extractor is released in finally in both cases.
     */
    public static MediaFormat getMediaFormat(File sourceFile) {
        MediaExtractor extractor = null;
        MediaFormat format = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(sourceFile.getPath());
            int trackIndex = selectTrack(extractor);
            extractor.selectTrack(trackIndex);
            format = extractor.getTrackFormat(trackIndex);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        return format;
    }

    /**
     * Walks MediaCodecList in order and returns the first encoder whose supported types match
     * mimeType, ignoring case; it returns null when none matches.
     */
    public static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Logs the encoder's color formats and each profile-level pair in hex, one pair per line, then
     * returns the capabilities.
     */
    public static MediaCodecInfo.CodecCapabilities getCodecCapabilities(String mediaMime) {
        MediaCodecInfo info = selectCodec(mediaMime);
        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mediaMime);
        LogUtil.d(VideoUtils.class, "Colors: " + Arrays.toString(caps.colorFormats));
        StringBuilder levels = new StringBuilder();
        for (MediaCodecInfo.CodecProfileLevel level : caps.profileLevels) {
            levels.append(Integer.toHexString(level.profile)).append("-")
                    .append(Integer.toHexString(level.level)).append("\n");
        }
        LogUtil.d(VideoUtils.class, "Profile levels: " + levels.toString());
        return caps;
    }

    /**
     * Returns the index of the first track whose mime type starts with "video/", or -1 when the
     * file has no such track.
     */
    public static int selectTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                LogUtil.d(VideoUtils.class, "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        return -1;
    }

    /**
     * A clip counts as valid when the lookup by id and MediaPlayer.setDataSource both succeed; any
     * exception from either yields false.
     */
    public static boolean isVideoValid(Clip clip) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(ProjectUtils.getClipById(clip.getId()).getPath());
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Cuts one bitmap into a grid of (verticalCount + 1) columns and (horizontalCount + 1) rows.
     * Subclasses set only the two counts in their constructors.
     */
    private abstract static class WatermarkSplitter {
        int verticalCount;
        int horizontalCount;
        Bitmap[] mTiles;
        int count;

        protected void calcCountTiles() {
            // mTiles is allocated again on each split, so one splitter can be reused without
            // holding the previous tiles.
            count = (verticalCount + 1) * (horizontalCount + 1);
            mTiles = new Bitmap[count];
        }

        /**
         * Tiles are taken row by row, each w - 1 by h - 1 pixels at (x * w, y * h). For example, a
         * 600 x 400 image split as H1V1 gives w = 300 and h = 200, so the tiles are 299 x 199 at
         * (0,0), (300,0), (0,200) and (300,200).
         */
        public Bitmap[] split(Bitmap bitmap) {
            calcCountTiles();
            // Cell sizes are truncated, so up to one column or row of pixels at the right and
            // bottom edges falls outside every tile.
            int h = (int) ((float) bitmap.getHeight() / (horizontalCount + 1));
            int w = (int) ((float) bitmap.getWidth() / (verticalCount + 1));
            int count = 0;
            for (int y = 0; y < horizontalCount + 1; y++) {
                for (int x = 0; x < verticalCount + 1; x++) {
                    mTiles[count] = Bitmap.createBitmap(bitmap, x * w, y * h, w - 1, h - 1);
                    ++count;
                }
            }
            return mTiles;
        }
    }

    /**
     * One horizontal cut: a single column of two stacked tiles.
     */
    private static class H1 extends WatermarkSplitter {
        private H1() {
            verticalCount = 0;
            horizontalCount = 1;
        }
    }

    /**
     * One vertical cut: two tiles side by side in one row.
     */
    private static class V1 extends WatermarkSplitter {
        private V1() {
            verticalCount = 1;
            horizontalCount = 0;
        }
    }

    /**
     * Two horizontal cuts: a single column of three tiles.
     */
    private static class H2 extends WatermarkSplitter {
        private H2() {
            verticalCount = 0;
            horizontalCount = 2;
        }
    }

    /**
     * Two vertical cuts: a single row of three tiles.
     */
    private static class V2 extends WatermarkSplitter {
        private V2() {
            verticalCount = 2;
            horizontalCount = 0;
        }
    }

    /**
     * A 2 x 2 grid of four tiles.
     */
    private static class H1V1 extends WatermarkSplitter {
        private H1V1() {
            verticalCount = 1;
            horizontalCount = 1;
        }
    }

    /**
     * Two columns by three rows, six tiles.
     */
    private static class V1H2 extends WatermarkSplitter {
        private V1H2() {
            verticalCount = 1;
            horizontalCount = 2;
        }
    }

    /**
     * Three columns by two rows, six tiles.
     */
    private static class V2H1 extends WatermarkSplitter {
        private V2H1() {
            verticalCount = 2;
            horizontalCount = 1;
        }
    }

    /**
     * A 3 x 3 grid of nine tiles, the largest split, whose names 1.jpg to 9.jpg still sort in
     * numeric order.
     */
    private static class H2V2 extends WatermarkSplitter {
        private H2V2() {
            verticalCount = 2;
            horizontalCount = 2;
        }
    }
}
