package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the table of pending removed-download markers, exposed at the "/dremoved" path.
 */
public final class OutstandingDownloadsRemoved
{
    private OutstandingDownloadsRemoved() {}

	public static final class Columns implements BaseColumns
	{
        private Columns() {}

		/**
		 * @param authority The client authority.
		 * @return The URI for removed download requests for this authority.
		 */
		public static final Uri CONTENT_URI(String authority) { return Uri.parse("content://" + authority + "/dremoved"); }

		/**
		 * MIME type for Uri list of remove markers
		 */
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.dremoved";

		/**
		 * MIME type for Uri single remove markers
		 */
    	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.dremoved";
	
        /**
        * The user asset id
        * <P>Type: TEXT</P>
        */
	   	public static final String ASSET_ID = "assetId";
	
        /**
         * The client asset uuid
         * <P>Type: TEXT</P>
         */
	   	public static final String ASSET_UUID = "uuid";

	}

}
