/*
 * Stores and reads rows of the postprogram table as PostProgram objects, working through one
 * RoomDatabase. Writes run synchronously on the caller's thread. Inserts and pid-keyed deletes go
 * through entity adapters, while whole-table, program_id and recently-watched changes reuse shared
 * prepared statements that are acquired, run inside a transaction and then released. Reads bind
 * their arguments when called but query only when the returned Single is subscribed, copying each
 * cursor row column by column into a new PostProgram and turning stored 0/1 integers back into
 * booleans. A missing row makes a single-row read fail with EmptyResultSetException, a list read
 * returns an empty list instead, and getCursorAll hands the raw cursor to the caller.
 */
package com.dravetec.core.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements PostProgramDao by pairing each interface method with fixed SQL. The column names
 * written by the insertion adapter must stay in step with the names read back in every query
 * below, because rows are matched by column name rather than position.
 */
public final class PostProgramDao_Impl implements PostProgramDao {
  /**
   * Every read, write and transaction in this class goes through this one database, so any
   * statement acquired here belongs to it and must be released back to the holder it came from.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole PostProgram rows, replacing any row that conflicts with the new one. Both insert
   * overloads share it, so a change to its column list affects single and batch inserts alike.
   */
  private final EntityInsertionAdapter<PostProgram> __insertionAdapterOfPostProgram;

  /**
   * Deletes by pid only. Every delete overload that takes PostProgram objects uses it, so two
   * objects with the same pid delete the same row however much their other fields differ.
   */
  private final EntityDeletionOrUpdateAdapter<PostProgram> __deletionAdapterOfPostProgram;

