/*
 * Declares the two sides of the sign-up screen. The View exposes form values, error and progress
 * display, and navigation, and the Presenter receives user actions. On each attempt the presenter
 * reads the View's query methods, such as the email flags, terms state and network check, and then
 * calls its display methods.
 */
package com.meltanix.mobile.ui.screens.amcSignUp;

public interface AmcSignUpContract {

    interface View {
        void signUp(String email, String password);
        boolean isEmailInvalid();
        boolean isEmailAlreadyUsed();
        boolean isNetworkAvailable();
        void emailAlreadyUsed();
        void invalidEmail();
        void invalidEmail(String errorMessage);
        void invalidPassword();
        void invalidPassword(String errorMessage);
        void hideEmailError();
        void hidePasswordError();
        boolean areTermsAccepted();
        void needAcceptTermsOfUse();
        void noNetworkConnection();
        String getEmail();
        String getPassword();
        String getTermsOfUseMessage();
        void checkIfEmailExist(CharSequence email);
        void openSignInScreen();
        void openUrlInBrowser(String url, String title);
        void showProgress();
        void hideProgress();
    }

    interface Presenter {
        void openSignInScreen();
        void openUrlInBrowser(String url, String title);
        void attemptSignUp();
        void checkIfEmailExist(CharSequence email);
        void onDestroy();
    }
}
