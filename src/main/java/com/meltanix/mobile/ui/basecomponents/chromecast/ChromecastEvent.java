/*
 * Defines the event posted on the shared app bus whenever Cast state changes. sendEvent posts the
 * event first and then logs its type. The constructors never set data.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import com.dravetec.core.utils.BusProvider;
import com.dravetec.core.utils.Logger;

import org.json.JSONObject;

public class ChromecastEvent {

    private static final String TAG = ChromecastEvent.class.getSimpleName();
    public ChromecastEventType eventType;
    public Object data;
    public JSONObject additionalData;

    public ChromecastEvent(ChromecastEventType eventType) {
        this.eventType = eventType;
    }

    public ChromecastEvent(ChromecastEventType eventType, JSONObject additionalData) {
        this.eventType = eventType;
        this.additionalData = additionalData;
    }

    /**
     * eventType must be non-null. Otherwise toString throws, after the event has already been
     * posted.
     */
    public static void sendEvent(ChromecastEvent chromecastEvent) {
        BusProvider.getInstance().post(chromecastEvent);
        Logger.d(TAG, chromecastEvent.eventType.toString());
    }

}
