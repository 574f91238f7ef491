/*
 * An empty abstract subtype of BaseFragment that adds no members of its own.
 */
package com.ralsaro.fragments.pattern;

import com.ralsaro.fragments.BaseFragment;

public abstract class AbsPatternFragment extends BaseFragment {}
