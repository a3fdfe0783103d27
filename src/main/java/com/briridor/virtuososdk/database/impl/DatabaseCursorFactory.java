/*
 * Cursor factory that builds every query result as an OpenCountingCursor, so each cursor it
 * creates is counted while it stays open.
 */
package com.briridor.virtuososdk.database.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * @exclude
 * Helper implementation to track open cursors 
 */
class DatabaseCursorFactory implements SQLiteDatabase.CursorFactory {

	@Override
	public Cursor newCursor(SQLiteDatabase db,
			SQLiteCursorDriver masterQuery, String editTable,
			SQLiteQuery query) {
		return new OpenCountingCursor(db, masterQuery, editTable, query);
	}
}
