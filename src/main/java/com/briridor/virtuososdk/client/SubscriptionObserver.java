package com.briridor.virtuososdk.client;

/**
 * Helper (do-nothing) implementation of {@link Observers.ISubscriptionObserver}
 */
public class SubscriptionObserver implements Observers.ISubscriptionObserver {

    /**
     * see {@link Observers.ISubscriptionObserver#onSubscriptions(int, String[])}
     */
    public void onSubscriptions(int requestId, String[] subscriptions) {}

    /**
     * see {@link Observers.ISubscriptionObserver#onSubscribe(int, String)}
     */
    public void onSubscribe(int requestId, String category) {}

    /**
     * see {@link Observers.ISubscriptionObserver#onUnsubscribe(int, String)}
     */
    public void onUnsubscribe(int requestId, String category) {}
}
