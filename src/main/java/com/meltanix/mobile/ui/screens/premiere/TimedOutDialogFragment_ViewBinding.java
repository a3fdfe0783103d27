/*
 * Binding for TimedOutDialogFragment. The constructor assigns the logo and message views and wires
 * the no_sign_in and back views to onOnSignInClicked and onUpNavigationClicked through debouncing
 * click listeners. The two clickable views are kept in fields so unbind can detach their listeners
 * as well as clear the target's fields.
 */
package com.meltanix.mobile.ui.screens.premiere;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class TimedOutDialogFragment_ViewBinding implements Unbinder {
  private TimedOutDialogFragment target;

  private View noSignInView;

  private View backView;

  public TimedOutDialogFragment_ViewBinding(final TimedOutDialogFragment target, View source) {
    this.target = target;

    target.logo = Utils.findRequiredViewAsType(source, R.id.amc_logo, "field 'logo'", ImageView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.no_sign_in, "method 'onOnSignInClicked'");
    noSignInView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap calls the handler
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnSignInClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onUpNavigationClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpNavigationClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TimedOutDialogFragment target = this.target;
    // Calling unbind twice throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.msg = null;

    // Detaching the listeners drops the anonymous classes' hold on the fragment through the
    // captured target.
    noSignInView.setOnClickListener(null);
    noSignInView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
