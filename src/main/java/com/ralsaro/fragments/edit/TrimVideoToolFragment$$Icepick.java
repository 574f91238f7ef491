/*
 * Copies the trim fragment's @State fields into a Bundle and back, each stored under its field
 * name with this class's prefix added by the Icepick helper. save stores the parent injector's
 * fields first and then these five. restore assigns these five and then lets the parent restore
 * its own.
 */
package com.ralsaro.fragments.edit;

import android.os.Bundle;

import icepick.Injector;

public class TrimVideoToolFragment$$Icepick<T extends com.ralsaro.fragments.edit.TrimVideoToolFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralsaro.fragments.edit.TrimVideoToolFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so every field keeps its current value.
    if (state == null) {
      return;
    }
    target.mVideoDuration = H.getLong(state, "mVideoDuration");
    target.mCurrentRecyclerOffset = H.getInt(state, "mCurrentRecyclerOffset");
    target.mFrameStep = H.getInt(state, "mFrameStep");
    target.mFrameStepMillis = H.getInt(state, "mFrameStepMillis");
    target.mTileResourceInfo = H.getSerializable(state, "mTileResourceInfo");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putLong(state, "mVideoDuration", target.mVideoDuration);
    H.putInt(state, "mCurrentRecyclerOffset", target.mCurrentRecyclerOffset);
    H.putInt(state, "mFrameStep", target.mFrameStep);
    H.putInt(state, "mFrameStepMillis", target.mFrameStepMillis);
    H.putSerializable(state, "mTileResourceInfo", target.mTileResourceInfo);
  }
}
