/*
 * Holds one feed's download settings and moves them between Android Parcels, database cursor rows
 * and ContentValues for insert or update. Fields kept in FeedBase, such as rowId and feedUuid,
 * travel alongside the ones declared here. The parcel writer and reader must handle fields in the
 * same order, and the cursor reader and getContentValues must use the same column keys, so a new
 * field needs changes in all four places.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.briridor.virtuososdk.internal.interfaces.IFeed;

/**
 * A feed of content with its download settings, stored in the feeds table.
 */
public class VirtuosoFeed extends FeedBase implements IFeed {

    /**
     * creationTime and updateTime are whole seconds since the epoch, taken from milliseconds
     * divided by 1000; for example 5,999 ms becomes 5.
     */
    long creationTime;
    long updateTime;
    int maxItemCount;
    int bitRate;
    boolean autoDeleteAfterDownload;
    /**
     * deleteItemCount and pendingItemCount act as flags through their setters, which store only 1
     * or 0. Values read from a cursor or parcel are kept as given, and any value above zero reads
     * as true.
     */
    int deleteItemCount;
    int pendingItemCount;
    boolean downloadInSequenceFlag;
    String feedType;

    /**
     * Create a new feed with the specified feed UUID.
     * @param feedUuid the UUID of the new feed.
     */
    public VirtuosoFeed(String feedUuid) {
        this();
        this.feedUuid = feedUuid;
    }

    /**
     * Create a new feed with default settings.
     */
    public VirtuosoFeed() {
        // Defaults are a maxItemCount of Integer.MAX_VALUE, bitRate 1, auto delete on and running
        // after download, sequential download on, and no pending items; feedType stays null.
        super(5, 5);
        creationTime = System.currentTimeMillis() / 1000L;
        updateTime = creationTime;
        maxItemCount = Integer.MAX_VALUE;
        bitRate = 1;
        deleteItemCount = 1;
        pendingItemCount = 0;
        setAutoDeleteAfterDownload(true);
        setDownloadInSequence(true);
    }

    /**
     * Create a new feed based on information from a cursor
     * @param cursor the database cursor
     */
    VirtuosoFeed(Cursor cursor) {
        this();
        readFromCursor(cursor);
    }

    /**
     * @hide
     */
    public VirtuosoFeed(Parcel p) {
        // Unlike the other constructors this one skips the defaults and relies on readFromParcel
        // to set each field.
        readFromParcel(p);
    }

