/*
 * Renders the frames of a project's tiled clip one at a time into a single square bitmap.
 * renderFrame lazily builds a scaled background and a reusable tile-sized bitmap. The inner
 * RenderResources then draws, for the frame's time, the background, the watermark unless it has
 * been removed, each active tile faded and zoomed by its time windows, and the grid lines on top.
 * Video tile frames are written as JPEG files to a per-project cache folder that the constructor
 * empties and release deletes. Still images are kept decoded in memory until release.
 */
package com.ralsaro.components.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralsaro.components.Constants;
import com.ralsaro.components.TileGeometry;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.data.DataSource;
import com.ralsaro.model.Project;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.ImageUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClipFrameRenderer {
    /**
     * Equals 15 times VideoUtils.FPS frames; renderFrame divides by it to compute progress.
     */
    public static final int COUNT_FRAMES = 15 * VideoUtils.FPS;
    /**
     * Percent of COUNT_FRAMES reached by the last renderFrame call. It is static, so all renderers
     * share it, and each new renderer resets it.
     */
    public static int sProgress = 0;
    private Project mProject;
    private ArrayList<TileGeometry> mGeometry = new ArrayList<TileGeometry>();
    private ArrayList<TileResourceInfo> mResourceInfo = new ArrayList<TileResourceInfo>();
    private Context mContext;
    private RenderResources mRender;
    private boolean mPurchased = false;
    private static final int RENDER_SIZE = VideoUtils.MAX_VIDEO_QUALITY;

    /**
     * Loads the project and empties and recreates its render cache folder, so no frames from an
     * earlier renderer are reused. It fills mResourceInfo and mGeometry so that tile index i maps
     * to entry i. mRender is built last because the field initializers of RenderResources read
     * mProject.
     */
    public ClipFrameRenderer(Context context, String projectId) {
        super();
        sProgress = 0;
        mContext = context;
        mProject = DataSource.getProject(projectId);

        cachedDir = new File(String.format(Constants.CACHE_RENDER_DIR_FORMAT, mProject.getId()));
        FileUtils.deleteFolder(cachedDir);
        if (!cachedDir.exists()) {
            cachedDir.mkdirs();
        }

        for (int i = 0; i < mProject.getPattern().getCountTiles(); i++) {
            mResourceInfo.add(DataSource.getTileResourceInfo(context, mProject.getId(), i));
        }

        for (int i = 0; i < mProject.getPattern().getCountTiles(); i++) {
            mGeometry.add(DataSource.getTileGeometry(mProject.getId(), i));
        }

        mRender = new RenderResources();

    }

    /**
     * Draws frame frameId and returns the shared mBg bitmap. The next call overwrites that bitmap,
     * so the caller must use or copy it first. Progress example: a frameId equal to half of
     * COUNT_FRAMES sets sProgress to 50.
     */
    public Bitmap renderFrame(int frameId) {
        if (mRender.mPreparedBg == null) {
            mRender.prepareBackground();
        }

        // One tile-sized bitmap is allocated once, then cleared and redrawn for every tile.
        if (mRender.mPreparedTileFrame == null) {
            Point s = mProject.getPattern().getTileSize(mContext, RENDER_SIZE);
            mRender.mPreparedTileFrame = Bitmap.createBitmap(s.x, s.y, Bitmap.Config.ARGB_8888);
        }

        mRender.buildTimeline(frameId);

        sProgress = (int) (((float) frameId / (float) COUNT_FRAMES) * 100);

        return mRender.mBg;
    }

    /**
     * After this, mPreparedBg is recycled, so later renderFrame calls skip all drawing.
     */
    public void release() {
        mRender.release();
    }

    public Context getContext() {
        return mContext;
    }

    File cachedDir;

    /**
     * When false, each frame gets the watermark tiles drawn underneath the clip tiles.
     */
    public void setWatermarkRemoved(boolean watermarkRemoved) {
        mPurchased = watermarkRemoved;
    }

    private static final String CACHE_FRAME_FORMAT = "%s_%s.jpg";

    /**
     * Holds the bitmaps, canvases and caches of one renderer. mPaint is shared by every draw, so
     * its alpha must be reset before anything is drawn at full opacity.
     */
    private class RenderResources {
        Bitmap mPreparedBg;
        Bitmap mPreparedTileFrame;
        Bitmap mBg = Bitmap.createBitmap(RENDER_SIZE, RENDER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas mMainCanvas = new Canvas(mBg);
        Paint mPaint = new Paint();
        /**
         * Decoded still images keyed by file path; they stay alive across frames and are recycled
         * only in release.
         */
        HashMap<String, Bitmap> mBufferedStaticImages = new HashMap<String, Bitmap>();
        private long spentTime = 0;
        GridDrawer mGridDrawer = new GridDrawer(mContext, mProject.getPattern(), null);

        public RenderResources() {
        }

        private void prepareBackground() {
            // The stored background matrix is in preview coordinates, where the preview width is
            // the screen width, and scaleDst converts it to render coordinates. Example: a 1080
            // screen with a RENDER_SIZE of 720 gives 1.5, so a translation of 300 becomes 200.
            float scaleDst = (float) mContext.getResources().getDisplayMetrics().widthPixels / (float) RENDER_SIZE;
            Point previewSize = mProject.getBackgroundPreviewSize();
            Matrix backgroundM = mProject.getBackgroundMatrix();
            float[] m = new float[9];
            backgroundM.getValues(m);
            int rotation = ImageUtils.getImageOrientation(mContext, mProject.getBackgroundPath());
            Rect bounds = FileUtils.getBitmapBounds(mProject.getBackgroundPath());
            // At a 90 or 270 degree orientation the width and height of the decoded image swap, so
            // the bounds are swapped to match the rotated image.
            if (rotation / 90 % 2 > 0) {
                bounds = new Rect(0, 0, bounds.bottom, bounds.right);
            }
            // Ratio from the full image width to the preview width. Multiplying the matrix scale
            // by it and dividing by scaleDst maps file pixels straight to render pixels.
            float scale = (float) previewSize.x / bounds.width();

            float dx = m[2];
            float dy = m[5];
            float sc = m[0];

            dx = 1.f * dx / scaleDst;
            dy = 1.f * dy / scaleDst;
            sc *= scale;
            sc *= (1.f / (scaleDst));

            Matrix matrix = new Matrix();

            // Scale is applied before translation so that dx and dy stay in render pixels.
            matrix.postScale(sc, sc);
            matrix.postTranslate(dx, dy);
            Bitmap bm = BitmapFactory.decodeFile(mProject.getBackgroundPath());
            if (rotation > 0) {
                Matrix rotationMatrix = new Matrix();
                // Rotating about the centre with createBitmap yields a new upright bitmap, so the
                // original is recycled.
                rotationMatrix.setRotate(rotation, bm.getWidth() / 2, bm.getHeight() / 2);
                Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), rotationMatrix, true);
                bm.recycle();
                bm = rotated;
            }
            mPreparedBg = Bitmap.createBitmap(RENDER_SIZE, RENDER_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mPreparedBg);
            canvas.drawBitmap(bm, matrix, mPaint);
            bm.recycle();
        }

        public void drawGrid() {
            mGridDrawer.draw(mMainCanvas);
        }

        public void buildTimeline(int frameId) {
            // The watermark and tile passes leave other alpha values in mPaint, so full opacity is
            // restored for the background.
            mPaint.setAlpha(255);
            // Once release has recycled the background, nothing is drawn. Drawing order is
            // background, watermark, tiles, then grid lines on top.
            if (!mPreparedBg.isRecycled()) {
                mMainCanvas.drawBitmap(mPreparedBg, 0, 0, mPaint);

                // Frame time in ms is frameId times VideoUtils.sTimeOffset; every tile and
                // watermark window is compared against it.
                float ms = frameId * VideoUtils.sTimeOffset;

                LogUtil.d(getClass(), "Timeline: " + ms);

                if (!mPurchased) {
                    drawWatermark(ms);
                }
                drawMainSceneFrame(ms);
                drawGrid();
            }
        }

        /**
         * For each tile, the pattern gives [start, end] windows at time ms. A tile is drawn only
         * while ms lies within its active window and its fade power is above zero.
         */
        private void drawMainSceneFrame(float ms) {
            for (int i = 0; i < mProject.getPattern().getCountTiles(); i++) {

                long[] fadeIn = mProject.getPattern().getTileFadeIn(i, ms);

                long[] fadeOut = mProject.getPattern().getTileFadeOut(i, ms);
                // tile is visible
                long[] visible = mProject.getPattern().getTileVisible(i, ms);

                long[] active = mProject.getPattern().getTileActive(i, ms);

                float effectPower = getFadeInOutEffectPower(ms, fadeIn, fadeOut, visible);

                // Zoom grows linearly over the active window, reaching 0.2 at its end, so the
                // image rect is enlarged by up to 20 percent.
                float scaleEffectPower = getEffectForValue(active, ms) * 0.2f;

                // Cache key for video frames: the fraction of the active window elapsed, times
                // twice FPS. For example, halfway through gives FPS.
                int frameId = (int) ((getEffectForValue(active, ms) * VideoUtils.FPS * 2));

                if (active[0] <= ms && active[1] >= ms && effectPower != 0) {
                    long startTime = System.nanoTime();
                    TileResourceInfo resourceInfo = mResourceInfo.get(i);
                    TileGeometry tileGeometry = mGeometry.get(i);
                    File frameSource = DataSource.getSourceFrameForTile(mProject.getId(),
                            resourceInfo, getFrameIndexByTime(active[0], ms));
                    Bitmap bitmap;

                    File cachedFile = new File(cachedDir,
                            String.format(CACHE_FRAME_FORMAT, i, frameId));
                    // Default tiles and missing source frames are skipped.
                    if (frameSource.exists() && !resourceInfo.isDefault()) {
                        boolean isCache = false;
                        if (!resourceInfo.getSourceInfo().isVideo()) {
                            if (!mBufferedStaticImages.containsKey(frameSource.getPath())) {
                                bitmap = BitmapFactory.decodeFile(frameSource.getPath());
                            } else {
                                bitmap = mBufferedStaticImages.get(frameSource.getPath());
                                isCache = true;
                            }
                        } else {
                            // A video frame already cached as JPEG is read from the cache instead
                            // of from the source.
                            bitmap = BitmapFactory.decodeFile(cachedFile.exists() ? cachedFile
                                    .getPath() : frameSource.getPath());
                        }

                        int rotation = 0;
                        try {
                            rotation = ImageUtils.getImageOrientation(mContext,
                                    frameSource.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (rotation > 0) {
                            // Cached stills and cached video frames were already rotated when
                            // they were stored, so they are not rotated again.
                            if (!isCache && !cachedFile.exists()) {
                                Matrix rotationMatrix = new Matrix();
                                rotationMatrix.postRotate(rotation, bitmap.getWidth() / 2,
                                        bitmap.getHeight() / 2);
                                Bitmap result = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
                                if (result != bitmap) {
                                    bitmap.recycle();
                                }
                                bitmap = result;
                            }
                        }
                        // A still image is stored once and then kept; isCache stops it from being
                        // recycled below.
                        if (!mBufferedStaticImages.containsKey(frameSource.getPath())
                                && !resourceInfo.getSourceInfo().isVideo()) {
                            mBufferedStaticImages.put(frameSource.getPath(), bitmap);
                            isCache = true;
                        }

                        Point tileSizeOriginal = mProject.getPattern().getTileSize(mContext, RENDER_SIZE);
                        Point gridSizeOriginal = mProject.getPattern().getTileSize(mContext, -1);
                        int[] offset = mProject.getPattern().getTileOffset(i);
                        // offset holds the row, then the column, so the tile lands at column times
                        // tile width and row times tile height.
                        float dx = offset[1] * tileSizeOriginal.x;
                        float dy = offset[0] * tileSizeOriginal.y;
                        if (resourceInfo.getSourceInfo().isVideo() && !isCache || !resourceInfo.getSourceInfo().isVideo()) {
                            Canvas tileCanvas = new Canvas(mPreparedTileFrame);
                            // Clears the reused tile bitmap to transparent so the previous tile's
                            // pixels do not show through.
                            tileCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
                            mPaint.setAlpha(255);
                            RectF rect = tileGeometry.getImageRect();
                            RectF src = new RectF(rect);
                            if (!resourceInfo.getSourceInfo().isVideo()) {
                                scale(src, scaleEffectPower);
                            }

                            // Ratio that maps grid-space coordinates to render size.
                            float finalScale = (float) tileSizeOriginal.x / gridSizeOriginal.x;
                            float srcW = src.width();
                            float scaleX = srcW / (float) bitmap.getWidth();

                            float sc = finalScale * scaleX;

                            // Translation is set before scaling, so the bitmap's origin ends up at
                            // src.left times finalScale. Because scaleX is the src width over the
                            // bitmap width, the bitmap fills the width of src at render scale.
                            float x = src.left * (1f / scaleX);
                            float y = src.top * (1f / scaleX);

                            Matrix matrix = new Matrix();
                            matrix.setTranslate(x, y);
                            matrix.postScale(sc, sc);
                            tileCanvas.drawBitmap(bitmap, matrix, null);
                        }

                        if (resourceInfo.getSourceInfo().isVideo()) {
                            // Stores the source frame, not the composed tile, under the tile index
                            // and frameId; an existing file is kept.
                            cacheTileByPower(bitmap, i, frameId);
                        }
                        // Tile alpha follows the fade power; for example, 0.5 gives 127.
                        mPaint.setAlpha((int) (255 * effectPower));
                        mMainCanvas.drawBitmap(mPreparedTileFrame, dx, dy, mPaint);
                        if (!isCache) {
                            bitmap.recycle();
                        }
                        long endTime = System.nanoTime();
                        LogUtil.d(getClass(), "Spent time: " + (endTime - startTime) / 1000000);
                    }
                }
            }
        }

        /**
         * Grows src about its centre by the given fraction. A rect 100 wide with 0.2 becomes 120
         * wide, with 10 added on each side.
         */
        private void scale(RectF src, float scale) {
            float changeWidth = (src.right - src.left) * scale;
            float changeHeight = (src.bottom - src.top) * scale;
            src.right += changeWidth / 2f;
            src.left -= changeWidth / 2f;
            src.top -= changeHeight / 2f;
            src.bottom += changeHeight / 2f;
        }

        /**
         * Returns a value from 0 to 1: rising through fadeIn, falling through fadeOut, 1 strictly
         * inside visible, and 0 otherwise. Example: fadeIn [1000, 2000] at 1500 gives 0.5, and
         * fadeOut [5000, 6000] at 5750 gives 0.25. fadeIn is checked first, so it wins where the
         * windows overlap.
         */
        private float getFadeInOutEffectPower(float ms, long[] fadeIn, long[] fadeOut,
                                              long[] visible) {
            float effectPower = -1;

            if (fadeIn[0] <= ms && fadeIn[1] >= ms) {
                effectPower = getEffectForValue(fadeIn, ms);
            } else if (fadeOut[0] <= ms && fadeOut[1] >= ms) {
                effectPower = 1 - getEffectForValue(fadeOut, ms);
            } else if (visible[0] < ms && visible[1] > ms) {
                effectPower = 1;
            }

            if (effectPower < 0) {
                effectPower = 0;
            } else if (effectPower > 1) {
                effectPower = 1;
            }

            return effectPower;
        }

        /**
         * Fraction of the way ms is through window, without clamping: it is negative before the
         * start and above 1 after the end.
         */
        public float getEffectForValue(long[] window, float ms) {

            return (ms - window[0]) / (Math.abs(window[1] - window[0]));
        }

        private void drawWatermark(float ms) {
            for (int i = 0; i < mProject.getPattern().getCountTiles(); i++) {

                long[] fadeIn = mProject.getPattern().getWatermarkFadeIn(i);

                long[] fadeOut = mProject.getPattern().getWatermarkFadeOut(i);

                // The watermark counts as fully visible between the end of its fade-in and the
                // start of its fade-out.
                long[] visible = new long[]{fadeIn[1], fadeOut[0]};

                if (ms >= fadeIn[0] && ms <= fadeOut[1]) {

                    float effectPower = getFadeInOutEffectPower(ms, fadeIn, fadeOut, visible);

                    if (effectPower != 0) {

                        LogUtil.d(getClass(),
                                String.format("Tile effect %d, %.2f", i, effectPower));
                        // Watermark tiles are numbered from 1, and each one is decoded, drawn and
                        // recycled on every frame.
                        Bitmap tile = BitmapFactory.decodeFile(DataSource
                                .getWatermarkTile(mProject.getPattern(), i + 1).getPath());

                        int w = tile.getWidth();
                        int h = tile.getHeight();
                        int[] offset = mProject.getPattern().getTileOffset(i);
                        // Placed by row and column using the watermark tile's own size.
                        float dx = offset[1] * w;
                        float dy = offset[0] * h;

                        mPaint.setAlpha((int) (255 * effectPower));
                        mMainCanvas.drawBitmap(tile, dx, dy, mPaint);

                        tile.recycle();
                    }

                }

            }
        }

        /**
         * Source frame index: the time since startTime as a fraction of TILE_DURATION, times twice
         * FPS. For example, a quarter of the way through gives FPS / 2.
         */
        public int getFrameIndexByTime(long startTime, float ms) {
            long[] time = new long[2];
            time[0] = startTime;
            time[1] = startTime + VideoUtils.TILE_DURATION;
            float fraction = getEffectForValue(time, ms);
            return (int) (fraction * VideoUtils.FPS * 2f);
        }

        public void release() {
            LogUtil.d(getClass(), "Release render bitmaps");
            try {
                for (Map.Entry<String, Bitmap> entry : mBufferedStaticImages.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().recycle();
                    }
                }
                if (mPreparedBg != null) {
                    mPreparedBg.recycle();
                }
                // Points the main canvas at a small fresh bitmap so it no longer holds mBg once
                // mBg is recycled.
                mMainCanvas.setBitmap(Bitmap.createBitmap(1, 1,
                        Bitmap.Config.RGB_565));
                if (mBg != null) {
                    mBg.recycle();
                }
                if (mPreparedTileFrame != null) {
                    mPreparedTileFrame.recycle();
                }
                // Deleting the cache folder runs on a background thread so release does not block
                // on file I/O. The folder is first renamed, so a renderer built next for the same
                // project keeps its own new folder.
                final File releasedDir = new File(cachedDir.getPath() + "_" + System.nanoTime());
                cachedDir.renameTo(releasedDir);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFolder(releasedDir);
                    }
                }).start();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes a video tile's frame as a JPEG at quality 70 into cachedDir; drawMainSceneFrame later
     * decodes it for the same tile and frameId.
     */
    private void cacheTileByPower(Bitmap bitmap, int tileId, int frameId) {
        File cachedFile = new File(cachedDir, String.format(CACHE_FRAME_FORMAT, tileId, frameId));
        if (!cachedFile.exists()) {
            FileUtils.saveBitmap(cachedFile, bitmap, 70, Bitmap.CompressFormat.JPEG);
        }
    }

}
