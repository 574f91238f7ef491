/*
 * Draws an audio file's loudness as one vertical line per pixel column, with a fixed-width
 * playback window centred in the view that the user drags the waveform under. After a size change,
 * a background task decodes the file or reads its cached gains. It then smooths and normalizes
 * them and hands onDraw a padded list of half-heights. Time and pixels convert through sample
 * rate, samples per frame and zoom level, so setPlayedTime, setStartDrawPosition and
 * pixelsToMillis give usable values only after a load has set those fields. Drags move
 * startDrawPosition and report the new offset, and each gesture ends as either a tap or a finished
 * scroll through IPlaybackArea.
 */
package com.ralsaro.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralsaro.components.soundfile.CheapSoundFile;
import com.ralsaro.components.soundfile.SimpleSoundFile;
import com.ralsaro.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class WaveFormView extends View implements View.OnTouchListener {
    /**
     * Static but not final; it is both the stroke of every paint and the x step per column in
     * onDraw.
     */
    private static float LINE_WIDTH = 1;
    private int width;
    private int height;

    /**
     * Half-heights in pixels, one per zoomed column, built by calculateHeights from mValues.
     */
    private float[] mHeights;
    /**
     * Normalized and already squared heights in 0..1, one per zoomed column.
     */
    private double[] mValues;
    /**
     * Padding entries at each end of amplitudes; equal to the playback window's left edge, so at
     * start position 0 the first real column meets that edge.
     */
    private int emptyFrames = -1;
    /**
     * Column count after zoom: frame count times zoomLevel, truncated.
     */
    private int lenByZoomLevel;
    /**
     * Columns per frame, so about seven of every ten frames are drawn.
     */
    private float zoomLevel = 0.7f;

    private int mSampleRate;
    private int mSamplesPerFrame;
    /**
     * 255 divided by the largest smoothed gain when that exceeds 255, otherwise 1, so scaled gains
     * fit the 256-bin histogram.
     */
    private float scaleFactor;

    private Paint linePaint;
    private Paint activePaint;
    private Paint playbackPaint;
    private Paint mutePlaybackPaint;
    private Rect waveLineRect;

    private SimpleSoundFile mSoundFile;
    private File mFile;
    /**
     * Padded list read by onDraw and onTouch; the load task replaces it whole rather than filling
     * it in place.
     */
    private volatile List<Float> amplitudes;

    /**
     * Width in columns of the played part, counted from the playback window's left edge.
     */
    private int playedPixels;
    /**
     * Width in columns of 15 s of audio; -1 until a load succeeds.
     */
    private int playbackAreaWidth = -1;
    /**
     * Index into amplitudes, padding included, of the leftmost drawn column.
     */
    private int startDrawPosition = 0;
    private float lastX = 0;
    private IPlaybackArea mPlaybackAreaListener;
    private float mTouchSlop;
    /**
     * Stays true while no move passes the slop, so ACTION_UP reports a tap.
     */
    private boolean isTouch = true;
    private boolean isScrolling = false;
    private boolean isMute = false;

    public WaveFormView(Context context) {
        super(context);
        init();
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WaveFormView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOnTouchListener(this);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setARGB(255, 225, 225, 230);
        linePaint.setStrokeWidth(LINE_WIDTH);

        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setARGB(255, 239, 83, 80);
        activePaint.setStrokeWidth(LINE_WIDTH);

        playbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playbackPaint.setARGB(255, 69, 90, 100);
        playbackPaint.setStrokeWidth(LINE_WIDTH);

        mutePlaybackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mutePlaybackPaint.setARGB(255, 199, 199, 207);
        mutePlaybackPaint.setStrokeWidth(LINE_WIDTH);

        waveLineRect = new Rect(0, 0, 0, 0);

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // getScaledTouchSlop returns an int, so the halving truncates: a slop of 15 gives 7.
        mTouchSlop = (viewConfiguration.getScaledTouchSlop() / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        amplitudes = new ArrayList<>();
        // Loading starts only here, so setAudioFile must be called before layout; each size change
        // loads again for the new size. amplitudes is also created only here, so clear() needs a
        // prior size change.
        if (mFile != null) {
            new FileLoadTask().execute();
        }
    }

    public void clear() {
        amplitudes.clear();
    }

    public void setAudioFile(File file) {
        mFile = file;
    }

    public void setPlaybackAreaListener(IPlaybackArea playbackAreaListener) {
        this.mPlaybackAreaListener = playbackAreaListener;
    }

    public synchronized void setPlayedTime(final long mills) {
        // Milliseconds to columns: ms × rate × zoom / (1000 × samples per frame), rounded. With
        // 44100 Hz, 1152 samples per frame and zoom 0.7, 1000 ms gives 26.8 + 0.5, which truncates
        // to 27.
        playedPixels = (int) (((mills * mSampleRate * zoomLevel) / (1000.0 * mSamplesPerFrame)) + 0.5);
        invalidate();
    }

    public void setStartDrawPosition(int mills) {
        // Same conversion as setPlayedTime but in float; it does not invalidate, so the new start
        // shows on the next redraw.
        startDrawPosition = (int) ((float) mills * mSampleRate * zoomLevel / (1000.0f * mSamplesPerFrame) + 0.5f);
        LogUtil.d(getClass(), "setStartDrawPosition: " + startDrawPosition);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // One list for the whole pass, even if a load hands over a new one meanwhile.
        final List<Float> amplitudes = this.amplitudes;
        float x = 0;
        final float middle = height / 2;

        // Window centred in the view; only columns strictly between activeStart and activeEnd
        // count as inside it.
        int activeStart = width / 2 - playbackAreaWidth / 2;
        int activeEnd = width / 2 + playbackAreaWidth / 2;

        for (int i = 0; i < width; i++) {
            // Stops at the end of the data; before any load the list is empty and nothing is
            // drawn.
            if (startDrawPosition + i >= amplitudes.size())
                break;
            if (startDrawPosition + i < 0)
                break;
            float power = amplitudes.get(startDrawPosition + i);
            // Padding entries (-1) draw as a 1-pixel stub at the middle, and positive heights
            // under 1 are raised to 1 so quiet audio stays visible.
            if (power < 0)
                power = 0;
            else {
                if ((int) power == 0)
                    power = 1;
            }
            // x advances before drawing, so the first column lands at x = 1.
            x += LINE_WIDTH;
            // Outside the window every column uses linePaint; inside, columns before playedPixels
            // use the played paint or its muted variant, and later ones use activePaint, or
            // linePaint when muted.
            canvas.drawLine(x, middle - power, x, middle + 1 + power, i > activeStart && i < activeEnd ?
                    i < playedPixels + activeStart ? isMute ? mutePlaybackPaint : playbackPaint : isMute ? linePaint : activePaint : linePaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // While muted, DOWN falls out to return false, so the gesture is not claimed here
                // and the waveform does not scroll.
                if (isMute)
                    break;
                isTouch = true;
                isScrolling = false;
                final float x = ev.getX();
                lastX = x;
                LogUtil.d(getClass(), "onTouch. ACTION_DOWN. lastX: " + lastX + ", startDrawPosition: " + startDrawPosition);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                // Moving the finger left gives a positive dx and moves the waveform forward. lastX
                // updates only while scrolling, so before the slop is passed dx is measured from
                // the down point.
                final int dx = (int) lastX - (int) x;
                int currPosition = startDrawPosition + dx;
                if (Math.abs(dx) > mTouchSlop) {
                    isTouch = false;
                    if (!isScrolling) {
                        isScrolling = true;
                    }
                }
                if (isScrolling) {
                    // Keeps the start within 0 to size − width − 1: with 1000 entries and a
                    // 400-pixel view it stays between 0 and 599, and a list shorter than the view
                    // pins it to 0.
                    if (currPosition >= 0 && width + currPosition < amplitudes.size()) {
                        startDrawPosition = currPosition;
                    } else if (currPosition < 0) {
                        startDrawPosition = 0;
                    } else if (width + currPosition >= amplitudes.size()) {
                        startDrawPosition = amplitudes.size() - width - 1;
                        if (startDrawPosition < 0) {
                            startDrawPosition = 0;
                        }
                    }
                    invalidate();
                    // Any scroll resets played progress, so the whole window shows as unplayed.
                    playedPixels = 0;
                    if (mPlaybackAreaListener != null) {
                        // The offset goes out in milliseconds through pixelsToMillis, the inverse
                        // of setStartDrawPosition.
                        mPlaybackAreaListener.onStartOffsetChanged(pixelsToMillis(startDrawPosition));
                    }
                    lastX = x;
                }
                return true;
            }
            // No break: after notifying, control reaches the final return false.
            case MotionEvent.ACTION_UP: {
                LogUtil.d(getClass(), "onTouch. ACTION_UP. lastX: " + lastX + ", startDrawPosition: " + startDrawPosition);
                if (mPlaybackAreaListener != null) {
                    if (isTouch) {
                        mPlaybackAreaListener.onTouchDetected();
                    } else {
                        mPlaybackAreaListener.onScrollFinished();
                    }
                }
            }
        }
        return false;
    }

    public void mute() {
        this.isMute = true;
    }

    public void unMute() {
        this.isMute = false;
    }

    /**
     * doInBackground decodes and computes off the UI thread; onPostExecute then redraws and
     * notifies on the UI thread. Each size change starts a new task.
     */
    private class FileLoadTask extends AsyncTask<Void, Void, Void> {
        private float minGain = 0;
        private float maxGain = 0;
        private float range = 0;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Redraws in both outcomes; a null mSoundFile is reported as an error, otherwise the
            // window width is reported.
            invalidate();
            if (mSoundFile == null) {
                if (mPlaybackAreaListener != null) {
                    mPlaybackAreaListener.onError();
                }
            } else {
                if (mPlaybackAreaListener != null) {
                    mPlaybackAreaListener.onAreaMeasured(playbackAreaWidth);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cache sits beside the source with a "_wf" suffix; when it exists, its gains are
            // read instead of decoding again.
            File outputFile = new File(mFile.getParent(), mFile.getName() + "_wf");
            if (outputFile.exists()) {
                mSoundFile = new SimpleSoundFile(outputFile);
            } else {
                CheapSoundFile cheapSoundFile = null;
                try {
                    cheapSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), new CheapSoundFile.ProgressListener() {
                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            // Returns true on every report.
                            return true;
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A failed decode leaves cheapSoundFile null, so mSoundFile keeps its earlier
                // value.
                if (cheapSoundFile != null) {
                    mSoundFile = new SimpleSoundFile(cheapSoundFile);
                }

                if (mSoundFile != null) {
                    try {
                        // Writing the cache lets later loads take the exists branch.
                        mSoundFile.writeToFile(new File(mFile.getParent(), mFile.getName() + "_wf"));
                    } catch (SimpleSoundFile.FrameGainsException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mSoundFile != null) {
                calculateGains();
                calculateHeights();

                // These must be set before millisToPixels, which divides by samples per frame.
                mSampleRate = mSoundFile.getSampleRate();
                mSamplesPerFrame = mSoundFile.getSamplesPerFrame();

                playbackAreaWidth = millisToPixels(15000);
                // For a 1080-pixel view and a 402-column window this gives 540 − 201 = 339 entries
                // at each end. When the window is wider than the view the value is negative and no
                // padding is added.
                emptyFrames = width / 2 - playbackAreaWidth / 2;
                // Filled apart and then handed to the view, so onDraw never reads a list that this
                // thread is still adding to.
                List<Float> loaded = new ArrayList<>();
                for (int i = 0; i < emptyFrames; i++) {
                    loaded.add(-1f);
                }

                for (int i = 0; i < lenByZoomLevel; i++) {
                    loaded.add(mHeights[i]);
                }

                for (int i = 0; i < emptyFrames; i++) {
                    loaded.add(-1f);
                }
                amplitudes = loaded;
            }
            return null;
        }

        /**
         * Three-point moving average at frame i, with the index clamped to the last frame and each
         * end averaged with its one neighbour. For gains 10, 20, 60, frame 1 gives 30 and frame 0
         * gives 15.
         */
        private float getGain(int i, int numFrames, int[] frameGains) {
            int x = Math.min(i, numFrames - 1);
            if (numFrames < 2)
                return frameGains[x];
            if (x == 0)
                return (frameGains[0] / 2.0f) + (frameGains[1] / 2.0f);
            if (x == numFrames - 1)
                return (frameGains[numFrames - 2] / 2.0f) + (frameGains[numFrames - 1] / 2.0f);
            return (frameGains[x - 1] / 3.0f) + (frameGains[x] / 3.0f) + (frameGains[x + 1] / 3.0f);
        }

        private void calculateGains() {
            int numFrames = mSoundFile.getNumFrames();
            int[] frameGains = mSoundFile.getFrameGains();
            double[] smoothedGains = new double[numFrames];
            // Same smoothing as getGain, stored per frame, except that with two frames the raw
            // gains are copied.
            if (numFrames == 1) {
                smoothedGains[0] = frameGains[0];
            } else if (numFrames == 2) {
                smoothedGains[0] = frameGains[0];
                smoothedGains[1] = frameGains[1];
            } else if (numFrames > 2) {
                smoothedGains[0] = (
                        (frameGains[0] / 2.0) +
                                (frameGains[1] / 2.0));
                for (int i = 1; i < numFrames - 1; i++) {
                    smoothedGains[i] = (
                            (frameGains[i - 1] / 3.0) +
                                    (frameGains[i] / 3.0) +
                                    (frameGains[i + 1] / 3.0));
                }
                smoothedGains[numFrames - 1] = (
                        (frameGains[numFrames - 2] / 2.0) +
                                (frameGains[numFrames - 1] / 2.0));
            }

            // Starting at 1 means scaleFactor can only shrink gains: a maximum of 510 gives 0.5.
            float mxGain = 1.0f;
            for (int i = 0; i < numFrames; i++) {
                float gain = getGain(i, numFrames, mSoundFile.getFrameGains());
                if (gain > mxGain) {
                    mxGain = gain;
                }
            }
            scaleFactor = 1.0f;
            if (mxGain > 255.0) {
                scaleFactor = 255 / mxGain;
            }

            // Build gain histogram
            int[] histogram = new int[256];
            maxGain = 0;
            for (int i = 0; i < numFrames; i++) {
                int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
                if (smoothedGain < 0) {
                    smoothedGain = 0;
                }
                if (smoothedGain > 255) {
                    smoothedGain = 255;
                }

                if (smoothedGain > maxGain) {
                    maxGain = smoothedGain;
                }

                histogram[smoothedGain]++;
            }

            minGain = 0;
            int sum = 0;
            // Adds bins upward from 0 until the count reaches numFrames/20, leaving minGain one
            // past the last bin added. For 1000 frames the target is 50; under 20 frames it is 0
            // and minGain stays 0.
            while (minGain < 255 && sum < numFrames / 20) {
                sum += histogram[(int) minGain];
                minGain++;
            }

            sum = 0;
            // Walks down from the highest used bin until numFrames/100 frames are counted, never
            // going below 2, so the loudest 1% can clip at full height.
            while (maxGain > 2 && sum < numFrames / 100) {
                sum += histogram[(int) maxGain];
                maxGain--;
            }

            double[] heights = new double[numFrames];

            // At least 1, so silence, where minGain passes maxGain, stays at zero height.
            range = Math.max(maxGain - minGain, 1);
            for (int i = 0; i < numFrames; i++) {
                // With minGain 10 and maxGain 110, a scaled gain of 60 gives 0.5, which squares to
                // 0.25.
                double value =
                        (smoothedGains[i] * scaleFactor - minGain) / range;
                if (value < 0.0) {
                    value = 0.0;
                }
                if (value > 1.0) {
                    value = 1.0;
                }
                heights[i] = value * value;
            }

            // 100 frames give 70 columns.
            lenByZoomLevel = (int) (numFrames * zoomLevel);
            mValues = new double[lenByZoomLevel];

            if (numFrames > 1) {
                heights[0] = 0.5 * heights[0];//Halve the first point
                heights[1] = heights[0];//Second point matches the first
            }

            for (int i = 0; i < lenByZoomLevel; i++) {
                // Samples every 1/zoom-th frame. For 100 frames, column 69 reads frame 98 (69 /
                // 0.7 = 98.57), which stays below numFrames.
                mValues[i] = heights[(int) (i / zoomLevel)];
            }
        }

        private void calculateHeights() {
            // Read on the background thread; the size change that started this task means the view
            // has been measured.
            int measuredHeight = getMeasuredHeight();
            // A 200-pixel view gives 101, so a value of 0.25 becomes 25.25.
            int halfDisplayCount = (measuredHeight / 2) + 1;
            mHeights = new float[lenByZoomLevel];

            for (int i = 0; i < lenByZoomLevel; i++) {
                // Heights are half-extents: onDraw draws from middle - power to middle + power, so
                // full scale spans about the view height.
                mHeights[i] = (float) (mValues[i] * halfDisplayCount);
            }
        }

        /**
         * Same normalization as calculateGains but on getGain's average and without squaring,
         * clamped to 0..1.
         */
        private float getHeight(int i, int numFrames, int[] frameGains, float minGain, float range) {
            float value = (getGain(i, numFrames, frameGains) * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0f;
            if (value > 1.0)
                value = 1.0f;

            return value;
        }

        /**
         * Averages the heights of frame k = i/zoom and the next frame; getGain clamps the next
         * index at the last frame. It relies on minGain, range and scaleFactor from
         * calculateGains.
         */
        private float getNormalizedHeight(float zoom, int i) {
            int k = (int) (i / zoom);
            float a = getHeight(k, mSoundFile.getNumFrames(), mSoundFile.getFrameGains(), minGain, range);
            float b = getHeight(k + 1, mSoundFile.getNumFrames(), mSoundFile.getFrameGains(), minGain, range);
            return 0.5f * (a + b);
        }

        public int millisToPixels(int msecs) {
            // With 44100 Hz, 1152 samples per frame and zoom 0.7, 15000 ms gives 401.95 + 0.5,
            // which truncates to 402.
            return (int) ((mSampleRate * msecs * zoomLevel) / (1000.0 * mSamplesPerFrame) + 0.5);
        }
    }

    /**
     * Every callback here is made from the UI thread, either from onTouch or from onPostExecute.
     */
    public interface IPlaybackArea {
        void onAreaMeasured(int width);
        void onStartOffsetChanged(int offset);
        void onTouchDetected();
        void onScrollFinished();
        void onError();
    }

    public int pixelsToMillis(int pixels) {
        // Inverse of millisToPixels: 402 columns give 15001.75 + 0.5, which truncates to 15002 ms,
        // so a round trip can drift by a few milliseconds.
        return (int) (pixels * (1000.0 * mSamplesPerFrame) / (mSampleRate * zoomLevel) + 0.5);
    }

}
