/*
 * Creates a new custom-data object on every call: LiveCustomData for live streams and
 * VideoCustomData otherwise. Both receive the same params and extensions model captured at
 * construction.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import com.dravetec.core.extensions.models.AndroidExtensionsModel;
import com.meltanix.mobile.ui.basecomponents.chromecast.customdata.BaseCustomData;
import com.meltanix.mobile.ui.basecomponents.chromecast.customdata.LiveCustomData;
import com.meltanix.mobile.ui.basecomponents.chromecast.customdata.VideoCustomData;

public class CustomDataFactoryImpl implements CustomDataFactory {
    private CustomDataParams params;
    private AndroidExtensionsModel extensionsModel;

    public CustomDataFactoryImpl(CustomDataParams params, AndroidExtensionsModel extensionsModel) {
        this.params = params;
        this.extensionsModel = extensionsModel;
    }

    @Override
    public BaseCustomData getCustomData(boolean isLiveStream) {
        // Only the flag decides the type; nothing in params is checked.
        if (isLiveStream) {
            return new LiveCustomData(params, extensionsModel);
        }
        return new VideoCustomData(params, extensionsModel);
    }
}
