/*
 * Receives app-level analytics notifications. onEvent, which takes a BaseAnalyticsEvent, is the
 * only method an implementation must write. Launch, home page, user state, network, page views,
 * playback extras, season, episode and movie pages, and experiment changes are optional hooks with
 * empty defaults, so an implementer overrides only the ones it reports.
 */
package com.dravetec.core.analytics.listeners;

import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.model.amcn.feeds.schema.Post;

public interface AppAnalyticsEventListener extends Analytics {
    void onEvent(BaseAnalyticsEvent baseAnalyticsEvent);

    default void onAppLaunched() {}

    default void onHomePageOpened() {}

    default void onUserStateUpdated() {}

    default void onNetworkConnection(String networkConnection) {}

    /**
     * Neither onPage overload forwards to the other, so an implementation that wants both kinds of
     * page call must override each one.
     */
    default void onPage(Post post, String pageName, String showName, String seasonName) {}

    default void onPage(Post post, String pageName) {}

    default void onUserSelectedExtraFromPlayback() {}

    default void onSeasonPage(boolean isSeasonFree) {}

    default void onEpisodePage(boolean isEpisodeFree) {}

    default void onExperimentActivated(String experimentName, String variantName) {}

    default void onExperimentDeactivated(String experimentName) {}

    default void onMoviesPage() {}
}
