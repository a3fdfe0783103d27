/*
 * Copies the fragment's selectedPage into a state Bundle on save and back out on restore, through
 * a shared Icepick helper. Restore does nothing for a null Bundle, so the field keeps its current
 * value.
 */
package com.meltanix.mobile.ui.screens.landing_page.view

import android.os.Bundle
import icepick.Bundler
import icepick.Injector
import java.util.HashMap

// Icepick looks this class up by name to save and restore the fragment's selected page
class `LandingPageMobileFragment$$Icepick`<T: LandingPageMobileFragment> : Injector.Object<T>() {

    override fun restore(target: T, state: Bundle?) {
        if (state == null) {
            return
        }
        // The key must match the one written in save.
        target.selectedPage = helper.getInt(state, "selectedPage")
        super.restore(target, state)
    }

    override fun save(target: T, state: Bundle?) {
        super.save(target, state)
        helper.putInt(state, "selectedPage", target.selectedPage)
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()

        private val helper = Injector.Helper("com.meltanix.mobile.ui.screens.landing_page.view.LandingPageMobileFragment\$\$Icepick.", BUNDLERS)
    }
}
