/*
 * Saves the fragment's mAutoRunVideo flag into a Bundle under a key prefixed with this class's
 * name, and reads it back on restore, doing nothing when the Bundle is null.
 */
package com.ralsaro.fragments.pattern;

import android.os.Bundle;

import icepick.Injector;

public class PatternFragment$$Icepick<T extends PatternFragment> extends Injector.Object<T> {
	private static final Injector.Helper H = new Injector.Helper("com.ralsaro.fragments.pattern.PatternFragment$$Icepick.");

	@Override public void restore(T target, Bundle state) {
		if (state == null) {
			return;
		}
		target.mAutoRunVideo = H.getBoolean(state, "mAutoRunVideo");
		super.restore(target, state);
	}

	@Override public void save(T target, Bundle state) {
		super.save(target, state);
		H.putBoolean(state, "mAutoRunVideo", target.mAutoRunVideo);
	}
}
