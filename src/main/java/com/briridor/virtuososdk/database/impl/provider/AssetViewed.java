package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The columns that identify asset records that have been played.
 */
public final class AssetViewed {
	
    private AssetViewed() {
    }
    
    /**
     * The columns that identify asset records that have been played.
     */
    public static final class Columns implements BaseColumns {
        private Columns() {}
        
        /**
         * The MIME type for a set of viewed records.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.aviewed";
        /**
         * The MIME type for a single viewed record.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.aviewed";

        /**
         * Despite its name the argument is the provider authority, placed after the scheme.
         */
        public static final Uri CONTENT_URI(String scheme) {
            return Uri.parse("content" +
            		"://" + scheme +
                    "/assetviewed");
        }
        /** The identifier (UUID) of the {@link com.briridor.virtuososdk.database.impl.provider.Asset Asset} that was played. */
        public static final String ASSET_UUID = "uuid";
        /** The untyped record id of the asset played. */
        public static final String ASSET_ID = "assetId";
          /**
         * The unique ID for a row.
         * <P>Type: INTEGER (long)</P>
         */
        public static final String _ID = "_id";
    }
}
