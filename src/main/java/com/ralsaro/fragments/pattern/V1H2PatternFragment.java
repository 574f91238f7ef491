/*
 * Sets up the V1H2 pattern screen: it reports its own tag and Pattern value, and init puts the
 * f_v1_h2 layout into the shared fragment model.
 */
package com.ralsaro.fragments.pattern;

import com.ralsaro.R;
import com.ralsaro.model.Pattern;

public class V1H2PatternFragment extends PatternFragment {
    public static final String TAG = "v1h2_pattern_fragment";

    public static V1H2PatternFragment newInstance() {
        return new V1H2PatternFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public Pattern getPattern() {
        return Pattern.V1H2;
    }

    @Override
    protected void init() {
        super.init();
        // This runs after super.init(), so any layout that the parent's init sets is replaced by
        // this one.
        mFragmentModel.layout = R.layout.f_v1_h2;
    }
}
