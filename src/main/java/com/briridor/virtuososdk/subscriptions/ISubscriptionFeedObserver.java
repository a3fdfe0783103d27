package com.briridor.virtuososdk.subscriptions;

import org.json.JSONObject;

/**
 * Allows the client to query or modify JSON feed data immediately prior to processing.
 * Implementation is in a call-back structure.
 *
 * The object returned to the caller is handed back to the SDK for regular processing.
 */
public interface ISubscriptionFeedObserver {
    /**
     * Processes a feed JSON object immediately prior to processing of it.
     * The object returned is handed back to the SDK for regular processing.
     *
     * @param feedType  the feed type declared in the sitemap entry
     * @param feedData  the JSON representation of the feed
     * @param remoteSrc indicates if the json is from a remote source
     * @return either the feedData JSON object passed in the parameters or a modified version of this.
     **/
    JSONObject processingFeed(String feedType, JSONObject feedData, boolean remoteSrc);

}
