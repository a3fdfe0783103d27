/*
 * Connects the fragment's splash image, loading spinner and error text fields to their views by ID
 * when constructed, and clears those fields again in unbind.
 */
package com.meltanix.mobile.ui.screens.splash;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class SplashScreenMobileFragment_ViewBinding implements Unbinder {
  private SplashScreenMobileFragment target;

  public SplashScreenMobileFragment_ViewBinding(SplashScreenMobileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or has the wrong type; the quoted field
    // name goes into that error message.
    target.splashImage = Utils.findRequiredViewAsType(source, R.id.splashImage, "field 'splashImage'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingCircle, "field 'mProgressBar'", ProgressBar.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.errorTextView, "field 'errorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashScreenMobileFragment target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashImage = null;
    target.mProgressBar = null;
    target.errorTextView = null;
  }
}
