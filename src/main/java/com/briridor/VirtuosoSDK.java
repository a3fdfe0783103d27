package com.briridor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.text.TextUtils;

import com.briridor.virtuososdk.R;

/**
 * The SDK's version, read from its resources by {@link #initVersionInfo(Context)}, which the client
 * entry point and the service call before anything else. A debuggable app reads the debug_ set, any
 * other the release_ set; an empty value there falls back to the default_ set.
 */
public final class VirtuosoSDK {

    /** Dotted version, e.g. "4.1.0" (the licence's max_sdk is compared with it). */
    public static String VERSION = "";
    /** Version with its build number, part of the service's private start action. */
    public static String FULL_VERSION = "";
    public static String BUILD_VERSION = "";
    public static String BUILD_DATE = "";
    public static String COMMENT = "";
    public static String PRERELEASE_NUMBER = "";
    public static int VERSION_CODE = 0;

    private VirtuosoSDK() {
    }

    /**
     * Synchronized so two callers cannot interleave their writes. Each call overwrites every
     * field, picking the set from the calling app's debuggable flag.
     */
    public static synchronized void initVersionInfo(Context context) {
        Resources res = context.getResources();
        boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        VERSION = pick(res, debug ? R.string.debug_version : R.string.release_version, R.string.default_version);
        FULL_VERSION = pick(res, debug ? R.string.debug_full_version : R.string.release_full_version, R.string.default_full_version);
        BUILD_VERSION = pick(res, debug ? R.string.debug_build_version : R.string.release_build_version, R.string.default_build_version);
        BUILD_DATE = pick(res, debug ? R.string.debug_build_date : R.string.release_build_date, R.string.default_builde_date);
        COMMENT = pick(res, debug ? R.string.debug_comment : R.string.release_comment, R.string.default_comment);
        PRERELEASE_NUMBER = pick(res, debug ? R.string.debug_prerelease_number : R.string.release_prerelease_number, R.string.default_prerelease_number);
        // Integers have no empty value, so a code of 0 or less in the chosen set falls back. For
        // example, a release code of 0 gives default_version_code.
        int code = res.getInteger(debug ? R.integer.debug_version_code : R.integer.release_version_code);
        VERSION_CODE = code > 0 ? code : res.getInteger(R.integer.default_version_code);
    }

    /**
     * A null or empty string takes the default resource, which is returned as it is, even when
     * that is empty too.
     */
    private static String pick(Resources res, int id, int defaultId) {
        String value = res.getString(id);
        return TextUtils.isEmpty(value) ? res.getString(defaultId) : value;
    }
}
