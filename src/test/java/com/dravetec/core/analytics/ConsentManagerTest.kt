package com.dravetec.core.analytics

import android.app.Activity
import android.preference.PreferenceManager
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /** Sets the CCPA group's switch in the preference center the app opens, and saves. */
    private fun choose(consent: ConsentManager, given: Boolean) {
        val intent = consent.loadPreferenceCenter(context)
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val layout = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (layout.getChildAt(0) as Switch).apply { assertEquals("C0004", text) }.isChecked = given
        (layout.getChildAt(1) as Button).performClick()
        consent.updateConsent(context)
    }

    @Test
    fun decliningInThePreferenceCenterRevokesConsentAndAcceptingGrantsItAgain() {
        val consent = ConsentManager()
        consent.initOneTrust(context, "app-id")
        assertTrue(consent.isConsentGranted())

        choose(consent, false)
        assertFalse(consent.isConsentGranted())
        assertEquals(mapOf("us_privacy" to "1YY-", "rdp" to "1"), consent.getConsentParams())
        assertEquals("1YY-", prefs.getString("IABUSPrivacy_String", null))

        choose(consent, true)
        assertTrue(consent.isConsentGranted())
        assertEquals(mapOf("us_privacy" to "1YN-"), consent.getConsentParams())
    }
}
