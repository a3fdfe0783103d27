/*
 * Adds the on-demand video fields to the common cast payload: ad decisioning and stream context,
 * show and episode labels, DRM license details, ad-stream identifiers, resume state, display texts
 * and the start times of ad breaks already seen. Every key goes into the commonData object passed
 * in, which is then returned.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.customdata;

import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.extensions.models.AndroidExtensionsModel;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.videoplayer.ads.AdBreakInstance;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.basecomponents.chromecast.CustomDataParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCustomData extends BaseCustomData {

  public VideoCustomData(CustomDataParams cdParams, AndroidExtensionsModel extensionsModel) {
    super(cdParams, extensionsModel);
  }

  @Override
  public JSONObject getSpecificCustomData(CustomDataParams cdParams, JSONObject commonData) {
    try {
      // This string is parsed first, so if getAdDecisioningData() is not valid JSON the
      // JSONException skips every key below and only the common fields are returned.
      JSONObject adData = new JSONObject(cdParams.getAdDecisioningData());
      commonData.put("sessionContext", new JSONObject());

      JSONObject streamContext = new JSONObject();
      streamContext.put("assetKey", cdParams.getVideoData().getGuid());
      streamContext.put("adDecisioningData", adData);

      commonData.put("streamContext", streamContext);

      // Movies carry no show or episode data, so all four labels get the literal string none.
      if (cdParams.getEpisode().getPostType().equals("video_movie")) {
        commonData.put("episode", "none");
        commonData.put("show", "none");
        commonData.put("season", "none");
        commonData.put("episode_name", "none");
      } else {
        Post.Meta meta = cdParams.getEpisode().getMeta();
        commonData.put("episode", VideoAnalyticsListener.getStringOrNone(meta.getAmcnFieldRelationEpisodeNumber()));
        commonData.put("show", VideoAnalyticsListener.getStringOrNone(meta.getAmcnFieldRelationShowName()));
        commonData.put("season", VideoAnalyticsListener.getStringOrNone(meta.getAmcnFieldRelationSeasonName()));
        commonData.put("episode_name", VideoAnalyticsListener.getStringOrNone(meta.getAmcnFieldRelationEpisodeName()));
      }

      // A non-null license URL is what marks the stream as DRM; without it none of the four
      // license keys are written.
      boolean isDrm = cdParams.getVideoStream().getLicenseUrl() != null;
      if (isDrm) {
        commonData.put("licenseUrl", cdParams.getVideoStream().getLicenseUrl());
        commonData.put("authToken", cdParams.getVideoStream().getMediaToken());
        commonData.put("baseDrmUrl", cdParams.getVideoStream().getBaseUrl());
        commonData.put("formats", "MPEG-DASH+widevine");
      }

      // The three ad-stream keys are written only when a content source ID exists; isDFP is added
      // only when true and is otherwise absent rather than false.
      if (cdParams.getContentSourceId() != null) {

        if (cdParams.isDFP()) {
          commonData.put("isDFP", true);
        }

        commonData.put("videoID", cdParams.getVideoData().getGuid());
        commonData.put("contentSourceId", cdParams.getContentSourceId());
        commonData.put("securityToken", cdParams.getSecurityToken());
      }

      commonData.put(liveKey, false);
      commonData.put("resumePosition", cdParams.getStartPosition());
      commonData.put("playbackState", cdParams.getPlaybackState());

      commonData.put("pid", Util.getPostPid(cdParams.getEpisode()));
      commonData.put("video_title", cdParams.getEpisode().getMeta().getAmcnFieldPostTitle());
      commonData.put("description", cdParams.getVideoData().getDescription());
      commonData.put("category", cdParams.getVideoData().getVideoCategory());
      // The two parts are joined with a comma, so a season-and-episode of "S1 E2" and a title of
      // "Pilot" give "S1 E2, Pilot".
      commonData.put("sub_title",
          cdParams.getVideoData().getSeasonAndEpisode() + ", " + cdParams.getVideoData().getTitle());
      commonData.put("title",
          cdParams.getEpisode().getMeta().getAmcnFieldPostTitle());
      commonData.put("post", Util.objectToString(cdParams.getEpisode()));
      commonData.put("video_thumbnail", Util.getImageWideUrl(cdParams.getEpisode().getImages(), false));

      // Collects the start times of ad breaks not marked unwatched. For example, breaks at 0, 600
      // and 1200 where only the 600 one is unwatched give [0, 1200], and missing breaks give an
      // empty array.
      JSONArray adBlocks = new JSONArray();
      if (cdParams.getAdBreaks() != null && cdParams.getAdBreaks().getAdBreakInstances() != null) {
        for (AdBreakInstance instance: cdParams.getAdBreaks().getAdBreakInstances()) {
          if (!instance.isUnwatched()) {
            adBlocks.put(instance.getStartTime());
          }
        }
      }
      commonData.put("playedAds", adBlocks);
      commonData.put("auto_advance", cdParams.isAutoAdvance());

      // Unlike the base check, a live post alone does not qualify here; when the check passes,
      // these values overwrite those the base put.
      if (AdobeHelper.isCMSupported()
          && ExtensionsKt.isMediaRequireAuth(cdParams.getEpisode())) {
        commonData.put("cmMetadata", new JSONObject(cdParams.getAdobeMetaData()));
        commonData.put("accountID", AdobeHelper.getUserId());
      }

    }catch (JSONException e) {
      e.printStackTrace();
    }

    return commonData;
  }
}
