/*
 * Derives pixel sizes and screen positions for layout from the theme, resources and display
 * metrics. The three pattern recycler sizes share one item width, measured lazily from a drawable.
 * The tool nav bar height lives in static state that initToolNavBarHeight must fill, or
 * getToolNavBarHeight returns -1.
 */
package com.ralsaro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ralsaro.R;

public class ViewUtils {

    /**
     * -1 marks a value not yet measured; both are shared static state.
     */
    private static int toolNavBarHeight = -1;
    private static int patternItemWidth = -1;

    public static int getToolbarHeight(Resources.Theme theme, Resources resources) {
        TypedValue tv = new TypedValue();

        // Without an actionBarSize attribute in the theme the height is 0.
        if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(
                    tv.data, resources.getDisplayMetrics());
        } else {
            return 0;
        }
    }

    public static int getCreateProjectListOffset(Resources.Theme theme, Resources resources) {
        int toolbarHeight = getToolbarHeight(theme, resources);

        int halfsquareHeight = resources.getDimensionPixelSize(R.dimen.project_preview_size) / 2;
        int verticalCenter = resources.getDisplayMetrics().heightPixels / 2;

        // For example, height 1920, preview 600 and toolbar 168 give 960 - 300 - 168 = 492; short
        // screens can go negative.
        int createProjectTopOffset = verticalCenter - halfsquareHeight - toolbarHeight;

        return createProjectTopOffset;
    }

    public static boolean displayRatioIsLarge(Context context) {
        float h = context.getResources().getDisplayMetrics().heightPixels;
        float w = context.getResources().getDisplayMetrics().widthPixels;

        // Float division: 1920 / 1080 ≈ 1.78 is large, while landscape 1080 / 1920 ≈ 0.56 is not.
        return h / w > 1.5f;
    }

    public static int getPatternLinearRecyclerWidth(Context context) {
        if (patternItemWidth == -1) initPatternItemWidth(context);
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // Eight items plus 340 px, capped at screen width: item width 120 on a 1080 px screen
        // gives 1300, so 1080 is returned.
        int r = patternItemWidth * 8 + 340;
        return r <= w ? r : w;
    }

    public static int getPatternGridRecyclerWidth(Context context) {
        if (patternItemWidth == -1) initPatternItemWidth(context);
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // Four items plus 180 px, capped the same way.
        int r = patternItemWidth * 4 + 180;
        return r <= w ? r : w;
    }

    public static int getPatternGridRecyclerHeight(Context context) {
        if (patternItemWidth == -1) initPatternItemWidth(context);
        return patternItemWidth * 2 + context.getResources().getDimensionPixelSize(R.dimen.pattern_icons_padding) * 4;
    }

    private static void initPatternItemWidth(Context context) {
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Only bounds are decoded, so outWidth is set without allocating pixels; the width is
        // cached for later calls.
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), R.drawable.img_layout_1, bitmapOptions);
        patternItemWidth = bitmapOptions.outWidth;
    }

    /**
     * Stores the current height of the tool nav bar view.
     *
     * @param v view of tool nav bar
     */
    public static void initToolNavBarHeight(View v) {
        // getHeight is 0 until the view is laid out, so call this after layout.
        toolNavBarHeight = v.getHeight();
    }

    public static int getToolNavBarHeight() {
        return toolNavBarHeight;
    }

    /**
     * Get {@link android.graphics.Rect} of on screen view from {@link android.view.View}
     *
     * @param v view for check
     * @return Rect, or null if the view is null or can't be located
     */
    public static Rect locateView(View v) {
        final Rect location;
        final int[] locationCoords = new int[2];
        if (v != null) {
            try {
                // getLocationOnScreen fills the array with the view's x then y in screen pixels.
                v.getLocationOnScreen(locationCoords);
            } catch (NullPointerException npe) {
                return null;
            }
            location = new Rect();
            location.left = locationCoords[0];
            location.top = locationCoords[1];
            // A view at (100, 200) sized 50 × 40 yields (100, 200, 150, 240).
            location.right = location.left + v.getWidth();
            location.bottom = location.top + v.getHeight();
        } else {
            location = null;
        }
        return location;
    }

    public static boolean hasSoftNavigationBar(Context context) {

        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point mRealSize = new Point();
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplay.getRealSize(mRealSize);

        DisplayMetrics mMetrics = new DisplayMetrics();
        // getRealSize includes system decorations and getMetrics only the usable area. Comparing
        // sums catches a bar on either edge, e.g. 1080 + 1794 ≠ 1080 + 1920.
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

        // The usable display area differs from the real screen size when a navigation bar takes space
        return mMetrics.heightPixels + mMetrics.widthPixels != mRealSize.y + mRealSize.x;
    }

    public static int getLastClipFooterHeight(Context context) {
        // The soft-keyboard footer dimension is used only with a detected bar on KitKat or later.
        boolean hasNavigationBar = hasSoftNavigationBar(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        return context.getResources().getDimensionPixelSize(hasNavigationBar ?
                R.dimen.clip_item_bottom_stub_soft_keyboard
                : R.dimen.clip_item_bottom_stub);
    }

}
