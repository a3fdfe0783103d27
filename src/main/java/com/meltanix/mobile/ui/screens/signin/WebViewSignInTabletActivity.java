package com.meltanix.mobile.ui.screens.signin;

/**
 * Tablet class of the provider login screen; it behaves as WebViewSignInActivity.
 */
public class WebViewSignInTabletActivity extends WebViewSignInActivity {
}
