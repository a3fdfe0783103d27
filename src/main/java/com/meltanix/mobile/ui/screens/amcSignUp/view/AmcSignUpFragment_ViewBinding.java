package com.meltanix.mobile.ui.screens.amcSignUp.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.utils.CheckBoxThreeStates;
import com.google.android.material.textfield.TextInputLayout;

/**
 * ButterKnife binding of AmcSignUpFragment: its fields, clicks, editor action, text and check
 * listeners; unbind detaches them all.
 */
public class AmcSignUpFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; a second unbind is detected this way.
   */
  private AmcSignUpFragment target;

  private View continueView;

  private View emailView;

  private TextWatcher emailTextWatcher;

  private View passwordView;

  private TextWatcher passwordTextWatcher;

  private View termsOfUseView;

  private View signInView;

  public AmcSignUpFragment_ViewBinding(final AmcSignUpFragment target, View source) {
    this.target = target;

    View view;
    target.premierLogoView = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'premierLogoView'", ImageView.class);
    // findRequiredView throws when the layout lacks the id. The description names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'btnSignUp' and method 'joinTodayClick'");
    target.btnSignUp = Utils.castView(view, R.id.btn_continue, "field 'btnSignUp'", TextView.class);
    continueView = view;
    // The debouncing listener drops a click that comes right after another, so one double tap does
    // not join twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.joinTodayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edt_email, "field 'emailEditText' and method 'fieldChanged'");
    target.emailEditText = Utils.castView(view, R.id.edt_email, "field 'emailEditText'", EditText.class);
    emailView = view;
    // Email and password share fieldChanged, which gets only the text and not which field changed.
    emailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change, including text set from code.
        target.fieldChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
    view = Utils.findRequiredView(source, R.id.edt_password, "field 'passwordEditText', method 'doneClick', and method 'fieldChanged'");
    target.passwordEditText = Utils.castView(view, R.id.edt_password, "field 'passwordEditText'", EditText.class);
    passwordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Runs for any editor action id. doneClick's result tells the editor whether the action
        // was consumed.
        return target.doneClick();
      }
    });
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.fieldChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    target.tilEmail = Utils.findRequiredViewAsType(source, R.id.til_email, "field 'tilEmail'", TextInputLayout.class);
    target.tilPassword = Utils.findRequiredViewAsType(source, R.id.til_password, "field 'tilPassword'", TextInputLayout.class);
    target.termsOfUseTextView = Utils.findRequiredViewAsType(source, R.id.tv_terms_of_use, "field 'termsOfUseTextView'", TextView.class);
    target.termsOfUseErrorTextView = Utils.findRequiredViewAsType(source, R.id.tv_term_of_use_error, "field 'termsOfUseErrorTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chx_terms_of_use, "field 'termsOfUseCheckbox' and method 'termsOfUseChanged'");
    target.termsOfUseCheckbox = Utils.castView(view, R.id.chx_terms_of_use, "field 'termsOfUseCheckbox'", CheckBoxThreeStates.class);
    termsOfUseView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.termsOfUseChanged(isChecked);
      }
    });
    // The toolbar and divider ids come from the com.wetv.WEtviPhoneApp R class, not this module's
    // R. The layout must hold views with those ids.
    target.toolbar = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarDivider = Utils.findRequiredView(source, com.wetv.WEtviPhoneApp.R.id.divider, "field 'toolbarDivider'");
    // The sign-in view gets only a click handler and no field.
    view = Utils.findRequiredView(source, R.id.tv_sign_in, "method 'signInClick'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.signInClick();
      }
    });
  }

  @Override
  public void unbind() {
    AmcSignUpFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding no longer holds the fragment.
    this.target = null;

    target.premierLogoView = null;
    target.btnSignUp = null;
    target.emailEditText = null;
    target.passwordEditText = null;
    target.tilEmail = null;
    target.tilPassword = null;
    target.termsOfUseTextView = null;
    target.termsOfUseErrorTextView = null;
    target.termsOfUseCheckbox = null;
    target.toolbar = null;
    target.toolbarDivider = null;

    // The listeners capture target. Removing them keeps the views from holding the fragment.
    continueView.setOnClickListener(null);
    continueView = null;
    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailView = null;
    ((TextView) passwordView).setOnEditorActionListener(null);
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    ((CompoundButton) termsOfUseView).setOnCheckedChangeListener(null);
    termsOfUseView = null;
    signInView.setOnClickListener(null);
    signInView = null;
  }
}
