/*
 * Reports video playback, ad playback and app foreground changes to comScore streaming analytics
 * through one StreamingAnalytics object that is created in the constructor and reused for every
 * session. startPlaybackSession records the post, genre and two dates and opens a new playback
 * session; onVideoStart records the content duration. onMediaStart and onVideoResume then build
 * content metadata from those fields, so they depend on the earlier calls having run. Ad callbacks
 * end the content segment and send ad metadata before play, and the end of an ad break sends
 * content metadata again.
 */
package com.dravetec.core.analytics.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.dravetec.core.CoreAppClass;
import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.model.theplatform.schema.VideoData;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.StreamingAnalytics;

import io.reactivex.Observable;

import java.util.HashMap;

public class ComScoreVideoAnalytics extends BaseVideoAnalytics {
    private static final String logTag = ComScoreVideoAnalytics.class.getSimpleName();

    private StreamingAnalytics streamingAnalytics;
    private Post post;
    private String genre, transmissionDate, distributionDate;
    /**
     * Read once at construction; it selects which date, title and station labels buildAssetMap
     * sends.
     */
    private boolean isTv = AndroidExtensionsKt.isTv(CoreAppClass.Companion.get().getPackageManager());
    /**
     * Zero until onVideoStart sets it, so content metadata sent earlier reports a length of "0".
     */
    private long contentDuration;

    public ComScoreVideoAnalytics() {
        // Registers the publisher configuration with the comScore Analytics singleton and starts
        // it with the application context before the streaming tracker is created.
        PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                .publisherId("YOUR_COMSCORE_PUBLISHER_ID")  // Publisher ID provided by comScore
                .build();
        Analytics.getConfiguration().addClient(myPublisherConfig);
        Analytics.start(CoreAppClass.Companion.get());
        streamingAnalytics = new StreamingAnalytics();
    }

    @Override
    public void startPlaybackSession(Post post, ThePlatformResponse response, String epgChannel, int epgOffset) {
        this.post = post;
        String responseGenre = null;
        String availableDate = null;
        String pubDate = null;
        // Only the first entry of the response is read; a null or empty response leaves genre and
        // dates unset here, so the fallbacks below apply.
        if (response != null && response.getEntries() != null && response.getEntries().size() > 0) {
            VideoData videoData = response.getEntries().get(0);
            responseGenre = videoData.getGenre();
            availableDate = Util.formatTimeYYYY_MM_DD(videoData.getMediaAvailableDate());
            pubDate = Util.formatTimeYYYY_MM_DD(videoData.getPubDate());
        }
        String configGenre = CoreAppClass.Companion.getConfig().getApp().getAppKeys().getComscoreGenre();
        // Genre prefers the response value, then the configured one, then "*null"; for example, an
        // empty response genre with a configured "Drama" yields "Drama".
        configGenre = TextUtils.isEmpty(configGenre) ? "*null" : configGenre;
        genre = TextUtils.isEmpty(responseGenre) ? configGenre : responseGenre;
        transmissionDate = TextUtils.isEmpty(pubDate) ? "*null" : pubDate;
        distributionDate = TextUtils.isEmpty(availableDate) ? "*null" : availableDate;

        // Opens a new session on the shared tracker each time playback starts; the fields set
        // above are read later by buildAssetMap.
        streamingAnalytics.createPlaybackSession();
    }

    @Override
    public void onAdBreakStart(AdHelper.AdType adType, long startPosition, String contentUrl, Observable<Long> contentTimer) {
        streamingAnalytics.notifyEnd();
    }

    @Override
    public void onAdBreakComplete() {
        // Reuses onMediaStart, which sends the content metadata again and notifies play, so
        // measurement returns from the ad to the content.
        onMediaStart();
    }

    @Override
    public void onAdExit(long adPosition) {
        streamingAnalytics.notifyEnd();
    }

