/*
 * Builds the JSON metadata objects the Nielsen SDK is given for content and for ads. Content
 * metadata uses the Post stored by startPlaybackSession plus the ad flag and duration captured by
 * onVideoStart. startPlaybackSession must run before buildContentMetadata, since that method reads
 * the stored post without a null check. Every value goes through putField, which writes an empty
 * string in place of null.
 */
package com.dravetec.core.analytics.impl.nielsen;

import android.net.Uri;
import android.text.TextUtils;

import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.dravetec.core.utils.Logger;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class BaseNielsenVideoAnalytics extends BaseVideoAnalytics {
    private static final String TAG = BaseNielsenVideoAnalytics.class.getSimpleName();

    private Post post;
    private boolean hasAds;
    /**
     * -1 means no video start has been seen yet. Until one arrives, the length field is computed
     * as -1 / 1000, which is 0 in integer division.
     */
    private long contentDuration = -1;

    @Override
    public void startPlaybackSession(Post post,
                                     ThePlatformResponse tpResponse,
                                     String mvpdPermalink,
                                     int videoPosition) {
        this.post = post;
    }

    @Override
    public void onVideoStart(StartVideoParams startVideoParams) {
        hasAds = startVideoParams.isHasAds();
        contentDuration = startVideoParams.getContentDuration();
    }

    JSONObject buildContentMetadata() {
        JSONObject map = new JSONObject();

        putField(map,"type", "content");
        putField(map,"assetid", extractAssetId(post.getMeta().getAmcnFieldVideoId()));

        // Episodes and movies are full episodes ("y"); extras, livestreams and any other type get
        // "n".
        switch (post.getPostType()) {
            case "video_episode":
            case "video_movie":
                putField(map, "isfullepisode", "y");
                break;
            default: putField(map,"isfullepisode", "n");
        }

        // Show, season and episode are sent only for episodes and extras. Movies get only the
        // title, and other types get none of these four fields.
        switch (post.getPostType()) {
            case "video_episode":
            case "video_extra":
                putField(map, "show", post.getMeta().getAmcnFieldRelationShowDisplay()); // showname
                putField(map, "title", post.getMeta().getAmcnFieldPostTitle()); // episode title
                putField(map, "season", post.getMeta().getAmcnFieldRelationSeasonNumber());
                putField(map, "episode", post.getMeta().getAmcnFieldRelationEpisodeNumber());
                break;
            case "video_movie":
                putField(map,"title", post.getMeta().getAmcnFieldPostTitle());
                break;
        }

        // Duration is stored in milliseconds and sent in whole seconds, so 1,800,000 ms becomes
        // "1800".
        putField(map,"length", String.valueOf(contentDuration / 1000L));
        putField(map,"crossId1",  post.getMeta().getAmcnFieldVideoPid()); // shortID
        putField(map,"premiereDate", post.getMeta().getAmcnFieldVideoPremierDate());
        // The adloadtype is "1" for livestreams and "2" for every other post type.
        putField(map,"adloadtype", "video_livestream".equals(post.getPostType()) ? "1" : "2");
        putField(map, "hasAds", !hasAds ? "0" : "1");

        if ("video_livestream".equals(post.getPostType())) {
            putField(map, "isLive", Boolean.TRUE.toString());
            // Treat livestream as 24h clip for Nielsen SDK
            putField(map, "length", String.valueOf(TimeUnit.DAYS.toSeconds(1)));
        }

        // "tv" is "true" only for livestreams.
        boolean isTv = "video_livestream".equals(post.getPostType());
        putField(map, "tv", Boolean.valueOf(isTv).toString());

        String nielsenSummaryTypeCode = post.getMeta().getAmcnFieldShowNielsenSummaryTypeCode();
        putField(map, "progen", nielsenSummaryTypeCode == null ? "" : nielsenSummaryTypeCode);

        try {
            // toString(4) serves only the debug log. If it fails, the error is printed and the map
            // is still returned.
            Logger.d(TAG, "get content metadata " + map.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    JSONObject buildAdMetadata(AdHelper.AdType adType, String id) {
        // Returns null when the ad type is missing or the id is null or empty, so callers must
        // check the result before loading it. The type is the enum constant name, for example
        // "preroll".
        if (adType == null || TextUtils.isEmpty(id)) return null;
        JSONObject adMap = new JSONObject();

        putField(adMap,"type", adType.name());
        putField(adMap,"assetid", id); // Ad break ID, with the ad index when known
        return adMap;
    }

    /**
     * In case passed value to insert into JSON is null it will write empty string instead of null value.
     */
    void putField(JSONObject map, final String key, String value) {
        try {
            // A JSONException is printed and swallowed, which leaves the key unset.
            map.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String extractAssetId(String imageUrl) {
        if (imageUrl != null) {
            // Takes the last path segment of the video id, so "a/b/12345" yields "12345". A null
            // id yields the literal "assetid".
            return Uri.parse(imageUrl).getLastPathSegment();
        }
        return "assetid"; // fallback when the post has no video id
    }
}
