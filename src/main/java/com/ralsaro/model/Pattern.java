/*
 * Fixed grid layouts, each with a timeline in milliseconds: when each scheduled clip starts, which
 * tile it belongs to, when each tile's watermark fades in and out, and the soundtrack fade points.
 * The grid has verticals + 1 columns and horizontals + 1 rows, and a 0-based tile id is matched
 * against the 1-based numbers in the order array. The phase lookups take a tile id and a time,
 * scan the parallel start and order arrays, and return the matching window or {1, 1}. getTileSize
 * and getTileOffset place a tile id on the preview.
 */
package com.ralsaro.model;

import android.content.Context;
import android.graphics.Point;

import com.ralsaro.utils.VideoUtils;

public enum Pattern{
    /**
     * Arguments are horizontals, verticals, clip starts, 1-based tile numbers parallel to the
     * starts, then per-tile watermark fade-in start, fade-in end, fade-out start and fade-out end,
     * then the four soundtrack points. V1 has (1 + 1) * (0 + 1) = 2 tiles; at 5080 and again at
     * 12080 both tiles start together.
     */
    V1(0, 1,
            new long[]{150, 2150, 5080, 5080, 7250, 9250, 12080, 12080},
            new int[]{1, 2, 1, 2, 2, 1, 1, 2},
            new long[]{
                    14100,
                    14110
            },
            new long[]{
                    14180,
                    14190
            },
            new long[]{
                    14200,
                    14210
            },
            new long[]{
                    14280,
                    14290
            },
            new long[]{					//soundtrack [fade in,  fade out]
                    0,  150,
                    14100,  14290}),
    H1(1, 0,
            new long[]{150, 2150, 5080, 5080, 7250, 9250, 12080, 12080},
            new int[]{1, 2, 1, 2, 2, 1, 1, 2},
            new long[]{
                    14100,
                    14110
            },
            new long[]{
                    14180,
                    14190
            },
            new long[]{
                    14200,
                    14210
            },
            new long[]{
                    14280,
                    14290
            },
            new long[]{					//soundtrack [fade in,  fade out]
                    0,  150,
                    14100,  14290}),
    /**
     * Three tiles side by side; the three 12060 entries close the sequence by starting every tile
     * at once.
     */
    V2(0, 2,
            new long[]{60,1140,2040,4230,5080,6070,8160,9130,10040,12060,12060,12060},
            new int[]{2,1,3,1,3,2,3,2,1,1,2,3},
            new long[]{
                    14070, 		// fade in  for  watermark
                    14080,
                    14090,
            },
            new long[]{
                    14150, 		// fade in complete for  watermark
                    14160,
                    14170,
            },
            new long[]{
                    14190,
                    14200,
                    14210,
            },
            new long[]{
                    14270,
                    14280,
                    14290,
            },
            new long[]{					//soundtrack [fade in,  fade out]
                    0,  150,
                    14070,  14290}),
    H2(2, 0,
            new long[]{60,1140,2040,4230,5080,6070,8160,9130,10040,12060,12060,12060},
            new int[]{2,1,3,1,3,2,3,2,1,1,2,3},
            new long[]{
                    14070, 		// fade in  for  watermark
                    14080,
                    14090,
            },
            new long[]{
                    14150, 		// fade in complete for  watermark
                    14160,
                    14170,
            },
            new long[]{
                    14190,
                    14200,
                    14210,
            },
            new long[]{
                    14270,
                    14280,
                    14290,
            },
            new long[]{					//soundtrack [fade in,  fade out]
                    0,  150,
                    14070,  14290}),
    /**
     * A 2 x 2 grid where each tile appears three times before all four start at 12030; the
     * watermark fades of the tiles are staggered 10 ms apart.
     */
    H1V1(1, 1,
            new long[]{50, 1100, 2060, 2280, 4030, 4140, 5150, 5250, 7190, 8050, 8210, 9100, 12030, 12030, 12030, 12030},
            new int[]{1,3, 2,4, 1,3, 4,2, 1,2, 4,3, 1,2,3,4},
            new long[]{									// fade in  for  watermark
                    14040,
                    14050,
                    14060,
                    14070,
            },
            new long[]{									// fade in complete for  watermark
                    14120,
                    14130,
                    14140,
                    14150,
            },
            new long[]{
                    14180,
                    14190,
                    14200,
                    14210,
            },
            new long[]{
                    14260,
                    14270,
                    14280,
                    14290,
            },
            new long[]{									//soundtrack [fade in,  fade out]
                    0,  150,
                    14040,  14290}),
    /**
     * Horizontals 1 and verticals 2 give two rows of three; V1H2 below reuses this timeline on
     * three rows of two.
     */
    V2H1(1, 2,
            new long[]{50,1010,2030,3000,4020,5020,6030,6260,7180, 8110,8140,9160,11280,11280,11280,11280,11280,11280},
            new int[]{2,1,4,3,6,5,4,3,2,1,6,5,1,2,3,4,5,6},
            new long[]{									// fade in  for  watermark
                    13280,
                    13290,
                    14000,
                    14010,
                    14020,
                    14030,
            },
            new long[]{									// fade in complete for  watermark
                    14060,
                    14070,
                    14080,
                    14090,
                    14100,
                    14110,
            },
            new long[]{
                    14160,
                    14170,
                    14180,
                    14190,
                    14200,
                    14210,
            },
            new long[]{
                    14240,
                    14250,
                    14260,
                    14270,
                    14280,
                    14290,
            },
            new long[]{									//soundtrack [fade in,  fade out]
                    0,  150,
                    13280,  14290}),
    V1H2(2, 1,
            new long[]{50,1010,2030,3000,4020,5020,6030,6260,7180, 8110,8140,9160,11280,11280,11280,11280,11280,11280},
            new int[]{2,1,4,3,6,5,4,3,2,1,6,5,1,2,3,4,5,6},
            new long[]{									// fade in  for  watermark
                    13280,
                    13290,
                    14000,
                    14010,
                    14020,
                    14030,
            },
            new long[]{									// fade in complete for  watermark
                    14060,
                    14070,
                    14080,
                    14090,
                    14100,
                    14110,
            },
            new long[]{
                    14160,
                    14170,
                    14180,
                    14190,
                    14200,
                    14210,
            },
            new long[]{
                    14240,
                    14250,
                    14260,
                    14270,
                    14280,
                    14290,
            },
            new long[]{									//soundtrack [fade in,  fade out]
                    0,  150,
                    13280,  14290}),
    /**
     * Nine tiles in a 3 x 3 grid, the most of any constant. Tile 0's watermark fades in from 14020
     * to 14100 and out from 14120 to 14210.
     */
    H2V2(2, 2,
            new long[]{30, 140, 1010, 1090,1190, 1230, 1270, 2000, 2040, 3170, 4090, 4250, 4270, 5170, 6090, 7070, 7170, 8110, 9150, 
                    11200, 11200, 11200, 11200, 11200, 11200, 11200, 11200, 11200},
            new int[]{1,3, 2,5, 4,7, 6,9, 8,3, 1,7, 9,4, 6,2, 5,8,3,1,2,3,4, 5,6,7, 8,9},
            new long[]{									// fade in  for  watermark
                    14020,  14030,  14040,  14050,  14060,  14070,  14080,  14090,  14100
            },
            new long[]{									// fade in complete for  watermark
                    14100,  14110,  14120,  14130,  14140,  14150,  14160,  14170,  14180
            },
            new long[]{
                    14120,  14130,  14140,  14150,  14160,  14170,  14180,  14190,  14200
            },
            new long[]{
                    14210,  14220,  14230,  14240,  14250,  14260,  14270,  14280,  14290
            },
            new long[]{									//soundtrack [fade in,  fade out]
                    0,  150,
                    14020,  14290});

