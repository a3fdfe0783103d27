/*
 * Maps each preference property onto a fixed SharedPreferences key and reads the store on every
 * access, with no caching. Setters write with apply(), which updates memory at once and saves to
 * disk in the background. gaUuid is delegated to a SharedPreferences extension.
 */
package com.dravetec.core.data.prefs

import android.content.SharedPreferences
import com.dravetec.core.extensions.getGaUuid

/**
 * AmcnPrefs implementation based on [SharedPreferences].
 * **/
class AmcnPrefsImpl(sp: SharedPreferences) : AmcnPrefs {
    private val preferences: SharedPreferences = sp

    override val amcnUuid: String?
        get() = preferences.getString("AMAZON_USER_ID", null)

    override val gaUuid: String?
        get() = preferences.getGaUuid()

    /**
     * Assigning null removes the key, so the getter then returns null.
     */
    override var irsRequestId: String?
        get() = preferences.getString("key_irs_request_id", null)
        set(value) = preferences.edit().putString("key_irs_request_id", value).apply()

    override var biId: String?
        get() = preferences.getString("KEY_BI_ID", null)
        set(value) = preferences.edit().putString("KEY_BI_ID", value).apply()

    override var lrId: String?
        get() = preferences.getString("KEY_LR_ID", null)
        set(value) = preferences.edit().putString("KEY_LR_ID", value).apply()
}
