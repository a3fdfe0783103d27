/*
 * Sends Google Analytics hits for app events, page views and video playback. Event hits start from
 * a fresh EventBuilder filled with user and device custom dimensions, and video hits add category,
 * action and post dimensions. All of them wait on one cached map from custom dimension names to
 * the numeric indices GA expects; that map is fetched once from a feed, with a copy kept in prefs
 * as a fallback. A dimension whose name is missing from that map is dropped. Playback callbacks
 * need startPlaybackSession to have set videoEventSingle first, and an experiment variation loaded
 * in the background joins the device dimensions once known.
 */
package com.dravetec.core.analytics.impl.google;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.analytics.CustomDimensions;
import com.dravetec.core.analytics.VideoStartType;
import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.analytics.events.Email;
import com.dravetec.core.analytics.events.RegCodeEvent;
import com.dravetec.core.analytics.events.TimeEvent;
import com.dravetec.core.analytics.events.TimerCancel;
import com.dravetec.core.analytics.events.VideoDataEvent;
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.CustomDimensionsResponse;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.optimizely.OptimizelyModelImpl;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.dravetec.core.viewmodel.AmcnFeedsViewModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Hits are handed to the tracker from inside Rx subscriber callbacks, so a hit goes out only after
 * both its builder and the dimension map have emitted; if either never emits, that hit is not
 * sent.
 */
public class GoogleAnalytics extends GoogleBasedAnalytics implements AppAnalyticsEventListener {

    private static final String TAG = GoogleAnalytics.class.getSimpleName();

    /**
     * Builds a fresh base EventBuilder on each subscription, since it is not cached, so a label
     * set for one hit never leaks into another.
     */
    private Single<HitBuilders.EventBuilder> baseEventSingle;
    /**
     * Builds a fresh builder per subscription like baseEventSingle, but also adds video category,
     * action and post dimensions from the current post. Null until startPlaybackSession assigns
     * it.
     */
    private Single<HitBuilders.EventBuilder> videoEventSingle;
    /**
     * Cached map from active custom dimension name to GA index; the feed pipeline runs at most
     * once and every later subscriber receives the same result.
     */
    private Single<HashMap<String, Integer>> customDimensionsSingle;

    /**
     * One tracker for the web property; the screen name set in sendPageView stays on it for later
     * hits.
     */
    private Tracker tracker;

    /**
     * Filled by the inject call at the start of the constructor, before anything reads it; the
     * stored custom dimensions and the two id dimensions live here.
     */
    @Inject
    SharedPreferences prefs;
    private com.google.android.gms.analytics.GoogleAnalytics gaInstance;

    /**
     * Property id such as UA-12345-6; buildTrackerParams takes the account number from its second
     * hyphen-separated part.
     */
    private String webPropertyId;
    /**
     * Experiment variation as "key:variant", or null when none is known. It is read each time
     * device dimensions are built, so a change applies to every hit built afterwards.
     */
    private String variation = null;

    /**
     * Order matters here. Injection must come before the dimension pipeline because that
     * pipeline's success step writes prefs. webPropertyId must be set before
     * createCustomDimensionsSingle because buildTrackerParams reads it while the pipeline is
     * assembled.
     */
    public GoogleAnalytics() {
        AppClass.get().getAppComponent().inject(this);
        webPropertyId = AppClass.getConfig().getApp().getAppKeys().getGoogleAnalytics();

        // cache() makes the fetch, fallback and filtering run only for the first subscriber, and
        // every hit shares that result.
        customDimensionsSingle = createCustomDimensionsSingle().cache();

        gaInstance = com.google.android.gms.analytics.GoogleAnalytics.getInstance(AppClass.get());
        // Queued hits are sent every 30 seconds; onEnterBackground flushes them sooner.
        gaInstance.setLocalDispatchPeriod(30);
        tracker = gaInstance.newTracker(webPropertyId);
        // The app name is the application label from the package manager, as shown on the device.
        tracker.setAppName(AppClass.get().getApplicationInfo().loadLabel(AppClass.get().getPackageManager()).toString());
        tracker.setAppVersion(CoreAppClass.Companion.get().version);

        baseEventSingle = createBaseEventSingle();
        // Runs asynchronously; until it answers, variation stays null and FEATURE_4 is left out of
        // device dimensions.
        requestVariation();
    }