    /**
     * Division counts; getCountTiles, getTileSize and getTileOffset all add 1 to turn them into
     * rows and columns.
     */
    private int mHorizontals;
    private int mVerticals;

    /**
     * Entry i starts the clip of tile mTileOrder[i]; in every constant the two arrays have the
     * same length.
     */
    private long[] mClipStart;
    private int[] mTileOrder;
    /**
     * Indexed by 0-based tile id with one entry per tile; pairs with mWatermarkInComplete as start
     * and end, as the two fade-out arrays pair likewise.
     */
    private long[] mWatermarkIn;
    private long[] mWatermarkInComplete;
    private long[] mWatermarkOut;
    private long[] mWatermarkOutComplete;
    /**
     * In every constant the third point, the soundtrack fade-out start, equals tile 0's watermark
     * fade-in start.
     */
    private long[] mAudioFadeInOut;

    Pattern(int horizontal, int vertical,
            long[] clipStart,
            int[] tileOrder,
            long[] waterMarkIn,
            long[] waterMarkInComplete,
            long[] waterMarkOut,
            long[] waterMarkOutComplete,
            long[] audioFadeInOut){

        mHorizontals = horizontal;
        mVerticals = vertical;

        mClipStart = clipStart;
        mTileOrder = tileOrder;

        mWatermarkIn = waterMarkIn;
        mWatermarkInComplete = waterMarkInComplete;

        mWatermarkOut = waterMarkOut;
        mWatermarkOutComplete = waterMarkOutComplete;

        mAudioFadeInOut = audioFadeInOut;
    }

    /**
     * H1V1 gives (1 + 1) * (1 + 1) = 4; V2 gives (2 + 1) * (0 + 1) = 3.
     */
    public int getCountTiles(){
        return   (mVerticals + 1) * (mHorizontals + 1);
    }

