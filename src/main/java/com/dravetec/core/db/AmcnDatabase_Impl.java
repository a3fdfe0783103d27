/*
 * Room database for the global_search and postprogram tables. createOpenHelper builds a
 * RoomOpenHelper delegate that creates, drops and validates both tables against schema version 3
 * and a fixed identity hash. It then hands that callback to the configured open-helper factory. On
 * open, the delegate stores the database in mDatabase and starts the invalidation tracker on the
 * same two tables. Each SQL statement goes through New Relic's SQLiteInstrumentation when the
 * object is a framework SQLiteDatabase, and runs directly otherwise. DAO getters create one
 * instance each on first use.
 */
package com.dravetec.core.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AmcnDatabase_Impl extends AmcnDatabase {
  /**
   * Volatile so the unlocked null check in globalSearchVideoDao sees an instance fully published
   * by another thread.
   */
  private volatile GlobalSearchVideoDao _globalSearchVideoDao;

  /**
   * Same lazy, volatile pattern as above, used by postProgramDao.
   */
  private volatile PostProgramDao _postProgramDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with 3, the schema version Room compares against the stored database.
    // A change to either table needs this raised along with a migration, or the check in validateMigration fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A framework SQLiteDatabase goes through New Relic's SQLiteInstrumentation.execSQL; any
        // other SupportSQLiteDatabase runs execSQL itself. Both branches run the identical
        // statement, and the same split repeats for every statement below.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // These columns must match validateMigration's expected map, which compares via
          // TableInfo.equals. For example, `id` INTEGER PRIMARY KEY NOT NULL pairs with
          // Column("id","INTEGER",true,1), and nullable TEXT pairs with notNull false and primary
          // key position 0.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `global_search` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `suggest_text_1` TEXT, `suggest_content_type` TEXT, `suggest_text_2` TEXT, `suggest_duration` INTEGER, `suggest_intent_data_id` TEXT, `suggest_result_card_image` TEXT, `suggest_production_year` INTEGER)");
        } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `global_search` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `suggest_text_1` TEXT, `suggest_content_type` TEXT, `suggest_text_2` TEXT, `suggest_duration` INTEGER, `suggest_intent_data_id` TEXT, `suggest_result_card_image` TEXT, `suggest_production_year` INTEGER)"); }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // This table has 20 columns: 13 NOT NULL, counting pid, and 7 nullable TEXT. Each NOT
          // NULL here must be notNull true in validateMigration, or later opens after a migration
          // throw.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `postprogram` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `postId` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `duration` INTEGER NOT NULL, `image_wide` TEXT, `permalink_full` TEXT, `post_type` TEXT, `program_id` INTEGER NOT NULL, `channel_id` INTEGER NOT NULL, `internal_channel_id` INTEGER NOT NULL, `watched_position` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `show` TEXT, `episode_number` INTEGER NOT NULL, `season_number` INTEGER NOT NULL, `post_pid` TEXT, `exited_from_ad` INTEGER NOT NULL, `recently_watched` INTEGER NOT NULL, `watched_timestamp` INTEGER NOT NULL)");
        } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `postprogram` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `postId` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `duration` INTEGER NOT NULL, `image_wide` TEXT, `permalink_full` TEXT, `post_type` TEXT, `program_id` INTEGER NOT NULL, `channel_id` INTEGER NOT NULL, `internal_channel_id` INTEGER NOT NULL, `watched_position` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `show` TEXT, `episode_number` INTEGER NOT NULL, `season_number` INTEGER NOT NULL, `post_pid` TEXT, `exited_from_ad` INTEGER NOT NULL, `recently_watched` INTEGER NOT NULL, `watched_timestamp` INTEGER NOT NULL)"); }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // room_master_table holds the identity hash checked on later opens. The inserted hash
          // equals the identity-hash argument given to RoomOpenHelper, so a freshly created file
          // passes that check.
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"); }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // INSERT OR REPLACE on a fixed id keeps exactly one row, even if this runs again.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ba013b5353b1e714bf3a08e5015d7f6')");
        } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ba013b5353b1e714bf3a08e5015d7f6')"); }
      }

      // Drops both tables, for the case where Room recreates the database destructively. Every
      // table created in createAllTables must be listed here.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `global_search`");
        } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `global_search`"); }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `postprogram`");
        } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `postprogram`"); }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null when no callbacks were registered. The size is read once, and
        // each callback's onCreate runs in list order.
        if (AmcnDatabase_Impl.this.mCallbacks != null) {
          final int _size = AmcnDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AmcnDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is initialised and before user
        // callbacks run, so both see the open database.
        AmcnDatabase_Impl.this.mDatabase = _db;
        AmcnDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AmcnDatabase_Impl.this.mCallbacks != null) {
          final int _size = AmcnDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AmcnDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migration steps alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected global_search schema as Column(name, type, notNull,
        // primaryKeyPosition), with the map sized to its 8 columns. Only id is notNull, with
        // primary key position 1. TableInfo.read then loads the schema on disk. Any difference in
        // a column, type, nullability or key throws IllegalStateException listing both schemas.
        final HashMap<String, TableInfo.Column> _columnsGlobalSearchVideo = new HashMap<String, TableInfo.Column>(8);
        _columnsGlobalSearchVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGlobalSearchVideo.put("suggest_text_1", new TableInfo.Column("suggest_text_1", "TEXT", false, 0));
        _columnsGlobalSearchVideo.put("suggest_content_type", new TableInfo.Column("suggest_content_type", "TEXT", false, 0));
        _columnsGlobalSearchVideo.put("suggest_text_2", new TableInfo.Column("suggest_text_2", "TEXT", false, 0));
        _columnsGlobalSearchVideo.put("suggest_duration", new TableInfo.Column("suggest_duration", "INTEGER", false, 0));
        _columnsGlobalSearchVideo.put("suggest_intent_data_id", new TableInfo.Column("suggest_intent_data_id", "TEXT", false, 0));
        _columnsGlobalSearchVideo.put("suggest_result_card_image", new TableInfo.Column("suggest_result_card_image", "TEXT", false, 0));
        _columnsGlobalSearchVideo.put("suggest_production_year", new TableInfo.Column("suggest_production_year", "INTEGER", false, 0));
        // Empty sets: global_search is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGlobalSearchVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGlobalSearchVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGlobalSearchVideo = new TableInfo("global_search", _columnsGlobalSearchVideo, _foreignKeysGlobalSearchVideo, _indicesGlobalSearchVideo);
        final TableInfo _existingGlobalSearchVideo = TableInfo.read(_db, "global_search");
        if (! _infoGlobalSearchVideo.equals(_existingGlobalSearchVideo)) {
          throw new IllegalStateException("Migration didn't properly handle GlobalSearchVideo(com.dravetec.core.db.GlobalSearchVideo).\n"
                  + " Expected:\n" + _infoGlobalSearchVideo + "\n"
                  + " Found:\n" + _existingGlobalSearchVideo);
        }
        // The postprogram expected schema, sized for 20 columns. Only pid has primary key position
        // 1, and the notNull flags mirror the NOT NULL columns in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsPostprogram = new HashMap<String, TableInfo.Column>(20);
        _columnsPostprogram.put("pid", new TableInfo.Column("pid", "INTEGER", true, 1));
        _columnsPostprogram.put("postId", new TableInfo.Column("postId", "INTEGER", true, 0));
        _columnsPostprogram.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPostprogram.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsPostprogram.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsPostprogram.put("image_wide", new TableInfo.Column("image_wide", "TEXT", false, 0));
        _columnsPostprogram.put("permalink_full", new TableInfo.Column("permalink_full", "TEXT", false, 0));
        _columnsPostprogram.put("post_type", new TableInfo.Column("post_type", "TEXT", false, 0));
        _columnsPostprogram.put("program_id", new TableInfo.Column("program_id", "INTEGER", true, 0));
        _columnsPostprogram.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0));
        _columnsPostprogram.put("internal_channel_id", new TableInfo.Column("internal_channel_id", "INTEGER", true, 0));
        _columnsPostprogram.put("watched_position", new TableInfo.Column("watched_position", "INTEGER", true, 0));
        _columnsPostprogram.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsPostprogram.put("show", new TableInfo.Column("show", "TEXT", false, 0));
        _columnsPostprogram.put("episode_number", new TableInfo.Column("episode_number", "INTEGER", true, 0));
        _columnsPostprogram.put("season_number", new TableInfo.Column("season_number", "INTEGER", true, 0));
        _columnsPostprogram.put("post_pid", new TableInfo.Column("post_pid", "TEXT", false, 0));
        _columnsPostprogram.put("exited_from_ad", new TableInfo.Column("exited_from_ad", "INTEGER", true, 0));
        _columnsPostprogram.put("recently_watched", new TableInfo.Column("recently_watched", "INTEGER", true, 0));
        _columnsPostprogram.put("watched_timestamp", new TableInfo.Column("watched_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostprogram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostprogram = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPostprogram = new TableInfo("postprogram", _columnsPostprogram, _foreignKeysPostprogram, _indicesPostprogram);
        // The schema on disk is read after the expected one is built. A mismatch stops the open
        // with an exception rather than leaving a table whose shape the DAOs do not expect.
        final TableInfo _existingPostprogram = TableInfo.read(_db, "postprogram");
        if (! _infoPostprogram.equals(_existingPostprogram)) {
          throw new IllegalStateException("Migration didn't properly handle postprogram(com.dravetec.core.db.PostProgram).\n"
                  + " Expected:\n" + _infoPostprogram + "\n"
                  + " Found:\n" + _existingPostprogram);
        }
      }

      // Nothing runs after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "3ba013b5353b1e714bf3a08e5015d7f6", "a45d2013194337630c3bbd2c7492f781");
    // Database name and the callback above go into the helper config. The factory from
    // DatabaseConfiguration builds the helper, and that helper invokes the delegate when the
    // database is created, opened or migrated.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty shadow-table and view maps mean only the two named tables are observed. Writes to
    // either table notify observers registered on that table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "global_search","postprogram");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since both deletes, the checkpoint and VACUUM block on
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. If either throws, endTransaction runs without
      // setTransactionSuccessful and both tables keep their rows.
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `global_search`");
      } else {
      com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "DELETE FROM `global_search`"); }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `postprogram`");
      } else {
      com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "DELETE FROM `postprogram`"); }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file,
      // and the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when no enclosing transaction is still open, because SQLite rejects
      // VACUUM inside a transaction.
      if (!_db.inTransaction()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        } else {
        com.newrelic.agent.android.instrumentation.SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) _db, "VACUUM"); }
      }
    }
  }

  @Override
  public GlobalSearchVideoDao globalSearchVideoDao() {
    // Fast path without a lock. Inside the lock the null check repeats, so two racing threads
    // still create a single GlobalSearchVideoDao_Impl.
    if (_globalSearchVideoDao != null) {
      return _globalSearchVideoDao;
    } else {
      synchronized(this) {
        if(_globalSearchVideoDao == null) {
          _globalSearchVideoDao = new GlobalSearchVideoDao_Impl(this);
        }
        return _globalSearchVideoDao;
      }
    }
  }

  @Override
  public PostProgramDao postProgramDao() {
    // Same double-checked pattern for PostProgramDao_Impl, also locking on this database instance.
    if (_postProgramDao != null) {
      return _postProgramDao;
    } else {
      synchronized(this) {
        if(_postProgramDao == null) {
          _postProgramDao = new PostProgramDao_Impl(this);
        }
        return _postProgramDao;
      }
    }
  }
}
