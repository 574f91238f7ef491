package com.ralsaro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorder's level view: one vertical line per amplitude (MediaRecorder.getMaxAmplitude,
 * 0..32767), centred on the middle, the newest at the right edge and the oldest scrolling out at
 * the left.
 */
public class AudioVisualizerView extends View {
    private static final float MAX_AMPLITUDE = 32767;
    private static final int LINE_WIDTH = 2;
    /**
     * A line is 2 px wide and followed by a 1 px gap.
     */
    private static final int LINE_STEP = LINE_WIDTH + 1;

    private List<Integer> mAmplitudes = new ArrayList<>();
    private Paint mLinePaint;

    public AudioVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque red that the recorder test reads back at the newest line.
        mLinePaint.setARGB(255, 239, 83, 80);
        mLinePaint.setStrokeWidth(LINE_WIDTH);
    }

    public void clear() {
        mAmplitudes.clear();
    }

    /**
     * Keeps only as many amplitudes as there are lines across the width.
     */
    public void addAmplitude(int amplitude) {
        mAmplitudes.add(amplitude);
        // The cap is the number of lines that fit the width, e.g. 300 px / 3 = 100 amplitudes.
        // Before layout the width is 0, so every amplitude is dropped at once. Only one entry goes
        // per call, so a narrower width does not shorten the list.
        if (mAmplitudes.size() > getWidth() / LINE_STEP) {
            mAmplitudes.remove(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        // The newest line lands at getWidth() - LINE_STEP, e.g. x = 297 on a 300 px view.
        float x = getWidth() - mAmplitudes.size() * LINE_STEP;
        for (int amplitude : mAmplitudes) {
            // The line's length scales with the amplitude, e.g. 20000 on a 100 px view gives about
            // 30.5 px each way from y = 50.
            float half = amplitude / MAX_AMPLITUDE * middle;
            canvas.drawLine(x, middle - half, x, middle + half, mLinePaint);
            x += LINE_STEP;
        }
    }
}
