package com.dravetec.core;

public final class AppConstants {

    public static final String GENERIC_ERROR_MESSAGE = "Something went wrong. Please try again later.";

    /** Bundle keys of the playback screen's arguments. */
    public static final String FULLSCREEN_ONLY = "FULLSCREEN_ONLY";
    /**
     * The value is the key itself; the screen and its callers must both use these constants.
     */
    public static final String LAYOUT_KEY = "LAYOUT_KEY";

    private AppConstants() {
    }
}
