/*
 * Drives casting to a Chromecast receiver as a single shared instance: it wires cast buttons,
 * follows the cast session, loads on-demand or live media with custom data, and turns receiver
 * status into ChromecastEvent broadcasts. Call initialize first, then setSessionListener. A
 * started session registers mediaCallback, and its status and metadata updates feed
 * onMediaStatusUpdated and updateMetadataFromCast. startVideo and startLive fetch user metadata
 * when none is cached, fill the shared customDataBuilder, build a MediaInfo, stop any loaded item
 * and load the new one. Ad breaks reported by the receiver are kept in adBreaks and used to
 * convert between stream time, which counts ads, and content time, which does not.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.Receiver;
import com.dravetec.core.api.videourl.VideoStreamData;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.extensions.models.AndroidExtensionsModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.chromemodel.CCAdBreak;
import com.dravetec.core.model.chromemodel.CCAdBreakCollection;
import com.dravetec.core.model.theplatform.schema.VideoData;
import com.dravetec.core.ui.videoplayer.ads.AdBreakCollection;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChromeCastController {
    private static final String logTag = ChromeCastController.class.getSimpleName();

    /**
     * Created lazily by get(); every caller shares the fields below, including session, ad and
     * caption state.
     */
    private static ChromeCastController instance;

    private ChromeCastController() {}

    /**
     * Synchronized so two threads calling it first at the same moment cannot create two instances;
     * later calls return the same object.
     */
    public static synchronized ChromeCastController get() {
        if (instance == null) {
            instance = new ChromeCastController();
        }
        return instance;
    }

    /**
     * Serves only as a holder of string constants for playbackState, which loadVideoWithMetaData
     * passes into the custom data. PLAY is the default and maps to "none".
     */
    public @interface PlayBackState {
        String PLAY = "none";
        String RESTART = "restart";
        String RESUME = "continue-watching";
    }

    /**
     * Set when loadMedia sends a load and cleared when the load succeeds or when
     * updateMetadataFromCast sees a new pid. While it is true, an IDLE status with reason FINISHED
     * does not produce ContentFinished.
     */
    private boolean contentLoading;
    /**
     * Set when the receiver reports AdBreak:Started and cleared by resetAdState. While it is true,
     * seeks are dropped and getDuration reports the ad length.
     */
    private boolean adPlaying;
    private boolean autoAdvance;
    /**
     * The user's caption choice. It stays true while caption tracks are switched off around ads,
     * so they can be turned back on afterwards.
     */
    private boolean subtitleEnabled;
    private Post post;
    /**
     * Ad breaks whose start and duration are in seconds. When this is null, positions and
     * durations pass through the conversions unchanged.
     */
    private CCAdBreakCollection adBreaks;
    /**
     * Held weakly so this instance, which lives as long as the process, does not keep a context
     * alive; initialize stores the application context here.
     */
    private WeakReference<Context> appContext;
    private CastContext castContext;
    private CastStateListener castStateListener;
    private boolean selectedChromeCast = false;
    /**
     * Length of the current ad break in seconds, taken from the AdBreak:Started data; 0 outside
     * ads.
     */
    private int adDuration = 0;
    /**
     * Content-time start in milliseconds requested by startVideo. It is applied by one seek on the
     * first PLAYING status outside an ad, then set to 0.
     */
    private long startPosition = 0;
    /**
     * Content-time position captured when the receiver reports its ad breaks.
     */
    private long approximatePosition = 0;
    private String lastVideoPid = "";
    /**
     * Copied into the custom data on each video load. It keeps the last value given to
     * setPlaybackStateForAnalytics across loads.
     */
    private String playbackState = PlayBackState.PLAY;
    /**
     * Bound to the looper of the thread that first calls get(). It is used only for the delayed
     * button refresh, so clearing all its messages cancels just that refresh.
     */
    private Handler handler = new Handler();
    private ChromecastEvent lastEvent;
    /**
     * Shared builder for the receiver's custom data. It keeps its values between loads, and both
     * MediaInfo builders read its current contents.
     */
    private CustomDataParams.Builder customDataBuilder;
    /**
     * Describes the item this instance loaded or recognized. A non-empty pid means something is on
     * the receiver and must be stopped before the next load.
     */
    private ChromecastData chromecastData;

    /**
     * Holds the user-metadata subscriptions started by startVideo and startLive. It is disposed
     * when a session ends or fails, which drops loads still waiting on metadata.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Held weakly so tracked buttons can be collected with their screens. Cleared entries stay in
     * the list and are skipped when it is walked.
     */
    private List<WeakReference<ChromeCastButton>> buttons = new ArrayList<>();
    /**
     * Registered on the session's RemoteMediaClient while a session runs; it routes player status
     * and metadata changes into the handlers below.
     */
    private RemoteMediaClient.Callback mediaCallback = new RemoteMediaClient.Callback() {

        @Override
        public void onStatusUpdated() {
            onMediaStatusUpdated();
            Logger.d("check_update_from_cast", "onStatusUpdated");
        }

        @Override
        public void onMetadataUpdated() {
            Logger.d("check_update_from_cast", "onMetadataUpdated");
            updateMetadataFromCast();
        }
    };

    /**
     * Reacts to the session lifecycle once setSessionListener has registered it with the session
     * manager.
     */
    private ChromecastSessionManagerListener sessionListener = new ChromecastSessionManagerListener(new ChromecastSessionListener() {
        @Override
        public void onSessionStarted() {
            // Clearing first keeps the ad breaks, caption flag and loaded item of an earlier
            // session out of the new one before any status arrives.
            selectedChromeCast = true;
            resetChromecastData();
            registerMediaCallback();
        }

        @Override
        public void onSessionEnding() {
            // Drops the captured position when the session ends during an ad.
            if (isAdPlaying() && approximatePosition != 0) {
                approximatePosition = 0;
            }
            ChromecastEvent event = new ChromecastEvent(ChromecastEventType.OnSessionEnding);
            // lastEvent gets its own instance of the same type, not the object that is broadcast.
            lastEvent = new ChromecastEvent(ChromecastEventType.OnSessionEnding);
            ChromecastEvent.sendEvent(event);
            resetChromecastData();
        }

        @Override
        public void onSessionEnded() {
            // Disposing cancels a metadata fetch still in flight, so no load is sent once the
            // session is gone; ensureDisposables creates a new container for the next session.
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
            setAutoAdvance(false);
            selectedChromeCast = false;
            // Sends the exit analytics once per cast post. Clearing post makes the next startVideo
            // count as new and send CastStart again.
            if(post != null) {
                AnalyticsManager.sendEvent(new Receiver.CastExit(ExtensionsKt.getStringOrNone(CoreAppClass.Companion.get()
                        .getSharedPreferences("app_key", Context.MODE_PRIVATE)
                        .getString("AMAZON_USER_ID", null)), post));
                post = null;
            }
            unregisterMediaCallback();
            ChromecastEvent event = new ChromecastEvent(ChromecastEventType.OnSessionended);
            lastEvent = new ChromecastEvent(ChromecastEventType.OnSessionended);
            ChromecastEvent.sendEvent(event);
        }

        @Override
        public void onSessionFailed() {
            // Unlike onSessionEnded, this leaves selectedChromeCast and post as they are and
            // broadcasts no event.
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
            setAutoAdvance(false);
            resetChromecastData();
            unregisterMediaCallback();
        }
    });

    private void onCastStateChanged(int i) {
        // The int argument is ignored and the state is read from castContext. Removing all
        // messages cancels a hide still pending from an earlier NO_DEVICES_AVAILABLE, so a device
        // that comes back within the delay keeps the buttons shown.
        handler.removeCallbacksAndMessages(null);
        if (castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
            // Hiding waits 2000 ms and then checks again, so a short drop to no devices does not
            // hide the buttons.
            scheduleButtonRefresh();
        } else {
            setButtonsVisibility(true);
        }
    }

    private void scheduleButtonRefresh() {
        handler.postDelayed(() -> refreshButtonVisibility(), 2000L);
    }

    /**
     * Runs after the delay and hides the buttons only if there are still no devices; otherwise it
     * leaves them alone.
     */
    private void refreshButtonVisibility() {
        if (castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
            setButtonsVisibility(false);
        }
    }

    /**
     * A button ends up VISIBLE only when isVisible is true and its own shouldShowButton allows it;
     * every other case gives GONE.
     */
    private void setButtonsVisibility(boolean isVisible) {
        if (!buttons.isEmpty()) {
            for (int i = 0; i < buttons.size(); ++i) {
                ChromeCastButton button = buttons.get(i).get();
                if (button != null) {
                    button.setVisibility(isVisible && button.shouldShowButton() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Compares by identity, so a button set up again on the same screen is tracked only once.
     */
    private boolean isButtonTracked(ChromeCastButton button) {
        if (!buttons.isEmpty()) {
            for (int i = 0; i < buttons.size(); ++i) {
                ChromeCastButton trackedButton = buttons.get(i).get();
                if (trackedButton != null && trackedButton == button) {
                    return true;
                }
            }
        }
        return false;
    }

    // Lifecycle

    public void initialize(Context context) {
        // Must run before the other methods, because castContext, the cast state listener and the
        // session listeners depend on what is created here.
        customDataBuilder = new CustomDataParams.Builder();
        appContext = new WeakReference<>(context.getApplicationContext());
        // Kept in a field so releaseSessionListener removes the same listener object that
        // setSessionListener added.
        castStateListener = status -> onCastStateChanged(status);
        // If the shared CastContext cannot be obtained, castContext stays null. Methods that check
        // it then do nothing, and button setup falls into its catch and hides the button.
        try {
            castContext = CastContext.getSharedInstance(context);
        } catch (Exception e) {
            Logger.e(logTag, "Error with initializing cast button.");
        }
    }

    public void setupMediaRouteButton(Context context, ChromeCastButton button) {

        // Null buttons are ignored. A button is wired to the cast route picker only when Play
        // services are present and the channel allows casting; otherwise it is told not to show on
        // this screen and is hidden.
        if (button == null) {
            return;
        }

        if (MobileUtils.checkGooglePlayServicesAvailable(context) && AppClass.getChannelConfiguration().isChromecastAllowed()) {
            if (!isButtonTracked(button)) {
                try {
                    // Added to the list before the factory call, so a button stays tracked even if
                    // setup throws and it gets hidden.
                    buttons.add(new WeakReference<>(button));
                    CastButtonFactory.setUpMediaRouteButton(context, button);
                    if (castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
                        button.setVisibility(View.GONE);
                    } else {
                        // When devices exist but the button declines to show, its current
                        // visibility is left unchanged.
                        if (button.shouldShowButton()) {
                            button.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(logTag, "Error with initializing cast button.");
                    button.setVisibility(View.GONE);
                }
            }
        } else {
            button.setShouldShowButtonHere(false);
            button.setVisibility(View.GONE);
        }
    }

    public void invalidateButtonsVisibility(Context context) {
        // Each tracked button is recomputed from three conditions: a device is available, the
        // channel and Play services allow casting, and the button wants to show. Before initialize
        // sets castContext nothing changes.
        boolean isButtonEligible = AppClass.getChannelConfiguration().isChromecastAllowed() && MobileUtils.checkGooglePlayServicesAvailable(context);

        if (!buttons.isEmpty() && castContext != null) {
            for(int i = 0; i < buttons.size(); ++i) {
                ChromeCastButton button = buttons.get(i).get();
                if (button != null) {
                    button.setVisibility(castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE &&
                            isButtonEligible &&
                            button.shouldShowButton() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public void setSessionListener() {
        // Pairs with releaseSessionListener, which removes the same two listener objects. Both
        // methods do nothing when castContext is null.
        if (castContext != null) {
            castContext.addCastStateListener(castStateListener);
            castContext.getSessionManager().addSessionManagerListener((SessionManagerListener) sessionListener);
        }
    }

    public void releaseSessionListener() {
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener((SessionManagerListener) sessionListener);
        }
    }

    // Chromecast Details
    /**
     * Returns if there is an active session with a chromecast device
     */
    public boolean isConnected() {
        // appContext is null before initialize, which makes this false. Play services must also be
        // available, and the current session must exist and report connected.
        return appContext != null &&
                MobileUtils.checkGooglePlayServicesAvailable(appContext.get()) &&
                castContext.getSessionManager().getCurrentCastSession() != null &&
                castContext.getSessionManager().getCurrentCastSession().isConnected();
    }

    public boolean isPaused() {
        // With no session there is no client, and the result is true.
        RemoteMediaClient client = getRemoteMediaClient();
        return client == null || client.isPaused();
    }

    /**
     * Converts a stream position in milliseconds, which counts ad time, to content time; break
     * starts and durations are seconds. For each break starting before the position, the whole
     * duration is subtracted, or only the part already played when the position lies inside it.
     * Example: with a break at 60 s lasting 30 s, 100000 gives 70000 and 75000 gives 60000.
     */
    public long getCurrentPositionWithoutAds(long position) {
        if (adBreaks != null) {
            long adjustedPosition = position;

            for (CCAdBreak adBreak : adBreaks.getAdBreaks()) {
                if (adBreak.getStartTime() * 1000 < position) {
                    adjustedPosition = (adBreak.getStartTime() + adBreak.getDuration()) * 1000 > position ? adjustedPosition - (position - adBreak.getStartTime() * 1000) : adjustedPosition - (adBreak.getDuration() * 1000);
                }
            }

            position = adjustedPosition;
        }

        return position;
    }

    /**
     * The inverse of the above. It adds the length of every break whose start lies before the
     * given content position. Example: a content position of 70000 with a break at 60 s lasting 30
     * s gives 100000. Each break start is compared with the stream position reached so far.
     */
    private long getPositionWithAds(long position) {
        if (adBreaks != null) {
            long adjustedPosition = position;

            for (CCAdBreak adBreak : adBreaks.getAdBreaks()) {
                if (adBreak.getStartTime() * 1000 < adjustedPosition) {
                    adjustedPosition = adjustedPosition + (adBreak.getDuration() * 1000);
                }
            }

            position = adjustedPosition;
        }

        return position;
    }

    /**
     * Subtracts every break's length from the stream duration in milliseconds, wherever the break
     * sits. Example: 1800000 with two 30 s breaks gives 1740000.
     */
    public long getDurationWithoutAds(long duration) {
        if (adBreaks != null) {
            long adjustedDuration = duration;

            for (CCAdBreak adBreak : adBreaks.getAdBreaks()) {
                adjustedDuration -= (adBreak.getDuration() * 1000);
            }

            duration = adjustedDuration;

        }

        return duration;
    }

    /**
     * Gives each break's start in whole seconds of content time. Example: breaks at 60 s and 300
     * s, each lasting 30 s, give 60 and 270, because only the first break starts before the second
     * one's start. The list is empty when no breaks are known.
     */
    public List<Integer> getCurrentAdCuePoints() {
        List<Integer> cuePoints = new ArrayList<>();
        if (adBreaks != null) {
            for (CCAdBreak adBreak : adBreaks.getAdBreaks()) {
                cuePoints.add((int)getCurrentPositionWithoutAds((long)(adBreak.getStartTime() * 1000)) / 1000);
            }
        }

        return cuePoints;
    }

    public boolean isPlaying() {
        // Buffering counts as playing; with no session the result is false.
        RemoteMediaClient client = getRemoteMediaClient();
        return client != null && (client.isPlaying() || client.isBuffering());
    }

    private boolean hasChromecastPid() {
        return chromecastData != null && !Util.isEmpty(chromecastData.getPid());
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    public void play() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.play();
        }
    }

    public void pause() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.pause();
        }
    }

    /**
     * Returns 0 without a session. During an ad it gives adDuration converted to ms; otherwise the
     * stream duration minus all ad breaks.
     */
    public long getDuration() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return 0;
        }

        return !adPlaying ? getDurationWithoutAds(client.getStreamDuration()) : (adDuration * 1000);
    }

    /**
     * Takes a content-time position, converts it to stream time with getPositionWithAds and seeks.
     * During an ad, or without a session, the request is dropped.
     */
    public void seekTo(long position) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }

        if (!isAdPlaying()) {
            client.seek(new MediaSeekOptions.Builder()
                    .setPosition(getPositionWithAds(position))
                    .build());
        }
    }

    // Video playing

    public void startVideo(VideoData videoData,
                           Post post,
                           long position,
                           AdBreakCollection adBreaks,
                           Map<String, String> adDecisioningData,
                           String contentSourceId,
                           String deliverableId,
                           boolean isDfpPreRollAvailable,
                           VideoStreamData streamData) {
        // Read before post is replaced, so only the first startVideo after the session's post was
        // cleared counts as new and sends CastStart.
        boolean sessionIsNew = this.post == null;
        this.post = post;
        // Recorded even when no session exists and nothing gets loaded.
        this.lastVideoPid = videoData.getPlmediaPid();
        this.startPosition = position;
        // Ad breaks, caption flag and loaded item are cleared before the session check, so they
        // are reset even when the method returns early.
        resetChromecastData();

        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // With no cached user metadata, it is fetched on a new thread and the load continues on
        // the main thread. A failure sends an Error event and loads nothing.
        if (AdobeHelper.getUserMetaData().isEmpty()) {
            // A disposed CompositeDisposable disposes anything added to it, so a new one is needed
            // after a session ended or failed.
            ensureDisposables();
            disposables.add(AdobeHelper.updateUserMetaData()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> loadVideoAfterMetaData(
                            remoteMediaClient,
                            videoData,
                            post,
                            position,
                            adBreaks,
                            adDecisioningData,
                            contentSourceId,
                            deliverableId,
                            isDfpPreRollAvailable,
                            streamData,
                            sessionIsNew),
                            throwable -> {
                                Logger.e(logTag, "Error updating user metadata: " + throwable);
                                ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Error));
                            }));
        } else {
            loadVideoWithMetaData(
                    remoteMediaClient,
                    videoData,
                    post,
                    position,
                    adBreaks,
                    adDecisioningData,
                    contentSourceId,
                    deliverableId,
                    isDfpPreRollAvailable,
                    streamData,
                    sessionIsNew,
                    AdobeHelper.getUserMetaData());
        }
    }

    /**
     * Reads the user metadata again once the fetch completes, instead of using a value captured
     * before it.
     */
    private void loadVideoAfterMetaData(RemoteMediaClient client,
                                    VideoData videoData,
                                    Post post,
                                    long startPosition,
                                    AdBreakCollection adBreaks,
                                    Map<String, String> adDecisioningData,
                                    String contentSourceId,
                                    String deliverableId,
                                    boolean isDfpPreRollAvailable,
                                    VideoStreamData streamData,
                                    boolean isNew) {
        loadVideoWithMetaData(client, videoData, post, startPosition, adBreaks, adDecisioningData, contentSourceId, deliverableId, isDfpPreRollAvailable, streamData, isNew, AdobeHelper.getUserMetaData());
    }

    public void startLive(VideoStreamData videoStreamData, Post post, String pid) {
        // Sets the post's video category to "livestream" before storing it, so the caller's post
        // object is changed. Unlike startVideo, this keeps the current ad breaks and loaded item.
        post.getMeta().setAmcnFieldVideoCategory("livestream");
        this.post = post;

        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        if (AdobeHelper.getUserMetaData().isEmpty()) {
            ensureDisposables();
            disposables.add(AdobeHelper.updateUserMetaData()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> loadLiveAfterMetaData(
                            remoteMediaClient,
                            videoStreamData,
                            post,
                            pid)));
        } else {
            loadLiveWithMetaData(remoteMediaClient, videoStreamData, post, pid, AdobeHelper.getUserMetaData());
        }
    }

    private void loadLiveAfterMetaData(RemoteMediaClient client, VideoStreamData videoStreamData, Post post, String pid) {
        loadLiveWithMetaData(client, videoStreamData, post, pid, AdobeHelper.getUserMetaData());
    }

    private void loadVideoWithMetaData(RemoteMediaClient client,
                                       VideoData videoData,
                                       Post post,
                                       long startPosition,
                                       AdBreakCollection adBreaks,
                                       Map<String, String> adDecisioningData,
                                       String contentSourceId,
                                       String deliverableId,
                                       boolean isDfpPreRollAvailable,
                                       VideoStreamData streamData,
                                       boolean isNew,
                                       Map<String, String> adobeData) {
        // The builder is filled first because buildVideoMediaInfo reads the video data, stream and
        // other values back from it, so this order must stay.
        customDataBuilder.setVideoData(videoData)
                .setEpisode(post)
                .setAdBreaks(adBreaks)
                .setStartPosition(startPosition)
                .setPlaybackState(getPlaybackState())
                .setAdDecisioningData(adDecisioningData)
                .setAdobeMetaData(adobeData)
                .setContentSourceId(contentSourceId)
                .setSecurityToken(deliverableId)
                .setIsDFP(isDfpPreRollAvailable)
                .setVideoStream(streamData)
                .setAutoAdvance(autoAdvance);

        MediaInfo info = buildVideoMediaInfo(videoData, post);
        // This ChromecastData becomes the stored chromecastData only when loadMedia runs.
        ChromecastData chromecastData = new ChromecastData.Builder()
                .fromVideoData(videoData)
                .fullEpisode(post)
                .build();

        // CastStart analytics is sent once per new session post, with the start position in
        // content-time milliseconds.
        if (isNew) {
            AnalyticsManager.sendEvent(new Receiver.CastStart(ExtensionsKt.getStringOrNone(CoreAppClass.Companion.get()
                    .getSharedPreferences("app_key", Context.MODE_PRIVATE)
                    .getString("AMAZON_USER_ID", null)), post, startPosition));
        }

        stopBeforeLoad(client, info, chromecastData);
    }

    private void loadLiveWithMetaData(RemoteMediaClient client,
                                     VideoStreamData videoStreamData,
                                     Post post,
                                     String pid,
                                     Map<String, String> adobeData) {
        // Sets only the live fields, so values from an earlier video load remain in the shared
        // builder.
        customDataBuilder.setReleasePid(pid)
                .setAdobeMetaData(adobeData)
                .setThumbnailUrl(Util.getImageWideUrl(post.getImages(), false))
                .setLivePost(post)
                .build();

        MediaInfo info = buildLiveMediaInfo(videoStreamData, post);
        ChromecastData chromecastData = new ChromecastData.Builder()
                .pid(pid)
                .title(post.getMeta().getAmcnFieldPostTitle())
                .build();

        // startPosition here is the field. It holds the last startVideo position until the first
        // PLAYING seek sets it to 0.
        AnalyticsManager.sendEvent(new Receiver.CastStart(ExtensionsKt.getStringOrNone(CoreAppClass.Companion.get()
                .getSharedPreferences("app_key", Context.MODE_PRIVATE)
                .getString("AMAZON_USER_ID", null)), post, startPosition));

        stopBeforeLoad(client, info, chromecastData);
    }

    private void stopBeforeLoad(RemoteMediaClient client, MediaInfo info, ChromecastData chromecastData) {
        // When an item with a pid is loaded, the receiver is stopped and the new load waits for
        // the stop result; otherwise the load starts at once. startVideo clears chromecastData
        // beforehand, so on that path a stop happens only if updateMetadataFromCast filled it in
        // meanwhile.
        if (hasChromecastPid()) {
            client.stop().setResultCallback(result -> onStopFinished(client, info, chromecastData, result));
        } else {
            loadMedia(client, info, chromecastData);
        }
    }

    private void onStopFinished(RemoteMediaClient client, MediaInfo info, ChromecastData chromecastData, RemoteMediaClient.MediaChannelResult result) {
        // A failed stop sends Error, and the new item is not loaded.
        if (result.getStatus().isSuccess()) {
            loadMedia(client, info, chromecastData);
        } else {
            ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Error));
        }
    }

    private void loadMedia(RemoteMediaClient client, MediaInfo info, ChromecastData chromecastData) {
        // Set before the load is sent, so an IDLE FINISHED status for the old item that arrives
        // during the load is not reported as ContentFinished.
        this.chromecastData = chromecastData;
        contentLoading = true;
        // Loads with autoplay from position 0. The requested start is applied later by the seek on
        // the first PLAYING status.
        client.load(info,true,0).setResultCallback(result -> onLoadFinished(result));
    }

    private void onLoadFinished(RemoteMediaClient.MediaChannelResult result) {
        // On success the ad state is cleared and ContentStarted carries the stored chromecastData.
        // On failure only Error is sent, and contentLoading stays true.
        if (result.getStatus().isSuccess()) {
            resetAdState();
            ChromecastEvent event = new ChromecastEvent(ChromecastEventType.ContentStarted);
            contentLoading = false;
            event.data = chromecastData;
            ChromecastEvent.sendEvent(event);
        } else {
            Logger.d(logTag,"on load RemoteMediaClient Failed: " + result.getStatus().toString());
            ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Error));
        }
    }

    private MediaInfo buildVideoMediaInfo(VideoData video, Post post) {
        // The content id is the guid stored in customDataBuilder, so loadVideoWithMetaData must
        // already have set the video data and the stream.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        String smallestImage = Util.getSmallestWideImageUrl(post.getImages());
        // Falls back to the video's own image when the post has no small wide image.
        Uri thumbnailUri = Uri.parse(Util.isEmpty(smallestImage) ? video.getImageUrl() : smallestImage);
        movieMetadata.addImage(new WebImage(thumbnailUri));
        // Movies show the video title. Other posts show the show name as title and "season and
        // episode, title" as subtitle.
        if (post.getPostType().equals("video_movie")) {
            movieMetadata.putString(MediaMetadata.KEY_TITLE, video.getTitle());
        } else {
            movieMetadata.putString(MediaMetadata.KEY_TITLE, video.getShow());
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, video.getSeasonAndEpisode() + ", " + video.getTitle());
        }

        CustomDataParams params = customDataBuilder.build();
        // A non-null license URL selects the DASH MIME type; otherwise the HLS type is used.
        return new MediaInfo
                .Builder(params.getVideoData().getGuid())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(params.getVideoStream().getLicenseUrl() != null ? "application/dash+xml": "application/x-mpegurl")
                .setMetadata(movieMetadata)
                .setCustomData(new CustomDataFactoryImpl(params, AndroidExtensionsModelImpl.INSTANCE)
                        .getCustomData(false)
                        .getJson())
                .setMediaTracks(null)
                .build();
    }

    private MediaInfo buildLiveMediaInfo(VideoStreamData video, Post post) {
        // Live media uses the stream URL as content id and the live stream type, with custom data
        // built in its live form.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        Uri thumbnailUri = Uri.parse(Util.getImageWideUrl(post.getImages(), false));
        movieMetadata.addImage(new WebImage(thumbnailUri));
        movieMetadata.putString(MediaMetadata.KEY_TITLE, post.getMeta().getAmcnFieldPostTitle());

        return new MediaInfo
                .Builder(video.getStreamUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .setCustomData(new CustomDataFactoryImpl(customDataBuilder.build(), AndroidExtensionsModelImpl.INSTANCE)
                        .getCustomData(true)
                        .getJson())
                .setMediaTracks(null)
                .build();
    }

    public void enableSubtitle(boolean enable) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }

        // Track id 2 is turned on for captions, and an empty array turns all tracks off. The flag
        // changes only when a session exists.
        if (enable) {
            client.setActiveMediaTracks(new long[]{2});
        } else {
            client.setActiveMediaTracks(new long[0]);
        }
        subtitleEnabled = enable;
    }

    public boolean hasSubtitleEnabled() {
        return subtitleEnabled;
    }


    // Private methods
    private void onMediaStatusUpdated() {
        // Turns each receiver status into ChromecastEvent broadcasts, first by player state and
        // then by the receiver's own status object in the custom data. Each branch that handles
        // the status sets isCommandFilteredOut. Any exception, such as a cast of unexpected JSON,
        // is logged and the rest of that update is skipped.
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }
        MediaStatus status = client.getMediaStatus();
        if (null != status) {
            try {
                Logger.d("ChMediaStatusUpdated:", String.valueOf(status.getPlayerState()));
                boolean isCommandFilteredOut = false;
                switch (status.getPlayerState()) {
                    case MediaStatus.PLAYER_STATE_BUFFERING:
                        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Buffering));
                        lastEvent = new ChromecastEvent(ChromecastEventType.Buffering);
                        isCommandFilteredOut = true;
                        break;
                    case MediaStatus.PLAYER_STATE_PAUSED:
                        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Pause));
                        lastEvent = new ChromecastEvent(ChromecastEventType.Pause);
                        isCommandFilteredOut = true;
                        break;
                    case MediaStatus.PLAYER_STATE_IDLE:
                        // FINISHED during a new load belongs to the item being replaced and is
                        // ignored.
                        if(status.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                            if (!contentLoading) {
                                resetChromecastData();
                                ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.ContentFinished));
                                lastEvent = new ChromecastEvent(ChromecastEventType.ContentFinished);
                                isCommandFilteredOut = true;
                                Logger.d(logTag, "IDLE_REASON_FINISHED");
                            }
                        } else if(status.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
                            resetChromecastData();
                            ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Error));
                            lastEvent = new ChromecastEvent(ChromecastEventType.Error);
                            isCommandFilteredOut = true;
                            // Logs the failed item's MediaInfo as JSON.
                            Logger.d(logTag, status.getMediaInfo().toJson().toString());
                        }
                        break;
                    case MediaStatus.PLAYER_STATE_PLAYING:
                        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Play));
                        lastEvent = new ChromecastEvent(ChromecastEventType.Play);
                        // The pending start is sought once, converted to stream time. If an ad
                        // plays first, the seek waits for a later PLAYING status, because the
                        // AdBreak:Ended notice clears adPlaying.
                        if (startPosition != 0 && !isAdPlaying()) {
                            client.seek(new MediaSeekOptions.Builder()
                                    .setPosition(getPositionWithAds(startPosition))
                                    .build());
                            startPosition = 0;
                        }
                        isCommandFilteredOut = true;
                }

                // The receiver puts its ad and stream notices in one status object inside the
                // custom data. Per update, only the first of its keys in the order checked below
                // is handled.
                if (null != status.getCustomData() && null != status.getCustomData().get("MDIALOG_CAST_SDK_STATUS")) {
                    JSONObject json = (JSONObject) status.getCustomData().get("MDIALOG_CAST_SDK_STATUS");
                    Logger.d("BusProvider", "AdStarted: " + json);
                    if (json.has("AdBreak:Started")) {
                        JSONObject adBreakStarted = (JSONObject) json.get("AdBreak:Started");
                        // Captured before adPlaying is set, so captions are switched off and
                        // AdStarted is sent only on the first Started notice of a break.
                        boolean adBreakIsNew = !adPlaying;
                        if (!adPlaying) {
                            disableSubtitleBeforeAd();
                        }
                        adPlaying = true;
                        // The receiver repeats ad status. adPlaying makes sure AdStarted and
                        // AdFinished reach listeners once per break.
                        if (adBreakIsNew) {
                            ChromecastEvent adStarted = new ChromecastEvent(ChromecastEventType.AdStarted, json);
                            adStarted.data = json.get("AdBreak:TimeRemaining");
                            ChromecastEvent.sendEvent(adStarted);
                            lastEvent = adStarted;
                        }
                        if (adBreakStarted != null) {
                            // duration must unbox as an Integer; any other type throws, and the
                            // update stops at the catch below.
                            adDuration = (int) adBreakStarted.get("duration");
                        }
                        isCommandFilteredOut = true;
                    } else if (json.has("AdBreak:Ended")) {
                        // Only a break that was marked as playing restores captions and sends
                        // AdFinished with the receiver's endTime.
                        boolean adBreakWasPlaying = adPlaying;
                        if (adPlaying) {
                            enableSubtitleAfterAd();
                        }
                        resetAdState();
                        if (adBreakWasPlaying) {
                            ChromecastEvent adFinished = new ChromecastEvent(ChromecastEventType.AdFinished);
                            adFinished.data = ((JSONObject) json.get("AdBreak:Ended")).get("endTime");
                            ChromecastEvent.sendEvent(adFinished);
                            lastEvent = adFinished;
                        }
                        isCommandFilteredOut = true;
                    } else if (json.has("Stream:Loaded")) {
                        // A newly loaded stream starts outside any ad.
                        resetAdState();
                        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.StreamLoaded));
                        lastEvent = new ChromecastEvent(ChromecastEventType.StreamLoaded);
                        isCommandFilteredOut = true;
                    } else if (json.has("AdBreaks:Loaded")) {
                        // Computed before adBreaks is replaced, so the conversion uses the breaks
                        // known until now, or none.
                        approximatePosition = getCurrentPositionWithoutAds(client.getApproximateStreamPosition());
                        List<CCAdBreak> cuePoints = parseAdBreaks(json);
                        adBreaks = new CCAdBreakCollection(cuePoints);
                        ChromecastEvent event = new ChromecastEvent(ChromecastEventType.AdBreaksLoaded);
                        event.data = adBreaks;
                        ChromecastEvent.sendEvent(event);
                        lastEvent = event;
                        isCommandFilteredOut = true;
                    }
                }

                // Only statuses not handled above reach here, such as IDLE with another reason or
                // FINISHED during a load; these are broadcast as Playing.
                if (!isCommandFilteredOut) {
                    if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Play));
                        lastEvent = new ChromecastEvent(ChromecastEventType.Play);
                    } else {
                        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Playing));
                        lastEvent = new ChromecastEvent(ChromecastEventType.Playing);
                    }
                }

            } catch(Exception e) {
                Logger.d("onMediaStatusUpdated", e.toString());
            }
        }
    }

    private void disableSubtitleBeforeAd() {
        // Turns the caption tracks off for the ad, then sets the flag back to true, which
        // enableSubtitle(false) had cleared, so enableSubtitleAfterAd knows to restore them.
        if (subtitleEnabled) {
            enableSubtitle(false);
            subtitleEnabled = true;
            Logger.d(logTag, "DISABLE CC disableSubtitleBeforeAd");
        }
    }

    private void enableSubtitleAfterAd() {
        // When captions are wanted, the tracks go on here, off again in
        // disableSubtitleTemporarily, and back on after 1000 ms in fixSubtitleIssue. With captions
        // off nothing changes.
        if (subtitleEnabled) {
            enableSubtitle(true);
            Logger.d(logTag, "DISABLE CC enableSubtitleBeforeAd");
        }
        disableSubtitleTemporarily();
    }

    private void disableSubtitleTemporarily() {
        if (subtitleEnabled) {
            enableSubtitle(false);
            subtitleEnabled = true;
            // A separate Handler on the calling thread's looper, so onCastStateChanged clearing
            // the field handler does not cancel this step.
            new Handler().postDelayed(() -> fixSubtitleIssue(), 1000);
        }
    }

    private void fixSubtitleIssue() {
        if (subtitleEnabled) {
            enableSubtitle(true);
            Logger.d(logTag, "DISABLE CC fixSubtitleIssue");
        }
    }

    private List<CCAdBreak> parseAdBreaks(JSONObject customDataJSON) throws JSONException {
        // Expects an array of break objects with integer startTime and duration in seconds and a
        // position of any type. A null object or a missing key gives an empty list.
        List<CCAdBreak> cuePoints = new ArrayList<>();
        if (null != customDataJSON && customDataJSON.has("AdBreaks:Loaded")) {
            final JSONArray cuePointsArray = (JSONArray) customDataJSON.get("AdBreaks:Loaded");
            for (int i = 0; i < cuePointsArray.length(); i++) {
                final JSONObject cuePointsJSON = cuePointsArray.getJSONObject(i);

                CCAdBreak cuePoint = new CCAdBreak();
                cuePoint.setStartTime((Integer)cuePointsJSON.get("startTime"));
                cuePoint.setPosition(cuePointsJSON.get("position").toString());
                cuePoint.setDuration((Integer)cuePointsJSON.get("duration"));
                cuePoints.add(cuePoint);
            }
        }
        return cuePoints;
    }

    private void resetChromecastData() {
        // Clears per-item state: caption flag, ad breaks, loaded item and ad state. post,
        // startPosition and contentLoading are left as they are.
        subtitleEnabled = false;
        Logger.e(logTag, "resetChromecastData");
        adBreaks = null;
        chromecastData = null;
        resetAdState();
    }

    private void resetAdState() {
        adPlaying = false;
        adDuration = 0;
    }

    private void updateMetadataFromCast() {
        // Rebuilds ChromecastData from what the receiver reports as loaded: title and first image
        // from the metadata, the rest from the custom data. adBreaks is replaced by the breaks in
        // the custom data's status object, and becomes an empty collection, not null, when there
        // are none.
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }
        MediaInfo mediaInfo = client.getMediaInfo();
        ChromecastData.Builder dataBuilder = new ChromecastData.Builder();
        if (mediaInfo != null && mediaInfo.getMetadata() != null) {
            dataBuilder.title(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
            if (mediaInfo.getMetadata().getImages() != null && !mediaInfo.getMetadata().getImages().isEmpty()) {
                dataBuilder.imageUrl(mediaInfo.getMetadata().getImages().get(0).getUrl().toString());
            }
        }

        if (mediaInfo != null && mediaInfo.getCustomData() != null) {
            try {
                Logger.i(logTag, "MediaInfo: " + mediaInfo.getCustomData().toString());
                List<CCAdBreak> cuePoints = parseAdBreaks(mediaInfo.getCustomData().optJSONObject("MDIALOG_CAST_SDK_STATUS"));
                adBreaks = new CCAdBreakCollection(cuePoints);

                final JSONObject customData = mediaInfo.getCustomData();
                if (customData.has("show")) {
                    dataBuilder.show(customData.getString("show"));
                }
                if (customData.has("episode")) {
                    dataBuilder.episode(mediaInfo.getCustomData().getString("episode"));
                }
                if (customData.has("season")) {
                    dataBuilder.season(mediaInfo.getCustomData().getString("season"));
                }
                if (customData.has("pid")) {
                    dataBuilder.pid(mediaInfo.getCustomData().getString("pid"));
                }
                if (customData.has("description")) {
                    dataBuilder.description(mediaInfo.getCustomData().getString("description"));
                }
                if (mediaInfo.getCustomData().has("fullEpisode")) {
                    // fullEpisode is stored as a JSON string and parsed back into a Post with
                    // Gson.
                    dataBuilder.fullEpisode(new Gson().fromJson(mediaInfo.getCustomData().getString("fullEpisode"), Post.class));
                }
                if (mediaInfo.getCustomData().has("availableTime")) {
                    dataBuilder.availableAt(mediaInfo.getCustomData().getString("availableTime"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final ChromecastData newChromecastData = dataBuilder.build();
        // The stored item is replaced only when none is stored or the pid differs;
        // TextUtils.equals treats two nulls as equal. A new non-empty pid sends ContentStarted
        // without data and ends contentLoading.
        if (chromecastData == null ||
                !TextUtils.equals(chromecastData.getPid(), newChromecastData.getPid())) {
            chromecastData = newChromecastData;
            if (!Util.isEmpty(chromecastData.getPid())) {
                ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.ContentStarted));
                contentLoading = false;
            }
        }
    }

    private CastDevice getCastDevice2() {
        // Returns the current session's device, or null when castContext, its session manager or
        // the session is missing.
        if (castContext != null &&
                castContext.getSessionManager() != null &&
                castContext.getSessionManager().getCurrentCastSession() != null) {
            return castContext.getSessionManager().getCurrentCastSession().getCastDevice();
        }
        return null;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        // Null whenever there is no cast session; callers in this class treat that as nothing to
        // control.
        if (castContext != null &&
                castContext.getSessionManager() != null &&
                castContext.getSessionManager().getCurrentCastSession() != null) {
            return castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        }
        return null;
    }

    public boolean isLive() {
        // Reads the "isLive" flag from the loaded item's custom data. A missing or unreadable
        // value is logged and gives false, as does having no loaded item.
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && client.getMediaInfo() != null && client.getMediaInfo().getCustomData() != null) {
            final JSONObject json = client.getMediaInfo().getCustomData();
            try {
                return json.getBoolean("isLive");
            } catch (JSONException e) {
                Logger.e(logTag, "isLive: ", e);
            }
        }
        return false;
    }

    private void unregisterMediaCallback() {
        // Does nothing without a session.
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }
        client.unregisterCallback(mediaCallback);
    }

    private void registerMediaCallback() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }
        client.registerCallback(mediaCallback);
    }

    public String getLastVideoPid() {
        return lastVideoPid;
    }

    public void setLastVideoPid(String lastVideoPid) {
        this.lastVideoPid = lastVideoPid;
    }

    public void setAutoAdvance(boolean autoAdvance) {
        // Copied into the custom data on each video load; onSessionEnded and onSessionFailed reset
        // it to false.
        this.autoAdvance = autoAdvance;
    }

    public boolean isSelectedChromeCast() {
        return selectedChromeCast;
    }

    public void setSelectedChromeCast(boolean selectedChromeCast) {
        this.selectedChromeCast = selectedChromeCast;
    }

    private boolean hasLoadedMedia() {
        return getRemoteMediaClient() != null && getRemoteMediaClient().getMediaInfo() != null;
    }

    public MediaInfo getLoadedVideoMediaInfo() {
        // Null without a session or without a loaded item.
        return hasLoadedMedia() ? getRemoteMediaClient().getMediaInfo() : null;
    }

    public String getCastingDeviceName() {
        // Falls back to "Unknown" when no session device is found.
        final CastDevice device = get().getCastDevice2();
        if (device != null) {
            return device.getFriendlyName();
        } else {
            return "Unknown";
        }
    }

    public void saveAdsPoints(Context context, CCAdBreakCollection adBreaks) {
        // Keeps the breaks in memory and stores them through Util, so loadAdsPoints can restore
        // them later.
        this.adBreaks = adBreaks;
        Util.saveJSONObject(context, adBreaks);
    }

    public void loadAdsPoints(Context context) {
        CCAdBreakCollection tempAdBreaks = (CCAdBreakCollection) Util.loadJSONObject(context, CCAdBreakCollection.class);
        // When nothing is stored, the current breaks stay as they are.
        if (tempAdBreaks != null) {
            adBreaks = tempAdBreaks;
        }
    }

    private String getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackStateForAnalytics(String playbackState) {
        this.playbackState = playbackState;
    }

    private void ensureDisposables() {
        // A CompositeDisposable that is still active is kept; a disposed one is replaced because
        // it would dispose anything added to it.
        if (disposables.isDisposed()) {
            disposables = null;
            disposables = new CompositeDisposable();
        }
    }
}
