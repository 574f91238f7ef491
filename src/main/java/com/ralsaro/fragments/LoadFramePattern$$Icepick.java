/*
 * Saves and restores the mPattern field of a LoadFramePattern as a Serializable in the state
 * Bundle, under a key prefixed with this class name, and chains to the superclass injector.
 */
package com.ralsaro.fragments;

import android.os.Bundle;

import icepick.Injector;

public class LoadFramePattern$$Icepick<T extends com.ralsaro.fragments.LoadFramePattern> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralsaro.fragments.LoadFramePattern$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle leaves mPattern as newInstance set it.
    if (state == null) return;
    target.mPattern = H.getSerializable(state, "mPattern");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mPattern", target.mPattern);
  }
}
