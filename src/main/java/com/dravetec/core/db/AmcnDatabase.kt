/*
 * Defines the Room database that holds postprogram and global_search rows at schema version 3,
 * cached in a companion singleton. getAmcnDatabase builds it once with two migrations, and
 * destroyDataBase clears the cache so the next call rebuilds it. Each migration sends its SQL
 * through SQLiteInstrumentation when the handle is a platform SQLiteDatabase, and through the
 * handle's own execSQL otherwise.
 */
package com.dravetec.core.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation

/**
 * The version must equal the end version of the last migration, which is 3 here; exportSchema
 * false stops Room from writing schema JSON.
 */
@Database(
    entities = [PostProgram::class, GlobalSearchVideo::class],
    version = 3,
    exportSchema = false
)
abstract class AmcnDatabase : RoomDatabase() {
    abstract fun postProgramDao(): PostProgramDao
    abstract fun globalSearchVideoDao(): GlobalSearchVideoDao

    companion object {
        /**
         * This is null until the first getAmcnDatabase call, and null again after destroyDataBase.
         */
        var INSTANCE: AmcnDatabase? = null
        /**
         * IF NOT EXISTS leaves a version 1 database that already has postprogram unchanged. This
         * table, plus the columns MIGRATION_2_3 adds, must match what Room expects for
         * PostProgram, or Room rejects the migrated table on open.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                if (db !is SQLiteDatabase) {
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `postprogram` (`pid` INTEGER PRIMARY KEY NOT NULL, " +
                            "`postId` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `watched_position` INTEGER NOT NULL, `image_wide` TEXT, " +
                            " `permalink_full` TEXT,  `post_type` TEXT, `duration` INTEGER NOT NULL, `program_id` INTEGER NOT NULL, `channel_id` INTEGER NOT NULL, " +
                            "`internal_channel_id` INTEGER NOT NULL, `show` TEXT, `deleted` INTEGER NOT NULL, " +
                            "`episode_number` INTEGER NOT NULL, `season_number` INTEGER NOT NULL)"
                    )
                } else {
                    SQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS `postprogram` (`pid` INTEGER PRIMARY KEY NOT NULL, " +
                            "`postId` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `watched_position` INTEGER NOT NULL, `image_wide` TEXT, " +
                            " `permalink_full` TEXT,  `post_type` TEXT, `duration` INTEGER NOT NULL, `program_id` INTEGER NOT NULL, `channel_id` INTEGER NOT NULL, " +
                            "`internal_channel_id` INTEGER NOT NULL, `show` TEXT, `deleted` INTEGER NOT NULL, " +
                            "`episode_number` INTEGER NOT NULL, `season_number` INTEGER NOT NULL)")


                }

            }
        }

        /**
         * SQLite adds one column per ALTER TABLE statement. The flags and the timestamp are
         * NOT NULL with a 0 default, as the schema declares them.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            // Statements run in list order, each adding one column through the same dispatch as
            // MIGRATION_1_2; if one throws, the statements after it do not run.
            override fun migrate(db: SupportSQLiteDatabase) {
                listOf(
                    "ALTER TABLE postprogram ADD COLUMN post_pid TEXT",
                    "ALTER TABLE postprogram ADD COLUMN exited_from_ad INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE postprogram ADD COLUMN recently_watched INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE postprogram ADD COLUMN watched_timestamp INTEGER NOT NULL DEFAULT 0"
                ).forEach { sql ->
                    if (db !is SQLiteDatabase) {
                        db.execSQL(sql)
                    } else {
                        SQLiteInstrumentation.execSQL(db, sql)
                    }
                }
            }
        }


        /**
         * Uses the application context so the database holds no shorter-lived context, and opens
         * the file catalogdb. Room applies 1→2 and then 2→3 as needed, and
         * fallbackToDestructiveMigration drops and recreates the tables, losing stored rows, when
         * no registered path reaches version 3.
         */
        fun getAmcnDatabase(context: Context): AmcnDatabase? {
            if (INSTANCE == null) {
                synchronized(AmcnDatabase::class) {
                    INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AmcnDatabase::class.java, "catalogdb"
                    )
                    .fallbackToDestructiveMigration()
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .fallbackToDestructiveMigration()
                    .build()
                }
            }
            return INSTANCE
        }

        /**
         * Only drops the cached reference; this method does not close the built database.
         */
        fun destroyDataBase() {
            INSTANCE = null
        }
    }
}