    /**
     * Writes the value at the index mapped for the dimension's name. If the name is absent,
     * because it is inactive or the map fell back to empty, the value is silently dropped. A later
     * call for the same index replaces the earlier value on the builder.
     */
    private static void setDimension(Map<String, Integer> indices, CustomDimensions dimension, String value,
                                     HitBuilders.EventBuilder event) {
        if (indices.containsKey(dimension.getName())) {
            event.setCustomDimension(indices.get(dimension.getName()), value);
        }
    }

    /**
     * Adds to the map the superclass returns, so that map must be mutable. BI_ID and LR_ID fall
     * back to "none" when their preference is absent, and FEATURE_4 is added only for a non-empty
     * variation.
     */
    @Override
    Map<CustomDimensions, String> getDeviceDimensions() {
        Map<CustomDimensions, String> deviceDimensions = super.getDeviceDimensions();
        if (!TextUtils.isEmpty(variation)) {
            deviceDimensions.put(CustomDimensions.FEATURE_4, variation);
        }
        deviceDimensions.put(CustomDimensions.BI_ID, prefs.getString("KEY_BI_ID", "none"));
        deviceDimensions.put(CustomDimensions.LR_ID, prefs.getString("KEY_LR_ID", "none"));
        return deviceDimensions;
    }

    // Maps the names of active custom dimensions to their index; falls back to the cached response on failure.
    private Single<HashMap<String, Integer>> createCustomDimensionsSingle() {
        // First it fetches with the tracker params and resubscribes up to three times on error. A
        // success stores the response JSON; a final failure reads the stored JSON instead. filter
        // turns a response with no data or no list into an empty result, which collects to an
        // empty map. An error from the fallback becomes an empty list. Inactive entries are
        // skipped, and for duplicate names the later entry's index wins. Example: {a, 3, active}
        // and {b, 4, inactive} give {a=3}.
        return (new AmcnFeedsViewModel()).getCustomDimensions(buildTrackerParams()).
                retry(3).
                doOnSuccess(this::saveCustomDimensions).
                onErrorResumeNext(this::loadCachedCustomDimensions).
                filter(GoogleAnalytics::hasCustomDimensions).
                flatMapObservable(GoogleAnalytics::getCustomDimensionsObservable).
                onErrorResumeNext(GoogleAnalytics::emptyCustomDimensions).
                flatMap(Observable::fromIterable).
                filter(GoogleAnalytics::isActiveDimension).
                collectInto(new HashMap<String, Integer>(), GoogleAnalytics::putDimensionIndex);
    }

    /**
     * Serialises the whole response with Gson under custom_dims_prefs; apply() writes
     * asynchronously, and each successful fetch replaces the previous copy.
     */
    private void saveCustomDimensions(CustomDimensionsResponse customDimensions) throws Exception {
        SharedPreferences.Editor prefEditor = prefs.edit();
        Gson gson = new Gson();
        String customDimensionsString = gson.toJson(customDimensions);
        prefEditor.putString("custom_dims_prefs", customDimensionsString).apply();
    }

    /**
     * Reached only after the retries are used up. With no stored copy it returns an error, which
     * the later observable-level onErrorResumeNext turns into an empty list and so an empty index
     * map.
     */
    private SingleSource<CustomDimensionsResponse> loadCachedCustomDimensions(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        Logger.i(TAG, "failed to load ga custom dimensions, loading from cache");
        if (prefs.contains("custom_dims_prefs")) {
            Gson gson = new Gson();
            CustomDimensionsResponse customDimensions =
                    gson.fromJson(prefs.getString("custom_dims_prefs", ""), CustomDimensionsResponse.class);
            return Single.just(customDimensions);
        }
        return Single.error(new Exception());
    }

    /**
     * Both levels are checked because either may be null in a fetched or stored response; a false
     * result ends the chain empty instead of failing it.
     */
    private static boolean hasCustomDimensions(CustomDimensionsResponse response) throws Exception {
        return response.getData() != null && response.getData().getCustomDimensions() != null;
    }

