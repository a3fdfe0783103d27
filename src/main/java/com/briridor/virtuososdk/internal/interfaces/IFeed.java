package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.IIdentifier;

/**
 * Feed settings that limit and order the assets downloaded for a feed.
 */
public interface IFeed extends IIdentifier {




    /**
     * Gets the flag that indicates whether we should auto delete the subscriptions
     * or leave them to grow in the system.
     * @return the flag
     */
    boolean getAutoDelete();

    /**
     * Sets the flag that indicates whether we should auto delete the subscriptions
     * or leave them to grow in the system.
     * This will only work if the max number is set above zero.
     * @param autodelete
     */
    void setAutoDelete(boolean autodelete);

    /**
     * Gets the maximum number of items that we will try to keep in this feed.
     * When new items are returned from the server, we will delete the oldest ones to keep
     * within this constraint
     * @return the number. If 0 or less in will be ignored
     */
    int getMaxItems();

    /**
     * Get the maximum bit rate that this feed will handle
     * @return the bit rate
     */
    int getMaxBitRate();

    /**
     * Gets the flag that determines the order in which assets associated with this feed are downloaded.
     * If true, we will download in order with any asset that has an equal or smaller sequence number taking precedence during download.
     * Note that assets with the same sequence number will download in the order based on when they were added to the client
     *
     * @return the flag
     */
    boolean getDownloadInSequence();

    /**
     * Sets the flag that determines the order in which assets associated with this feed are downloaded.
     * If true, we will download in order with any asset that has an equal or smaller sequence number taking precedence during download
     *
     * @param downloadinsequence is the flag
     */
    void setDownloadInSequence(boolean downloadinsequence);

    /**
     * Set the maximum number of items to download for this feed
     *
     * @param maxItems the max number of items
     */
    void setMaxItems(int maxItems);

    /**
     * Set the max download bit rate
     *
     * @param maxBitRate the bit rate
     */
    void setMaxBitRate(int maxBitRate);

    /**
     * This is the type of the feed as determined by the backplane.
     *
     * @return the type of the asset.
     */
    String getFeedType();

    /**
     * This is set by the backplane. If true, then the feed is new and hasn't yet been downloaded.
     *
     * @return true if new.
     */
    boolean isNew();

    /**
     * This can be set by the SDK, and flags whether or not there are pending downloads.
     *
     * @param pending
     */
    void setHasPendingItems(boolean pending);

    /**
     * Determines if the has pending items
     */
    boolean getHasPendingItems();
    /**
     * This is used internally to set the feed type
     */
    void setFeedType(String feedType);

    /**
     * Update and creation times of the feed, as long values.
     */
    long getUpdateTime();

    long getCreationTime();

}