    @Override
    public void onAdStart(AdHelper.AdType adType, long adPosition) {
        HashMap<String, String> assetMap = new HashMap<>();
        // Splits the ad type name four characters from its end and joins the parts with a hyphen,
        // so preroll becomes "pre-roll" and postroll becomes "post-roll"; a name shorter than four
        // characters would make substring throw.
        assetMap.put("ns_st_ad", adType.name().substring(0, adType.name().length() - 4)
                + "-" + adType.name().substring(adType.name().length() - 4, adType.name().length()));
        assetMap.put("ns_st_cl", String.valueOf(adPosition));
        // Mid-roll and post-roll cases end the content segment before the ad metadata is set;
        // pre-roll does not.
        switch (adType) {
            case preroll:
                assetMap.put("ns_st_ct", "va11");
                break;
            case midroll:
                streamingAnalytics.notifyEnd();
                assetMap.put("ns_st_ct", "va12");
                break;
            case postroll:
                streamingAnalytics.notifyEnd();
                assetMap.put("ns_st_ct", "va13");
                break;
            default:
                assetMap.put("ns_st_ct", "va00");
        }

        Logger.d(logTag, "ad start " + adPosition);
        // Metadata is set before notifyPlay so that the play is attributed to the ad.
        streamingAnalytics.setMetadata(new AdvertisementMetadata.Builder().customLabels(assetMap).build());
        streamingAnalytics.notifyPlay();
    }

    @Override
    public void onAdEnd(long adPosition) {
        Logger.d(logTag, "ad end " + adPosition);
        streamingAnalytics.notifyEnd();
    }

    @Override
    public void onAdPause() {
        Logger.d(logTag, "ad pause");
        streamingAnalytics.notifyPause();
    }

    @Override
    public void onAdPlay() {
        Logger.d(logTag, "ad play");
        streamingAnalytics.notifyPlay();
    }

    @Override
    public void onMediaStart() {
        HashMap map = buildAssetMap();
        map.put("ns_st_cl", String.valueOf(contentDuration));
        streamingAnalytics.setMetadata(new ContentMetadata.Builder().customLabels(map).build());
        streamingAnalytics.notifyPlay();
    }

    @Override
    public void onVideoEnd() {
        streamingAnalytics.notifyEnd();
    }

    @Override
    public void onMediaError(long position) {
        streamingAnalytics.notifyEnd();
    }

    @Override
    public void onPlay() {
        streamingAnalytics.notifyPlay();
    }

    @Override
    public void onPause() {
        streamingAnalytics.notifyPause();
    }

    @Override
    public void onMediaSeekStarted(long position) {
        streamingAnalytics.notifySeekStart();
    }

    @Override
    public void onMediaSeekCompleted(long position, String bufferingEvent) {
        // Resets the tracker's position to the seek target before resuming play.
        streamingAnalytics.startFromPosition(position);
        streamingAnalytics.notifyPlay();
    }

    @Override
    public void onVideoStart(StartVideoParams params) {
        contentDuration = params.getContentDuration();
    }

    @Override
    public void onVideoExit(long position, long duration) {
        // Leaving the video only pauses the tracker; onVideoResume later resends content metadata
        // and restarts from the given position.
        streamingAnalytics.notifyPause();
    }

    @Override
    public void onVideoResume(long position) {
        HashMap map = buildAssetMap();
        map.put("ns_st_cl", String.valueOf(contentDuration));
        streamingAnalytics.setMetadata(new ContentMetadata.Builder().customLabels(map).build());
        streamingAnalytics.startFromPosition(position);
        streamingAnalytics.notifyPlay();
    }

    @Override
    public void bufferingStarted(long position) {
        streamingAnalytics.notifyBufferStart();
    }

    @Override
    public void bufferingEnded(long position) {
        streamingAnalytics.notifyBufferStop();
    }

