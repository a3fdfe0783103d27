package com.dravetec.core;

import com.dravetec.core.utils.Keys;

/**
 * Fills Keys. The real keys are not part of this source; these are placeholders, so the services
 * that need them refuse the app.
 */
public final class Provider {

    private Provider() {
    }

    public static void init() {
        Keys keys = Keys.getInstance();
        // This writes into the shared Keys instance. It must run before anything reads Keys, and a
        // later call overwrites these values.
        keys.setBackplanePublic("YOUR_BACKPLANE_PUBLIC_KEY");
        keys.setBackplanePrivate("YOUR_BACKPLANE_PRIVATE_KEY");
        keys.setSoftwareStatement("YOUR_SOFTWARE_STATEMENT");
        keys.setStageSoftwareStatement("YOUR_STAGE_SOFTWARE_STATEMENT");
        keys.setNewRelicKey("YOUR_NEW_RELIC_KEY");
    }
}
