package com.briridor.virtuososdk.subscriptions;

import com.briridor.virtuososdk.client.IIdentifier;

import org.json.JSONObject;

/**
 * An interface to observe items processed from subscription feeds.
 **/
public interface ISubscriptionItemObserver {

    /**
     * Processes ingested items to allow them to be modified immediately prior to processing.
     *
     * @param itemType the item type declared in the sitemap entry
     * @param itemData represents the item currently being processed
     * @param partOfCollection indicates if this item has been identified as part of a collection
     * @return the item data represented as a JSON object.
     */
    JSONObject processingItem(String itemType, JSONObject itemData, boolean partOfCollection);

    /**
     * Notifies the implementing object when an item has been processed.
     * @param identifier the identifier that was processed
     */
    void didProcessItem(IIdentifier identifier);
}
