package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * This table holds events recorded by the client application
 *
 */
public final class Event {
	
    private Event() {
    }
    
    /**
     * 
     * This table holds events recorded by the client application
     *
     */
    public static final class EventColumns implements BaseColumns {
        private EventColumns() {}
        
        /**
         * The MIME type for a set of event records.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.event";
        /**
         * The MIME type for a single event record.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.event";

        /**
         * The argument is the provider authority, not a scheme; the path is "/event".
         */
        public static final Uri CONTENT_URI(String scheme) {
            return Uri.parse("content" +
            		"://" + scheme +
                    "/event");
        }
          /**
         * The unique ID for a row.
         * <P>Type: INTEGER (long)</P>
         */
        public static final String _ID = "_id";
        /**
         * The timestamp for when the event was reported to the repository
         * <P>Type: INTEGER (long)</P>
         */
        public static final String TIME = "timeStamp";
        /**
         * Column name held for the event's provider value.
         */
        public static final String PROVIDER = "provider";
        /**
         * Column name held for the event's custom value.
         */
        public static final String CUSTOM = "custom";
        /**
         * Column name held for the event's bearer value.
         */
        public static final String BEARER = "bearer";
        /** The name of the event
         * <P>Type: STRING</P>
         */
        public static final String NAME = "eventName";
        /**  an optional asset id
         * <P>Type: STRING</P>
         */
        public static final String ASSET_ID = "assetId";
        /** The user identifying text for the record
         * <P>Type: STRING</P>
         */
        public static final String USER_ID = "user_id";
        /** Determines if the event is associated with numeric data. This should be set to true 
         * if the event has any numeric data associated with it, even if it is 0.
         * <P>Type: INTEGER</P>
         */
        public static final String HAS_NUMERIC_DATA= "hasNumericData";
        /** Event associated numeric data. If this is set, ensure that the HAS_NUMERIC_DATA has 
         * been set to true
         * <P>Type: FLOAT</P>
         */
        public static final String NUMERIC_DATA= "numericData";
        /** Event associated string data
         * <P>Type: STRING</P>
         */
        public static final String STRING_DATA= "stringData";
    }
}
