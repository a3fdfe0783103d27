/*
 * Picks the custom-data payload for a Cast request, depending on whether the stream is live.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import com.meltanix.mobile.ui.basecomponents.chromecast.customdata.BaseCustomData;

public interface CustomDataFactory {
    BaseCustomData getCustomData(boolean isLiveStream);
}
