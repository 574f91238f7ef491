/*
 * Saves a TrimVideoPreviewFragment's mVideoPath and mPosition into a Bundle under the keys
 * "mVideoPath" and "mPosition" through H, and restores them from it; restore returns early when
 * there is no saved state.
 */
package com.ralsaro.fragments.edit;

import android.os.Bundle;

import icepick.Injector;

public class TrimVideoPreviewFragment$$Icepick<T extends TrimVideoPreviewFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralsaro.fragments.edit.TrimVideoPreviewFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mVideoPath = H.getString(state, "mVideoPath");
    target.mPosition = H.getInt(state, "mPosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mVideoPath", target.mVideoPath);
    H.putInt(state, "mPosition", target.mPosition);
  }
}
