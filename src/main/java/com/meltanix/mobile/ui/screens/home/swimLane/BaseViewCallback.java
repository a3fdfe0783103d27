/*
 * Empty marker type for callbacks passed into list row binding.
 */
package com.meltanix.mobile.ui.screens.home.swimLane;

public interface BaseViewCallback {
}
