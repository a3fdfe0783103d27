package com.dravetec.core.db

import android.content.Context
import android.preference.PreferenceManager

import androidx.room.EmptyResultSetException

import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModel
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl
import com.dravetec.core.model.amcn.feeds.schema.MetaData
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.utils.recentlywatched.RecWatchedItem
import com.dravetec.core.utils.recentlywatched.RecentlyWatchedManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent
import org.koin.core.inject

// Stores Recently Watched videos as PostProgram entries in the Room database
class RecentlyWatchedRepository : Repository<PostProgram>, KoinComponent {
    private val feedsModel: AmcnFeedsModel = AmcnFeedsModelImpl
    private val amcnDbLazy: Lazy<AmcnDatabase> = inject()

    //    ------------------------- Migrating SharedPref Data to Db -------------------------

    fun migrateFromSharedPrefToDb(metaData: MetaData): MetaData {
        // Each post goes through the single-item add, so posts already in the database are updated
        // rather than duplicated.
        metaData.posts.forEach {
            add(PostProgram(it))
        }
        return metaData
    }

    /*Using SharedPref child ids and fetch corresponding video meta data
    * and save converted to Model 'PostProgram' to database*/
    fun migrateFromSharedPrefToDb() {
        // Runs off the main thread; a failed fetch is ignored, so a failed migration leaves the
        // database unchanged.
        feedsModel.getVideoByIds(getRecentlyWatchedItemsFromSharedPref())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    migrateFromSharedPrefToDb(it.metaData)
                }, {})
    }

    /*Getting child ids from Shared Preference*/
    fun getRecentlyWatchedItemsFromSharedPref(): List<String> {
        return RecentlyWatchedManager.getInstance(PreferenceManager
                .getDefaultSharedPreferences(CoreAppClass.get() as Context))
                .recentlyWatched
    }

//    ------------------------- Migrating SharedPref Data to Db -------------------------

//    ------------------------- Getting Recently Watched Data From Database -------------------------

    /*Get RecentlyWatched items as PostProgram Model from DB*/
    fun getRecWatchedFromDb(): Single<List<PostProgram>> {
        return getAmcnDb().postProgramDao().getRecentlyWatched()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
    }

    fun getRecWatchedPidsFromDb(): Single<List<String>> {
        return getAmcnDb().postProgramDao().getRecentlyWatchedPids()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
    }

    /*Gettings RecentlyWatched item with corresponding ids*/
    fun getRecentlyWatched(pid: String): Single<PostProgram> {
        return getAmcnDb().postProgramDao().getRecentlyWatchedByPostPid(pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /*Getting Recently Watched from Database using updated ids and fetching MetaData*/
    val recentlyWatchedPosts: Single<MetaData> get() {
        return getAmcnDb().postProgramDao().getRecentlyWatchedPids()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { feedsModel.getVideoByIds(it) }
                .map { it.metaData }
    }

//    ------------------------- Getting Recently Watched Data From Database -------------------------

    /*Getting ids from database*/
    val recentlyWatchedPids: Single<List<String>> get() {
        return getAmcnDb().postProgramDao().getRecentlyWatchedPids()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

    /*get Recently Watched video count*/
    val count: Single<Int> get() {
        return getAmcnDb().postProgramDao().getRecentlyWatchedCount()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

//    ------------------------- Updating Data in Database with Recently Watched items -------------------------

    /*add PostProgram to Room Db*/
    override fun add(postProgram: PostProgram) {
        // These flags are set before the lookup so a first-time insert is already marked as
        // recently watched with the current time.
        postProgram.isRecentlyWatched = true
        postProgram.watchedTimestamp = System.currentTimeMillis()
        // Upserts by postPid: an existing row keeps its stored fields and only takes the new
        // position, timestamp and any non-zero duration; the incoming object is inserted only when
        // the lookup fails with EmptyResultSetException.
        getAmcnDb().postProgramDao().getRecentlyWatchedByPostPid(postProgram.postPid).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({
            // A zero duration is treated as unknown, so it never overwrites a stored duration; a
            // null duration does not compare equal to 0L and so is copied over.
            if (postProgram.duration?.toLong() != 0L)
                it.duration = postProgram.duration
            it.watchedTimestamp = System.currentTimeMillis()
            it.watchedPosition = postProgram.watchedPosition
            getAmcnDb().postProgramDao().insert(it)
        }, {
            // Any other lookup error is dropped and nothing is written.
            if (it is EmptyResultSetException) {
                getAmcnDb().postProgramDao().insert(postProgram)
            }
        })
    }

    /*Add list of PostProgram to Room Db*/
    override fun add(items: List<PostProgram>) {
        getAmcnDb().postProgramDao().insert(items)
    }

    fun add(recWatchedItem: RecWatchedItem) {
        add(PostProgram(recWatchedItem))
    }

    fun add(post: Post) {
        add(PostProgram(post))
    }

//    ------------------------- Deleting Data From Database -------------------------

    fun deleteAll() {
        // Fire-and-forget on a background coroutine; callers get no completion signal.
        GlobalScope.launch { getAmcnDb().postProgramDao().deleteRecentlyWatched() }
    }

    /**
     * Update shares add's upsert path, so it also refreshes the watched timestamp.
     */
    override fun update(item: PostProgram) {
        add(item)
    }

    override fun delete(postProgram: PostProgram) {
        // Wrapping in an Observable only moves the DAO call onto the io scheduler; there is no
        // result or error callback.
        Observable.just(postProgram)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    getAmcnDb().postProgramDao().delete(it)
                }
    }

    fun delete(postPid: String) {
        Observable.just(postPid)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    getAmcnDb().postProgramDao().deleteRecentlyWatchedByPostPid(it)
                }
    }

    fun delete(post: Post) {
        delete(PostProgram(post))
    }

    /**
     * The database is resolved through Koin on first use, not at construction.
     */
    private fun getAmcnDb() = amcnDbLazy.value
}
