/*
 * Draws the white divider lines of a tiled layout on a canvas. The constructor picks a Grid
 * subclass from the Pattern value and passes it the number of vertical and horizontal dividers;
 * draw forwards to that grid. The subclasses only choose whether vertical lines, horizontal lines
 * or both are drawn.
 */
package com.ralsaro.components.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralsaro.R;
import com.ralsaro.model.Pattern;

public class GridDrawer {
    private Grid mGrid;
    private Paint mPaint;

    /**
     * A null paint gets a default white fill-and-stroke paint whose width comes from the cell
     * divider dimension; a given paint is used as it is.
     */
    public GridDrawer(Context context, Pattern pattern, Paint paint) {
        if (paint == null) {
            mPaint = new Paint() {
                {
                    setColor(Color.WHITE);
                    setStyle(Style.FILL_AND_STROKE);
                }
            };
            mPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(
                    R.dimen.cell_divider_width));
        } else {
            mPaint = paint;
        }
        // The two numbers are divider counts, vertical first; for example, V2H1 has two vertical
        // dividers and one horizontal divider.
        switch (pattern) {
            case V1:
                mGrid = new V1(1, 0);
                break;
            case V2:
                mGrid = new V2(2, 0);
                break;
            case H1:
                mGrid = new H1(0, 1);
                break;
            case H2:
                mGrid = new H2(0, 2);
                break;
            case H1V1:
                mGrid = new H1V1(1, 1);
                break;
            case V2H1:
                mGrid = new V2H1(2, 1);
                break;
            case V1H2:
                mGrid = new V1H2(1, 2);
                break;
            case H2V2:
                mGrid = new H2V2(2, 2);
                break;
        }
    }

    public void draw(Canvas canvas) {
        mGrid.draw(canvas);
    }

    private abstract class Grid {
        /**
         * Cell counts, each one more than the matching divider count.
         */
        int verticalCount;
        int horizontalCount;

        public Grid(int vertical, int horizontal) {
            verticalCount = vertical + 1;
            horizontalCount = horizontal + 1;
        }

        protected void drawVertical(Canvas canvas) {
            // Lines are spaced evenly, with the step truncated to an int. For example, a width of
            // 1000 with 3 cells gives a step of 333 and lines at 333 and 666.
            int step = (int) ((float) canvas.getWidth() / verticalCount);
            for (int i = 1; i < verticalCount; i++) {
                canvas.drawLine(i * step, 0, i * step, canvas.getHeight(), mPaint);
            }
        }

        protected void drawHorizontal(Canvas canvas) {
            // Uses the same spacing down the height; a count of 1 draws no line.
            int step = (int) ((float) canvas.getHeight() / horizontalCount);
            for (int i = 1; i < horizontalCount; i++) {
                canvas.drawLine(0, i * step, canvas.getWidth(), i * step, mPaint);
            }
        }

        protected abstract void draw(Canvas canvas);
    }

    private class V1 extends Grid {
        public V1(int vertical, int horizontal) {
            super(vertical, horizontal);
        }

        @Override
        protected void draw(Canvas canvas) {
            drawVertical(canvas);
        }
    }

    private class H1 extends Grid {
        public H1(int vertical, int horizontal) {
            super(vertical, horizontal);
        }

        @Override
        protected void draw(Canvas canvas) {
            drawHorizontal(canvas);
        }
    }

    /**
     * With three columns, drawVertical draws two lines.
     */
    private class V2 extends V1 {
        public V2(int vertical, int horizontal) {
            super(vertical, horizontal);
        }

        @Override
        protected void draw(Canvas canvas) {
            drawVertical(canvas);
        }
    }

    /**
     * Uses the horizontal-only draw of H1; with three rows it draws two lines.
     */
    private class H2 extends H1 {
        public H2(int vertical, int horizontal) {
            super(vertical, horizontal);
        }
    }

    private class H1V1 extends Grid {
        public H1V1(int vertical, int horizontal) {
            super(vertical, horizontal);
        }

        @Override
        protected void draw(Canvas canvas) {
            drawVertical(canvas);
            drawHorizontal(canvas);
        }
    }

    /**
     * Both directions come from the draw of H1V1; only the counts differ.
     */
    private class V2H1 extends H1V1 {
        public V2H1(int vertical, int horizontal) {
            super(vertical, horizontal);
        }
    }

    private class V1H2 extends H1V1 {
        public V1H2(int vertical, int horizontal) {
            super(vertical, horizontal);
        }
    }

    private class H2V2 extends H1V1 {
        public H2V2(int vertical, int horizontal) {
            super(vertical, horizontal);
        }
    }
}
