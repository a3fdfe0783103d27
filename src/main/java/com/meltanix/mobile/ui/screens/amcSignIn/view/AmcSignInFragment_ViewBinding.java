/*
 * Connects the fragment's layout views and click handlers through ButterKnife. The constructor
 * looks up each required view in the inflated root and stores it in the fragment's package-private
 * fields. It also attaches listeners that forward to the fragment's handler methods, and keeps its
 * own references to the four views that have listeners. unbind reverses all of this: it clears the
 * fragment's fields, removes the listeners and drops its own references. It may be called only
 * once.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.google.android.material.textfield.TextInputLayout;

public class AmcSignInFragment_ViewBinding implements Unbinder {
  private AmcSignInFragment target;

  private View forgotPasswordView;

  private View passwordView;

  private View signUpView;

  private View signInView;

  public AmcSignInFragment_ViewBinding(final AmcSignInFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted text names the field in that error.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'emailEditText'", EditText.class);
    target.tilEmail = Utils.findRequiredViewAsType(source, R.id.til_email, "field 'tilEmail'", TextInputLayout.class);
    // The password field is both stored and given an editor-action listener, so it is first looked
    // up untyped and then cast.
    view = Utils.findRequiredView(source, R.id.edt_password, "field 'passwordEditText' and method 'doneClick'");
    target.passwordEditText = Utils.castView(view, R.id.edt_password, "field 'passwordEditText'", EditText.class);
    passwordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The fragment's return value decides whether the editor action counts as handled.
        return target.doneClick();
      }
    });
    target.tilPassword = Utils.findRequiredViewAsType(source, R.id.til_password, "field 'tilPassword'", TextInputLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.premierLogoView = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'premierLogoView'", ImageView.class);
    target.toolbarDivider = Utils.findRequiredView(source, com.wetv.WEtviPhoneApp.R.id.divider, "field 'toolbarDivider'");
    view = Utils.findRequiredView(source, R.id.btn_sign_up, "field 'signUpTextView' and method 'signUpClick'");
    target.signUpTextView = Utils.castView(view, R.id.btn_sign_up, "field 'signUpTextView'", TextView.class);
    signUpView = view;
    // DebouncingOnClickListener ignores repeat clicks that come in quick succession, so a double
    // tap does not fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.signUpClick();
      }
    });
    target.haveAnAccountTextView = Utils.findRequiredViewAsType(source, R.id.tv_have_an_account, "field 'haveAnAccountTextView'", TextView.class);
    target.tvPasswordReset = Utils.findRequiredViewAsType(source, R.id.tvPasswordReset, "field 'tvPasswordReset'", TextView.class);
    // The sign-in and forgot-password buttons have no field in the fragment. Only their listeners
    // are wired here, and the views are kept so unbind can detach them.
    view = Utils.findRequiredView(source, R.id.btn_sign_in, "method 'signInClick'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.signInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "method 'forgotPasswordClick'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.forgotPasswordClick();
      }
    });
  }

  @Override
  public void unbind() {
    AmcSignInFragment target = this.target;
    // A second unbind fails because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.tilEmail = null;
    target.passwordEditText = null;
    target.tilPassword = null;
    target.toolbar = null;
    target.premierLogoView = null;
    target.toolbarDivider = null;
    target.signUpTextView = null;
    target.haveAnAccountTextView = null;
    target.tvPasswordReset = null;

    ((TextView) passwordView).setOnEditorActionListener(null);
    passwordView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    signInView.setOnClickListener(null);
    signInView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
  }
}
