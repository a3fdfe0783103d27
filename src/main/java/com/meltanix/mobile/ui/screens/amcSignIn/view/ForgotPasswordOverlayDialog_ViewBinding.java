/*
 * Connects a forgot-password dialog to its layout. The constructor finds the message text view and
 * the got-it button in the given root view, assigns the first to the dialog and wires the second
 * to gotItClick. unbind releases both again.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ForgotPasswordOverlayDialog_ViewBinding implements Unbinder {
  private ForgotPasswordOverlayDialog target;

  private View gotItView;

  public ForgotPasswordOverlayDialog_ViewBinding(final ForgotPasswordOverlayDialog target,
      View source) {
    this.target = target;

    View view;
    target.forgotPasswordMessage = Utils.findRequiredViewAsType(source, R.id.tv_forgot_pwd_message, "field 'forgotPasswordMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_got_it, "method 'gotItClick'");
    gotItView = view;
    // The debouncing listener suppresses rapid repeated clicks before it forwards one to
    // gotItClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.gotItClick();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPasswordOverlayDialog target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forgotPasswordMessage = null;

    gotItView.setOnClickListener(null);
    gotItView = null;
  }
}
