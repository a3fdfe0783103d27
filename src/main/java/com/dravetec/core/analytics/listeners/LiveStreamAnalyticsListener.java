/*
 * Extends the video listener with live-stream hooks: starting the next scheduled episode, live
 * media start, and a progress stream of paired long values. All of them do nothing by default.
 */
package com.dravetec.core.analytics.listeners;

import android.util.Pair;

import com.dravetec.core.model.amcn.feeds.schema.Post;

import io.reactivex.Observable;

public interface LiveStreamAnalyticsListener extends VideoAnalyticsListener {

    default void startNextLiveScheduleEpisode(Post nextEpisode) {}

    default void onLiveStreamMediaStart() {}

    default void setLiveStreamProgressObservable(Observable<Pair<Long,Long>> videoProgressObservable) {}
}
