/*
 * Saves and restores the fragment's two @State fields, isMvpdSelected and filterProviderString, in
 * a Bundle through the Icepick helper, whose keys are prefixed with this class's name.
 * Parent-class state is chained through super in both directions.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SignInMobileFragment$$Icepick<T extends SignInMobileFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.meltanix.mobile.ui.screens.signin.SignInMobileFragment$$Icepick.", BUNDLERS);

  @SuppressWarnings("unchecked") @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so the fragment keeps its field defaults.
    if (state == null) {
      return;
    }
    target.isMvpdSelected = H.getBoolean(state, "isMvpdSelected");
    target.filterProviderString = H.getCharSequence(state, "filterProviderString");
    super.restore(target, state);
  }

  @SuppressWarnings("unchecked") @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "isMvpdSelected", target.isMvpdSelected);
    H.putCharSequence(state, "filterProviderString", target.filterProviderString);
  }
}
