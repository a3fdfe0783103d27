/*
 * Tablet launch target with the same behavior as the phone activity, chosen by
 * AmcSignInMobileActivity.getIntent.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.view;

public class AmcSignInTabletActivity extends AmcSignInMobileActivity {}
