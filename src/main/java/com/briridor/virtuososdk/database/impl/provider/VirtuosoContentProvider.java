package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.briridor.virtuososdk.database.impl.VSdkDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's content provider: every content://AUTHORITY/... URI the SDK uses, over the tables of
 * VSdkDb. The asset views (/assets, /queue, /download, /internal, /managed) are selections of the
 * file table; client views come wrapped in AssetCursorWrapper (the playlist column becomes the
 * proxy's playlist URL). Writes notify their URI and the change URIs the SDK observes
 * (/queue/observerchange, /dq/switch, /dq/removal, /dq/remoteremoval, /assets/deletion,
 * /assets/downloaded).
 */
public class VirtuosoContentProvider extends ContentProvider {

	/**
	 * Excludes errorType 10 and 11, the values DOWNLOADED and EXPIRED select.
	 */
	static final String QUEUED = "addedToQueue=1 AND removed=0 AND contentState=0 AND errorType NOT IN (10,11)";
	static final String DOWNLOADED = "errorType=10 AND removed=0 AND contentState=0";
	static final String EXPIRED = "errorType=11";
	/**
	 * The same rows as QUEUED, but not added to the queue.
	 */
	static final String DEFERRED = "addedToQueue=0 AND removed=0 AND contentState=0 AND errorType NOT IN (10,11)";
	/** What the engine may take next: queued, pending, not denied, under the error limit. */
	static final String NEXT = QUEUED + " AND pending=1 AND errorCount<3 AND errorType NOT IN (12,13,14,16,17)";
	/**
	 * Starts with " AND" because it is appended to NEXT. -1 is what the queue permission resets
	 * store.
	 */
	static final String PERMITTED = " AND downloadPermissionCode IN (-1,0)";
	/**
	 * _id breaks ties between equal positions.
	 */
	static final String QUEUE_ORDER = "queuePosition ASC, _id ASC";

	private String authority;

	/** Where a URI points: a table, the rows it selects, and how results are given. */
	private static final class Route {
		String table;
		String where;
		final List<String> args = new ArrayList<String>();
		boolean clientView;
		boolean queueView;
		String sort;
		String action;
		long id = -1;
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		// Must come before the super call, because super.attachInfo runs onCreate, which passes
		// this authority to VSdkDb.init.
		authority = info.authority;
		super.attachInfo(context, info);
	}

	@Override
	public boolean onCreate() {
		// the provider owns the database: one left by an earlier provider of this process is closed
		if (VSdkDb.getInstance() != null) {
			try {
				VSdkDb.release();
			} catch (RuntimeException e) {
				// already closed
			}
		}
		VSdkDb.init(getContext(), authority);
		VSdkDb.DatabaseHelper helper = VSdkDb.getHelper();
		try {
			// the cookie store's table (key "uri|name", encoded cookie), which the schema lacks
			helper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS cookies (_id TEXT PRIMARY KEY, value TEXT)");
		} finally {
			helper.releaseDatabase();
		}
		return true;
	}

	private static boolean isNumber(String s) {
		// Only unsigned digit strings, such as "42", count as an id.
		return s != null && s.matches("\\d+");
	}

	private Route route(Uri uri) {
		List<String> seg = uri.getPathSegments();
		Route r = new Route();
		String first = seg.isEmpty() ? "" : seg.get(0);
		String second = seg.size() > 1 ? seg.get(1) : null;
		// A numeric last segment is taken as the row id, unless the route is keyed by cid, parent
		// or uuid (see below).
		String last = seg.isEmpty() ? null : seg.get(seg.size() - 1);
		if (isNumber(last)) {
			r.id = Long.parseLong(last);
		}
		// Every route not naming a table reads the file table.
		r.table = "file";
		switch (first) {
			case "content":
				if ("deferred".equals(second)) r.where = DEFERRED;
				else if ("cid".equals(second) && seg.size() > 2) where(r, "assetId=?", seg.get(2));
				break;
			case "internal":
				r.action = second;
				if ("downloaded".equals(second)) r.where = DOWNLOADED;
				else if ("expiredAssets".equals(second)) r.where = EXPIRED;
				else if ("queue".equals(second)) { r.where = QUEUED; r.sort = QUEUE_ORDER; }
				break;
			case "assets":
				r.action = second;
				r.clientView = true;
				if ("downloaded".equals(second)) r.where = DOWNLOADED;
				else if ("expiredAssets".equals(second)) r.where = EXPIRED;
				else if ("deferred".equals(second)) r.where = DEFERRED;
				else if ("root".equals(second)) r.where = "removed=0";
				break;
			case "queue":
				r.action = second;
				if ("queuedAssets".equals(second)) {
					r.where = QUEUED;
					r.sort = QUEUE_ORDER;
					r.clientView = true;
					r.queueView = true;
				}
				break;
			case "download":
				r.action = second;
				// Any "next..." action selects what the engine may take. One ending in "rpq" also
				// requires a permitted code.
				if (second != null && second.startsWith("next")) {
					r.where = NEXT + (second.endsWith("rpq") ? PERMITTED : "");
					r.sort = QUEUE_ORDER;
				}
				break;
			case "managed":
				r.action = second;
				r.where = "subscribed=1";
				break;
			case "feed":
				r.table = "feed";
				if ("cid".equals(second) && seg.size() > 2) {
					where(r, "feedUuid=?", seg.get(2));
				} else if ("deferred".equals(second)) {
					r.table = "file";
					r.where = "feedUuid IS NOT NULL AND " + DEFERRED;
				}
				break;
			case "feedCount":
				r.table = "feed";
				r.action = "count";
				break;
			case "fragment":
				r.table = "fragment";
				// The uuid IS NOT NULL filter matters: with a NULL in the subquery, NOT IN matches
				// no rows at all.
				if ("orphaned".equals(second)) r.where = "parentUuid NOT IN (SELECT uuid FROM file WHERE uuid IS NOT NULL)";
				else if ("parent".equals(second) && seg.size() > 2) where(r, "parentUuid=?", seg.get(2));
				break;
			case "license":
				r.table = "asset_keys";
				if ("uuid".equals(second) && seg.size() > 2) where(r, "uuid=?", seg.get(2));
				break;
			case "manifest":
			case "registry":
			case "backplane":
			case "settings":
			case "event":
			case "cookies":
				r.table = first;
				break;
			case "assetviewed":
				r.table = "assetViewed";
				break;
			case "dend":
				r.table = "downloadEnd";
				break;
			case "dremoved":
				r.table = "downloadRemoved";
				break;
			default:
				// Also reached for an empty path.
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// For cid, parent and uuid the numeric segment is the key already bound above, not a row
		// id.
		if (r.id >= 0 && !"cid".equals(second) && !"parent".equals(second) && !"uuid".equals(second)) {
			where(r, "_id=?", Long.toString(r.id));
		}
		return r;
	}

	private static void where(Route r, String clause, String arg) {
		// Clauses are joined with AND, and args are kept in the order of their placeholders.
		r.where = r.where == null ? clause : r.where + " AND " + clause;
		r.args.add(arg);
	}

	/** The route's rows and the caller's selection; the cookie store's two forms are read here. */
	private static String selection(Route r, String selection, String[] selectionArgs, List<String> args) {
		// Route args go first because the route's clause comes first in the combined selection.
		args.addAll(r.args);
		String clause = selection;
		if ("cookies".equals(r.table) && selectionArgs != null && selectionArgs.length == 1) {
			if (PersistentCookies.QUERY_URI_STRING.equals(selection)) {
				// the cookies of one URI: keys "uri|name"
				clause = "substr(_id, 1, ?)=?";
				args.add(Integer.toString(selectionArgs[0].length() + 1));
				args.add(selectionArgs[0] + PersistentCookies.SP_KEY_DELIMITER);
				// The caller's arg is consumed by the two args above, so it is not added again.
				selectionArgs = null;
			} else if (TextUtils.isEmpty(selection)) {
				// With no selection, the single arg is the cookie key.
				clause = "_id=?";
			}
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		if (TextUtils.isEmpty(clause)) return r.where;
		if (r.where == null) return clause;
		// The parentheses keep an OR in the caller's clause from widening the route's rows.
		return "(" + r.where + ") AND (" + clause + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Route r = route(uri);
		List<String> args = new ArrayList<String>();
		String where = selection(r, selection, selectionArgs, args);
		// The caller's sort order wins over the route's.
		String sort = TextUtils.isEmpty(sortOrder) ? r.sort : sortOrder;
		String[] argArray = args.toArray(new String[0]);
		VSdkDb.DatabaseHelper helper = VSdkDb.getHelper();
		Cursor c;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			if ("count".equals(r.action)) {
				// A count ignores the selection and projection.
				c = db.rawQuery("SELECT COUNT(*) FROM " + r.table, null);
			} else if (r.clientView) {
				// Client views always read every file column plus the playlist alias. The wrapper
				// then applies the projection.
				c = db.rawQuery("SELECT *, filePath AS playlist FROM file" + (where == null ? "" : " WHERE " + where)
						+ (sort == null ? "" : " ORDER BY " + sort), argArray);
			} else {
				c = db.query(r.table, projection, where, argArray, null, null, sort);
			}
			// Forces the query to run now, before the database is released in the finally block.
			c.getCount();
		} finally {
			helper.releaseDatabase();
		}
		if (r.clientView) {
			String[] columns = projection != null ? projection : AssetCursorWrapper.CLIENT_FULL_PROJECTION();
			c = r.queueView ? new QueuedAssetCursorWrapper(c, authority, columns) : new AssetCursorWrapper(c, authority, columns);
		}
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Route r = route(uri);
		VSdkDb.DatabaseHelper helper = VSdkDb.getHelper();
		long id;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// A cookie with an existing key replaces the stored row.
			id = "cookies".equals(r.table)
					? db.insertWithOnConflict(r.table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
					: db.insert(r.table, null, values);
		} finally {
			helper.releaseDatabase();
		}
		// A failed insert notifies no one.
		if (id < 0) {
			return null;
		}
		notify(uri);
		return ContentUris.withAppendedId(Uri.parse("content://" + authority + "/" + uri.getPathSegments().get(0)), id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		for (ContentValues v : values) {
			// Counts only rows actually inserted; each row notifies on its own.
			if (insert(uri, v) != null) count++;
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Route r = route(uri);
		List<String> args = new ArrayList<String>();
		String where = selection(r, selection, selectionArgs, args);
		VSdkDb.DatabaseHelper helper = VSdkDb.getHelper();
		int n;
		try {
			n = helper.getWritableDatabase().delete(r.table, where, args.toArray(new String[0]));
		} finally {
			helper.releaseDatabase();
		}
		if (n > 0) {
			notify(uri);
		}
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Route r = route(uri);
		// Copied, so the columns added below do not change the caller's values.
		ContentValues cv = values == null ? new ContentValues() : new ContentValues(values);
		String action = r.action == null ? "" : r.action;
		// Seconds since the epoch, as used for completeTime and modifyTime.
		long now = System.currentTimeMillis() / 1000;
		VSdkDb.DatabaseHelper helper = VSdkDb.getHelper();
		int n;
		List<String> notify = new ArrayList<String>();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Only a /queue/reset... URI without an id resets the whole queue.
			if ("queue".equals(uri.getPathSegments().get(0)) && action.startsWith("reset") && r.id < 0) {
				// permission resets over the whole queue
				String column = "downloadPermissionCode";
				// The suffix picks which codes are reset: "mad", "mda" and "mac" each pick one
				// code, and any other suffix picks every code except -1.
				String codes = action.endsWith("mad") ? "IN (-62)" : action.endsWith("mda") ? "IN (-61)" : action.endsWith("mac") ? "IN (-64)" : "!=-1";
				cv.put(column, -1);
				// The caller's selection is not used here.
				n = db.update("file", cv, QUEUED + " AND " + column + " " + codes, null);
				notify.add("/dq/switch");
			} else if ("flush".equals(action)) {
				// Takes every queued row out of the queue and moves it to the end of the order.
				cv.put("addedToQueue", 0);
				cv.put("queuePosition", Integer.MAX_VALUE);
				n = db.update("file", cv, QUEUED, null);
				notify.add("/queue/observerchange");
			} else {
				if (action.startsWith("add")) {
					cv.put("addedToQueue", 1);
					cv.put("pending", 1);
					notify.add("/dq/switch");
				} else if (action.startsWith("move")) {
					notify.add("/dq/switch");
				} else if (action.startsWith("reset")) {
					cv.put("errorCount", 0);
					cv.put("errorType", 1);
					cv.put("pending", 1);
					notify.add("/dq/switch");
				} else if (action.startsWith("complete")) {
					cv.put("errorType", 10);
					cv.put("pending", 0);
					cv.put("completeTime", now);
					notify.add("/assets/downloaded");
				} else if ("delete".equals(action)) {
					// delete_reason is not a column, so it is removed before the update.
					Integer reason = cv.getAsInteger("delete_reason");
					cv.remove("delete_reason");
					// A null or 0 reason gives state 1, reason 1 gives state 2, and any other
					// reason gives 4. Only state 2 notifies /dq/remoteremoval.
					int state = reason == null || reason == 0 ? 1 : reason == 1 ? 2 : 4;
					cv.put("removed", 1);
					cv.put("contentState", state);
					// Needs an id in the URI; without one, no row is recorded.
					recordRemoved(db, r);
					notify.add("/assets/deletion");
					notify.add(state == 2 ? "/dq/remoteremoval" : "/dq/removal");
				} else if ("expire".equals(action)) {
					cv.put("errorType", 11);
					cv.put("contentState", 3);
					notify.add("/assets/deletion");
					notify.add("/dq/removal");
				}
				// A silentupdate matches none of the actions above, so it notifies nothing at all.
				if (!"silentupdate".equals(action) && "file".equals(r.table)) {
					notify.add("/queue/observerchange");
				}
				// Every file update stamps modifyTime unless the caller gave one, so the update
				// below always runs for that table.
				if ("file".equals(r.table) && !cv.containsKey("modifyTime")) {
					cv.put("modifyTime", now);
				}
				List<String> args = new ArrayList<String>();
				String where = selection(r, selection, selectionArgs, args);
				// With no values on any other table, nothing is updated and n stays 0.
				n = cv.size() == 0 ? 0 : db.update(r.table, cv, where, args.toArray(new String[0]));
				// A registry row is inserted only when no row was updated and a name was given.
				if (n == 0 && "registry".equals(r.table) && cv.containsKey("name")) {
					// a key not stored yet is added
					n = db.insert(r.table, null, cv) >= 0 ? 1 : 0;
				}
			}
		} finally {
			helper.releaseDatabase();
		}
		// Notifications are sent only when a row changed.
		if (n > 0) {
			if (!"silentupdate".equals(action)) {
				notify(uri);
			}
			ContentResolver resolver = getContext().getContentResolver();
			for (String path : notify) {
				resolver.notifyChange(Uri.parse("content://" + authority + path), null);
			}
		}
		return n;
	}

	/** A deleted asset that was downloaded or started is reported to the backplane later. */
	private static void recordRemoved(SQLiteDatabase db, Route r) {
		// Only rows with errorType 2 or 10 are copied; with no id, r.id is -1 and no row matches.
		Cursor c = db.query("file", new String[]{"assetId", "uuid"}, "_id=? AND errorType IN (2,10)",
				new String[]{Long.toString(r.id)}, null, null, null);
		try {
			if (c.moveToFirst()) {
				ContentValues removed = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, removed);
				db.insert("downloadRemoved", null, removed);
			}
		} finally {
			c.close();
		}
	}

	private void notify(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
