/*
 * Validates the sign-up form through the View and starts sign-up only when every check passes.
 * attemptSignUp runs five checks: network, terms, email availability, email format and password
 * length. Each check shows or clears its own error on the View, and only when all pass does the
 * presenter call showProgress and signUp. The email checks depend on flags the View keeps from its
 * own lookup. After onDestroy the view reference is null and every method becomes a no-op.
 */
package com.meltanix.mobile.ui.screens.amcSignUp.presenter;

import com.meltanix.mobile.ui.screens.amcSignUp.AmcSignUpContract;

public class AmcSignUpPresenter implements AmcSignUpContract.Presenter {

    /**
     * Passwords shorter than this fail: "abcd" (4 characters) is rejected, while "abcde" is
     * accepted.
     */
    private static int minPasswordLength = 5;
    private AmcSignUpContract.View view;

    public AmcSignUpPresenter(AmcSignUpContract.View view) {
        this.view = view;
    }

    @Override
    public void openSignInScreen() {
        if (view != null) {
            view.openSignInScreen();
        }
    }

    @Override
    public void openUrlInBrowser(String url, String title) {
        if (view != null) {
            view.openUrlInBrowser(url, title);
        }
    }

    @Override
    public void attemptSignUp() {
        if (view == null)
            return;

        // Every result is stored before testing, so all five checks run and every failing field
        // shows its error in one attempt instead of stopping at the first.
        boolean networkValid = validateNetwork();
        boolean termsAccepted = validateTermsAccepted(view.areTermsAccepted());
        // True here means the email is taken, which blocks sign-up. This check runs before the
        // format check, so a format error can replace the error it just cleared.
        boolean emailAlreadyExist = validateEmailAvailability(view.isEmailAlreadyUsed());
        boolean emailValid = validateEmail(view.getEmail());
        boolean passwordValid = validatePassword(view.getPassword());

        if (emailValid && !emailAlreadyExist && passwordValid && termsAccepted && networkValid) {
            view.showProgress();
            if (view != null) {
                view.signUp(view.getEmail(), view.getPassword());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void checkIfEmailExist(CharSequence email) {
        if (view != null) {
            view.checkIfEmailExist(email);
        }
    }

    private boolean validateEmail(String email) {
        if (view == null)
            return false;

        // While the email is marked as taken, this check leaves the field alone, so the
        // already-used message stays visible.
        if (email == null || email.isEmpty() || view.isEmailInvalid()) {
            if (!view.isEmailAlreadyUsed()) {
                view.invalidEmail();
            }
            return false;
        }
        if (!view.isEmailAlreadyUsed()) {
            view.hideEmailError();
        }
        return true;
    }

    private boolean validateEmailAvailability(boolean emailExist) {
        if (view != null) {
            if (emailExist) {
                view.emailAlreadyUsed();
                return true;
            } else {
                view.hideEmailError();
                return false;
            }
        }
        // With no view the email counts as taken, so sign-up stays blocked.
        return true;
    }

    private boolean validatePassword(String password) {
        if (view == null)
            return false;

        if (password == null || password.isEmpty() || password.length() < minPasswordLength) {
            view.invalidPassword();
            return false;
        }
        view.hidePasswordError();
        return true;
    }

    private boolean validateTermsAccepted(boolean accepted) {
        if (!accepted) {
            if (view != null) {
                view.needAcceptTermsOfUse();
            }
        }
        return accepted;
    }

    private boolean validateNetwork() {
        if (view == null)
            return false;

        boolean networkAvailable = view.isNetworkAvailable();
        if (!networkAvailable) {
            view.noNetworkConnection();
        }
        return networkAvailable;
    }

}
