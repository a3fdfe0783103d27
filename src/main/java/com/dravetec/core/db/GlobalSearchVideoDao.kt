/*
 * Declares Room queries and writes for the global_search table, with reads returned either as
 * RxJava Maybe results or as raw Cursors.
 */
package com.dravetec.core.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Maybe

@Dao
interface GlobalSearchVideoDao {
    @Query("SELECT * FROM global_search")
    fun getAll(): Maybe<List<GlobalSearchVideo>>

    @Query("SELECT * FROM global_search")
    fun getCursorAll(): Cursor

    @Query(
        "SELECT * FROM global_search" +
            " WHERE (" + GlobalSearchVideo.COLUMN_CONTENT_NAME + ")==(:videoName) LIMIT 1"
    )
    /**
     * Matches the content name column exactly; with LIMIT 1, the Maybe completes empty when no row
     * matches.
     */
    fun findVideoByName(videoName: String): Maybe<GlobalSearchVideo>

    @Query(
        "SELECT * FROM global_search" +
            " WHERE (" + GlobalSearchVideo.COLUMN_CONTENT_NAME + ")==(:videoName) LIMIT 1"
    )
    fun findVideoCursorByName(videoName: String): Cursor

    @Query(
        "SELECT * FROM global_search WHERE " + GlobalSearchVideo.COLUMN_CONTENT_NAME + " LIKE :videoName" +
            " OR " + GlobalSearchVideo.COLUMN_DESCRIPTION + " LIKE :videoName"
    )
    /**
     * No wildcards are added to LIKE here, so callers must put % in videoName for partial matches;
     * when several rows match, only the first is emitted.
     */
    fun findVideoByNameOrDesc(videoName: String): Maybe<GlobalSearchVideo>

    /**
     * The default conflict strategy aborts on a clash, and an id of 0 lets SQLite assign a new
     * one.
     */
    @Insert
    fun insertAll(vararg globalSearchVideo: GlobalSearchVideo)

    @Insert
    fun insert(globalSearchVideo: GlobalSearchVideo)

    @Insert
    fun insert(globalSearchVideos: List<GlobalSearchVideo>)

    @Delete
    fun delete(globalSearchVideo: GlobalSearchVideo)

    @Query("DELETE FROM global_search")
    fun nukeTable()
}
