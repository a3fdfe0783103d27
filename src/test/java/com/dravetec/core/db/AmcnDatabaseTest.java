package com.dravetec.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dravetec.core.CoreTestApp;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's database file opening through AmcnDatabase: new, and from version 2. Room refuses
 * the main thread, where the test runs, so the queries run on io.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AmcnDatabaseTest {

    @Test
    public void newDatabaseOpensWithTheSchema() {
        AmcnDatabase database = KoinJavaComponent.get(AmcnDatabase.class);
        assertEquals(Integer.valueOf(0), database.postProgramDao().getRecentlyWatchedCount().subscribeOn(Schedulers.io()).blockingGet());
        assertFalse(database.globalSearchVideoDao().getAll().subscribeOn(Schedulers.io()).blockingGet().iterator().hasNext());
    }

    /** Version 3 adds the recently-watched columns; the rows of version 2 stay, not yet watched. */
    @Test
    public void versionTwoDatabaseMigrates() {
        // The file is written before AmcnDatabase is got from Koin, so Room finds it at version 2
        // and migrates it instead of creating a new one. The name must be the one the app's
        // database uses.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("catalogdb"), null);
        // This is the version-2 table, without the recently-watched columns that version 3 adds.
        old.execSQL("CREATE TABLE `postprogram` (`pid` INTEGER PRIMARY KEY NOT NULL, `postId` INTEGER NOT NULL, `title` TEXT, "
                + "`description` TEXT, `watched_position` INTEGER NOT NULL, `image_wide` TEXT, `permalink_full` TEXT, `post_type` TEXT, "
                + "`duration` INTEGER NOT NULL, `program_id` INTEGER NOT NULL, `channel_id` INTEGER NOT NULL, "
                + "`internal_channel_id` INTEGER NOT NULL, `show` TEXT, `deleted` INTEGER NOT NULL, `episode_number` INTEGER NOT NULL, "
                + "`season_number` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `global_search` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `suggest_text_1` TEXT, "
                + "`suggest_content_type` TEXT, `suggest_text_2` TEXT, `suggest_duration` INTEGER, `suggest_intent_data_id` TEXT, "
                + "`suggest_result_card_image` TEXT, `suggest_production_year` INTEGER)");
        ContentValues row = new ContentValues();
        // Each NOT NULL integer column needs a value or the insert fails; 1 is enough here, and
        // the pid is 1.
        for (String column : new String[]{"pid", "watched_position", "duration", "program_id", "channel_id",
                "internal_channel_id", "deleted", "episode_number", "season_number"}) {
            row.put(column, 1);
        }
        // The test reads this row back by this postId after the migration.
        row.put("postId", 42);
        row.put("title", "The Lantern");
        old.insert("postprogram", null, row);
        // Room reads this user_version to pick the migration from 2.
        old.setVersion(2);
        old.close();

        PostProgramDao dao = KoinJavaComponent.get(AmcnDatabase.class).postProgramDao();
        PostProgram program = dao.getProgramByPostId(42).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals("The Lantern", program.getTitle());
        // The added columns start as not watched and with no post pid, so the old row does not
        // count as recently watched.
        assertFalse(program.isRecentlyWatched());
        assertNull(program.getPostPid());
        assertEquals(Integer.valueOf(0), dao.getRecentlyWatchedCount().subscribeOn(Schedulers.io()).blockingGet());
    }
}