    @Override
    protected void readFromParcel(Parcel p) {
        // Base class fields come first in the parcel, matching writeToParcel, which writes super's
        // fields before these.
        super.readFromParcel(p);
        creationTime = p.readLong();
        updateTime = p.readLong();
        maxItemCount = p.readInt();
        bitRate = p.readInt();
        deleteItemCount = p.readInt();
        pendingItemCount = p.readInt();
        feedType = readStringProperty(p);
        setAutoDeleteAfterDownload(p.readInt() == 1);
        setDownloadInSequence(p.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        super.writeToParcel(p,i);
        p.writeLong(creationTime);
        p.writeLong(updateTime);
        p.writeInt(maxItemCount);
        p.writeInt(bitRate);
        p.writeInt(deleteItemCount);
        p.writeInt(pendingItemCount);
        writeStringProperty(p, feedType);
        p.writeInt(autoDeleteAfterDownload ? 1 : 0);
        p.writeInt(downloadInSequenceFlag ? 1 : 0);
    }

    /**
     * Reconstruct based on information from a cursor
     * @param cursor the database cursor
     */
    void readFromCursor(Cursor cursor) {
        rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        creationTime = cursor.getLong(cursor.getColumnIndex("creationTime"));
        // The column key is spelled udpateTime here and in getContentValues; both must stay
        // identical or the update time does not survive a round trip.
        updateTime = cursor.getLong(cursor.getColumnIndex("udpateTime"));
        bitRate = cursor.getInt(cursor.getColumnIndex("bitRate"));
        maxItemCount = cursor.getInt(cursor.getColumnIndex("maxItems"));
        deleteItemCount = cursor.getInt(cursor.getColumnIndex("deleteItems"));
        pendingItemCount = cursor.getInt(cursor.getColumnIndex("pendingItems"));
        feedUuid = cursor.getString(cursor.getColumnIndex("feedUuid"));
        feedType = cursor.getString(cursor.getColumnIndex("feedType"));
        // Only a stored 1 turns these flags on; any other value, including 2, turns them off.
        setAutoDeleteAfterDownload(cursor.getInt(cursor.getColumnIndex("deleteItemsAfter")) == 1);
        setDownloadInSequence(cursor.getInt(cursor.getColumnIndex("downloadSequentially")) == 1);

    }

    /**
     *
     * @param afterDownload true to auto delete after download, false to auto delete prior
     */
    public void setAutoDeleteAfterDownload(boolean afterDownload) {
        autoDeleteAfterDownload = afterDownload;
    }

    public boolean getAutoDeletePrior() {
        // Prior and after are the two states of one flag, so this is always the inverse of
        // getAutoDeleteAfter.
        return !autoDeleteAfterDownload;
    }

    public boolean getAutoDeleteAfter() {
        return autoDeleteAfterDownload;
    }

    @Override
    public boolean getDownloadInSequence() {
        return downloadInSequenceFlag;
    }

    @Override
    public void setDownloadInSequence(boolean downloadSequentially) {
        downloadInSequenceFlag = downloadSequentially;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Update this feed changing the updateTime to the current time.
     */
    public void setUpdated() {
        updateTime = System.currentTimeMillis() / 1000L;
    }

    @Override
    public int getMaxItems() {
        return maxItemCount;
    }

    @Override
    public void setMaxItems(int maxItems) {
        // Zero or a negative count is stored as Integer.MAX_VALUE, so setMaxItems(0) and
        // setMaxItems(-3) both give the same value as the default.
        maxItemCount = maxItems <= 0 ? Integer.MAX_VALUE : maxItems;
    }

    @Override
    public int getMaxBitRate() {
        return bitRate;
    }

    @Override
    public void setMaxBitRate(int rate) {
        bitRate = rate;
    }

    @Override
    public boolean getAutoDelete() {
        return deleteItemCount > 0;
    }

    @Override
    public void setAutoDelete(boolean enable) {
        deleteItemCount = enable ? 1 : 0;
    }

    @Override
    public boolean getHasPendingItems() {
        return pendingItemCount > 0;
    }

    @Override
    public void setHasPendingItems(boolean hasPendingItems) {
        pendingItemCount = hasPendingItems ? 1 : 0;
    }
    
    @Override
    public boolean isNew() {
        // A feed is new while rowId is zero or less. readFromCursor sets rowId from the _id
        // column, so a feed loaded from a row with a positive id is not new.
        return rowId <= 0;
    }

    /**
     * Get the content values equivalent of the virtuoso object for insertion or update
     * @return the content values
     */
    public ContentValues getContentValues() {
        // No _id value is put; feedUuid is the only base class field included.
        ContentValues cv = new ContentValues();
        cv.put("creationTime", creationTime);
        cv.put("udpateTime", updateTime);
        cv.put("deleteItems", deleteItemCount);
        cv.put("bitRate", bitRate);
        cv.put("maxItems", maxItemCount);
        cv.put("pendingItems", pendingItemCount);
        cv.put("feedUuid", feedUuid);
        cv.put("feedType", feedType);
        cv.put("deleteItemsAfter", autoDeleteAfterDownload ? 1 : 0);
        cv.put("downloadSequentially", downloadInSequenceFlag ? 1 : 0);
        return cv;
    }

    @Override
    public String getFeedType() {
        return feedType;
    }

    @Override
    public void setFeedType(String type) {
        feedType = type;
    }
}
