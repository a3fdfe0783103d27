package com.briridor.virtuososdk.client.database;

import android.database.Cursor;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 *Contains cursor wrapper class with extension methods to allow easy retrieval of commonly used types from the cursor.
 */
public final class Extensions
{
	private Extensions()
	{
		
	}
	
	// AssetCursorWrapper extension methods
	public static class AssetCursorWrapper
	{
		/**
		 * Any Throwable while reading or deserializing is logged and turned into a null result, so
		 * callers must handle null.
		 */
		public static <T> T getBase64DeserializedObject(Cursor cursor, int columnIndex)
		{
			T result = null;
			
			try
			{
				result = Common.Base64Serialization.deserialize(cursor.getString(columnIndex));
			}
			catch (Throwable t)
			{
				CnCLogger.Log.e("Retrieval of Base64 serialized object failed for column: %s", columnIndex, t);
			}
			
			return result;
		}
	}
	
}
