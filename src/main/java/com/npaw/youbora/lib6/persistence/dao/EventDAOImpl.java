/*
 * Implements EventDAO over the SQLite table "Event", whose rows hold uid, json_events, date_update
 * and offline_id. Each method obtains a readable or writable database through the helper held by
 * AppDatabaseSingleton. When that helper is missing, it returns 0 or an empty list. Because db is
 * a non-null SQLiteDatabase once past the null check, every call goes through
 * SQLiteInstrumentation's static insert, query and delete wrappers. toEvent turns each row into an
 * Event, and the DAO itself is a lazily created singleton with no state of its own.
 */
package com.npaw.youbora.lib6.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.persistence.AppDatabaseSingleton;
import com.npaw.youbora.lib6.persistence.entity.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO implementation of the Event Model
 */
public class EventDAOImpl implements EventDAO {

    private static EventDAOImpl instance;

    /**
     * Create singleton of the DAO Class
     **/
    public static EventDAOImpl getInstance() {
        // Created on the first call and then reused; it holds no fields, so the database is always
        // looked up fresh through the singleton helper.
        if (instance == null) {
            instance = new EventDAOImpl();
        }
        return instance;
    }

    /**
     * Add an event to the database
     **/
    @Override
    public long insertNewEvent(Event eventModel) {
        // Returns 0 without a helper; otherwise it returns the new row id, which SQLite's insert
        // reports as -1 on failure.
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) return 0;

        ContentValues values = new ContentValues();
        values.put("json_events", eventModel.getJsonEvents());
        // date_update is stamped with the insertion time rather than taken from the event.
        values.put("date_update", System.currentTimeMillis());
        values.put("offline_id", eventModel.getOfflineId());


        long newRowId = 0;
        if (!(db instanceof SQLiteDatabase)) {
            newRowId = db.insert("Event", null, values);
        }else {
            newRowId = SQLiteInstrumentation.insert(
                    (SQLiteDatabase)db,
                    "Event",
                    null,
                    values);
        }

