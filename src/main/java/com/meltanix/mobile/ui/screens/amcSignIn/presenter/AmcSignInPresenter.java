/*
 * Validates the sign-in form and drives the screen through its view. On construction it shows or
 * hides the sign-up controls once. On a sign-in attempt it checks the email, the password and the
 * network, and each check reports its own error on the view. It hands off to view.signIn only when
 * all three checks pass. Every call does nothing when the view is null.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.presenter;

import androidx.annotation.Nullable;

import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.screens.amcSignIn.AmcSignInContract;

public class AmcSignInPresenter implements AmcSignInContract.Presenter {

    /**
     * May be null, so each method checks it before use.
     */
    @Nullable
    private AmcSignInContract.View view;

    public AmcSignInPresenter(AmcSignInContract.View view) {
        this.view = view;
        if (view != null)
            if (view.needToHideSignUpButton())
                view.hideSignUpButton();
            else
                view.showSignUpButton();
    }

    @Override
    public void openSignUpScreen() {
        if (view != null) {
            view.openSignUpScreen();
        }
    }

    @Override
    public void attemptToSignIn() {
        if (view == null) return;

        // All three checks run before their results are combined, so the user sees every problem
        // at once. For example, an empty password with no network shows the password error and the
        // no-network dialog together, and no sign-in starts.
        final boolean isValidEmail = validateEmail(view.getEmail());
        final boolean isValidPassword = validatePassword(view.getPassword());
        final boolean isNetworkAvailable = checkNetworkAvailable();

        if (isValidEmail && isValidPassword && isNetworkAvailable) {
            // Progress is shown before the call starts; the view's error handler is what hides it
            // again.
            view.showProgress();
            view.signIn(view.getEmail(), view.getPassword());
        }
    }

    @Override
    public void openForgotPasswordScreen() {
        if (view != null) {
            view.openForgotPasswordScreen();
        }
    }

    private boolean validateEmail(String email) {
        if (view != null) {
            // Null and empty values are rejected before Util.isEmailValid is called. A pass clears
            // any earlier error; a fail sets the invalid-email error.
            if (email != null && !email.isEmpty() && Util.isEmailValid(email)) {
                view.hideEmailError();
                return true;
            } else {
                view.invalidEmail();
            }

        }

        return false;
    }

    private boolean validatePassword(String password) {
        if (view != null) {
            // Only null or empty fails, so any non-empty password passes, even one made of spaces.
            if (password != null && !password.isEmpty()) {
                view.hidePasswordError();
                return true;
            } else {
                view.invalidPassword();
            }

        }

        return false;
    }

    private boolean checkNetworkAvailable() {
        if (view == null) {
            return false;
        }

        final boolean isNetworkAvailable = view.isNetworkAvailable();
        // Only a failure is reported; a working connection leaves the view unchanged.
        if (!isNetworkAvailable) {
            view.noNetworkConnection();
        }

        return isNetworkAvailable;
    }
}
