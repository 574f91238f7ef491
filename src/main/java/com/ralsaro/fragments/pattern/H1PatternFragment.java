/*
 * A pattern fragment for the H1 pattern that reports Pattern.H1 and its tag, and gives the shared
 * fragment model the f_h1 layout.
 */
package com.ralsaro.fragments.pattern;

import com.ralsaro.R;
import com.ralsaro.model.Pattern;

public class H1PatternFragment extends PatternFragment {

    public static final String TAG = "h1_pattern_fragment";

    // require empty constructor
    public H1PatternFragment() {
    }

    public static H1PatternFragment newInstance() {
        return new H1PatternFragment();
    }

    @Override
    public Pattern getPattern() {
        return Pattern.H1;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void init() {
        // The base init runs first, so the layout assigned below replaces any layout it set.
        super.init();

        // !IMPORTANT - SET CUSTOM LAYOUT
        mFragmentModel.layout = R.layout.f_h1;
    }
}
