/*
 * Copies the clip id into a Bundle on save and back out on restore, under a key made of H's prefix
 * plus the field name.
 */
package com.ralsaro.fragments;

import android.os.Bundle;

import icepick.Injector;

public class ShareDialogFragment$$Icepick<T extends ShareDialogFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralsaro.fragments.ShareDialogFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // With a null Bundle, nothing is restored and the target keeps its current values.
    if (state == null) return;
    target.mClipId = H.getString(state, "mClipId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mClipId", target.mClipId);
  }
}
