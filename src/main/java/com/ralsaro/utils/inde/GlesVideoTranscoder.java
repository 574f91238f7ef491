package com.ralsaro.utils.inde;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.ralsaro.components.Constants;
import com.ralsaro.components.PrepareVideoTilePreview;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.GeneratedMovie;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.VideoUtils;

import java.io.File;
import java.io.IOException;

/**
 * Makes a tile's buffer video: the TILE_DURATION window of the source from startMs, decoded frame
 * by frame, scaled to the preview size and encoded as H.264 into the destination. Each decoded
 * frame, 0 to 60, is also left as a JPEG in the destination's .frames folder for the renderer.
 */
public class GlesVideoTranscoder extends GeneratedMovie {
    private static final int BIT_RATE = 2000000;
    /**
     * Frames 0 to FRAME_COUNT inclusive are read, one more than FRAME_COUNT.
     */
    private static final int FRAME_COUNT = VideoUtils.TILE_DURATION * VideoUtils.FPS / 1000;

    private PrepareVideoTilePreview.InterruptHelper mInterruptHelper;
    private Context mContext;
    private File mSource;
    private File mDestination;
    private long mStartMs;
    private MediaMetadataRetriever mRetriever;

    public GlesVideoTranscoder(PrepareVideoTilePreview.InterruptHelper interruptHelper,
                               Context context, File source, File destination, long startMs) {
        mInterruptHelper = interruptHelper;
        mContext = context;
        mSource = source;
        mDestination = destination;
        mStartMs = startMs;
    }

    /**
     * Runs on the calling thread. Throws IOException when the source can't be opened; otherwise
     * the callback gets exactly one of onSuccess or onFailure.
     */
    public void resizeMovie(VideoTranscoder.Callback callback) throws IOException {
        mRetriever = new MediaMetadataRetriever();
        try {
            mRetriever.setDataSource(mSource.getPath());
        } catch (RuntimeException e) {
            mRetriever.release();
            throw new IOException("Cannot open " + mSource, e);
        }
        create(mDestination);
        mRetriever.release();
        // A stop counts as failure, like a broken movie.
        if (mMovieBroken || mInterruptHelper.stopped) {
            callback.onFailure();
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void create(File outputFile) {
        File framesDir = new File(outputFile.getParentFile(), Constants.FRAMES);
        // Old frames are removed first so a shorter run leaves no stale JPEGs.
        FileUtils.deleteFolder(framesDir);
        framesDir.mkdirs();
        Bitmap frame = null;
        try {
            for (int i = 0; i <= FRAME_COUNT && !mInterruptHelper.stopped; i++) {
                // Source time in microseconds: startMs 2000, i 15 at 30 FPS gives 2500000.
                long timeUs = mStartMs * 1000 + i * 1000000L / VideoUtils.FPS;
                // OPTION_CLOSEST takes the nearest frame, not only a sync frame.
                Bitmap decoded = mRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                // Past the source's end the last frame is repeated.
                if (decoded != null) {
                    // The first decoded frame sets the encoder's size; later frames are scaled to
                    // it.
                    if (frame == null) {
                        Point size = VideoUtils.calcPreferredPreviewSize(mContext,
                                decoded.getWidth(), decoded.getHeight());
                        mWidth = size.x;
                        mHeight = size.y;
                        prepareBufferEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight,
                                BIT_RATE, VideoUtils.FPS, outputFile);
                    } else {
                        frame.recycle();
                    }
                    frame = Bitmap.createScaledBitmap(decoded, mWidth, mHeight, true);
                    // createScaledBitmap may return the same bitmap when the size already matches;
                    // it is only recycled otherwise.
                    if (frame != decoded) {
                        decoded.recycle();
                    }
                } else if (frame == null) {
                    // Only a missing first frame fails the tile.
                    throw new IOException("No frame at " + timeUs + " us in " + mSource);
                }
                FileUtils.saveBitmap(new File(framesDir, String.format(Constants.FRAME_FILE_NAME_FORMAT,
                        i, ProjectUtils.IMAGE_CJPG)), frame, 90, Bitmap.CompressFormat.JPEG);
                // Frame 60 closes the window: it is kept for the renderer, and ends the stream.
                queueFrame(i < FRAME_COUNT ? frame : null, i * 1000000L / VideoUtils.FPS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMovieBroken = true;
        } finally {
            // Runs on failure or stop too, so the encoder and muxer are always released.
            releaseEncoder();
            if (frame != null) {
                frame.recycle();
            }
        }
        LogUtil.d(getClass(), "Tile video " + outputFile + " broken: " + mMovieBroken);
    }
}
