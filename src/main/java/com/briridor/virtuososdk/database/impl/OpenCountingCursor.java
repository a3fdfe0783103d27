package com.briridor.virtuososdk.database.impl;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * @exclude
 * A cursor implementation that tracks the number of open cursors. The database helper
 * is told a close is requested when no cursors remain open.
 *
 */
class OpenCountingCursor extends SQLiteCursor {

	/**
	 * Shared by all instances and guarded by the class lock, so it counts cursors across
	 * the whole process.
	 */
	private static int openCount;

	public OpenCountingCursor(SQLiteDatabase db,
			SQLiteCursorDriver driver, String editTable,
			SQLiteQuery query) {
		super(db, driver, editTable, query);
		int open = incrementOpenCount();
		// Logging starts only above 25 open cursors, so routine queries stay quiet.
		if(open > 25) {
			CnCLogger.Log.d("Cursor created, open: "+open);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteCursor#close()
	 */
	@Override
	public synchronized void close() {
		// Returning early on a second close keeps the count from being decremented twice.
		if(isClosed()) {
			return;
		}
		super.close();
		int open = decrementOpenCount();
		if(open > 25) {
			CnCLogger.Log.d("Cursor closed, open: "+open);
		}
	}

	private static synchronized int incrementOpenCount() {
		// The first cursor opened withdraws any pending close request on the helper.
		if(openCount == 0 && VSdkDb.getHelper() != null) {
			VSdkDb.getHelper().setCloseRequested(false);
		}
		return ++openCount;
	}

	private static synchronized int decrementOpenCount() {
		--openCount;
		// Dropping to zero open cursors tells the helper a close may now go ahead.
		if(openCount == 0 && VSdkDb.getHelper() != null) {
			VSdkDb.getHelper().setCloseRequested(true);
		}
		return openCount;
	}
}