        return newRowId;
    }

    /**
     * Get a list of all the events in the database
     **/
    @Override
    public List<Event> getAll() {
        List<Event> eventsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return eventsList;

        String[] projection = getColumns();

        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)){
            cursor  = db.query(
                    "Event",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }else {
            cursor = SQLiteInstrumentation.query(
                    (SQLiteDatabase)db,
                    "Event",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }



        // Each row is mapped with toEvent, and the cursor is closed only after the full pass.
        while (cursor.moveToNext()) {
            Event eventModel = toEvent(cursor);
            eventsList.add(eventModel);
        }
        cursor.close();

        return eventsList;
    }

    /**
     * Get the last offlineId  of the Db
     */
    @Override
    public int getLastId() {
        int newRowId = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return newRowId;

        String[] projection = {"offline_id"};

        Cursor cursor;
        // Descending order with a limit of 1 returns the largest offline_id; for rows with ids 3,
        // 5 and 7 it returns 7.
        String orderBy = "offline_id" + " DESC";
        String limit = "1";

        if (!(db instanceof SQLiteDatabase)){
             cursor = db.query(
                    "Event",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limit
            );
        }
        else {
            cursor = SQLiteInstrumentation.query(
                    (SQLiteDatabase) db,
                    "Event",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limit
            );
        }

        // With no rows the cursor is empty and the method returns 0, the same value it returns
        // when no database is available.
        if (cursor.moveToNext()) {
           newRowId = cursor.getInt(cursor.getColumnIndex("offline_id"));
        }
        cursor.close();

        return newRowId;
    }

    @Override
    public List<Event> getByOfflineId(int offlineId) {
        List<Event> eventsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return eventsList;

        String[] projection = getColumns();
        // The id is bound as a string argument to the "?" placeholder instead of being
        // concatenated into the SQL.
        String selection = "offline_id" + " = ?";
        String[] selectionArgs = {String.valueOf(offlineId)};

        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)){
            cursor = db.query(
                    "Event",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );
        }
        else {
            cursor = SQLiteInstrumentation.query(
                    (SQLiteDatabase)db,
                    "Event",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

        }

        while (cursor.moveToNext()) {
            Event eventModel = toEvent(cursor);
            eventsList.add(eventModel);
        }
        cursor.close();

        return eventsList;
    }

    /**
     * Get first offlineId  of the Db
     */
    @Override
    public int getFirstId() {
        int newRowId = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return newRowId;

        String[] projection = {"offline_id"};


        Cursor cursor;
        // Ascending order with a limit of 1 returns the smallest offline_id; for rows with ids 3,
        // 5 and 7 it returns 3.
        String orderBy = "offline_id" + " ASC";
        String limit = "1";
        if (!(db instanceof SQLiteDatabase)){
            cursor = db.query(
                    "Event",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limit
            );
        }
        else {
             cursor = SQLiteInstrumentation.query(
                    (SQLiteDatabase) db,
                     "Event",
                     projection,
                     null,
                     null,
                     null,
                     null,
                     orderBy,
                     limit
             );
        }

        if (cursor.moveToNext()) {
            newRowId = cursor.getInt(cursor.getColumnIndex("offline_id"));
        }
        cursor.close();

        return newRowId;
    }


    /**
     * Delete the events with the specified offlineId
     **/
    @Override
    public int deleteEvents(int offlineId) {
        int deleteRows = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) return deleteRows;

        // The argument contains no wildcards, so LIKE matches an offline_id whose text equals the
        // number; 7 matches rows with id 7 but not rows with id 17.
        String selection = "offline_id" + " LIKE ?";
        String[] selectionArgs = {String.valueOf(offlineId)};

        if (!(db instanceof SQLiteDatabase)){
            deleteRows = db.delete("Event", selection, selectionArgs);
        }else {
            deleteRows = SQLiteInstrumentation.delete((SQLiteDatabase)db, "Event", selection, selectionArgs);
        }

        return deleteRows;

    }

    @Override
    public int deleteAll() {
        int deleteRows = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) return deleteRows;

        if (!(db instanceof SQLiteDatabase)){
            // A null where clause deletes every row in the table.
            deleteRows = db.delete("Event", null, null);
        }else{
            deleteRows = SQLiteInstrumentation.delete((SQLiteDatabase)db, "Event", null, null);
        }
        return deleteRows;

    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Each getInstance call logs a warning when init has not run, and a null helper yields
        // null, which the callers turn into 0 or an empty list.
        if(AppDatabaseSingleton.getInstance() == null) return null;
        return AppDatabaseSingleton.getInstance().getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if(AppDatabaseSingleton.getInstance() == null) return null;
        return AppDatabaseSingleton.getInstance().getWritableDatabase();
    }

    /**
     * Column of the Event Model
     **/
    private String[] getColumns() {

        // toEvent reads columns by name, so the order of this array does not matter.
        String[] projection = {
                "uid",
                "json_events",
                "date_update",
                "offline_id"
        };
        return projection;
    }

    /**
     * Create an instance of the Event model from the Cursor
     **/
    private Event toEvent(Cursor cursor) {
        String dataEvent="";
        long startTime=0;
        int offlineId=0;
        int id=0;
        try {
            // uid is looked up with getColumnIndexOrThrow and the other columns with
            // getColumnIndex. Any exception is logged, and the fields not yet read keep their
            // defaults ("" and 0), so an Event is still returned. For example, a failure on
            // json_events keeps the id already read but leaves the text empty and both numbers at
            // 0.
            id = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
            dataEvent = cursor.getString(cursor.getColumnIndex("json_events"));
            startTime = cursor.getLong(cursor.getColumnIndex("date_update"));
            offlineId = cursor.getInt(cursor.getColumnIndex("offline_id"));
        } catch (Exception e) {
            YouboraLog.error(e);
        }

        Event eventModel = new Event( id, dataEvent, startTime, offlineId);
        return eventModel;
    }

}
