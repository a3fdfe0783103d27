/*
 * Tablet activity type that inherits all behaviour of the exceptions activity unchanged.
 */
package com.meltanix.mobile.ui.screens.exceptions;

public class ExceptionsTabletActivity extends ExceptionsMobileActivity {
}
