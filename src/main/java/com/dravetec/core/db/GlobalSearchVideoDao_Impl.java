/*
 * Stores and reads video search suggestions in the global_search table through Room. Three
 * reusable statements are built once in the constructor and share one RoomDatabase: an
 * insert-or-replace adapter, a delete-by-id adapter and a delete-all statement. Each write asserts
 * it is not inside a suspending transaction, then does its work inside a transaction that commits
 * only if no exception is thrown. Reads come in two forms. The Maybe readers run the query and map
 * rows to GlobalSearchVideo objects on each subscription, and the Cursor readers return the raw
 * query result for the caller to read and close.
 */
package com.dravetec.core.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GlobalSearchVideoDao_Impl implements GlobalSearchVideoDao {
    private final RoomDatabase database;
    /**
     * Binds a GlobalSearchVideo to the insert statement in the column order of its query; reused
     * for every insert method below.
     */
    private final EntityInsertionAdapter<GlobalSearchVideo> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<GlobalSearchVideo> deletionAdapter;
    /**
     * A single compiled DELETE shared between calls; it must be taken with acquire() and handed
     * back with release() around each use.
     */
    private final SharedSQLiteStatement nukeTableStatement;

    public GlobalSearchVideoDao_Impl(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<GlobalSearchVideo>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, GlobalSearchVideo globalSearchVideo) {
                // The id goes through nullif(?, 0) in the query, so an id of 0 is written as NULL
                // while any other id is written as given; a row that conflicts with the new one is
                // replaced.
                supportSQLiteStatement.bindLong(1, (long) globalSearchVideo.getId());
                // Each nullable field binds SQL NULL instead of a string, so the placeholder index
                // stays aligned with the column list whichever fields are missing.
                if (globalSearchVideo.getContentName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, globalSearchVideo.getContentName());
                }
                if (globalSearchVideo.getMimeType() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, globalSearchVideo.getMimeType());
                }
                if (globalSearchVideo.getDescription() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, globalSearchVideo.getDescription());
                }
                if (globalSearchVideo.getDuration() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    // duration and year are boxed, so they are unboxed only after the null check;
                    // the Integer year is widened to long because SQLite binds all integers as
                    // long.
                    supportSQLiteStatement.bindLong(5, globalSearchVideo.getDuration().longValue());
                }
                if (globalSearchVideo.getRelativeUrl() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, globalSearchVideo.getRelativeUrl());
                }
                if (globalSearchVideo.getCardImage() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, globalSearchVideo.getCardImage());
                }
                if (globalSearchVideo.getYear() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindLong(8, (long) globalSearchVideo.getYear().intValue());
                }
            }

            @Override
            public String createQuery() {
                // Field-to-column order: contentName to suggest_text_1, mimeType to
                // suggest_content_type, description to suggest_text_2, duration, relativeUrl to
                // suggest_intent_data_id, cardImage, then year to suggest_production_year.
                return "INSERT OR REPLACE INTO `global_search`(`id`,`suggest_text_1`,`suggest_content_type`,`suggest_text_2`,`suggest_duration`,`suggest_intent_data_id`,`suggest_result_card_image`,`suggest_production_year`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<GlobalSearchVideo>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, GlobalSearchVideo globalSearchVideo) {
                // Only the id is bound, so a delete matches by id alone and every other field of
                // the passed object is ignored.
                supportSQLiteStatement.bindLong(1, (long) globalSearchVideo.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `global_search` WHERE `id` = ?";
            }
        };
        this.nukeTableStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row in the table is removed.
                return "DELETE FROM global_search";
            }
        };
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public void insertAll(GlobalSearchVideo... globalSearchVideoArr) {
        // Room's guard that throws if this blocking call is made from inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole array goes into one transaction. If the third of three rows fails,
            // setTransactionSuccessful is skipped and endTransaction rolls back the first two as
            // well.
            this.insertionAdapter.insert(globalSearchVideoArr);
            this.database.setTransactionSuccessful();
        } finally {
            // Always runs; without the success flag set, ending the transaction rolls it back.
            this.database.endTransaction();
        }
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public void insert(GlobalSearchVideo globalSearchVideo) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(globalSearchVideo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public void insert(List<GlobalSearchVideo> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // An empty list inserts nothing but still opens and commits an empty transaction.
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public void delete(GlobalSearchVideo globalSearchVideo) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle() runs the delete-by-id statement for this one object.
            this.deletionAdapter.handle(globalSearchVideo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public void nukeTable() {
        this.database.assertNotSuspendingTransaction();
        // Taken before the transaction and released in the finally block, so the shared statement
        // is returned even when the delete throws.
        SupportSQLiteStatement acquire = this.nukeTableStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.nukeTableStatement.release(acquire);
        }
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public Maybe<List<GlobalSearchVideo>> getAll() {
        // The query has no bind arguments, so it is acquired with an argument count of 0.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM global_search", 0);
        // fromCallable defers the query until subscription and runs it again for each subscriber.
        // The callable always returns a list, so this Maybe emits a list, which may be empty, and
        // never completes empty.
        return Maybe.fromCallable(new Callable<List<GlobalSearchVideo>>() {

            public List<GlobalSearchVideo> readVideos() throws Exception {
                Cursor query = DBUtil.query(GlobalSearchVideoDao_Impl.this.database, acquire, false);
                try {
                    // Column positions are looked up by name once, before the loop; a missing
                    // column throws here rather than yielding wrong data.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "suggest_text_1");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "suggest_content_type");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "suggest_text_2");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "suggest_duration");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "suggest_intent_data_id");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "suggest_result_card_image");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "suggest_production_year");
                    // Sized to the row count so the list does not grow while rows are added.
                    ArrayList<GlobalSearchVideo> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        // The nullable numeric columns are checked with isNull first, so a NULL
                        // duration or year stays null instead of becoming a number.
                        GlobalSearchVideo globalSearchVideo = new GlobalSearchVideo(query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getString(columnIndexOrThrow4), query.isNull(columnIndexOrThrow5) ? null : Long.valueOf(query.getLong(columnIndexOrThrow5)), query.getString(columnIndexOrThrow6), query.getString(columnIndexOrThrow7), query.isNull(columnIndexOrThrow8) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow8)));
                        // The constructor takes no id, so the key is set afterwards from the id
                        // column.
                        globalSearchVideo.setId(query.getInt(columnIndexOrThrow));
                        arrayList.add(globalSearchVideo);
                    }
                    return arrayList;
                } finally {
                    // Closed in finally so the cursor is released even if mapping a row throws.
                    query.close();
                }
            }

            @Override
            protected void finalize() {
                // The bound query is returned to Room's pool only when this callable is
                // garbage-collected, so every re-subscription reruns the same bound query.
                acquire.release();
            }

            @Override // java.util.concurrent.Callable
            public List<GlobalSearchVideo> call() throws Exception {
                return readVideos();
            }
        });
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public Maybe<GlobalSearchVideo> findVideoByName(String str) {
        // An exact, case-sensitive match. LIMIT 1 keeps at most one row, and which row is not
        // defined because there is no ORDER BY.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM global_search WHERE (suggest_text_1)==(?) LIMIT 1", 1);
        if (str == null) {
            // A null name binds SQL NULL. == NULL is never true, so the Maybe completes empty.
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // When no row matches, readVideo returns null and fromCallable completes the Maybe empty
        // instead of emitting.
        return Maybe.fromCallable(new Callable<GlobalSearchVideo>() {

            public GlobalSearchVideo readVideo() throws Exception {
                Integer num;
                Cursor query = DBUtil.query(GlobalSearchVideoDao_Impl.this.database, acquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "suggest_text_1");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "suggest_content_type");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "suggest_text_2");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "suggest_duration");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "suggest_intent_data_id");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "suggest_result_card_image");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "suggest_production_year");
                    GlobalSearchVideo globalSearchVideo = null;
                    // Only the first row is mapped; with LIMIT 1 there is never a second.
                    if (query.moveToFirst()) {
                        String string = query.getString(columnIndexOrThrow2);
                        String string2 = query.getString(columnIndexOrThrow3);
                        String string3 = query.getString(columnIndexOrThrow4);
                        Long valueOf = query.isNull(columnIndexOrThrow5) ? null : Long.valueOf(query.getLong(columnIndexOrThrow5));
                        String string4 = query.getString(columnIndexOrThrow6);
                        String string5 = query.getString(columnIndexOrThrow7);
                        if (query.isNull(columnIndexOrThrow8)) {
                            num = null;
                        } else {
                            num = Integer.valueOf(query.getInt(columnIndexOrThrow8));
                        }
                        GlobalSearchVideo globalSearchVideo2 = new GlobalSearchVideo(string, string2, string3, valueOf, string4, string5, num);
                        // Set after construction, as in getAll.
                        globalSearchVideo2.setId(query.getInt(columnIndexOrThrow));
                        globalSearchVideo = globalSearchVideo2;
                    }
                    return globalSearchVideo;
                } finally {
                    query.close();
                }
            }

            @Override
            protected void finalize() {
                acquire.release();
            }

            @Override // java.util.concurrent.Callable
            public GlobalSearchVideo call() throws Exception {
                return readVideo();
            }
        });
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public Cursor findVideoCursorByName(String str) {
        // Same query and binding as findVideoByName, but the cursor is returned unread.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM global_search WHERE (suggest_text_1)==(?) LIMIT 1", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // The caller owns the returned Cursor. It starts before the first row and must be closed
        // by the caller.
        return this.database.query(acquire);
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public Maybe<GlobalSearchVideo> findVideoByNameOrDesc(String str) {
        // The argument is used as a LIKE pattern exactly as given, with no wildcards added.
        // "night" matches only a whole value equal to it, while "%night%" matches any name or
        // description containing it. SQLite's LIKE ignores case for ASCII letters.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM global_search WHERE suggest_text_1 LIKE ? OR suggest_text_2 LIKE ? LIMIT 1", 2);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // The same value fills both placeholders; a null binds NULL to both, and LIKE NULL matches
        // nothing, so the Maybe completes empty.
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        return Maybe.fromCallable(new Callable<GlobalSearchVideo>() {

            public GlobalSearchVideo readVideo() throws Exception {
                Integer num;
                Cursor query = DBUtil.query(GlobalSearchVideoDao_Impl.this.database, acquire, false);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "suggest_text_1");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "suggest_content_type");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "suggest_text_2");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "suggest_duration");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "suggest_intent_data_id");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "suggest_result_card_image");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "suggest_production_year");
                    GlobalSearchVideo globalSearchVideo = null;
                    // Whether the hit came from the name or the description, the first row is
                    // mapped in full; without ORDER BY, which row comes first is not defined.
                    if (query.moveToFirst()) {
                        String string = query.getString(columnIndexOrThrow2);
                        String string2 = query.getString(columnIndexOrThrow3);
                        String string3 = query.getString(columnIndexOrThrow4);
                        Long valueOf = query.isNull(columnIndexOrThrow5) ? null : Long.valueOf(query.getLong(columnIndexOrThrow5));
                        String string4 = query.getString(columnIndexOrThrow6);
                        String string5 = query.getString(columnIndexOrThrow7);
                        if (query.isNull(columnIndexOrThrow8)) {
                            num = null;
                        } else {
                            num = Integer.valueOf(query.getInt(columnIndexOrThrow8));
                        }
                        GlobalSearchVideo globalSearchVideo2 = new GlobalSearchVideo(string, string2, string3, valueOf, string4, string5, num);
                        globalSearchVideo2.setId(query.getInt(columnIndexOrThrow));
                        globalSearchVideo = globalSearchVideo2;
                    }
                    return globalSearchVideo;
                } finally {
                    query.close();
                }
            }

            @Override
            protected void finalize() {
                acquire.release();
            }

            @Override // java.util.concurrent.Callable
            public GlobalSearchVideo call() throws Exception {
                return readVideo();
            }
        });
    }

    @Override // com.dravetec.core.db.GlobalSearchVideoDao
    public Cursor getCursorAll() {
        // Returns every row as an open Cursor that the caller must close.
        return this.database.query(RoomSQLiteQuery.acquire("SELECT * FROM global_search", 0));
    }
}
