/*
 * Forwards IMA ad playback events to a Moat reactive video tracker. A tracker exists only from an
 * ad's STARTED event until its completion or ad exit, and dispatchAdEvent drops events outside
 * that window. The tracker is tied to the video view held weakly through setVideoView, and
 * tracking begins only if that view is still alive when the ad starts.
 */
package com.dravetec.core.analytics.impl;

import android.text.TextUtils;
import android.view.View;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.moat.analytics.mobile.amc.MoatAdEvent;
import com.moat.analytics.mobile.amc.MoatAdEventType;
import com.moat.analytics.mobile.amc.MoatAnalytics;
import com.moat.analytics.mobile.amc.MoatFactory;
import com.moat.analytics.mobile.amc.MoatOptions;
import com.moat.analytics.mobile.amc.ReactiveVideoTracker;
import com.moat.analytics.mobile.amc.ReactiveVideoTrackerPlugin;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MOATVideoAnalytics extends BaseVideoAnalytics {

    /**
     * Non-null only between startAdTracking and releaseTracker.
     */
    private ReactiveVideoTracker tracker;
    /**
     * Held weakly so this object does not keep the player view alive.
     */
    private WeakReference<View> videoView;
    private AdHelper.AdPoint currentAdPoint;

    /**
     * Starts the Moat SDK for each new instance, with logging enabled, using the application
     * object.
     */
    public MOATVideoAnalytics() {
        MoatOptions moatOptions = new MoatOptions();
        moatOptions.loggingEnabled = true;
        MoatAnalytics.getInstance().start(moatOptions, AppClass.get());
    }

    @Override
    public void onAdExit(long adPosition) {
        // Position is narrowed from long to int; the stopped event is sent before the tracker is
        // released, since dispatch is ignored once it is null.
        dispatchAdEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, (int) adPosition));
        releaseTracker();
    }

    @Override
    public void onAdPause() {
       dispatchAdEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, getAdPosition(currentAdPoint)));
    }

    @Override
    public void onAdPlay() {
        dispatchAdEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, getAdPosition(currentAdPoint)));
    }

    @Override
    public void onAdEvent(AdEvent adEvent, AdHelper.AdPoint playingAd) {
        // STARTED creates the tracker before dispatching so the start event is delivered;
        // COMPLETED dispatches before releasing for the same reason. Other event types are
        // ignored.
        switch (adEvent.getType()) {
            case STARTED:
                startAdTracking(adEvent, playingAd);
                dispatchAdEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_START, getAdPosition(playingAd)));
                break;
            case FIRST_QUARTILE:
                dispatchAdEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, getAdPosition(playingAd)));
                break;
            case MIDPOINT:
                dispatchAdEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, getAdPosition(playingAd)));
                break;
            case THIRD_QUARTILE:
                dispatchAdEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, getAdPosition(playingAd)));
                break;
            case COMPLETED:
                dispatchAdEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, getAdPosition(playingAd)));
                releaseTracker();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerReleased() {
        videoView.clear();
    }

    @Override
    public void setVideoView(View targetView) {
        setTargetView(targetView);
    }

    private int getAdPosition(AdHelper.AdPoint adPoint) {
        return Integer.MIN_VALUE;
    }

    /**
     * Stops tracking and clears the ad point, so pause and play callbacks after the ad are
     * dropped.
     */
    private void releaseTracker() {
        if (tracker != null) {
            tracker.stopTracking();
        }
        tracker = null;
        currentAdPoint = null;
    }

    /**
     * A fresh tracker per ad, configured with the partner code from app config.
     */
    private void startAdTracking(AdEvent adEvent, AdHelper.AdPoint playingAd) {
        currentAdPoint = playingAd;
        MoatFactory factory = MoatFactory.create();
        tracker =
                factory.createCustomTracker(
                        new ReactiveVideoTrackerPlugin(
                                AppClass.getConfig().getApp().getAppKeys().getMoatPartnerCode()));
        Ad ad = adEvent.getAd();
        // Ad id and creative id fill levels 3 and 4, with - when empty; when the first wrapper
        // system is GDFP, the first wrapper id and wrapper creative id replace them where present.
        String level3 = !TextUtils.isEmpty(ad.getAdId()) ? ad.getAdId() : "-";
        String level4 = !TextUtils.isEmpty(ad.getCreativeId()) ? ad.getCreativeId() : "-";
        if (ad.getAdWrapperSystems().length > 0 && "GDFP".equals(ad.getAdWrapperSystems()[0])) {
            if (ad.getAdWrapperIds().length > 0) {
                level3 = ad.getAdWrapperIds()[0];
            }
            if (ad.getAdWrapperCreativeIds().length > 0) {
                level4 = ad.getAdWrapperCreativeIds()[0];
            }
        }
        HashMap<String, String> appMetadata = new HashMap<>();
        appMetadata.put("level1","-");
        appMetadata.put("level2","-");
        appMetadata.put("level3",level3);
        appMetadata.put("level4",level4);
        appMetadata.put("slicer1", AppClass.getConfig().getNetwork().getNetworkLabel());
        appMetadata.put("slicer2", AppClass.getConfig().getApp().getAppId());
        // Ad duration arrives in seconds and is converted to whole milliseconds, e.g. 15.5 s
        // becomes 15500.
        int duration = ((int) (adEvent.getAd().getDuration() * 1000.0));
        // If the view was collected, no tracking starts even though the tracker exists.
        if(videoView.get() != null) {
            tracker.trackVideoAd(appMetadata, duration, videoView.get());
        }
    }

    /**
     * With a live tracker, the target is switched only when the view differs; without one, the
     * view is just stored for the next ad.
     */
    private void setTargetView(View view) {
        if (tracker != null) {
            if (!view.equals(videoView.get())) {
                tracker.changeTargetView(view);
                videoView = new WeakReference<>(view);
            }
        } else {
            videoView = new WeakReference<>(view);
        }
    }

    private void dispatchAdEvent(MoatAdEvent moatAdEvent) {
        if (tracker != null) {
            tracker.dispatchEvent(moatAdEvent);
        }
    }
}
