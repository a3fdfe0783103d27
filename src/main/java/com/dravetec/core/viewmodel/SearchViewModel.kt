/*
 * Searches the platform model for a text query and collects each hit's media pid. It then fetches
 * the full Posts from the feeds model in batches and returns the merged list on the main thread.
 * An empty search response and an empty final list both end as an AmcThrowable "Nothing found"
 * error. The batch size depends on whether V2 feeds are enabled.
 */
package com.dravetec.core.viewmodel

import android.util.Xml

import androidx.lifecycle.Lifecycle

import com.dravetec.core.AmcThrowable
import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModel
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.theplatform.ThePlatformModel
import com.dravetec.core.model.theplatform.ThePlatformModelImpl

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class SearchViewModel(lifecycle: Lifecycle) : BaseViewModel(lifecycle) {
    /**
     * Pids are sent in groups of this size. For example, 25 hits with a size of 10 make three feed
     * calls, of 10, 10 and 5 pids.
     */
    private val pageSize = if (CoreAppClass.isV2FeedsEnabled) 10 else 20

    private val thePlatformModel: ThePlatformModel = ThePlatformModelImpl(false)
    private val feedsModel: AmcnFeedsModel = AmcnFeedsModelImpl

    fun search(query:String): Single<List<Post>>{
        // If UTF-8 is reported as unsupported, the raw, unencoded query is sent instead.
        val encodedQuery = try {
            URLEncoder.encode(query, Xml.Encoding.UTF_8.name)
        }catch (exception: UnsupportedEncodingException) {
            query
        }

        // The filter drops responses whose entryCount is null or 0. A missing plmediaPid becomes
        // an empty string and is still sent in its batch.
        val searchSingle = thePlatformModel.search(encodedQuery)
                .subscribeOn(Schedulers.newThread())
                .filter { it.entryCount ?: 0 > 0 }
                .switchIfEmpty(Single.error(AmcThrowable("Nothing found")))
                .flatMapObservable { response ->
                    Observable.fromIterable(response.entries)
                }
                .collectInto(ArrayList<String>(), { list, data ->
                    list.add(data.plmediaPid ?: "")
                })
                .flatMapObservable { list -> Observable.fromIterable(list) }
                .buffer(pageSize)
                .flatMap {
                    // A failing batch turns into an empty list, so one bad batch never fails the
                    // whole search. Because flatMap merges the batches as they arrive, the final
                    // list may not keep the search order.
                    feedsModel.getVideoByIds(it)
                            .map { response -> response.metaData.posts }
                            .onErrorReturn { ArrayList<Post>() /* return empty result in case we didn't find some video */ }
                            .toObservable()
                }
                .collectInto(ArrayList<Post>(), { list, list1 -> list.addAll(list1)})
                .filter { it.isNotEmpty()}
                .switchIfEmpty(Single.error(AmcThrowable("Nothing found")))
                .observeOn(AndroidSchedulers.mainThread())

        return searchSingle.trackSingle().map { it }
    }

}
