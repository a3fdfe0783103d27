package com.meltanix.mobile.ui.screens.comedy_crib;

import com.meltanix.mobile.ui.screens.home.HomeMobileFragment;

/**
 * The "comedy_crib" section of the drawer: a hero stack and swim lanes like home, from the
 * section's own manifest.
 */
public class ComedyCribMobileFragment extends HomeMobileFragment {

    /**
     * The manifest and the screen name share the section key "comedy_crib".
     */
    @Override
    public String getManifestType() {
        return "comedy_crib";
    }

    @Override
    protected String getScreenName() {
        return "comedy_crib";
    }
}
