/*
 * Saves and restores the button's currentPlayTime through a Bundle, keeping the superclass state
 * as the parent. The button copies its animator's play time into the field just before saving, and
 * after restoring it resumes the animation when the value is positive.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class UpNextImageButton$$Icepick<T extends UpNextImageButton> extends Injector.View<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.meltanix.mobile.ui.basecomponents.playback.UpNextImageButton$$Icepick.", BUNDLERS);

  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.currentPlayTime = H.getLong(bundle, "currentPlayTime");
    return super.restore(target, H.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = H.putParent(super.save(target, state));
    H.putLong(bundle, "currentPlayTime", target.currentPlayTime);
    return bundle;
  }
}
