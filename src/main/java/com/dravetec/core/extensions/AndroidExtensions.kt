package com.dravetec.core.extensions

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.widget.EditText
import android.widget.TextView

import com.dravetec.core.CoreAppClass
import com.dravetec.core.ui.fonts.CustomTypefaceSpan
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID

/**
 * Detect if the device is an Amazon fire TV.
 *
 * @return **true** if the device is an Amazon fire TV, **false** otherwise.
 */
fun PackageManager.isFireTvDevice()
        = Build.MODEL.matches("AFTN".toRegex()) || this.hasSystemFeature("amazon.hardware.fire_tv")

/**
 * Detect if the device is an TV device.
 *
 * @return **true** if the device is an TV device, **false** otherwise.
 */
fun PackageManager.isTv() =
        Build.VERSION.SDK_INT >= 21 && this.hasSystemFeature("android.software.leanback")



/**
 * Returns a randomly generated UUID in string form. It is stored in these preferences under
 * "uuid", so later calls return the same value.
 *
 * @return Google Analytics-style UUID string
 */
fun SharedPreferences.getGaUuid(): String {
    val uuid: String
    // The entry is checked with contains rather than by value, so a stored empty string is
    // returned as is and never replaced with a new UUID.
    if (contains("uuid")) {
        uuid = getString("uuid", "")!!
    } else {
        uuid = UUID.randomUUID().toString()
        edit().putString("uuid", uuid).apply()
    }
    return uuid
}

/**
 * If the package cannot be found, the result is an empty string instead of an exception.
 */
fun PackageManager.getVersion()  = try {
    getPackageInfo(CoreAppClass.get().packageName, 0).versionName
} catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    ""
}

/**
 * Get Advertising Id
 */
fun Context.getAdvertisingId(): Single<Pair<String, Boolean>> =
        Single.create<Pair<String, Boolean>> { e ->
            val result = try {
                // Each getAdvertisingIdInfo call performs its own blocking query, so the id and
                // the limit flag come from two separate lookups. This is why the work is moved off
                // the caller's thread.
                Pair(AdvertisingIdClient.getAdvertisingIdInfo(this).id,
                        AdvertisingIdClient.getAdvertisingIdInfo(this).isLimitAdTrackingEnabled)
            } catch (e: IOException) {
                // Could not reach Google Play services; fall back to the system settings.
                contentResolver.getAdvertisingIdFromSettings()
            } catch (e: GooglePlayServicesNotAvailableException) {
                // Google Play services is not available; fall back to the system settings.
                contentResolver.getAdvertisingIdFromSettings()
            } catch (e: GooglePlayServicesRepairableException) {
                // Google Play services is not available but is repairable; fall back to the system settings.
                contentResolver.getAdvertisingIdFromSettings()
            }
            // A result is always emitted. Only the three caught exception types are turned into a
            // settings fallback; any other exception ends the Single with an error.
            e.onSuccess(result)
        }.subscribeOn(Schedulers.newThread())

/**
 * A missing "limit_ad_tracking" entry throws SettingNotFoundException, and only then does it fall
 * back to ANDROID_ID, or to Build.SERIAL when that is null, with tracking reported as not limited.
 */
private fun ContentResolver.getAdvertisingIdFromSettings() = try {
    Pair(Settings.Secure.getString(this, "advertising_id"),
            Settings.Secure.getInt(this, "limit_ad_tracking") != 0)
} catch (e: Settings.SettingNotFoundException) {
    Pair(Settings.Secure.getString(this, Settings.Secure.ANDROID_ID)
            ?: Build.SERIAL, false)
}


fun TextView.setSpannableTypefaceForUrl(stringWithUrl: String, typeface: Typeface) {
    val customTypefaceSpan = CustomTypefaceSpan(typeface)
    val ss = SpannableString(stringWithUrl)
    val urlOffset = stringWithUrl.findUrlOffset()
    // When no URL is found, the text is still set, just without a typeface span.
    if(urlOffset != null) {
        ss.setSpan(customTypefaceSpan, urlOffset.first, urlOffset.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = ss
}

/**
 * Returns ANDROID_ID when it is non-null, otherwise Build.SERIAL.
 */
fun ContentResolver.getAndroidIdOrSerial() = if (Settings.Secure.getString(this, Settings.Secure.ANDROID_ID) != null) {
    Settings.Secure.getString(this, Settings.Secure.ANDROID_ID)
} else {
    Build.SERIAL
}

fun EditText.setUnderLineColor(color: Int) {
    // The drawable is mutated first so the color filter does not reach other views that share the
    // same background state.
    background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

/**
 * The reader is closed by use. Any IOException yields an empty string, so an empty result cannot
 * be told apart from a missing file.
 */
fun AssetManager.readFile(fileName: String) = try {
    open(fileName).bufferedReader().use { it.readText() }
} catch (e: IOException) {
    e.printStackTrace()
    ""
}
