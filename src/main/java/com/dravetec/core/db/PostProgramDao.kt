/*
 * Declares Room queries over postprogram that look rows up by post, program, channel and post_pid
 * IDs. Recently watched state is a flag: the deleteRecentlyWatched methods reset recently_watched
 * to 0 and keep the rows, while delete and nukeTable remove rows. A single-entity lookup fails
 * with an error when no row matches, while list queries emit an empty list.
 */
package com.dravetec.core.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import io.reactivex.Single

@Dao
interface PostProgramDao {
    @Query("SELECT * FROM postprogram WHERE internal_channel_id = :internalChannelId")
    fun getProgramsByInternalChannelId(internalChannelId: Long): Single<List<PostProgram>>

    @Query("SELECT * FROM postprogram WHERE postId = :postId AND internal_channel_id = :internalChannelId LIMIT 1")
    fun getProgramByPostIdAndInternalChannelId(postId: Long, internalChannelId: Long): Single<PostProgram>

    /**
     * There is no LIMIT, so if several rows share postId only the first returned row is emitted.
     */
    @Query("SELECT * FROM postprogram WHERE postId = :postId ")
    fun getProgramByPostId(postId: Long): Single<PostProgram>

    @Query("SELECT * FROM postprogram WHERE postId = :postId AND channel_id = :channelId LIMIT 1")
    fun getProgramByPostIdAndChannelId(postId: Long, channelId: Long): Single<PostProgram>

    @Query("SELECT * FROM postprogram WHERE program_id = :programId LIMIT 1")
    fun getProgramByProgramId(programId: Long): Single<PostProgram>

    @Query("SELECT * FROM postprogram")
    fun getCursorAll(): Cursor

    /**
     * Returns program by description and internal channel id
     */
    @Query(
        "SELECT * FROM postprogram WHERE (description) = (:description) AND internal_channel_id = :internalChannelId LIMIT 1"
    )
    fun getProgramByDescAndInternalChannelId(
        description: String,
        internalChannelId: Long
    ): Single<PostProgram>

    /**
     * Returns program by title and internal channel id
     */
    @Query(
        "SELECT * FROM postprogram WHERE (title) = (:title) AND internal_channel_id = :internalChannelId LIMIT 1"
    )
    fun getProgramByTitleAndInternalChannelId(
        title: String,
        internalChannelId: Long
    ): Single<PostProgram>

    /**
     * Removes every row with this program_id, not just one.
     */
    @Query("DELETE FROM postprogram WHERE program_id = :programId")
    fun delete(programId: Long)

    /**
     * Returns the newest ten flagged rows by watched_timestamp, leaving out rows with
     * exited_from_ad set.
     */
    @Query("SELECT * FROM postprogram WHERE recently_watched = 1 AND exited_from_ad = 0 ORDER BY watched_timestamp DESC LIMIT 10")
    fun getRecentlyWatched(): Single<List<PostProgram>>

    /**
     * Counts flagged rows including exited_from_ad ones, so with 12 flagged and 2 exited this
     * gives 12 while getRecentlyWatched returns 10.
     */
    @Query("SELECT COUNT(*) FROM postprogram WHERE recently_watched = 1")
    fun getRecentlyWatchedCount(): Single<Int>

    @Query("SELECT post_pid FROM postprogram WHERE recently_watched = 1 ORDER BY watched_timestamp DESC")
    fun getRecentlyWatchedPids(): Single<List<String>>

    /**
     * Returns the same rows as getRecentlyWatchedPids, but in no defined order.
     */
    @Query("SELECT post_pid FROM postprogram WHERE recently_watched = 1")
    fun getAllRecentlyWatchedPids(): Single<List<String>>

    @Query("SELECT * FROM postprogram WHERE post_pid = :postPid LIMIT 1")
    fun getRecentlyWatchedByPostPid(postPid: String): Single<PostProgram>

    @Query("UPDATE postprogram SET recently_watched = 0 WHERE postId = :postId")
    fun deleteRecentlyWatchedById(postId: Long)

    @Query("UPDATE postprogram SET recently_watched = 0 WHERE post_pid = :postPid")
    fun deleteRecentlyWatchedByPostPid(postPid: String)

    @Query("UPDATE postprogram SET recently_watched = 0")
    fun deleteRecentlyWatched()

    @Query("DELETE FROM postprogram")
    fun nukeTable()

    /**
     * Uses the default abort strategy, so a pid already present makes the whole insert fail,
     * unlike the single insert below, which replaces the row.
     */
    @Insert
    fun insert(posts: List<PostProgram>)

    @Insert(onConflict = REPLACE)
    fun insert(postProgram: PostProgram)

    @Delete
    fun delete(postProgram: PostProgram)

    @Delete
    fun delete(vararg postProgram: PostProgram)

    @Delete
    fun delete(postPrograms: List<PostProgram>)
}
