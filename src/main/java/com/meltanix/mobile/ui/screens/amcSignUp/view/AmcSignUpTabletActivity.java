package com.meltanix.mobile.ui.screens.amcSignUp.view;

/**
 * Tablet class of the sign-up screen; it behaves as AmcSignUpMobileActivity.
 */
public class AmcSignUpTabletActivity extends AmcSignUpMobileActivity {
}
