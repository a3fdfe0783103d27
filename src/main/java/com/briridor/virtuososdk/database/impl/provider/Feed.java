package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * Contract for the feed table: its URI, MIME types, column names and the shared queries and
 * updates run against it.
 */
public final class Feed
{
	/**
	 * Unset indicator. Used to signify when policies should not
	 * be set on feeds.
	 */
    public static final int UNSET = -1;

    private Feed() {}

	/**
	 * Common queries that operate on the feed table.
	 */
	public static class Query
    {
        private Query() {}

		/**
		 * Selection with one placeholder; pass the feed UUID as the only selection argument.
		 */
		public static final String WHERE_FEED_UUID_IS = FeedColumns.FEED_UUID + "=?";
		public static final String WHERE_PENDING_ITEMS = FeedColumns.PENDING_ITEMS + "=1";

    }

	public static class Sort
	{

		private Sort() {}

		/**
		 * Oldest feeds come first, by creation time.
		 */
		public static final String PENDING_ITEMS_SORT = FeedColumns.CREATION_TIME + " ASC";

	}

	/**
	 * Column names must match the stored schema exactly, so renaming a constant's value breaks
	 * existing databases.
	 */
	public static final class FeedColumns implements BaseColumns
    {
        private FeedColumns() {}

		/**
		 * @param authority The client authority.
		 * @return The URI for feed requests for this authority.
		 */
        public static final Uri CONTENT_URI(String authority) { return Uri.parse("content://" + authority + "/feed"); }

		/**
		 * MIME type for Uri list of feeds
		 */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.feed";

		/**
		 * MIME type for Uri single feed
		 */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.feed";
	
        /**
         * The feed UUID
         * <P>Type: TEXT</P>
         */
		public static final String FEED_UUID = "feedUuid";

		/**
		 * The feed type
		 * <P>Type: INT</P>
		 */
		public static final String FEED_TYPE = "feedType";

        /**
         * The feed download sequentially flag
         * <P>Type: INT</P>
         */
		public static final String FEED_DOWNLOAD_SEQUENTIALLY = "downloadSequentially";
	
        /**
         * The feed delete items flag
         * <P>Type: INT</P>
         */
		public static final String DELETE_ITEMS = "deleteItems";

        /**
         * The feed delete items after download flag
         * <P>Type: INT</P>
         */
		public static final String FEED_DELETE_AFTER_DOWNLOAD = "deleteItemsAfter";
	
        /**
         * The feed max items policy
         * <P>Type: INT</P>
         */
		public static final String MAX_ITEMS = "maxItems";
	
        /**
         * The feed bit rate
         * <P>Type: INT</P>
         */
		public static final String BIT_RATE = "bitRate";
	
        /**
         * The feed creation time
         * <P>Type: STRING</P>
         */
		public static final String CREATION_TIME = "creationTime";

		/**
		 * Is the feed still updating?
		 * <P>Type: INT</P>
		 */
		public static final String PENDING_ITEMS = "pendingItems";

		/**
		 * Store the time of the last feed update, so we can update regularly
		 * <P>Type: INT</P>
		 */
		public static final String UPDATE_TIME = "udpateTime";

    }

	public static class Transaction
    {
        private Transaction() {}

		/**
		 * Sets or clears the pending-items flag, stored as 1 or 0, on every feed row whose UUID
		 * matches feedId; zero matches updates nothing.
		 */
		public static void markPendingItems(Context ctx, String authority, String feedId, boolean value)
		{
			CnCLogger.Log.i("marking collection: has pending items: " + feedId);
			ContentResolver cr = ctx.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(FeedColumns.PENDING_ITEMS, value?1:0);
			cr.update(FeedColumns.CONTENT_URI(authority), values, Query.WHERE_FEED_UUID_IS, new String []{feedId});
		}
    }
}