  /**
   * Holds the reusable unfiltered DELETE used by nukeTable. Each use must acquire the statement
   * and release it again, or later callers cannot reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Holds the DELETE filtered by program_id that delete(long) binds and runs. Its single
   * placeholder is rebound on every call, so no argument carries over between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProgramId;

  /**
   * Backs deleteRecentlyWatched. It has no placeholder, so every row in the table is touched each
   * time it runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecentlyWatched;

  /**
   * Backs deleteRecentlyWatchedById, filtered on postId. Because postId appears in several lookups
   * beside a channel column, more than one row may carry the same postId, and all of them are
   * updated.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecentlyWatchedById;

  /**
   * Backs deleteRecentlyWatchedByPostPid, filtered on the text column post_pid.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecentlyWatchedByPostPid;

  /**
   * Wires the adapters and statement holders to the database and supplies their SQL text. No SQL
   * runs against the table here; each createQuery string is used only when its adapter or holder
   * needs a compiled statement.
   */
  public PostProgramDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPostProgram = new EntityInsertionAdapter<PostProgram>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row that the new values would collide with and
        // then writes the new row. nullif(?, 0) turns a pid of 0 into NULL, so an object that was
        // never given a pid is stored under a key chosen by the table rather than under 0. For
        // example, pid 0 produces a new row, while pid 42 with a row 42 already present overwrites
        // every column of that row.
        return "INSERT OR REPLACE INTO `postprogram`(`pid`,`postId`,`title`,`description`,`duration`,`image_wide`,`permalink_full`,`post_type`,`program_id`,`channel_id`,`internal_channel_id`,`watched_position`,`deleted`,`show`,`episode_number`,`season_number`,`post_pid`,`exited_from_ad`,`recently_watched`,`watched_timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostProgram value) {
        // Placeholder numbers follow the column list above, 1 to 20. Moving a column in the list
        // without renumbering these binds would write values into the wrong columns without any
        // error.
        stmt.bindLong(1, value.getPid());
        stmt.bindLong(2, value.getPostId());
        // Nullable text fields are bound as SQL NULL rather than as an empty string, so a null
        // title is read back later as null.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // Numeric fields have no null case and are bound directly as longs, including the
        // int-valued episode and season numbers further down.
        stmt.bindLong(5, value.getDuration());
        if (value.getImageWide() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageWide());
        }
        if (value.getPermalinkFull() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPermalinkFull());
        }
        if (value.getPostType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPostType());
        }
        stmt.bindLong(9, value.getProgramId());
        // channel_id and internal_channel_id are separate columns, and each feeds its own lookup
        // below, getProgramByPostIdAndChannelId and the three methods that filter on
        // internal_channel_id.
        stmt.bindLong(10, value.getChanneld());
        stmt.bindLong(11, value.getInternalChanneld());
        stmt.bindLong(12, value.getWatchedPosition());
        final int _tmp;
        // Booleans are stored as 1 or 0. The queries below read them back as true for any nonzero
        // value, and the recently-watched SQL compares against the literal 1 and 0, so only these
        // two values should ever be written.
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getShow() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShow());
        }
        stmt.bindLong(15, value.getEpisodeNumber());
        stmt.bindLong(16, value.getSeasonNumber());
        // post_pid is text and may be null. A null here cannot be found later through the post_pid
        // lookups, because an equality test against NULL never matches in SQL.
        if (value.getPostPid() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPostPid());
        }
        final int _tmp_1;
        _tmp_1 = value.isExitedFromAd() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        final int _tmp_2;
        // The recently_watched flag written here is what getRecentlyWatched, the pid lists and the
        // count filter on, and what the three recently-watched update statements reset to 0.
        _tmp_2 = value.isRecentlyWatched() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        // watched_timestamp is the sort key for the recently-watched reads. Larger values come
        // first, so a newly watched item should carry a larger timestamp to appear at the top.
        stmt.bindLong(20, value.getWatchedTimestamp());
      }
    };
    // The DELETE matches on pid alone. If no row has that pid, nothing is removed and no error is
    // raised.
    this.__deletionAdapterOfPostProgram = new EntityDeletionOrUpdateAdapter<PostProgram>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `postprogram` WHERE `pid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostProgram value) {
        // Only the key is bound; the rest of the object's fields are ignored, so a stale copy of
        // an entity still deletes its row.
        stmt.bindLong(1, value.getPid());
      }
    };
    // Clears every row of the table. It is run only through nukeTable below.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM postprogram";
        return _query;
      }
    };
    // Removes every row whose program_id matches, which can be several rows if more than one post
    // shares a program.
    this.__preparedStmtOfDeleteByProgramId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM postprogram WHERE program_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRecentlyWatched = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the flag only; the rows and their watched positions stay.
        final String _query = "UPDATE postprogram SET recently_watched = 0";
        return _query;
      }
    };
    // The WHERE clause lets the caller clear the flag for the rows of one post without touching
    // the rest of the recently-watched list.
    this.__preparedStmtOfDeleteRecentlyWatchedById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE postprogram SET recently_watched = 0 WHERE postId = ?";
        return _query;
      }
    };
    // Matched by exact text. A null argument binds NULL, and since post_pid = NULL is never true,
    // that call changes no rows.
    this.__preparedStmtOfDeleteRecentlyWatchedByPostPid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE postprogram SET recently_watched = 0 WHERE post_pid = ?";
        return _query;
      }
    };
  }

  /**
   * Asserts that the call is not being made inside a suspending transaction, then opens a
   * transaction. If the adapter throws, setTransactionSuccessful is skipped and endTransaction
   * rolls the insert back; otherwise endTransaction commits it.
   */
  @Override
  public void insert(final PostProgram postProgram) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPostProgram.insert(postProgram);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is written inside one transaction, so a failure partway through leaves none of
   * the rows inserted. An empty list commits with no change. Each element follows the pid rule
   * above, so several elements with pid 0 each get a new row.
   */
  @Override
  public void insert(final List<? extends PostProgram> postProgram) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPostProgram.insert(postProgram);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with this object's pid inside a transaction, rolling back if the adapter
   * throws.
   */
  @Override
  public void delete(final PostProgram postProgram) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPostProgram.handle(postProgram);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs form: every given object is deleted inside one transaction, and objects whose pid has
   * no row are skipped without error.
   */
  @Override
  public void delete(final PostProgram... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPostProgram.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the batch delete, with the same all-or-nothing transaction as the varargs
   * version.
   */
  @Override
  public void delete(final List<? extends PostProgram> postProgram) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPostProgram.handleMultiple(postProgram);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires the shared statement before opening the transaction and releases it in the finally
   * block after endTransaction. This order returns the statement for reuse even when the DELETE
   * throws, while a failure still rolls the transaction back.
   */
  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Binds programId to the single placeholder, then deletes every matching row. A programId with
   * no rows updates nothing and raises no error.
   */
  @Override
  public void delete(final long programId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProgramId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, programId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByProgramId.release(_stmt);
    }
  }

  /**
   * Resets the flag on all rows in one statement, so recently-watched reads return nothing until
   * rows are flagged again by a later insert.
   */
  @Override
  public void deleteRecentlyWatched() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecentlyWatched.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecentlyWatched.release(_stmt);
    }
  }

  /**
   * Example: if postId 7 exists under two channels, both rows get recently_watched = 0 and keep
   * all their other values.
   */
  @Override
  public void deleteRecentlyWatchedById(final long postId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecentlyWatchedById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, postId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecentlyWatchedById.release(_stmt);
    }
  }

  /**
   * The null branch keeps the bind legal for a null argument, although, as noted above, such a
   * call changes no rows.
   */
  @Override
  public void deleteRecentlyWatchedByPostPid(final String postPid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecentlyWatchedByPostPid.acquire();
    int _argIndex = 1;
    if (postPid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, postPid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecentlyWatchedByPostPid.release(_stmt);
    }
  }

  /**
   * Binds both ids to a pooled query object as soon as the method is called, but reads from the
   * database only when the returned Single is subscribed, on the subscriber's thread. LIMIT 1
   * means that if several rows share the pair, one of them is returned.
   */
  @Override
  public Single<PostProgram> getProgramByPostIdAndInternalChannelId(final long postId,
      final long internalChannelId) {
    final String _sql = "SELECT * FROM postprogram WHERE postId = ? AND internal_channel_id = ? LIMIT 1";
    // The 2 is the number of placeholders in _sql; it must match, because binding beyond it would
    // fail.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, internalChannelId);
    // Each subscription calls call() again and re-runs the same bound query, since the statement
    // is not released until finalize.
    return Single.fromCallable(new Callable<PostProgram>() {
      @Override
      public PostProgram call() throws Exception {
        // The cursor is closed in the finally block below, whether mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per query, before any row is read. A
          // column missing from the result makes the lookup throw, which reaches the subscriber as
          // an error instead of leaving a field unset.
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          final PostProgram _result;
          // Only the first row is mapped. With no row, _result stays null and the check below
          // turns that into an error.
          if(_cursor.moveToFirst()) {
            _result = new PostProgram();
            _result.setPid(_cursor.getLong(_cursorIndexOfPid));
            _result.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _result.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _result.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _result.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _result.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _result.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _result.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _result.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            // Any nonzero stored value reads back as true, so a stored 2 would also mean deleted.
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _result.setDeleted(_tmp != 0);
            _result.setShow(_cursor.getString(_cursorIndexOfShow));
            // Episode and season numbers are read with getInt, although they were bound as longs
            // on insert, so they are narrowed back to int here.
            _result.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _result.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _result.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _result.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _result.setRecentlyWatched(_tmp_2 != 0);
            _result.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
          } else {
            _result = null;
          }
          // An empty result is not emitted as null. The Single fails with EmptyResultSetException
          // carrying the SQL text, so subscribers must handle the error path for a missing
          // program.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      // The pooled query object is returned to its pool only when this callable is
      // garbage-collected. Until then every subscription reuses the arguments bound above.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks a program up by exact description within one internal channel. The text comparison is
   * case-sensitive, so a description that differs only in case is not found, and a null
   * description binds NULL, which matches nothing and always ends in EmptyResultSetException.
   */
  @Override
  public Single<PostProgram> getProgramByDescAndInternalChannelId(final String description,
      final long internalChannelId) {
    // The SQL differs from the postId lookup only in its first filter column. The row mapping
    // below is the same, so a change to the columns must be repeated in every read method.
    final String _sql = "SELECT * FROM postprogram WHERE description = ? AND internal_channel_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A String argument needs this null branch, unlike the long arguments, which are bound
    // directly.
    if (description == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, description);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, internalChannelId);
    return Single.fromCallable(new Callable<PostProgram>() {
      @Override
      public PostProgram call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          final PostProgram _result;
          // Example: with description "Intro" under internal channel 3 stored twice, LIMIT 1
          // leaves one row and moveToFirst maps it; with none stored, the Single errors.
          if(_cursor.moveToFirst()) {
            _result = new PostProgram();
            _result.setPid(_cursor.getLong(_cursorIndexOfPid));
            _result.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _result.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _result.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _result.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _result.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _result.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _result.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _result.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _result.setDeleted(_tmp != 0);
            _result.setShow(_cursor.getString(_cursorIndexOfShow));
            _result.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _result.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _result.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _result.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _result.setRecentlyWatched(_tmp_2 != 0);
            _result.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
          } else {
            _result = null;
          }
          if (_result == null) {
            // The exception text includes the SQL with its ? placeholders but not the bound
            // values.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same shape as the description lookup, filtered on an exact, case-sensitive title instead, with
   * the same null-title behaviour.
   */
  @Override
  public Single<PostProgram> getProgramByTitleAndInternalChannelId(final String title,
      final long internalChannelId) {
    final String _sql = "SELECT * FROM postprogram WHERE title = ? AND internal_channel_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, internalChannelId);
    return Single.fromCallable(new Callable<PostProgram>() {
      @Override
      public PostProgram call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          final PostProgram _result;
          // Only the first matching row is copied; its pid comes back set, so the object can be
          // passed straight to delete or re-inserted as a replacement.
          if(_cursor.moveToFirst()) {
            _result = new PostProgram();
            _result.setPid(_cursor.getLong(_cursorIndexOfPid));
            _result.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _result.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _result.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _result.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _result.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _result.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _result.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _result.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _result.setDeleted(_tmp != 0);
            _result.setShow(_cursor.getString(_cursorIndexOfShow));
            _result.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _result.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _result.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _result.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _result.setRecentlyWatched(_tmp_2 != 0);
            _result.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Filters on channel_id, not internal_channel_id. Both columns are kept on every row, so a
   * caller holding only one of the two ids can still find the program.
   */
  @Override
  public Single<PostProgram> getProgramByPostIdAndChannelId(final long postId,
      final long channelId) {
    final String _sql = "SELECT * FROM postprogram WHERE postId = ? AND channel_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, channelId);
    return Single.fromCallable(new Callable<PostProgram>() {
      @Override
      public PostProgram call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          final PostProgram _result;
          if(_cursor.moveToFirst()) {
            _result = new PostProgram();
            _result.setPid(_cursor.getLong(_cursorIndexOfPid));
            _result.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _result.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _result.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _result.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _result.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _result.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _result.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _result.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _result.setDeleted(_tmp != 0);
            _result.setShow(_cursor.getString(_cursorIndexOfShow));
            _result.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _result.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _result.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _result.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _result.setRecentlyWatched(_tmp_2 != 0);
            _result.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
          } else {
            _result = null;
          }
          // As in the other single-row reads, a missing pair surfaces as EmptyResultSetException
          // on the Single rather than as a null value.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * program_id need not be unique: delete(long) can remove several rows with one id. LIMIT 1
   * therefore picks one of them, and with no ORDER BY which one is not defined.
   */
  @Override
  public Single<PostProgram> getProgramByProgramId(final long programId) {
    // One placeholder, so the pooled query below is acquired with an argument count of 1.
    final String _sql = "SELECT * FROM postprogram WHERE program_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, programId);
    return Single.fromCallable(new Callable<PostProgram>() {
      @Override
      public PostProgram call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          final PostProgram _result;
          if(_cursor.moveToFirst()) {
            _result = new PostProgram();
            _result.setPid(_cursor.getLong(_cursorIndexOfPid));
            _result.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _result.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _result.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _result.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _result.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _result.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _result.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _result.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _result.setDeleted(_tmp != 0);
            _result.setShow(_cursor.getString(_cursorIndexOfShow));
            _result.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _result.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _result.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _result.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _result.setRecentlyWatched(_tmp_2 != 0);
            _result.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
          } else {
            _result = null;
          }
          // With no row for this programId, subscribers receive EmptyResultSetException rather
          // than a null PostProgram.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns every program in one internal channel. Unlike the single-row reads, an empty channel
   * gives an empty list, not an error.
   */
  @Override
  public Single<List<PostProgram>> getProgramsByInternalChannelId(final long internalChannelId) {
    final String _sql = "SELECT * FROM postprogram WHERE internal_channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, internalChannelId);
    return Single.fromCallable(new Callable<List<PostProgram>>() {
      @Override
      public List<PostProgram> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          // The list is sized from the cursor's row count before the loop, so it holds every row
          // without growing.
          final List<PostProgram> _result = new ArrayList<PostProgram>(_cursor.getCount());
          // moveToNext starts from before the first row, so every row is visited exactly once, in
          // the order the database returns them, since the SQL has no ORDER BY.
          while(_cursor.moveToNext()) {
            final PostProgram _item;
            _item = new PostProgram();
            _item.setPid(_cursor.getLong(_cursorIndexOfPid));
            _item.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _item.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _item.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _item.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _item.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _item.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _item.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _item.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _item.setDeleted(_tmp != 0);
            _item.setShow(_cursor.getString(_cursorIndexOfShow));
            _item.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _item.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _item.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _item.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _item.setRecentlyWatched(_tmp_2 != 0);
            _item.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
            // Each row becomes its own new PostProgram, so later changes to one list item leave
            // the others untouched.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The SQL has no LIMIT. When several rows share the postId, only the first row the cursor
   * returns is mapped and the others are ignored; which one comes first is not set by the query.
   */
  @Override
  public Single<PostProgram> getProgramByPostId(final long postId) {
    final String _sql = "SELECT * FROM postprogram WHERE postId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    return Single.fromCallable(new Callable<PostProgram>() {
      @Override
      public PostProgram call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          final PostProgram _result;
          // Only this first row is read even if the query returned more; the rest are dropped when
          // the cursor is closed.
          if(_cursor.moveToFirst()) {
            _result = new PostProgram();
            _result.setPid(_cursor.getLong(_cursorIndexOfPid));
            _result.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _result.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _result.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _result.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _result.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _result.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _result.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _result.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _result.setDeleted(_tmp != 0);
            _result.setShow(_cursor.getString(_cursorIndexOfShow));
            _result.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _result.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _result.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _result.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _result.setRecentlyWatched(_tmp_2 != 0);
            _result.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
          } else {
            _result = null;
          }
          // Subscribers get EmptyResultSetException when no row has this postId.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Builds the recently-watched list: rows flagged 1 that are not marked exited_from_ad, newest
   * watched_timestamp first, capped at ten. Example: 12 flagged rows of which 3 have
   * exited_from_ad = 1 leave 9, and all 9 are returned; 15 eligible rows return the newest 10.
   */
  @Override
  public Single<List<PostProgram>> getRecentlyWatched() {
    final String _sql = "SELECT * FROM postprogram WHERE recently_watched = 1 AND exited_from_ad = 0 ORDER BY watched_timestamp DESC LIMIT 10";
    // No placeholders, so nothing is bound and the argument count is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<PostProgram>>() {
      @Override
      public List<PostProgram> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          // Capacity is the row count, at most 10 because of the LIMIT.
          final List<PostProgram> _result = new ArrayList<PostProgram>(_cursor.getCount());
          // Rows arrive already sorted by the SQL, so list order is display order and nothing is
          // sorted here.
          while(_cursor.moveToNext()) {
            final PostProgram _item;
            _item = new PostProgram();
            _item.setPid(_cursor.getLong(_cursorIndexOfPid));
            _item.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _item.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _item.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _item.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _item.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _item.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _item.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _item.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _item.setDeleted(_tmp != 0);
            _item.setShow(_cursor.getString(_cursorIndexOfShow));
            _item.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _item.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _item.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _item.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _item.setRecentlyWatched(_tmp_2 != 0);
            _item.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
            _result.add(_item);
          }
          // An empty list, not an error, when nothing is flagged.
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Matches on post_pid alone. Neither the recently_watched flag nor exited_from_ad is checked, so
   * a row whose flag was cleared is still returned. A null postPid matches nothing and the Single
   * fails with EmptyResultSetException.
   */
  @Override
  public Single<PostProgram> getRecentlyWatchedByPostPid(final String postPid) {
    // LIMIT 1 returns one row if several share the same post_pid.
    final String _sql = "SELECT * FROM postprogram WHERE post_pid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (postPid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, postPid);
    }
    return Single.fromCallable(new Callable<PostProgram>() {
      @Override
      public PostProgram call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfImageWide = CursorUtil.getColumnIndexOrThrow(_cursor, "image_wide");
          final int _cursorIndexOfPermalinkFull = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink_full");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfInternalChanneld = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_channel_id");
          final int _cursorIndexOfWatchedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_position");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfEpisodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_number");
          final int _cursorIndexOfSeasonNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "season_number");
          final int _cursorIndexOfPostPid = CursorUtil.getColumnIndexOrThrow(_cursor, "post_pid");
          final int _cursorIndexOfExitedFromAd = CursorUtil.getColumnIndexOrThrow(_cursor, "exited_from_ad");
          final int _cursorIndexOfRecentlyWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_watched");
          final int _cursorIndexOfWatchedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_timestamp");
          final PostProgram _result;
          if(_cursor.moveToFirst()) {
            _result = new PostProgram();
            _result.setPid(_cursor.getLong(_cursorIndexOfPid));
            _result.setPostId(_cursor.getLong(_cursorIndexOfPostId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
            _result.setImageWide(_cursor.getString(_cursorIndexOfImageWide));
            _result.setPermalinkFull(_cursor.getString(_cursorIndexOfPermalinkFull));
            _result.setPostType(_cursor.getString(_cursorIndexOfPostType));
            _result.setProgramId(_cursor.getLong(_cursorIndexOfProgramId));
            _result.setChanneld(_cursor.getLong(_cursorIndexOfChanneld));
            _result.setInternalChanneld(_cursor.getLong(_cursorIndexOfInternalChanneld));
            _result.setWatchedPosition(_cursor.getLong(_cursorIndexOfWatchedPosition));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _result.setDeleted(_tmp != 0);
            _result.setShow(_cursor.getString(_cursorIndexOfShow));
            _result.setEpisodeNumber(_cursor.getInt(_cursorIndexOfEpisodeNumber));
            _result.setSeasonNumber(_cursor.getInt(_cursorIndexOfSeasonNumber));
            _result.setPostPid(_cursor.getString(_cursorIndexOfPostPid));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExitedFromAd);
            _result.setExitedFromAd(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRecentlyWatched);
            _result.setRecentlyWatched(_tmp_2 != 0);
            _result.setWatchedTimestamp(_cursor.getLong(_cursorIndexOfWatchedTimestamp));
          } else {
            _result = null;
          }
          // A missing post_pid reaches the subscriber as EmptyResultSetException.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Lists the post_pid of every row flagged recently watched, with no ordering, no exited_from_ad
   * filter and no limit. Rows whose post_pid is null add null entries to the list.
   */
  @Override
  public Single<List<String>> getAllRecentlyWatchedPids() {
    // Selecting the single column post_pid is what makes the index 0 read below correct.
    final String _sql = "SELECT post_pid FROM postprogram WHERE recently_watched = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Sized from the row count, and empty rather than an error when no row is flagged.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // getString returns null for a NULL post_pid, and that null is added to the list as it
            // is.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<String>> getRecentlyWatchedPids() {
    // Every pid flagged recently watched, newest watched_timestamp first; finished items are
    // included and there is no limit.
    final String _sql = "SELECT post_pid FROM postprogram WHERE recently_watched = 1 ORDER BY watched_timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Only post_pid is selected, so each element is the text of column 0, in newest-first
          // order.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Counts all rows flagged recently watched, including those with exited_from_ad set, so it can
   * exceed the ten rows getRecentlyWatched returns. Example: 12 flagged rows, 3 exited, gives 12
   * here and 9 items there.
   */
  @Override
  public Single<Integer> getRecentlyWatchedCount() {
    // COUNT(*) returns exactly one row with a non-null number even when nothing matches, so this
    // read yields 0 rather than an error in that case.
    final String _sql = "SELECT COUNT(*) FROM postprogram WHERE recently_watched = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final Integer _result;
          // The empty and null branches follow the same pattern as the other single-value reads;
          // for a count they are reached only if the cursor holds no usable row.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // Checking isNull first keeps a NULL value from being read as 0 by getInt.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the query at once on the calling thread and returns the live cursor rather than a Single.
   * The caller owns the cursor and must close it, and rows come back with raw column values, so
   * booleans stay as 0 or 1 integers.
   */
  @Override
  public Cursor getCursorAll() {
    final String _sql = "SELECT * FROM postprogram";
    // No placeholders, so the query is acquired with 0 arguments and handed straight to the
    // database.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }
}
