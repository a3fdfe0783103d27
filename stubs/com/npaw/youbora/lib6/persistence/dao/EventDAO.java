// Stand-in for the Youbora lib6 offline store (library not served): the operations EventDAOImpl
// gives on the Event table.
package com.npaw.youbora.lib6.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import com.npaw.youbora.lib6.persistence.entity.Event;

import java.util.List;

public interface EventDAO {
    long insertNewEvent(Event eventModel);

    List<Event> getAll();

    int getLastId();

    List<Event> getByOfflineId(int offlineId);

    int getFirstId();

    int deleteEvents(int offlineId);

    int deleteAll();

    SQLiteDatabase getReadableDatabase();

    SQLiteDatabase getWritableDatabase();
}
