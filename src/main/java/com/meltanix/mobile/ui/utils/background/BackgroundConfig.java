package com.meltanix.mobile.ui.utils.background;

/**
 * Marks a screen whose background takes the page colour from the network branding config
 * (see ColorsAdapter.setScreenBackgroundColor).
 */
public interface BackgroundConfig {
}
