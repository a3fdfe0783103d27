package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.exceptions.UnsupportedException;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.internal.interfaces.InternalEventFactory;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Database representation for an event.
 *
 *
 */
public final class EventInstance {
	private Context _context = null;
	private ContentResolver _cr = null;
	private String authority;

	
	/**
	 * Constructor
	 * @param context The context instance
	 * @param authority content provider authority
	 */
	public EventInstance(Context context, String authority) {
		_context = context;
		_cr = _context.getContentResolver();
		this.authority = authority;

	}
	
	/**
	 * Add a virtuosoEvent to the database queue.
	 * @param virtEvent The virtuoso event to add to the queue.
	 * @return The uri of the newly created event entry.
	 */
	public Uri addEvent(IVirtuosoEvent virtEvent) {
		// A null event is dropped with a null return rather than an exception, so callers must
		// accept null as "not stored".
		if (virtEvent == null) {
			// fail shouldn't ever happen so handle just to make sure it doesn't cause a crash
			return null;
		}
		
		// check if we have disabled this event.
		if (virtEvent.custom() || Common.Events.isEventEnabled(null, virtEvent.name())) {
			BackplaneSettings settings = BackplaneSettings.getInstance(_context, authority);
			
			// The "reset" event, matched case-insensitively, bypasses both backplane gates so it
			// is stored even when the backplane is disabled or has not started.
			if (!virtEvent.name().equalsIgnoreCase("reset")) {
				if (settings.getBackplaneFeatureDisabled()) {
					CnCLogger.Log.d("Discarding Event: " + virtEvent.name() + " - Backplane Disabled.");
					return null;
				}
				
				// A startup time of zero or below means the backplane has not started, and events
				// other than "reset" are not queued until it has.
				if (settings.getStartupTime() <= 0) {
					CnCLogger.Log.d("Discarding Event: " + virtEvent.name() + " - Backplane not started.");
					return null;
				}
			}
	
			RegistryInstance registry = RegistryInstance.getInstance(_cr, authority);
			// construct the event to add to the database
			String assetId = TextUtils.isEmpty(virtEvent.assetId()) ? "" : virtEvent.assetId();
			String stringData = TextUtils.isEmpty(virtEvent.stringData()) ? "" : virtEvent.stringData();
			long data = virtEvent.numericData();
			int useData = virtEvent.hasNumericData() ? 1 : 0;
			String bearer = TextUtils.isEmpty(virtEvent.bearer()) ? "" : virtEvent.bearer();
			int custom = virtEvent.custom() ? 1 : 0;
			// A timestamp of zero or below falls back to the current clock time, so every stored
			// row has a positive time.
			long time = virtEvent.timestamp() > 0 ? virtEvent.timestamp() : VirtuosoClock.getInstance(_context, authority).reloadIfNeeded().time();
			
			// Create the event internally from the interface object
			com.briridor.virtuososdk.interfaces.toolkit.Event event = new com.briridor.virtuososdk.interfaces.toolkit.Event(virtEvent);
	
			CnCLogger.Log.d("Adding Event: " + event.name() + " action(" + authority  + event.name()
					+ ") assetId(" + assetId
					+ ") string data(" + stringData
					+ ") data(" + data + ")");
			// This intent is built but never sent; the broadcast below carries the event under the
			// same action string, authority followed by event name.
			Intent intent = new Intent(authority  + event.name());
			Bundle data2 = new Bundle();
			intent.setExtrasClassLoader(com.briridor.virtuososdk.interfaces.toolkit.Event.class.getClassLoader());
			data2.putParcelable("notification_event", event);
			// The broadcast goes out before the insert, so listeners are notified even if the
			// database write then fails.
			CommonUtil.Broadcasts.sendBroadcast(authority  + event.name(),data2);
			
			// add to the datbase
			ContentValues values = new ContentValues();
			values.put("eventName", virtEvent.name());
			values.put("assetId", assetId);
			values.put("stringData", stringData);
			values.put("numericData", data);
			values.put("hasNumericData", useData);
			values.put("bearer", bearer);
			values.put("custom", custom);
			values.put("timeStamp", time);
			values.put("user_id", settings.getUserId());
			String provider = virtEvent.provider();
			// An empty provider on the event falls back to the provider value held in the
			// registry.
			values.put("provider", TextUtils.isEmpty(provider) ? registry.get("provider") : provider);
			
			// Insert failures are logged and swallowed, and the method then returns null just as
			// it does for discarded events.
			try {
				return _cr.insert(Event.EventColumns.CONTENT_URI(authority), values);
			} catch (Exception e) {
				CnCLogger.Log.e("Failed to insert event in to db.", e);
			}
		} else {
			CnCLogger.Log.d("Discarding Event: " + virtEvent.name() + " - Event is not in enabled event list.");
		}
		
		return null;
	}

