package com.meltanix.mobile.ui.screens.home;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves selectedTab into the state bundle and restores it from there, around the superclass's own
 * state.
 */
public class HomeTabbedMobileFragment$$Icepick<T extends HomeTabbedMobileFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  /**
   * Keys get this class-name prefix, so they do not clash with other saved state.
   */
  private static final Injector.Helper H = new Injector.Helper("com.meltanix.mobile.ui.screens.home.HomeTabbedMobileFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so selectedTab keeps its initial value.
    if (state == null) return;
    target.selectedTab = H.getInt(state, "selectedTab");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "selectedTab", target.selectedTab);
  }
}
