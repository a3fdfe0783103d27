/*
 * Tablet entry point that inherits all of PremierInfoMobileActivity's behavior unchanged.
 */
package com.meltanix.mobile.ui.screens.premiere;

import com.meltanix.mobile.ui.utils.background.BackgroundBlack;

public class PremierInfoTabletActivity extends PremierInfoMobileActivity implements BackgroundBlack {
}
