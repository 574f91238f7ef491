/*
 * Persists the view's mSaveState flag through Icepick: save wraps the parent state in a Bundle and
 * adds the flag under a class-specific key prefix, and restore reads the flag back before
 * unwrapping the parent state for the superclass.
 */
package com.ralsaro.views;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Injector;

public class TileTextureView$$Icepick<T extends TileTextureView> extends Injector.View<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralsaro.views.TileTextureView$$Icepick.");
  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.mSaveState = H.getBoolean(bundle, "mSaveState");
    return super.restore(target, H.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = H.putParent(super.save(target, state));
    H.putBoolean(bundle, "mSaveState", target.mSaveState);
    return bundle;
  }
}