    private HashMap<String, String> buildAssetMap() {
        HashMap<String, String> map = new HashMap<>();
        // Requires post to have been set by startPlaybackSession, since every call reads its meta.
        map.put("ns_st_ci", String.valueOf(post.getMeta().getAmcnFieldVideoPid())); // unique id of asset
        map.put("ns_st_pu", "AMC Networks"); // publisher
        map.put("ns_st_ge", genre); // genre

        // Only non-TV devices send a title, which here is the video pid, and a clip number of 1.
        if (!isTv) {
            map.put("ns_st_ti", post.getMeta().getAmcnFieldVideoPid());
            map.put("ns_st_cn", String.valueOf(1));
        }

        if (post.getPostType().equals("video_episode") || post.getPostType().equals("video_extra")) {
            map.put("ns_st_pr", post.getMeta().getAmcnFieldRelationShowName());
            map.put("ns_st_ep", post.getMeta().getAmcnFieldRelationEpisodeName());
            map.put("ns_st_tpr", post.getMeta().getAmcnFieldRelationShowId());
            // Extras get no season or episode number; episodes always take the parsing path.
            if (post.getPostType().equals("video_extra")) {
                map.put("ns_st_sn", "*null");
                map.put("ns_st_en", "*null");
            } else {
                // Season and episode numbers must parse as integers and are zero-padded to two
                // digits, so "3" becomes "03" and "12" stays "12".
                map.put("ns_st_sn", String.format("%02d", Integer.parseInt(post.getMeta().getAmcnFieldRelationSeasonNumber())));
                map.put("ns_st_en", String.format("%02d", Integer.parseInt(post.getMeta().getAmcnFieldRelationEpisodeNumber())));
            }
        } else if (post.getPostType().equals("video_movie")) {
            map.put("ns_st_pr", post.getMeta().getAmcnFieldPostTitle());
            map.put("ns_st_ep", "*null");
            map.put("ns_st_tpr", post.getMeta().getAmcnFieldPostId());
            map.put("ns_st_sn", "*null");
            map.put("ns_st_en", "*null");
        }

        // Episodes and movies are sent as full episodes with type vc12, and extras as vc11; other
        // post types get neither key, nor the program keys above.
        if (post.getPostType().equals("video_episode") || post.getPostType().equals("video_movie")) {
            map.put("ns_st_ct", "vc12"); // content type
            map.put("ns_st_ce", "1"); // full episode
        } else if (post.getPostType().equals("video_extra")) {
            map.put("ns_st_ct", "vc11"); // content type
            map.put("ns_st_ce", "0"); // not a full episode
        }

        map.put("ns_st_ia", "0"); // content intended to run as an ad

        // TV devices send the distribution and transmission dates taken from the platform
        // response; other devices send the post's premiere date for both.
        map.put("ns_st_ddt", isTv ? distributionDate : valueOrNull(post.getMeta().getAmcnFieldVideoPremierDate()));
        map.put("ns_st_tdt", isTv ? transmissionDate : valueOrNull(post.getMeta().getAmcnFieldVideoPremierDate()));
        map.put("ns_st_st", isTv ? CoreAppClass.Companion.getConfig().getNetwork().getNetworkLabel() : "*null");

        // Spaces are removed from the network label, so "My Network" would be sent as "MyNetwork".
        map.put("c3", CoreAppClass.Companion.getConfig().getNetwork().getNetworkLabel().replace(" ","")); //network name short code
        map.put("c4", post.getMeta().getAmcnFieldRelationShowName());
        map.put("c6", CoreAppClass.Companion.getConfig().getApp().getAppId());
        Logger.d(logTag, "asset: " + map.toString());
        return map;
    }

    /**
     * Maps null or empty text to "*null", the marker used throughout for a missing value.
     */
    private String valueOrNull(String value) {
        return TextUtils.isEmpty(value) ? "*null" : value;
    }

    @Override
    public void onEnterForeground(Activity activity) {
        // Relays foreground changes to the Analytics singleton; backgrounding is reported as an
        // exit from the foreground.
        Analytics.notifyEnterForeground();
    }

    @Override
    public void onEnterBackground(Activity activity) {
        Analytics.notifyExitForeground();
    }
}
