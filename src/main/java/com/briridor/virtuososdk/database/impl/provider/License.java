package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the license table, exposed at the "/license" path.
 */
public final class License
{

    private License() {}

	public static final class LicenseColumns implements BaseColumns
	{
        private LicenseColumns() {}

		/**
		 * @param authority The client authority.
		 * @return The URI for license requests for this authority.
		 */
		public static final Uri CONTENT_URI(String authority) { return Uri.parse("content://" + authority + "/license"); }

		/**
		 * MIME type for Uri list of licenses
		 */
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.license";

		/**
		 * MIME type for Uri single licenses
		 */
    	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.license";
	
        /**
        * The file uuid
        * <P>Type: TEXT</P>
        */
	   	public static final String UUID = "uuid";
	
        /**
         * The key data
         * <P>Type: TEXT</P>
         */
	   	public static final String KEY = "key";
	
        /**
         * The cache id of the license
         * <P>Type: TEXT</P>
         */
	   	public static final String CACHE_ID = "cache_id";

	}

}
