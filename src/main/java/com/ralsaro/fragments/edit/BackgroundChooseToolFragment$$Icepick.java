/*
 * Saves the fragment's project as a Serializable and its flag for waiting on a new photo as a
 * boolean into a Bundle, then reads both back on restore. Each is stored under H's prefix plus the
 * field name.
 */
package com.ralsaro.fragments.edit;

import android.os.Bundle;

import com.ralsaro.model.Project;

import icepick.Injector;

public class BackgroundChooseToolFragment$$Icepick<T extends BackgroundChooseToolFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralsaro.fragments.edit.BackgroundChooseToolFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // With a null Bundle, nothing is restored and both fields keep their current values.
    if (state == null) return;
    target.mProject = H.getSerializable(state, "mProject");
    target.mWaitingNewPhoto = H.getBoolean(state, "mWaitingNewPhoto");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mProject", target.mProject);
    H.putBoolean(state, "mWaitingNewPhoto", target.mWaitingNewPhoto);
  }
}