    /**
     * Wraps the list so the following flatMap can flatten it into single entries.
     */
    private static ObservableSource<List<CustomDimensionsResponse.Data.CustomDimension>>
    getCustomDimensionsObservable(CustomDimensionsResponse response) throws Exception {
        return Observable.just(response.getData().getCustomDimensions());
    }

    /**
     * Catches errors from the fetch-and-fallback steps, so the collected map is empty instead of
     * the Single failing.
     */
    private static ObservableSource<List<CustomDimensionsResponse.Data.CustomDimension>> emptyCustomDimensions(Throwable ignored) throws Exception {
        Logger.w(TAG, "failed to load ga custom dimensions");
        return Observable.just(new ArrayList<CustomDimensionsResponse.Data.CustomDimension>());
    }

    /**
     * A null active flag counts as inactive, which also avoids unboxing null.
     */
    private static boolean isActiveDimension(CustomDimensionsResponse.Data.CustomDimension customDimension) throws Exception {
        return customDimension.getActive() != null && customDimension.getActive();
    }

    /**
     * Keyed by name because setDimension looks dimensions up by CustomDimensions.getName().
     */
    private static void putDimensionIndex(HashMap<String, Integer> hashMap, CustomDimensionsResponse.Data.CustomDimension customDimension) throws Exception {
        hashMap.put(customDimension.getName(), customDimension.getIndex());
    }

    /**
     * Example: UA-12345-6 gives accountId 12345. A property id without a hyphen throws here, and
     * this runs during construction.
     */
    private Map<String, String> buildTrackerParams() {
        String accountId = webPropertyId.split("-")[1];
        Map<String, String> params = new HashMap<>();
        params.put("device", AppClass.getDeviceType());
        params.put("accountId", accountId);
        params.put("webPropertyId", webPropertyId);
        return params;
    }

    /**
     * Every video callback below subscribes to videoEventSingle, so this must run before any of
     * them. The new Single is lazy and reads post only when each hit is built.
     */
    @Override
    public void startPlaybackSession(Post post, ThePlatformResponse media, String conviva, int streamType) {
        super.startPlaybackSession(post, media, conviva, streamType);
        videoEventSingle = createVideoEventSingle();
    }

