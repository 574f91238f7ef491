/*
 * Video file properties extended with a millisecond time range and a transition effect for a tile
 * preview.
 */
package com.ralsaro.components;

import android.content.Context;

import com.ralsaro.model.EffectType;
import com.ralsaro.model.VideoFileProperty;
import com.ralsaro.utils.VideoUtils;

import java.io.Serializable;

public class PreviewVideoFileProperty extends VideoFileProperty implements Serializable {

    /**
     * The constructor replaces this default with the caller's array itself, so the setters write
     * into that array and getTimeRange() exposes it. Both setters need an array of at least two
     * elements.
     */
    private int[] mTimeRangeMs = new int[]{0, VideoUtils.TILE_DURATION};
    private EffectType mEffect = EffectType.FADE_IN_OUT;

    public PreviewVideoFileProperty(Context context, String sourcePath, int[] timeRangeMs, EffectType effect) {
        super(context, sourcePath);
        this.mTimeRangeMs = timeRangeMs;
        this.mEffect = effect;
    }

    public void setTimeRange(int start, int end) {
        mTimeRangeMs[0] = start;
        mTimeRangeMs[1] = end;
    }

    public void setTimeRange(int[] timeRange) {
        mTimeRangeMs[0] = timeRange[0];
        mTimeRangeMs[1] = timeRange[1];
    }

    /**
     * Stored as int but returned as double, so 1500 becomes 1500.0.
     */
    public double getStart() {
        return mTimeRangeMs[0];
    }

    public double getEnd() {
        return mTimeRangeMs[1];
    }

    public EffectType getEffect() {
        return mEffect;
    }

    public void setEffect(EffectType effect) {
        this.mEffect = effect;
    }

    public int[] getTimeRange() {
        return mTimeRangeMs;
    }

}
