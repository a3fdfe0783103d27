/*
 * Fans each app analytics callback out to every registered AppAnalyticsEventListener. It
 * implements the same interface, so AnalyticsManager calls it as if it were one listener. Each
 * method wraps its arguments in a Consumer that dispatch applies to each listener in list order.
 * The static helpers declare throws Exception to match Consumer.accept, so any exception from a
 * listener reaches the error handler in dispatch.
 */
package com.dravetec.core.analytics.controllers;

import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Logger;

import java.util.List;

/**
 * Controller class for dispatching AppAnalyticsEventListener.
 */
class AppAnalyticsController extends AnalyticsController<AppAnalyticsEventListener> implements AppAnalyticsEventListener {
    /**
     * The list is kept as passed, not copied, and addListener adds to it, so it must be
     * modifiable; AnalyticsManager passes freshly built ArrayLists.
     */
    AppAnalyticsController(List<AppAnalyticsEventListener> listeners) {
        super(listeners);
    }

    private static void dispatchEvent(BaseAnalyticsEvent event, AppAnalyticsEventListener listener) throws Exception {
        listener.onEvent(event);
    }

    @Override
    public void onEvent(BaseAnalyticsEvent event) {
        // The same event instance goes to every listener, so a change one listener makes to it is
        // seen by the listeners after it.
        dispatch(listener -> dispatchEvent(event, listener));
    }

    private static void dispatchPage(Post post, String episodeName, AppAnalyticsEventListener listener) throws Exception {
        listener.onPage(post, episodeName);
    }

    @Override
    public void onPage(Post post, String episodeName) {
        // AnalyticsManager.sendPageEvent passes its networkType argument in this episodeName
        // position, and it is forwarded unchanged.
        dispatch(listener -> dispatchPage(post, episodeName, listener));
    }

    private static void dispatchPageWithExtras(Post post, String episodeName, String extendedSubSection,
                                               String episodeType, AppAnalyticsEventListener listener) throws Exception {
        listener.onPage(post, episodeName, extendedSubSection, episodeType);
    }

    @Override
    public void onPage(Post post, String episodeName, String extendedSubSection, String episodeType) {
        // Calls the four-argument onPage on each listener, not the two-argument one, so listeners
        // receive the extra section and type values.
        dispatch(listener -> dispatchPageWithExtras(post, episodeName, extendedSubSection, episodeType, listener));
    }

    @Override
    public void onUserStateUpdated() {
        // Callbacks without arguments use method references, which already fit Consumer because
        // the listener is their only input.
        dispatch(AppAnalyticsEventListener::onUserStateUpdated);
    }

    @Override
    public void onUserSelectedExtraFromPlayback() {
        dispatch(AppAnalyticsEventListener::onUserSelectedExtraFromPlayback);
    }

    private static void dispatchSeasonPage(boolean isLoadingSuccess, AppAnalyticsEventListener listener) throws Exception {
        listener.onSeasonPage(isLoadingSuccess);
    }

    @Override
    public void onSeasonPage(boolean isLoadingSuccess) {
        dispatch(listener -> dispatchSeasonPage(isLoadingSuccess, listener));
    }

    private static void dispatchEpisodePage(boolean isLoadingSuccess, AppAnalyticsEventListener listener) throws Exception {
        listener.onEpisodePage(isLoadingSuccess);
    }

    @Override
    public void onEpisodePage(boolean isLoadingSuccess) {
        dispatch(listener -> dispatchEpisodePage(isLoadingSuccess, listener));
    }

    @Override
    public void onMoviesPage() {
        dispatch(AppAnalyticsEventListener::onMoviesPage);
    }

    private static void dispatchNetworkConnection(String currentNetworkId, AppAnalyticsEventListener listener) throws Exception {
        listener.onNetworkConnection(currentNetworkId);
    }

    @Override
    public void onNetworkConnection(String currentNetworkId) {
        dispatch(listener -> dispatchNetworkConnection(currentNetworkId, listener));
    }

    private static void dispatchExperimentActivated(String experimentName, String bucket, AppAnalyticsEventListener listener) throws Exception {
        listener.onExperimentActivated(experimentName, bucket);
    }

    @Override
    public void onExperimentActivated(String experimentName, String bucket) {
        dispatch(listener -> dispatchExperimentActivated(experimentName, bucket, listener));
    }

    private static void dispatchExperimentDeactivated(String experimentName, AppAnalyticsEventListener listener) throws Exception {
        listener.onExperimentDeactivated(experimentName);
    }

    @Override
    public void onExperimentDeactivated(String experimentName) {
        dispatch(listener -> dispatchExperimentDeactivated(experimentName, listener));
    }

    @Override
    public void onHomePageOpened() {
        dispatch(AppAnalyticsEventListener::onHomePageOpened);
    }

    @Override
    public void onAppLaunched() {
        dispatch(AppAnalyticsEventListener::onAppLaunched);
    }

    /**
     * Skips null and any listener already present by equals, so registering twice still delivers
     * each call once.
     */
    void addListener(AppAnalyticsEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            Logger.d(TAG, "added new app analytic - " + listener.getClass().getSimpleName());
        }
    }

    /**
     * Removes only the first equal entry. The log line is written even when the listener was not
     * registered.
     */
    void removeListener(AppAnalyticsEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
            Logger.d(TAG, "removed app analytic - " + listener.getClass().getSimpleName());
        }
    }
}