	/**
	 * Removes events from the database queue
	 * @param endId Last event id to remove
	 */
	public void deleteEventsTo(int endId) {
		// The delete is inclusive: endId 42 removes every row whose _id is 42 or lower.
		String where = "_id" + "<=" + endId;
		int rowsdeleted = _cr.delete(Event.EventColumns.CONTENT_URI(authority),
				where, null);
		CnCLogger.Log.i("Deleted: " + rowsdeleted);
	}

	/**
	 * Removes events from the database queue up to and including a given timestamp.
	 * @param endTimeStamp Last event timestamp to remove
	 */
	public void deleteEventsToTimeStamp(long endTimeStamp) {
		// Inclusive bound: every row stamped at or before endTimeStamp is removed.
		String where = "timeStamp" + "<=" + endTimeStamp;
		int rowsDeleted = _cr.delete(Event.EventColumns.CONTENT_URI(authority),
						where, null);
		CnCLogger.Log.i("Deleted: " + rowsDeleted);
	}
	
	/**
	 * Removes all events from the database
	 */
	public void deleteAllEvents() {
		int rowsdeleted = _cr.delete(Event.EventColumns.CONTENT_URI(authority),
				null, null);
		CnCLogger.Log.i("Deleted: " + rowsdeleted);
	}

	/**
	 * Get a list of all the events in the database.
	 * @return The list of events.
	 */
	public List<IVirtuosoEvent> getEvents() {
		List<IVirtuosoEvent> results = new ArrayList<>();
		Cursor c = null;
		try {
			// Ascending _id order returns events in insertion order, which matches the id-bounded
			// deletes in deleteEventsTo.
			c = _cr.query(Event.EventColumns.CONTENT_URI(authority), null, null,
					null, "_id" + " ASC");
			if (c != null) {
				int id_index = c.getColumnIndex("_id");
				int time_index = c.getColumnIndex("timeStamp");
				int name_index = c.getColumnIndex("eventName");
				int asset_index = c.getColumnIndex("assetId");
				int string_index = c.getColumnIndex("stringData");
				int value_index = c.getColumnIndex("numericData");
				int hasdata_index = c.getColumnIndex("hasNumericData");
				int bearer_index = c.getColumnIndex("bearer");
				int custom_index = c.getColumnIndex("custom");
				int providerId_index = c.getColumnIndex("provider");
				int userId_index = c.getColumnIndex("user_id");
				
				IVirtuosoEvent event;
				
				while (c.moveToNext()) {
					// Any nonzero value in the custom and hasNumericData columns is read as true.
					boolean custom = !(c.getInt(custom_index) == 0);
					int eventId = c.getInt(id_index);
					boolean hasData = !(c.getInt(hasdata_index) == 0); 
					
					try {
						// Rows with numeric data use the numeric factory overload, and their
						// string data is attached afterwards only when it is non-empty.
						if (hasData) {
							event = InternalEventFactory.virtuosoEvent(String.valueOf(eventId),c.getLong(time_index), c.getString(name_index),
									c.getString(asset_index),c.getLong(value_index),c.getString(bearer_index), custom,c.getString(providerId_index), 
									c.getString(userId_index));
							
							String data = c.getString(string_index);
							if (data != null && data.length() > 0) {
								((IEngVEvent)event).setData(data);
							}
							
						} else {
							event = InternalEventFactory.virtuosoEvent(String.valueOf(eventId),c.getLong(time_index), c.getString(name_index),
									c.getString(asset_index),c.getString(string_index),c.getString(bearer_index), custom,c.getString(providerId_index), 
									c.getString(userId_index));							
						}
					} catch (UnsupportedException e) {
						// should never happen because we should only unpack events for backplane
						throw new RuntimeException("Backplane Events are not supported should not be any need to get a listing of them");
					}
	
					results.add(event);
				}
			}
		} finally {
			// The cursor is closed even when event construction throws.
			if (c != null) c.close();
		}
		return results;
	}

}
