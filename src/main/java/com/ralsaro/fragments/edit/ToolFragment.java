package com.ralsaro.fragments.edit;

import com.ralsaro.fragments.BaseFragment;

/**
 * Base of the tools that the tool bar shows in its child_content_view; subclasses set their
 * layout in init() and name their tag.
 */
public class ToolFragment extends BaseFragment {

    @Override
    protected void init() {
    }

    @Override
    public String getFragmentTag() {
        // Null here; tools shown by tag return their own.
        return null;
    }
}
