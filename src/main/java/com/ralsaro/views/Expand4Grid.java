/*
 * Draws a FrameLayout's background as a grid of four cells. The background is either a full red
 * fill or a red circle, and one horizontal and one vertical white line go through the middle. init
 * reads colours and sizes from resources and enables drawing, and onDraw paints the background
 * first so the lines stay on top.
 */
package com.ralsaro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralsaro.R;

public class Expand4Grid extends FrameLayout {

    private int mColorBg;
    private int mRadius;
    /**
     * Chosen through setFillBg; the change shows on the next draw, since the setter does not
     * invalidate.
     */
    private boolean mIsBg = false;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.WHITE);
        setStyle(Style.STROKE);
    }};

    private Paint mPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setStyle(Style.FILL_AND_STROKE);
    }};

    public Expand4Grid(Context context) {
        super(context);
        init(context);
    }

    public Expand4Grid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Expand4Grid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Expand4Grid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mColorBg = context.getResources().getColor(R.color.red);
        mRadius = context.getResources().getDimensionPixelSize(R.dimen.design_fab_size_normal);
        mPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.cell_divider_width));
        mPaintBg.setColor(mColorBg);
        // FrameLayout skips onDraw by default, so without this nothing here is drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mIsBg) {
            canvas.drawColor(mColorBg);
        } else {
            // Both centre coordinates use the width, and the int division halves the FAB size; for
            // example, 56 px gives a radius of 28.
            canvas.drawCircle(canvas.getWidth() / 2f, canvas.getWidth() / 2f,  mRadius / 2, mPaintBg);
        }
        drawHorizontal(canvas);
        drawVertical(canvas);
    }


    protected void drawHorizontal(Canvas canvas) {
        int horizontalStep = (int) (canvas.getHeight() / 2f);
        canvas.drawLine(0, getOffset(canvas.getHeight()) + horizontalStep, canvas.getWidth(), getOffset(canvas.getHeight()) + horizontalStep, mPaint);
    }

    protected void drawVertical(Canvas canvas) {
        int verticalStep = (int) (canvas.getWidth() / 2f);
        canvas.drawLine(getOffset(canvas.getWidth()) + verticalStep, 0, getOffset(canvas.getWidth()) + verticalStep, canvas.getHeight(), mPaint);
    }

    /**
     * An odd side moves the line by one pixel: height 101 gives a step of 50 plus 1, so the line
     * sits at 51, while height 100 puts it at 50.
     */
    private int getOffset(int side) {
        return side % 2 > 0 ? 1 : 0;
    }

    public void setFillBg(boolean b) {
        mIsBg = b;
    }
}
