/*
 * Defines the two sides of the sign-in screen. The presenter receives user actions and decides
 * what happens next. The view reads the form fields, shows errors, runs the actual sign-in call
 * and handles navigation.
 */
package com.meltanix.mobile.ui.screens.amcSignIn;

public interface AmcSignInContract {

    interface View {
        void openSignUpScreen();

        void invalidEmail();

        void invalidPassword();

        void signInFailed();

        void noNetworkConnection();

        void hidePasswordError();

        String getEmail();

        String getPassword();

        void hideEmailError();

        /**
         * The presenter calls this only after both fields pass validation and a network connection
         * is confirmed.
         */
        void signIn(String email, String password);

        void showProgress();

        void hideProgress();

        void openForgotPasswordScreen();

        void openResetPasswordScreen();

        boolean needToHideSignUpButton();

        void showSignUpButton();

        void hideSignUpButton();

        boolean isNetworkAvailable();
    }

    interface Presenter {
        void openSignUpScreen();

        void attemptToSignIn();

        void openForgotPasswordScreen();
    }
}
