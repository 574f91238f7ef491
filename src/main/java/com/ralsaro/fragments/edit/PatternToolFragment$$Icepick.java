/*
 * Saves and restores PatternToolFragment.mCurrentPosition in a Bundle under a key prefixed with
 * this class name, around the superclass's own save and restore.
 */
package com.ralsaro.fragments.edit;

import android.os.Bundle;

import icepick.Injector;

// Icepick implementation
public class PatternToolFragment$$Icepick<T extends PatternToolFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralsaro.fragments.edit.PatternToolFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so neither this field nor the superclass state
    // is restored.
    if (state == null) return;
    target.mCurrentPosition = H.getInt(state, "mCurrentPosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mCurrentPosition", target.mCurrentPosition);
  }
}
