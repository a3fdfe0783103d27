/*
 * Builds the JSON payload sent as custom data with a cast request. The constructor first fills a
 * common object with auth, account and device fields. It then hands that object to the subclass's
 * getSpecificCustomData, which adds its own keys to the same object and returns it, and getJson
 * keeps returning that result. Subclasses share the liveKey name so each can set its own live
 * flag.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.customdata;

import android.os.Build;

import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.BaseAdobeHelper;
import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.extensions.models.AndroidExtensionsModel;
import com.dravetec.core.utils.Logger;
import com.meltanix.mobile.ui.basecomponents.chromecast.CustomDataParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCustomData {

  private static final String logTag = BaseCustomData.class.getSimpleName();

  /**
   * Key name shared with subclasses; LiveCustomData writes true under it and VideoCustomData
   * writes false.
   */
  final String liveKey = "isLive";
  private JSONObject customData;
  private AndroidExtensionsModel extensionsModel;

  BaseCustomData(CustomDataParams cdParams, AndroidExtensionsModel extensionsModel) {
    // Must be assigned before buildCommonData runs, because buildCommonData reads extensionsModel
    // for ga_uid and app_version; with the steps reversed that call would dereference null.
    this.extensionsModel = extensionsModel;
    JSONObject commonData = buildCommonData(cdParams);
    // Called from the constructor, so subclass constructor bodies have not run yet; the override
    // should rely only on its arguments.
    customData = getSpecificCustomData(cdParams, commonData);
  }

  protected abstract JSONObject getSpecificCustomData(CustomDataParams cdParams,
                                                      JSONObject commonData);

  public JSONObject getJson(){
    return customData;
  }

  private JSONObject buildCommonData(CustomDataParams params) {

    JSONObject obj = new JSONObject();
    try {

      // cmMetadata and accountID are added only when CM is supported and either the episode needs
      // auth or a live post is present.
      if (AdobeHelper.isCMSupported()
          && (ExtensionsKt.isMediaRequireAuth(params.getEpisode()) || params.getLivePost() != null)) {
        obj.put("cmMetadata", new JSONObject(params.getAdobeMetaData()));
        obj.put("accountID", AdobeHelper.getUserId());
      }

      BaseAdobeHelper.AuthState authState = AdobeHelper.getCurrentAuthState();
      // Both premiere states are reported as unauth in auth_state, while app_state below takes
      // AdobeHelper.getAuthState() without this mapping.
      if (authState.equals(BaseAdobeHelper.AuthState.premiere_no_login)
          || authState.equals(BaseAdobeHelper.AuthState.premiere_timed_out)) {
        authState = BaseAdobeHelper.AuthState.unauth;
      }

      if(AdobeHelper.isTempPass()) {
        obj.put("tempPass", TempPassManager.get().getTempPassExpirationTime());
      }

      obj.put("auth_state", authState.name());
      obj.put("adobe_stage", AdobeHelper.isStageAdobe());
      obj.put("adobe_sdk_version", AdobeHelper.getSdkVersion());

      obj.put("ga_uid", extensionsModel.getGaUuid());
      obj.put("SenderOS", "Android");
      obj.put("app_state", AdobeHelper.getAuthState().name());
      obj.put("app_version", extensionsModel.getVersion());
      obj.put("operating_system", "Android");
      obj.put("operating_system_version", Build.VERSION.RELEASE);
      obj.put("sender_type", "Android");

    } catch (JSONException e) {
      // A JSONException is only logged; keys put before the failure stay in the returned object.
      Logger.d(logTag, e.getMessage());
    }

    return obj;
  }
}
