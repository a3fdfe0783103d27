package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the table of pending download-end records, exposed at the "/dend" path.
 */
public final class OutstandingDownloadEnds
{

    private OutstandingDownloadEnds() {}

	public static final class Columns implements BaseColumns
	{
        private Columns() {}

		/**
		 * @param authority The client authority.
		 * @return The URI for download end requests for this authority.
		 */
		public static final Uri CONTENT_URI(String authority) { return Uri.parse("content://" + authority + "/dend"); }

		/**
		 * MIME type for Uri list of ends
		 */
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.dend";

		/**
		 * MIME type for Uri single ends
		 */
    	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.dend";
	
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
	
        /**
        * The reason the download ended
        * <P>Type: INT</P>
        */
	   	public static final String REASON = "reason";

	}
}
