package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class used to interact with the root manifest table holding media
 * playlist references
 */

public final class RootManifest {
	private RootManifest() { }
	
	/**
	 * Constants related to querying the RootManifest
	 */
	public static final class Query {
		/** Query to return the element with the given id */
		public static final String WHERE_ID_IS = RootManifestColumns._ID + "=?";
		/** Query to return the elements with the given file uuid */
		public static final String WHERE_FILE_UUID_IS = RootManifestColumns.FILE_UUID + "=?";
		
		private Query() { }
	}
	
	/**
	 * Columns comprising a RootManifest row
	 */
	public static final class RootManifestColumns implements BaseColumns {
		/** Mime type descrption for a directory of elements */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.manifest";
		/** Mime type descrption for a this item */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.manifest";
		/** Uri used for interaction across processes */
		public static final Uri CONTENT_URI(String authority) { return Uri.parse("content://" + authority + "/manifest"); }
		/** The row id */
		public static final String _ID = "_id";
		/** The id of the parent playlist item identifying file association */
		public static final String FILE_UUID = "uuid";
		/** The index of the line in the playlist */
		public static final String LINE = "line";
		/** The type of the line in the playlist */
		public static final String TYPE = "type";
		/** The language qualifier. Optional May remain empty */
		public static final String LANG = "lang";
		/** The subfolder used to store the information. Generated from root folder */
		public static final String SUB_FOLDER = "sub_folder";
		
		private RootManifestColumns() { }
	}
}