    /**
     * Zips with the dimension map because the video builder alone does not expose the indices
     * needed for the auto-advance and start-type dimensions.
     */
    @Override
    protected void onVideoStartEvent(final String autoAdvance, final boolean adAutoStart, boolean videoResume) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.VIDEO_START.toString());
                setDimension(event.second, CustomDimensions.VIDEO_PLAY_ON_AUTO_ADVANCE,
                        VideoAnalyticsListener.getStringOrNone(autoAdvance), event.first);
                setDimension(event.second, CustomDimensions.VIDEO_START_TYPE, startTypeName(adAutoStart), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * For progress 25 the label is "OnMediaProgress | 25". No extra dimensions are set, so the
     * builder alone is enough.
     */
    @Override
    protected void onProgressPercentile(final int progress) {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.MEDIA_PERCENTILE_PROGRESS + " | " + progress);
                tracker.send(event.build());
            }
        });
    }

    /**
     * Second-level progress; the position is formatted by the inherited formatDuration.
     */
    @Override
    protected void onProgressSeconds(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.MEDIA_SECOND_PROGRESS.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * Minute-level progress sets the same position dimension as the second-level hit; only the
     * label differs.
     */
    @Override
    protected void onProgressEvent(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.MEDIA_MINUTE_PROGRESS.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * Live streams format both elapsed progress and position with formatHoursMinutes, and add a
     * timestamp from getTimestamp.
     */
    @Override
    protected void onLiveStreamProgressEvent(final long position, final long progress) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.LIVESTREAM_PROGRESS.toString());
                setDimension(event.second, CustomDimensions.VIDEO_PLAYBACK_DURATION, formatHoursMinutes(progress), event.first);
                setDimension(event.second, CustomDimensions.VIDEO_PLAYBACK_TIMESTAMP, getTimestamp(), event.first);
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatHoursMinutes(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * Only the ad start label is sent; no ad-specific dimensions are attached.
     */
    @Override
    public void onAdBreakStart(final AdHelper.AdType adType, long startPosition, String adId, Observable<Long> progressObservable) {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.AD_EVENT_AD_START.toString());
                tracker.send(event.build());
            }
        });
    }

    @Override
    public void onAdBreakComplete() {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.AD_EVENT_AD_COMPLETE.toString());
                tracker.send(event.build());
            }
        });
    }

    /**
     * The superclass handles the ad exit before this hit is requested.
     */
    @Override
    public void onAdExit(long progress) {
        super.onAdExit(progress);
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.AD_EVENT_AD_EXIT.toString());
                tracker.send(event.build());
            }
        });
    }

    /**
     * A media start after a temp pass resume is swallowed once: startType is cleared, so the next
     * media start is reported normally.
     */
    @Override
    protected void onMediaStartEvent() {
        if (startType != null && startType.equals(VideoStartType.TEMP_PASS_RESUME)) {
            startType = null;
        } else {
            videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
                @Override
                public void accept(HitBuilders.EventBuilder event) throws Exception {
                    event.setLabel(VideoEvents.MEDIA_START.toString());
                    tracker.send(event.build());
                }
            });
        }
    }

    /**
     * The hit is requested before super.onVideoEnd(). When the dimension map is already cached,
     * the builder is filled during subscribe, so it reads post as it was before the superclass
     * runs.
     */
    @Override
    public void onVideoEnd() {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.VIDEO_END.toString());
                tracker.send(event.build());
            }
        });
        super.onVideoEnd();
    }

    /**
     * Error hits carry the given position formatted by formatDuration.
     */
    @Override
    public void onMediaError(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.MEDIA_ERROR.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * Play clicks send only the label, on top of the session post's category, action and
     * dimensions.
     */
    @Override
    protected void onPlayClickEvent() {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.PLAY_BUTTON_CLICKED.toString());
                tracker.send(event.build());
            }
        });
    }

    @Override
    public void onMediaSeekCompleted(final long position, String seekSource) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.MEDIA_SEEK.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * Total playback and position come from the inherited totalPlaybackMs and lastProgressMs
     * fields.
     */
    @Override
    public void onVideoExit(long position, long duration) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.VIDEO_EXIT.toString());
                setDimension(event.second, CustomDimensions.VIDEO_TOTAL_PLAYBACK_DURATION, formatDuration(totalPlaybackMs), event.first);
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(lastProgressMs), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * Resume hits carry the position passed in, formatted by formatDuration.
     */
    @Override
    protected void onVideoResumed(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.VIDEO_RESUME.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * Options, caption toggles, watch-from-beginning and up-next hits share this shape: a label
     * plus the position dimension.
     */
    @Override
    public void onOptionsClicked(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.OPTIONS_CLICKED.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    @Override
    public void ccToggleOn(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.CC_TOGGLE_ON.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    @Override
    public void ccToggleOff(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.CC_TOGGLE_OFF.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    @Override
    public void watchFromBeginning(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.WATCH_FROM_BEGINNING.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    @Override
    public void upNext(final long position) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel(VideoEvents.UP_NEXT.toString());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(position), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * The four full-screen callbacks send only a label.
     */
    @Override
    public void onExitFullScreenTilt() {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.EXIT_FULL_SCREEN_TILT.toString());
                tracker.send(event.build());
            }
        });
    }

    @Override
    public void onFullScreenTilt() {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.FULL_SCREEN_TILT.toString());
                tracker.send(event.build());
            }
        });
    }

    @Override
    public void onFullScreen() {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.FULL_SCREEN.toString());
                tracker.send(event.build());
            }
        });
    }

    @Override
    public void onExitFullScreen() {
        videoEventSingle.subscribe(new Consumer<HitBuilders.EventBuilder>() {
            @Override
            public void accept(HitBuilders.EventBuilder event) throws Exception {
                event.setLabel(VideoEvents.EXIT_FULL_SCREEN.toString());
                tracker.send(event.build());
            }
        });
    }

    /**
     * Emits the finished video builder into the outer Single. On a dimension or base-builder error
     * it only logs, so the emitter is never signalled and subscribers to videoEventSingle get
     * nothing.
     */
    private void buildVideoEvent(final SingleEmitter<HitBuilders.EventBuilder> emitter) throws Exception {
        zipWithCustomDimensions(createBaseEventSingle())
                .subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
                    @Override
                    public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                        emitVideoEvent(emitter, event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logVideoEventError(throwable);
                    }
                });
    }

    /**
     * Lazy: each subscribe builds a new builder from the post current at that moment, so a Single
     * made at session start still reflects later changes to post.
     */
    private Single<HitBuilders.EventBuilder> createVideoEventSingle() {
        return Single.create(new SingleOnSubscribe<HitBuilders.EventBuilder>() {
            @Override
            public void subscribe(SingleEmitter<HitBuilders.EventBuilder> emitter) throws Exception {
                buildVideoEvent(emitter);
            }
        });
    }

    /**
     * Same as the no-argument version, but for a post other than the session one. The post field
     * is swapped to eventPost only while emitVideoEvent runs, and the finally block restores it
     * even if building throws.
     */
    private Single<HitBuilders.EventBuilder> createVideoEventSingle(final Post eventPost) {
        return Single.create(new SingleOnSubscribe<HitBuilders.EventBuilder>() {
            @Override
            public void subscribe(final SingleEmitter<HitBuilders.EventBuilder> emitter) throws Exception {
                zipWithCustomDimensions(createBaseEventSingle())
                        .subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
                            @Override
                            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                                Post sessionPost = post;
                                post = eventPost;
                                try {
                                    emitVideoEvent(emitter, event);
                                } finally {
                                    post = sessionPost;
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                logVideoEventError(throwable);
                            }
                        });
            }
        });
    }

    /**
     * When post is null the emitter is left unsignalled and no hit is sent for that subscription.
     * Example: category Drama, pid 123 and title Pilot Episode give category "^video | drama" and
     * action "123 | pilot_episode". Only spaces become underscores.
     */
    private void emitVideoEvent(SingleEmitter<HitBuilders.EventBuilder> emitter,
                                Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
        if (post == null) {
            return;
        }
        HitBuilders.EventBuilder hitBuilder = event.first;
        Map<String, Integer> dimensions = event.second;

        hitBuilder.setCategory("^video | " +
                VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldVideoCategory()).toLowerCase());
        hitBuilder.setAction(post.getMeta().getAmcnFieldVideoPid() + " | " +
                VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldPostTitle()).toLowerCase().replaceAll(" ", "_"));

        for (Map.Entry<CustomDimensions, String> postDimension : getPostDimensions().entrySet()) {
            setDimension(dimensions, postDimension.getKey(), postDimension.getValue(), hitBuilder);
        }

        emitter.onSuccess(hitBuilder);
    }

    private static void logVideoEventError(Throwable throwable) throws Exception {
        Logger.d(TAG, "video event error");
    }

    /**
     * Waits for the cached dimension map; if it fails, nothing is emitted and base-event hits are
     * dropped.
     */
    private void buildBaseEvent(final SingleEmitter<HitBuilders.EventBuilder> emitter) throws Exception {
        customDimensionsSingle.
                subscribe(new Consumer<HashMap<String, Integer>>() {
                    @Override
                    public void accept(HashMap<String, Integer> customDimensions) throws Exception {
                        emitBaseEvent(emitter, customDimensions);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logEventError(throwable);
                    }
                });
    }

    /**
     * Not cached, so each subscriber gets its own builder; labels and dimensions from one onEvent
     * call never carry over to the next hit.
     */
    private Single<HitBuilders.EventBuilder> createBaseEventSingle() {
        return Single.create(new SingleOnSubscribe<HitBuilders.EventBuilder>() {
            @Override
            public void subscribe(SingleEmitter<HitBuilders.EventBuilder> emitter) throws Exception {
                buildBaseEvent(emitter);
            }
        });
    }

    /**
     * User dimensions go on first, then device dimensions; if both resolve to the same index, the
     * device value is the one kept.
     */
    private void emitBaseEvent(SingleEmitter<HitBuilders.EventBuilder> emitter,
                               Map<String, Integer> customDimensions) throws Exception {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        for (Map.Entry<CustomDimensions, String> userDimension : getUserDimensions().entrySet()) {
            if (customDimensions.containsKey(userDimension.getKey().getName())) {
                setDimension(customDimensions, userDimension.getKey(), userDimension.getValue(), eventBuilder);
            }
        }
        for (Map.Entry<CustomDimensions, String> deviceDimension : getDeviceDimensions().entrySet()) {
            if (customDimensions.containsKey(deviceDimension.getKey().getName())) {
                setDimension(customDimensions, deviceDimension.getKey(), deviceDimension.getValue(), eventBuilder);
            }
        }

        emitter.onSuccess(eventBuilder);
    }

    private static void logEventError(Throwable throwable) throws Exception {
        Logger.d(TAG, "event error");
    }

    /**
     * Pairs with reportActivityStop in onEnterBackground for the library's activity lifecycle
     * tracking.
     */
    @Override
    public void onEnterForeground(Activity activity) {
        gaInstance.reportActivityStart(activity);
    }

    /**
     * Flushes queued hits at once instead of waiting out the 30-second dispatch period.
     */
    @Override
    public void onEnterBackground(Activity activity) {
        gaInstance.reportActivityStop(activity);
        gaInstance.dispatchLocalHits();
    }

    /**
     * Example: an action whose name() is X gives the label "temppass_banner_X". The position comes
     * from the inherited lastProgressMs, and the countdown is formatted like a duration.
     */
    @Override
    public void tempPassBanner(VideoAnalyticsListener.TempPassAction action, final long countdown) {
        zipWithCustomDimensions(videoEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> event) throws Exception {
                event.first.setLabel("temppass_banner_" + action.name());
                setDimension(event.second, CustomDimensions.VIDEO_POSITION, formatDuration(lastProgressMs), event.first);
                setDimension(event.second, CustomDimensions.COUNTDOWN_POSITION, formatDuration(countdown), event.first);
                tracker.send(event.first.build());
            }
        });
    }

    /**
     * Timer, email and registration-code events produce no hit. Video data events take their video
     * category and action from a post. Every other event goes through the base builder with its
     * own category, action and dimensions.
     */
    @Override
    public void onEvent(final BaseAnalyticsEvent event) {
        if (event instanceof TimeEvent || event instanceof TimerCancel || event instanceof Email ||
                event instanceof RegCodeEvent) {
            return;
        }
        else if (event instanceof VideoDataEvent) {
            final VideoDataEvent videoEvent = (VideoDataEvent) event;
            // The attached post is preferred, and the event's own post is used only when nothing
            // is attached. The session post is restored once the hit is built.
            Post eventPost = videoEvent.getPost().getAttached();
            if (eventPost == null) {
                eventPost = videoEvent.getPost();
            }
            // Only the label is added here; the builder already holds the post's category, action
            // and dimensions.
            createVideoEventSingle(eventPost).subscribe(new Consumer<HitBuilders.EventBuilder>() {
                @Override
                public void accept(HitBuilders.EventBuilder eventBuilder) throws Exception {
                    sendEventBuilder(event, eventBuilder);
                }
            });
        } else {
            zipWithCustomDimensions(baseEventSingle).subscribe(new Consumer<Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
                @Override
                public void accept(Pair<HitBuilders.EventBuilder, Map<String, Integer>> eventWithDimensions) throws Exception {
                    sendAnalyticsEvent(event, eventWithDimensions);
                }
            });
        }
    }

    private void sendEventBuilder(BaseAnalyticsEvent event, HitBuilders.EventBuilder eventBuilder) throws Exception {
        eventBuilder.setLabel(event.getLabel());
        tracker.send(eventBuilder.build());
    }

    /**
     * The order of layering decides conflicts: additional params, then the relative URL, then
     * relation dimensions, where a later value for the same index replaces an earlier one.
     * Campaign params are written as raw hit parameters, so key cn becomes &cn.
     */
    private void sendAnalyticsEvent(BaseAnalyticsEvent event, Pair<HitBuilders.EventBuilder, Map<String, Integer>> eventWithDimensions) throws Exception {
        applyEventFields(eventWithDimensions.first, event);

        for (Map.Entry<CustomDimensions, String> additionalParam : event.getAdditionalParams().entrySet()) {
            setDimension(eventWithDimensions.second, additionalParam.getKey(), additionalParam.getValue(), eventWithDimensions.first);
        }

        setDimension(eventWithDimensions.second, CustomDimensions.RELATIVE_URL, event.getRelativeUrl(), eventWithDimensions.first);

        for (Map.Entry<CustomDimensions, String> relationDimension : getRelationDimensions(event.getSelectedPost()).entrySet()) {
            setDimension(eventWithDimensions.second, relationDimension.getKey(), relationDimension.getValue(), eventWithDimensions.first);
        }

        for (Map.Entry<String, String> entry : event.getCampaignParams().entrySet()) {
            eventWithDimensions.first.set("&" + entry.getKey(), VideoAnalyticsListener.getStringOrNone(entry.getValue()));
        }

        tracker.send(eventWithDimensions.first.build());
        Logger.d(TAG, "onEvent " + event);
    }

    /**
     * Waits on the cached map so only active dimensions are attached; if the map fails, the page
     * view is dropped after a log line.
     */
    @Override
    public void onPage(final Post post, final String path, final String base, final String label) {
        customDimensionsSingle.
                subscribe(new Consumer<HashMap<String, Integer>>() {
                    @Override
                    public void accept(HashMap<String, Integer> activeKeys) throws Exception {
                        sendPageView(post, path, base, activeKeys);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logPageError(throwable);
                    }
                });
    }

    /**
     * Sets the tracker's screen name, which persists for later hits, and sends the document title
     * (&dt) and location (&dl) on this hit.
     */
    private void sendPageView(final Post post, final String path, final String base,
                              final HashMap<String, Integer> activeKeys) throws Exception {
        final String relativeUrl = ExtensionsKt.getRelativeUrl(post, path);
        final String absoluteUrl = Util.getFullUrl(post);
        tracker.setScreenName(base);
        HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
        hitBuilder.set("&dt", base);
        hitBuilder.set("&dl", absoluteUrl);

        // The referral URL is consumed: it is cleared after its campaign params are applied, so
        // only the next page view carries them.
        if (!TextUtils.isEmpty(ReferralReceiver.sReferralUrl)) {
            hitBuilder.setCampaignParamsFromUrl(ReferralReceiver.sReferralUrl);
            ReferralReceiver.sReferralUrl = null;
        }

        if (activeKeys.containsKey(CustomDimensions.RELATIVE_URL.getName())) {
            hitBuilder.setCustomDimension(activeKeys.get(CustomDimensions.RELATIVE_URL.getName()), relativeUrl);
        }

        Map<CustomDimensions, String> dimensions = new HashMap<>();

        // Relation dimensions and the title are added only for these five post types; any other
        // post, or a null post, gets just user and device dimensions.
        if (post != null && (post.getPostType().equals("video_episode") || post.getPostType().equals("video_extra") ||
                post.getPostType().equals("episode") || post.getPostType().equals("show") || post.getPostType().equals("video_movie"))) {
            dimensions.putAll(getRelationDimensions(post));
            dimensions.put(CustomDimensions.VIDEO_TITLE, post.getMeta().getAmcnFieldPostTitle());
        }

        // Because of the putAll order, device values override user values, and both override
        // relation values for the same dimension.
        dimensions.putAll(getUserDimensions());
        dimensions.putAll(getDeviceDimensions());
        // This loop runs after the relative URL was set, so a RELATIVE_URL entry in the map would
        // replace it.
        for (Map.Entry<CustomDimensions, String> entry : dimensions.entrySet()) {
            if (activeKeys.containsKey(entry.getKey().getName())) {
                hitBuilder.setCustomDimension(activeKeys.get(entry.getKey().getName()), entry.getValue());
            }
        }

        tracker.send(hitBuilder.build());
    }

    private static void logPageError(Throwable throwable) throws Exception {
        Logger.d(TAG, "page event error ");
    }

    /**
     * The caret is prefixed to the category string as is; an empty label leaves the builder's
     * label unset.
     */
    private void applyEventFields(HitBuilders.EventBuilder event, BaseAnalyticsEvent analyticsEvent) {
        event.setCategory("^" + analyticsEvent.getCategory());
        event.setAction(analyticsEvent.getAction());
        if (!analyticsEvent.getLabel().isEmpty()) {
            event.setLabel(analyticsEvent.getLabel());
        }
    }

    /**
     * customDimensionsSingle is cached, so zipping it again does not refetch. The pair gives
     * callers both the builder and the index map for extra dimensions.
     */
    private Single<Pair<HitBuilders.EventBuilder, Map<String, Integer>>> zipWithCustomDimensions(
            Single<HitBuilders.EventBuilder> hitBuilderSingle) {
        return Single.zip(hitBuilderSingle, customDimensionsSingle, new BiFunction<HitBuilders.EventBuilder,
                Map<String, Integer>, Pair<HitBuilders.EventBuilder, Map<String, Integer>>>() {
            @Override
            public Pair<HitBuilders.EventBuilder, Map<String, Integer>> apply(HitBuilders.EventBuilder event,
                                                                              Map<String, Integer> customDimensions) {
                return new Pair<>(event, customDimensions);
            }
        });
    }

    /**
     * Fetches the variation for the experiment key once, at construction; onExperimentActivated
     * and onExperimentDeactivated can change it later.
     */
    private void requestVariation() {
        OptimizelyModelImpl.INSTANCE.getVariationKey("amc_firetv_devp5437_firetv_test").
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String variationKey) throws Exception {
                        onVariationLoaded(variationKey);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logVariationError(throwable);
                    }
                });
    }

    /**
     * Example: variant key b gives variation "<experiment key>:b". A null key clears it.
     */
    private void onVariationLoaded(String variationKey) throws Exception {
        if (variationKey != null) {
            variation = "amc_firetv_devp5437_firetv_test:" + variationKey;
            Logger.d(TAG, "Variation for FEATURE_VOYAGER_USER is " + variation);
        } else {
            Logger.d(TAG, "Variation for FEATURE_VOYAGER_USER is null");
            variation = null;
        }
    }

    /**
     * On failure variation keeps its current value, which is null unless an activation callback
     * has already set it.
     */
    private static void logVariationError(Throwable throwable) throws Exception {
        Logger.d(TAG, "Initial variation for FEATURE_VOYAGER_USER is null");
    }

    /**
     * Matches by substring, so any feature key containing the experiment key counts. Unlike
     * onVariationLoaded, the prefix here is the full featureKey passed in.
     */
    @Override
    public void onExperimentActivated(String featureKey, String variationKey) {
        if (featureKey.contains("amc_firetv_devp5437_firetv_test")) {
            variation = featureKey + ":" + variationKey;
        }
    }

    @Override
    public void onExperimentDeactivated(String featureKey) {
        if (featureKey.contains("amc_firetv_devp5437_firetv_test")) {
            variation = null;
        }
    }

    /**
     * toString returns the label string sent to GA, so setLabel calls and concatenations send
     * these values, not the constant names. Renaming a constant leaves reports unchanged; changing
     * a string changes them.
     */
    private enum VideoEvents {
        AD_EVENT_AD_START("adEvent.adStart"),
        AD_EVENT_AD_COMPLETE("adEvent.adComplete"),
        AD_EVENT_AD_EXIT("adEvent.adExit"),
        VIDEO_START("VideoStart"),
        VIDEO_END("VideoEnd"),
        VIDEO_EXIT("VideoExit"),
        VIDEO_RESUME("VideoResume"),
        MEDIA_ERROR("OnMediaError"),
        MEDIA_START("OnMediaStart"),
        MEDIA_MINUTE_PROGRESS("OnMediaMinuteProgress"),
        MEDIA_SECOND_PROGRESS("OnMediaSecondProgress"),
        MEDIA_PERCENTILE_PROGRESS("OnMediaProgress"),
        LIVESTREAM_PROGRESS("OnLivestreamProgress"),
        PLAY_BUTTON_CLICKED("OnPlayButtonClicked"),
        OPTIONS_CLICKED("onOptionsClicked"),
        CC_TOGGLE_ON("ccToggleOn"),
        CC_TOGGLE_OFF("ccToggleOff"),
        WATCH_FROM_BEGINNING("WatchFromBeginning"),
        UP_NEXT("UpNext"),
        MEDIA_SEEK("OnMediaSeek"),
        FULL_SCREEN("FullScreen"),
        EXIT_FULL_SCREEN("ExitFullScreen"),
        FULL_SCREEN_TILT("FullScreenTilt"),
        EXIT_FULL_SCREEN_TILT("ExitFullScreenTilt");

        private String eventName;

        private VideoEvents(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public String toString() {
            return eventName;
        }

    }

}
