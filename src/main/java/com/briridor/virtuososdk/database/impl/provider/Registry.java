package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The following is a wrapper around the Content Provider's 'registry' table.
 */
public final class Registry
{
    /** Prevent instantiation. */
    private Registry() {}

    /**
     * Columns for the {@code registry} table.
     */
    public static final class RegistryColumns implements BaseColumns
    {

        /** Prevent instantiation. */
        private RegistryColumns() {}

        /** The MIME type of the results from {@link #CONTENT_URI}. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.registry";

        /** The MIME type of a {@link #CONTENT_URI} sub-directory of a single registry item. */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.registry";

        /** The column id */
        public static final String _ID = BaseColumns._ID;
        /** The name of the Key in the registry */
        public static final String NAME = "name";
        /** The value of the registry item */
        public static final String VALUE = "value";

        /**
         * Default projection set of columns.
         */
        public static String[] DEFAULT_PROJECTION = new String[] {
                NAME,
                VALUE
        };

        /**
         * The content:// style URL for this table.
         *
         * @param authority The provider's current authority
         * @return the content uri for the registry table.
         */
        public static final Uri CONTENT_URI(String authority)
        {
            // Each authority gets its own URI. The same authority string must be used by whoever
            // registers or queries the provider.
            return Uri.parse("content://" + authority + "/registry");
        }

    }
}
