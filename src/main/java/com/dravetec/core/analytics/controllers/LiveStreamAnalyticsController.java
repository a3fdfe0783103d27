/*
 * Video analytics controller for live streams. Before attaching, it sets the post's video category
 * to "livestream", and it fans the live-stream callbacks out to listeners that implement
 * LiveStreamAnalyticsListener. attach is overridden to route through createLiveStreamListener, so
 * callers of either method get the tagged post.
 */
package com.dravetec.core.analytics.controllers;

import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

class LiveStreamAnalyticsController extends VideoAnalyticsController
        implements LiveStreamAnalyticsListener {
    @Override
    VideoAnalyticsListener attach(
            final FragmentActivity activity,
            final Post post,
            final ThePlatformResponse theplatformResponse,
            final String sessionId,
            final int adLoadTimeoutMillis
    ) {
        return createLiveStreamListener(
                activity,
                post,
                theplatformResponse,
                sessionId,
                adLoadTimeoutMillis
        );
    }

    /**
     * Takes a raw List and extends the raw superclass, so dispatch accepts a raw Consumer. The
     * casts below give each lambda its LiveStreamAnalyticsListener parameter type.
     */
    LiveStreamAnalyticsController(List listeners) {
        super(listeners);
    }

    LiveStreamAnalyticsListener createLiveStreamListener(
            FragmentActivity activity,
            Post post,
            ThePlatformResponse theplatformResponse,
            String sessionId,
            int adLoadTimeoutMillis
    ) {
        // The category is set on the copy returned by deepClone rather than on the post the caller
        // passed in.
        Post postWithLivestreamVideoCategory = post.deepClone();
        postWithLivestreamVideoCategory.getMeta().setAmcnFieldVideoCategory("livestream");

        // super.attach reaches the base implementation directly. Calling attach here would land
        // back in the override above and recurse without end.
        return (LiveStreamAnalyticsListener) super.attach(
                activity,
                postWithLivestreamVideoCategory,
                theplatformResponse,
                sessionId,
                adLoadTimeoutMillis
        );
    }

    private static void dispatchNextLiveScheduleEpisode(Post post, LiveStreamAnalyticsListener listener) throws Exception {
        listener.startNextLiveScheduleEpisode(post);
    }

    @Override
    public void startNextLiveScheduleEpisode(Post post) {
        dispatch((Consumer<LiveStreamAnalyticsListener>) listener -> dispatchNextLiveScheduleEpisode(post, listener));
    }

    @Override
    public void onLiveStreamMediaStart() {
        dispatch((Consumer<LiveStreamAnalyticsListener>) LiveStreamAnalyticsListener::onLiveStreamMediaStart);
    }

    private static void dispatchProgressObservable(
            Observable<Pair<Long, Long>> progressObservable,
            LiveStreamAnalyticsListener listener
    ) throws Exception {
        listener.setLiveStreamProgressObservable(progressObservable);
    }

    @Override
    public void setLiveStreamProgressObservable(Observable<Pair<Long, Long>> progressObservable) {
        // Every listener receives the same Observable instance.
        dispatch((Consumer<LiveStreamAnalyticsListener>) listener -> dispatchProgressObservable(progressObservable, listener));
    }
}
