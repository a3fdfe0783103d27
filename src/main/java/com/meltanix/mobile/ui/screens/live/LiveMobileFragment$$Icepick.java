/*
 * Persists LiveMobileFragment's toggleFullScreen flag across recreation. The flag is written after
 * the parent injector's save and read before the parent's restore.
 */
package com.meltanix.mobile.ui.screens.live;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class LiveMobileFragment$$Icepick<T extends LiveMobileFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.meltanix.mobile.ui.screens.live.LiveMobileFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so the flag keeps its field default of false.
    if (state == null) return;
    target.toggleFullScreen = H.getBoolean(state, "toggleFullScreen");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "toggleFullScreen", target.toggleFullScreen);
  }
}
