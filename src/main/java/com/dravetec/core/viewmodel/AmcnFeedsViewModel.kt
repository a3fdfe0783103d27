/*
 * Exposes feed requests to UI code as Rx streams by forwarding each call to the shared
 * AmcnFeedsModelImpl object. Most results are wrapped with trackSingle, which adds the
 * subscription to the base class's disposables so they are cleared on ON_STOP. Some calls read
 * extra state from CoreAppClass before forwarding, such as premier status, device type and
 * environment. getVideoEpisodes, getCustomDimensions and getCollection return the model's result
 * without tracking, so those subscriptions are not cleared on stop.
 */
package com.dravetec.core.viewmodel

import com.dravetec.core.viewmodel.BaseViewModel.Companion.DummyLifecycle
import androidx.lifecycle.Lifecycle
import com.dravetec.core.AmcThrowable
import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModel
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl
import com.dravetec.core.model.amcn.feeds.schema.AuthZError
import com.dravetec.core.model.amcn.feeds.schema.CustomDimensionsResponse
import com.dravetec.core.model.amcn.feeds.schema.EligibilityMessagesResponse
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.MetaData
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse
import com.dravetec.core.model.amcn.feeds.schema.MvpdListResponse
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.amcn.feeds.schema.config.Config
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

class AmcnFeedsViewModel(lifecycle: Lifecycle) : BaseViewModel(lifecycle) {

    /**
     * DummyLifecycle's addObserver does nothing, so with this constructor the ON_STOP handler
     * never runs and tracked disposables are never cleared automatically.
     */
    constructor() : this(DummyLifecycle())

    private val model: AmcnFeedsModel = AmcnFeedsModelImpl

    fun getConfig(): Single<Config> {
        return model.getConfig().trackSingle()
    }

    fun getManifest(manifestType: String): Single<Manifest> {
        // The premier status is refreshed first; onErrorReturnItem(false) means a failed refresh
        // does not fail the request but requests the manifest with isPremierUser set to false.
        val upToDatePremierStatusRef =
            CoreAppClass.sharedAuthModel.updatePremierStatus().onErrorReturnItem(false)
        // flatMap starts the manifest request only after the status Single emits.
        val manifestSingle = upToDatePremierStatusRef
            .flatMap { isPremierUser ->
                model.getManifest(manifestType, isPremierUser)
            }
        return manifestSingle.trackSingle()
    }

    fun getContent(endpoint: String?, args: Map<String, String>?): Single<MetaData> {
        // A null endpoint never reaches the model; subscribers get an AmcThrowable in onError
        // instead.
        return if (endpoint != null) {
            model.getContent(endpoint, args).map { t ->
                t.metaData
            }.trackSingle()
        } else {
            Single.error(AmcThrowable("endpoint null"))
        }
    }

    fun getSearchTerms(): Single<HashMap<String, ArrayList<String>>> {
        // isPremiere is read once, when this method is called, and is not refreshed first as it is
        // in getManifest.
        return model.getSearchTerms(CoreAppClass.sharedAuthModel.isPremiere).trackSingle()
    }

    fun getVideoByIds(ids: List<String>): Single<MetaResponse> {
        // Work is subscribed on a new thread and results are delivered on the Android main thread,
        // unlike the other calls, which keep the model's schedulers.
        return model.getVideoByIds(ids)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .trackSingle()
    }

    fun getRelated(pid: String): Single<MetaResponse> {
        return model.getRelated(pid).trackSingle()
    }

    fun getEpisodes(show: String, season: String): Single<MetaResponse> {
        return model.getEpisodes(show, season).trackSingle()
    }

    fun getVideoEpisodes(
        show: String,
        season: String,
        sortBy: SortBy,
        sortOrder: SortOrder,
        params: Map<String, String>
    ): Single<MetaResponse> {
        // SortBy sends its stored field string and SortOrder sends its constant name, so
        // SortOrder.desc is passed as "desc".
        return model.getVideoEpisodes(show, season, sortBy.sortBy, sortOrder.name, params)
    }

    /**
     * Only builds a relative path; no request is made.
     */
    fun getVideoExtrasEndpoint() = "v2/public/feed/video_extras"

    fun getSeasons(
        show: String,
        sortBy: SortBy,
        sortOrder: SortOrder
    ): Single<MetaResponse> {
        // SortBy.SEASON_NUMBER with SortOrder.asc sends "amcn_meta_relation_season_number" and
        // "asc".
        return model.getSeasons(show, sortBy.sortBy, sortOrder.name).trackSingle()
    }

    fun getMvpdList(device: String): Single<MvpdListResponse> {
        return model.getMvpdList(device).trackSingle()
    }

    fun getMvpdById(mvpdId: String, device: String): Single<MvpdListResponse> {
        return model.getMvpdById(mvpdId, device).trackSingle()
    }

    fun getPostById(id: String): Single<MetaResponse> {
        return model.getPostById(id).trackSingle()
    }

    fun getPostsByIds(ids: List<String>): Single<MetaResponse> {
        return model.getPostsByIds(ids).trackSingle()
    }

    fun getPremierPost(module: String, env: String, device: String): Maybe<Post> {
        // trackSingle is applied while the stream is still a Single. filter turns it into a Maybe
        // that completes empty when posts is empty and otherwise emits the first post.
        return model.getPremierPost(module, env, device)
            .trackSingle()
            .filter { metaResponse -> metaResponse.metaData.posts.isNotEmpty() }
            .map { metaResponse -> metaResponse.metaData.posts.first() }
    }

    fun getPremierHomePage(module: String): Single<MetaResponse> {
        return model.getPremierHomePage(module).trackSingle()
    }

    fun getCustomDimensions(params: Map<String, String>): Single<CustomDimensionsResponse> {
        return model.getCustomDimensions(params)
    }

    fun getAuthZError(device: String): Single<AuthZError> {
        return model.getAuthZError(device).trackSingle()
    }

    fun getProgramSchedule(timeZone: String): Single<MetaResponse> {
        return model.getProgramSchedule(timeZone).trackSingle()
    }

    fun getPage(page: String): Single<MetaResponse> {
        // Device type and environment name are read from CoreAppClass each time this is called.
        return model.getPage(page, CoreAppClass.deviceType, CoreAppClass.environment.name).trackSingle()
    }

    /**
     * The constant names are sent verbatim as the sort order, so renaming them changes the
     * request.
     */
    enum class SortOrder {
        desc,
        asc
    }

    /**
     * sortBy holds the field name passed to the model, not the enum name.
     */
    enum class SortBy(val sortBy: String) {
        SEASON_NUMBER("amcn_meta_relation_season_number"),
        EPISODE_NUMBER("amcn_meta_relation_episode_number")
    }

    /**
     * The return type is inferred from the model, and the result is not tracked.
     */
    fun getCollection(collectionName: String) = model.getCollection(collectionName)

    fun getEligibilityMessages(device: String): Single<EligibilityMessagesResponse> {
        return model.getEligibilityMessages(device).trackSingle()
    }
}