    public long[] getStarts(){
        return mClipStart;
    }

    public int[] getOrder(){
        return mTileOrder;
    }

    /**
     * index selects a schedule entry, not a tile, and the match allows 3 ms either side. On V1,
     * index 2 starts at 5080, so time 5082 returns tile 1 and time 5090 returns -1.
     */
    public int getTileIndexByTime(final long time, final int index){
        if ((mClipStart[index] >= (time - 3)) && (mClipStart[index] <= (time + 3)))
            return mTileOrder[index];
        else return -1;
    }

    public long[] getWatermarkStarts(){
        return mWatermarkIn;
    }

    /**
     * Returns {start, length}: V1 id 0 gives {14100, 14180 - 14100 = 80}. getWatermarkFadeIn
     * returns {start, end} instead.
     */
    public long[] getWatermarkFadeInDuration(final int id){
        return new long[]{mWatermarkIn[id], (mWatermarkInComplete[id] - mWatermarkIn[id])};
    }

    public long[] getWatermarkFadeOutDuration(final int id){
        return new long[]{mWatermarkOut[id], (mWatermarkOutComplete[id] - mWatermarkOut[id])};
    }

    public long[] getWatermarkFadeIn(final int id){
        return new long[]{mWatermarkIn[id], mWatermarkInComplete[id]};
    }

    public long[] getWatermarkFadeOut(final int id){
        return new long[]{mWatermarkOut[id] ,mWatermarkOutComplete[id]};
    }

    /**
     * @return long[]{start ms, end ms}
     */
    public long[] getTileFadeIn(final int id, final float ms) {
        // A tile can own several entries, so the scan returns the first 500 ms window that
        // contains ms. On V1, id 1 at ms 5300: entry 1 (2150 to 2650) misses and entry 3 returns
        // {5080, 5580}; if no window matches, {1, 1} comes back.
        for (int i = 0; i < mTileOrder.length; i++) {
            if (mTileOrder[i] == (id + 1))
                if (ms >= mClipStart[i] && ms <= (mClipStart[i] + 500)) {
                    return new long[]{mClipStart[i], mClipStart[i] + 500};
                }

        }
        return new long[]{1, 1};
    }

    /**
     * @return long[]{start ms, end ms}
     */
    public long[] getTileFadeOut(final int id, final float ms) {
        // Bounds are inclusive in all three phase lookups, so at start + 1500 both this and
        // getTileVisible match, and at start + 500 both getTileFadeIn and getTileVisible do.
        for (int i = 0; i < mTileOrder.length; i++) {
            if (mTileOrder[i] == (id + 1))
                if (ms >= mClipStart[i]+1500 && ms <= (mClipStart[i] + VideoUtils.TILE_DURATION)) {
                    return new long[]{mClipStart[i]+1500, mClipStart[i] + VideoUtils.TILE_DURATION};
                }

        }
        return new long[]{1, 1};
    }

    public long[] getTileVisible(final int id, final float ms) {
        for (int i = 0; i < mTileOrder.length; i++) {
            if (mTileOrder[i] == (id + 1))
                if (ms >= mClipStart[i] + 500 && ms <= (mClipStart[i] + 1500)) {
                    return new long[]{mClipStart[i]+500, mClipStart[i] + 1500};
                }

        }
        return new long[]{1, 1};
    }

    /**
     * Spans the entry from its start to start + TILE_DURATION without splitting it into phases.
     */
    public long[] getTileActive(final int id, final float ms) {
        for (int i = 0; i < mTileOrder.length; i++) {
            if (mTileOrder[i] == (id + 1))
                if (ms >= mClipStart[i] && ms <= (mClipStart[i] + VideoUtils.TILE_DURATION)) {
                    return new long[]{mClipStart[i], mClipStart[i] + VideoUtils.TILE_DURATION};
                }

        }
        return new long[]{1, 1};
    }

    /**
     * previewSize is the side of the area the grid fills, and -1 substitutes the display width.
     * Width divides by columns and height by rows, truncated: with 1080, V2 gives 360 x 1080 and
     * H2V2 gives 360 x 360.
     */
    public Point getTileSize(final Context context, int previewSize) {
       if (previewSize == -1)
           previewSize = context.getResources().getDisplayMetrics().widthPixels; //width

        return new Point(
               (int)((float)previewSize / (mVerticals + 1)),
               (int)((float)previewSize / (mHorizontals + 1))
        );
    }

    /**
     * Numbers tiles row by row: offset[0] is the row and offset[1] the column. On V2H1, with 3
     * columns, id 4 gives {1, 1} and id 5 gives {1, 2}.
     */
    public int[] getTileOffset(int id){
        int[] offset = new int[2];
        offset[0] = id / (mVerticals + 1);
        offset[1] = id - (offset[0] * (mVerticals + 1));
        return offset;
    }
}
