/*
 * Base for controllers that fan one call out to a list of analytics listeners. Subclasses build a
 * function per call and hand it to dispatch, which applies it to each listener in list order on
 * the calling thread.
 */
package com.dravetec.core.analytics.controllers;

import com.dravetec.core.analytics.listeners.Analytics;
import com.dravetec.core.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Base class for analytics controllers.
 */

public abstract class AnalyticsController<T extends Analytics> {
    static final String TAG = AnalyticsController.class.getSimpleName();

    protected List<T> listeners;

    protected AnalyticsController(List<T> listeners) {
        this.listeners = listeners;
    }

    /**
     * If a listener throws, RxJava ends the stream there: later listeners are skipped and logError
     * records the failure.
     */
    protected final void dispatch(Consumer<T> dispatchFunction) {
        Observable.fromIterable(listeners)
                .subscribe(
                        dispatchFunction,
                        AnalyticsController::logError
                );
    }

    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        Logger.w(TAG, "Analytics error: " + throwable.getMessage());
    }
}
