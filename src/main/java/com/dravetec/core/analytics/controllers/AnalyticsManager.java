/*
 * Holds the app-wide analytics registry and routes calls into it. Static methods send app events
 * through a shared AppAnalyticsController, while video listeners sit in a static list from which
 * video and live-stream controllers are built. A subclass instance supplies listeners through
 * loadAnalytics and createAnalytics, setConfig rebuilds both static collections from them, and
 * addAnalytic and removeAnalytic adjust them one listener at a time. The state is static, so every
 * instance shares it.
 */
package com.dravetec.core.analytics.controllers;

import androidx.fragment.app.FragmentActivity;

import com.dravetec.core.CoreAppClass;
import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.analytics.listeners.Analytics;
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener;
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics;
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Main analytics manager class. Responsible for loading analytics and tracking them.
 */

public abstract class AnalyticsManager {
    private static final String TAG = AnalyticsManager.class.getSimpleName();

    /**
     * Starts with an empty list, so events sent before any listener is registered reach nobody.
     */
    private static AppAnalyticsController appController =
            new AppAnalyticsController(new ArrayList<>());

    private static List<VideoAnalyticsListener> videoAnalytics = new ArrayList<>();

    /**
     * Filled during construction by calling the abstract createAnalytics before the subclass's own
     * field initializers and constructor body run, so an override must not depend on subclass
     * fields.
     */
    private List<Analytics> initialAnalytics = createAnalytics();

    protected AnalyticsManager() {
        Logger.d(TAG, "created AnalyticsManager");
    }

    public static void sendEvent(BaseAnalyticsEvent event) {
        appController.onEvent(event);
    }

    public static void sendPageEvent(Post post, String networkType, String extendedSubSection, String chapterType) {
        appController.onPage(post, networkType, extendedSubSection, chapterType);
    }

    public static void sendPageEvent(Post post, String networkType) {
        appController.onPage(post, networkType);
    }

    public static void sendUserStateUpdatedEvent() {
        appController.onUserStateUpdated();
    }

    public static void sendUserSelectedExtraFromPlayback() {
        appController.onUserSelectedExtraFromPlayback();
    }

    public static void sendSeasonPageEvent(boolean isLoadingSuccess) {
        appController.onSeasonPage(isLoadingSuccess);
    }

    public static void sendEpisodePageEvent(boolean isLoadingSuccess) {
        appController.onEpisodePage(isLoadingSuccess);
    }

    public static void sendMoviesPageEvent() {
        appController.onMoviesPage();
    }

    public static void sendNetworkConnectionEvent(String currentNetworkId) {
        appController.onNetworkConnection(currentNetworkId);
    }

    public static void onExperimentActivated(String experimentName, String bucket) {
        appController.onExperimentActivated(experimentName, bucket);
    }

    public static void onExperimentDeactivated(String experimentName) {
        appController.onExperimentDeactivated(experimentName);
    }

    public static void onUserOpenHomeScreen() {
        appController.onHomePageOpened();
    }

    public static void onAppLaunched() {
        appController.onAppLaunched();
    }

    /**
     * Called when we received config and should reload analytics.
     *
     * @param config config
     */
    public void setConfig(Config config) {
        // A null config leaves the current listeners untouched.
        if (config != null) {
            // addAll is called on the returned list, so loadAnalytics must return a modifiable
            // list. Loaded listeners come before the initial ones in dispatch order.
            List<Analytics> analytics = loadAnalytics();

            if (this.initialAnalytics != null) {
                analytics.addAll(this.initialAnalytics);
            }

            List<AppAnalyticsEventListener> appAnalytics =
                    filterByType(analytics, AppAnalyticsEventListener.class);

            // Replaces the controller rather than updating it, so app listeners added earlier
            // through addAnalytic and absent from this list are dropped.
            appController = new AppAnalyticsController(appAnalytics);

            // The static list is cleared in place, so video analytics added earlier through
            // addAnalytic and absent from the new list are dropped here too.
            videoAnalytics.clear();
            videoAnalytics.addAll(filterByType(analytics, VideoAnalyticsListener.class));
        }
    }

    /**
     * Creates video analytics controller.
     *
     * @return video analytics controller
     */
    public VideoAnalyticsListener createVideoAnalyticsController() {
        // filterByType builds a new list, so the controller works from a snapshot: video analytics
        // added or removed later do not change it.
        return new VideoAnalyticsController<>(filterByType(videoAnalytics, BaseVideoAnalytics.class));
    }

    public LiveStreamAnalyticsListener startLiveStreamPlaybackSession(
            FragmentActivity activity,
            Post post
    ) {
        // Passes no platform response, an empty session id and a zero ad load timeout. The
        // live-stream controller tags the post's video category before attaching.
        return new LiveStreamAnalyticsController(
                filterByType(videoAnalytics, LiveStreamAnalyticsListener.class)
        ).createLiveStreamListener(
                activity,
                post,
                null,
                "",
                0
        );
    }

    public static void addAnalytic(Analytics analytic) {
        if (analytic instanceof BaseVideoAnalytics) {
            // Membership uses equals through contains, so an analytic already present is not added
            // twice.
            if (!videoAnalytics.contains(analytic)) {
                videoAnalytics.add(((VideoAnalyticsListener) analytic));
                Logger.d(TAG, "added new video analytic " + analytic.getClass().getSimpleName());
            }
        }

        if (analytic instanceof AppAnalyticsEventListener) {
            // App listeners are added only once a config exists; before that, this branch does
            // nothing.
            Config config = CoreAppClass.Companion.getConfig();
            if (config != null) {
                appController.addListener(((AppAnalyticsEventListener) analytic));
            }
        }
    }

    public static void removeAnalytic(Analytics analytic) {
        if (analytic == null) {
            return;
        }
        if (analytic instanceof BaseVideoAnalytics) {
            boolean removed = videoAnalytics.remove(analytic);
            Logger.d(TAG, "removed video analytic " + analytic.getClass().getSimpleName() + " removed - " + removed);
        }

        if (analytic instanceof AppAnalyticsEventListener) {
            appController.removeListener(((AppAnalyticsEventListener) analytic));
        }
    }

    /**
     * Returns a new list holding, in their original order, the elements that are instances of
     * clazz. Nulls fail isInstance and are skipped, and the unchecked cast cannot fail because
     * each element was checked first.
     */
    private static <T extends Analytics, R extends T> List<R> filterByType(List<T> analytics, Class<R> clazz) {
        List<R> result = new ArrayList<>();

        for (T a : analytics) {
            if (clazz.isInstance(a)) {
                result.add(((R) a));
            }
        }

        return result;
    }

    protected abstract List<Analytics> loadAnalytics();

    protected abstract List<Analytics> createAnalytics();
}
