/*
 * Tracks one DRM key session: its id, init data, offline key set id and a map of string
 * parameters, and decides from that map whether the key should be renewed. markLoaded stamps the
 * load time, copyRenewalParams copies the three renewal values from a newer parameter map, and
 * needsRenewal reads them back. Missing or unparsable values fall back to defaults that count as
 * "not expired".
 */
package com.briridor.virtuososdk.client.drm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Details of a currently renewable KeySession.
 */
public class KeySessionData {

	final IDrmInitData drmInitData;

	/**
	 * Values are stored as text under the constants below and parsed only when read.
	 */
	final Map<String, String> params;

	private KeySetId offlineKeySetId = null;

	final String sessionId;

	KeySessionData(String id, IDrmInitData initData) {
		this.drmInitData = initData;
		sessionId = id;
		params = new HashMap<String, String>();
	}

	public String getId() {
		return sessionId;
	}

	public KeySetId getOfflineKeySetId() {
		return offlineKeySetId;
	}

	public void setOfflineKeySetId(final KeySetId offlineKeySetId) {
		this.offlineKeySetId = offlineKeySetId;
	}

    // Focus the key related constants and functions inside this Class.
    private static final String LOADED_AT = "loadedAt";
    private static final String RENEW_ALLOWED = "RenewAllowed";
    private static final String LICENSE_DURATION_REMAINING = "LicenseDurationRemaining";
    private static final String PLAYBACK_DURATION_REMAINING = "PlaybackDurationRemaining";



	void putParam(String key, String value) {
		params.put(key, value);
	}

    /**
     * Uses seconds since boot, so a stored load time can only be compared with values from this
     * same clock, not with wall-clock time.
     */
    long currentTimeSeconds() { return SystemClock.elapsedRealtime()/1000; }

    void markLoaded() {
        putParam(LOADED_AT, currentTimeSeconds()+"");
    }

    void clearLoadedMark() {
        params.remove(LOADED_AT);
    }

    /**
     * If newParams lacks the key, null is stored, and the getters treat null as empty, so their
     * default applies.
     */
    void copyParam(String key, Map<String, String> newParams) {
        params.put(key, newParams.get(key));
    }

    void copyRenewalParams(Map<String, String> newParams) {
        copyParam(RENEW_ALLOWED, newParams);
        copyParam(LICENSE_DURATION_REMAINING, newParams);
        copyParam(PLAYBACK_DURATION_REMAINING, newParams);
    }

    /**
     * A session is due for renewal only if renewal is allowed and either remaining duration is
     * already zero or below, or will be once the time since loading plus a safety margin is
     * subtracted.
     */
    boolean needsRenewal() {
        if (isRenewAllowed(params)) {
            if (isLicenseExpired(params) || isPlaybackExpired(params)) {
                return true;
            }
            long now = currentTimeSeconds();
            long licenseDuration = getLongParam(LICENSE_DURATION_REMAINING, params, Long.MAX_VALUE);
            long playbackDuration = getLongParam(PLAYBACK_DURATION_REMAINING, params, Long.MAX_VALUE);

            // With no load mark, loadedAt equals now, so only the margin counts against the
            // durations.
            long loadedAt = getLongParam(LOADED_AT, params, now);

            // Attempt to exclude the time the key was loaded by doing a simple check on the gap between it loading and now.
            // this is the gap
            long marginSecs = 60*3; // give it 3 minutes to load
            // The margin is 180 s, but never more than the license duration. Example: a 600 s
            // license loaded 300 s ago gives 480, leaving 120, so no renewal. Loaded 450 s ago, it
            // gives 630, leaving -30, so renewal.
            long timeLoaded = now - loadedAt + Math.min(licenseDuration,marginSecs);


            long licenseTimeRemaining = licenseDuration - timeLoaded;
            long playbackTimeRemaining = playbackDuration - timeLoaded;

            if (licenseTimeRemaining <= 0 || playbackTimeRemaining <= 0) {
                return true;
            }
        }
        return false;
    }



    private boolean isRenewAllowed(Map<String, String> keyParams) {
        return getBooleanParam(RENEW_ALLOWED, keyParams, false);
    }

    private boolean isLicenseExpired(Map<String, String> keyParams) {
        return getLongParam(LICENSE_DURATION_REMAINING, keyParams, Long.MAX_VALUE) <= 0;
    }

    private boolean isPlaybackExpired(Map<String, String> keyParams) {
        return getLongParam(PLAYBACK_DURATION_REMAINING, keyParams, Long.MAX_VALUE) <= 0;
    }



    private boolean getBooleanParam(String param, Map<String, String> sessionParams, boolean defaultValue) {
        String value = sessionParams.get(param);
        // Any non-empty value other than "true", in any letter case, reads as false.
        return !TextUtils.isEmpty(value) ? value.equalsIgnoreCase("true") : defaultValue;
    }

    private long getLongParam(String param, Map<String, String> sessionParams, long defaultValue) {
        String value = sessionParams.get(param);
        if(!TextUtils.isEmpty(value)) {
            try {
                // A value that is not a whole number is logged and the default is returned.
                return Long.valueOf(value);
            } catch (Exception e) {
                CnCLogger.Log.d("Exception during conversion of Long, returning default value.");
                return defaultValue;
            }
        }
        return defaultValue;
    }

}
