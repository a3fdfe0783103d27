/*
 * Keeps a history of recently watched items through a repository. Reads of counts, posts, pids and
 * single entries come back as Singles passed through trackSingle, and adds and deletes go straight
 * to the repository. On construction it reads the stored count on an io thread and, when it is
 * zero, runs the shared-preferences migration. Some reads subscribe on the io scheduler, while
 * others leave the thread to the repository's Single or to the caller.
 */
package com.dravetec.core.viewmodel

import androidx.lifecycle.Lifecycle

import com.dravetec.core.db.PostProgram
import com.dravetec.core.db.RecentlyWatchedRepository
import com.dravetec.core.model.amcn.feeds.schema.MetaData
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.utils.Util
import com.dravetec.core.utils.recentlywatched.RecWatchedItem

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class RecentlyWatchedViewModel(lifecycle: Lifecycle, private val recentlyWatchedRepository: RecentlyWatchedRepository) :
    BaseViewModel(lifecycle) {

    val NEED_TO_RESUME = "need_to_resume"
    val WAS_RESTARTED = "was_restarted"
    private val MAX_ITEMS = 50
    private val PAGE_SIZE = 10
    init {
        // An empty database means the history may still live in shared preferences
        recentlyWatchedRepository.count
                .subscribeOn(Schedulers.io())
                .subscribe({ count ->
                    if (count == 0) {
                        recentlyWatchedRepository.migrateFromSharedPrefToDb()
                    }
                }) { throwable -> throwable.printStackTrace() }
    }

    fun isSomethingToContinueWatch(): Single<Boolean> {
        val single = recentlyWatchedRepository.count.subscribeOn(Schedulers.io())
        // The count becomes true only when it is above zero, so an empty history of 0 gives false.
        return single.trackSingle().flatMap { count -> Single.just(count > 0) }
    }

    fun getRecentlyWatchedCount(): Single<Int> {
        val single = recentlyWatchedRepository.count.subscribeOn(Schedulers.io())
        return single.trackSingle()
    }

    fun getRecentlyWatchedPosts(): Single<MetaData> {
        val single = recentlyWatchedRepository.recentlyWatchedPosts
        return single.trackSingle()
    }

    /**
     * Unlike getRecentlyWatchedCount, this read has no subscribeOn, so it runs on whatever thread
     * the repository's Single or the subscriber picks.
     */
    fun recentlyWatchedCount(): Single<Int> {
        val single = recentlyWatchedRepository.count
        return single.trackSingle()
    }

    val recentlyWatched: Single<List<String>>
        get() {
            val single = recentlyWatchedRepository.recentlyWatchedPids
            return single.trackSingle()
        }

    fun getRecentlyWatchedByPid(watchedAssetPid: String): Single<PostProgram> {
        val single = recentlyWatchedRepository.getRecentlyWatched(watchedAssetPid)
        return single.trackSingle()
    }

    fun addRecentlyWatched(watchedAsset: RecWatchedItem) {
        recentlyWatchedRepository.add(watchedAsset)
    }
    fun addRecentlyWatched(watchedAsset: PostProgram) {
        recentlyWatchedRepository.add(watchedAsset)
    }

    fun addRecentlyWatched(post: Post) {
        recentlyWatchedRepository.add(post)
    }

    fun removeFromRecentlyWatched(postPid: String?) {
        // A null pid returns early and the repository is never touched.
        postPid?:return
        recentlyWatchedRepository.delete(postPid)
    }

    /**
     * When post is null, nothing runs, not even the callback. Otherwise the caller's removal runs
     * first and the post is added again after it.
     */
    fun videoEnded(post: PostProgram?, removeFromDbRunnable: Runnable) {
        post?.let {
            removeFromDbRunnable.run()
            recentlyWatchedRepository.add(it)
        }
    }

    fun removeFromRecentlyWatched(post: Post?, removeFromDbRunnable: Runnable) {
        post?.let {
            removeFromDbRunnable.run()
            // The post is deleted twice: once by pid through the overload above, which skips a
            // null pid, and once by the object itself.
            removeFromRecentlyWatched(Util.getPostPid(it))
            recentlyWatchedRepository.delete(it)
        }
    }

    /**
     * The throws declaration makes Java callers handle whatever deleteAll raises.
     */
    @Throws(Throwable::class)
    fun clearHistory() {
        recentlyWatchedRepository.deleteAll()
    }
}
