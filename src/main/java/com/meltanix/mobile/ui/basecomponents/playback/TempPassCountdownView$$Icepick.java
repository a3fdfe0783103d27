/*
 * Saves and restores the countdown view's progress, total and timeLeft fields through a Bundle.
 * save wraps the superclass state as the parent before writing the three longs. restore reads the
 * same keys back and hands the parent state up the chain, so key names must stay identical in both
 * methods.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class TempPassCountdownView$$Icepick<T extends TempPassCountdownView> extends Injector.View<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.meltanix.mobile.ui.basecomponents.playback.TempPassCountdownView$$Icepick.", BUNDLERS);

  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.progress = H.getLong(bundle, "progress");
    target.total = H.getLong(bundle, "total");
    target.timeLeft = H.getLong(bundle, "timeLeft");
    // The fields are already set when this returns, so the view's onRestoreInstanceState can test
    // total right after the Icepick call.
    return super.restore(target, H.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = H.putParent(super.save(target, state));
    H.putLong(bundle, "progress", target.progress);
    H.putLong(bundle, "total", target.total);
    H.putLong(bundle, "timeLeft", target.timeLeft);
    return bundle;
  }
}
