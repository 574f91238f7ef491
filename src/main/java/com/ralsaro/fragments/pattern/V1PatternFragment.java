/*
 * Sets up the V1 pattern screen: it reports its own tag and Pattern value, and init puts the f_v1
 * layout into the shared fragment model.
 */
package com.ralsaro.fragments.pattern;

import android.os.Bundle;
import android.view.View;

import com.ralsaro.R;
import com.ralsaro.model.Pattern;

public class V1PatternFragment extends PatternFragment {
    public static final String TAG = "v1_pattern_fragment";


    public static V1PatternFragment newInstance() {
        return new V1PatternFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public Pattern getPattern() {
        return Pattern.V1;
    }

    @Override
    protected void init() {
        super.init();
        // This runs after super.init(), so any layout that the parent's init sets is replaced by
        // this one.
        mFragmentModel.layout = R.layout.f_v1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only passes the call to the parent, so view setup is the same as in the parent.
        super.onViewCreated(view, savedInstanceState);
    }
}
