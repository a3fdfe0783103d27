/*
 * Adds the live-stream fields to the common cast payload: the live flag, release pid, category,
 * show title, thumbnail and the serialized live post.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.customdata;

import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.extensions.models.AndroidExtensionsModel;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.basecomponents.chromecast.CustomDataParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCustomData extends BaseCustomData {

  public LiveCustomData(CustomDataParams cdParams, AndroidExtensionsModel extensionsModel) {
    super(cdParams, extensionsModel);
  }

  @Override
  public JSONObject getSpecificCustomData(CustomDataParams cdParams, JSONObject commonData) {
    try {
      JSONObject streamContext = new JSONObject();
      // Android's org.json removes a key when it is put with null, so streamContext ends up as an
      // empty object and playedAds below is not present in the payload.
      streamContext.put("adDecisioningData", null);
      commonData.put("streamContext", streamContext);
      commonData.put(liveKey, true);
      commonData.put("playedAds", null);
      commonData.put("pid", cdParams.getReleasePid());
      // getLivePost() must be non-null here; only JSONException is caught, so a missing post makes
      // the constructor throw.
      commonData.put("category", cdParams.getLivePost().getMeta().getAmcnFieldVideoCategory());
      commonData.put("video_thumbnail", cdParams.getThumbnailUrl());
      commonData.put("post", Util.objectToString(cdParams.getLivePost()));
      commonData.put("show", cdParams.getLivePost().getMeta().getAmcnFieldPostTitle());
      // Replaces any cmMetadata the base added, and accountID is set on the next line even when CM
      // is not supported.
      if (AdobeHelper.isCMSupported()) {
        commonData.put("cmMetadata", new JSONObject(cdParams.getAdobeMetaData()));
      }
      commonData.put("accountID", AdobeHelper.getUserId());
    }catch (JSONException e) {
      e.printStackTrace();
    }

    return commonData;
  }
}
