/*
 * Declares the feed requests the app can make. Each request returns an RxJava Single that emits
 * one parsed response or an error. Most requests yield a MetaResponse, looked up by page, post or
 * video ids, show and season, collection name, or any endpoint with arguments. Others return the
 * config, a manifest, provider lists, an authorization error, eligibility messages, search terms,
 * custom dimensions, the current date as a Long, or ad tag parameters as a string map. Parameters
 * typed as nullable, such as env, device, sortBy and sortOrder, may be passed as null.
 */
package com.dravetec.core.model.amcn.feeds

import com.dravetec.core.model.amcn.feeds.schema.AuthZError
import com.dravetec.core.model.amcn.feeds.schema.CustomDimensionsResponse
import com.dravetec.core.model.amcn.feeds.schema.EligibilityMessagesResponse
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse
import com.dravetec.core.model.amcn.feeds.schema.MvpdListResponse
import com.dravetec.core.model.amcn.feeds.schema.config.Config

import io.reactivex.Single

interface AmcnFeedsModel {

    fun getPage(page: String, device: String, env: String?): Single<MetaResponse>
    fun getPremierHomePage(module: String): Single<MetaResponse>
    fun getPostsByIds(ids: List<String>): Single<MetaResponse>
    fun getPostById(id: String): Single<MetaResponse>
    fun getVideoByIds(ids: List<String>): Single<MetaResponse>
    fun getRelated(pid: String): Single<MetaResponse>
    fun getPremierPost(module: String, env: String?, device: String): Single<MetaResponse>
    fun getContent(endpoint: String, args: Map<String, String>?): Single<MetaResponse>
    fun getConfig(): Single<Config>
    fun getCollection(collectionName: String): Single<MetaResponse>
    fun getSeasons(show: String, sortBy: String?, sortOrder: String?): Single<MetaResponse>
    fun getEpisodes(show: String, season: String): Single<MetaResponse>
    /**
     * Unlike getSeasons and getEpisodes, this request also needs a non-null params map.
     */
    fun getVideoEpisodes(show: String, season: String, sortBy: String?, sortOrder: String?, params: Map<String, String>): Single<MetaResponse>
    /**
     * Of the fourteen parameters, amznParams, ksg, kuid, show, season and episode are nullable.
     * The other eight must be given.
     */
    fun getAdTagParams(
        guid: String,
        restricted: Boolean,
        mvpd: String,
        apptype: String,
        ppid: String,
        csid: String,
        amznParams: String?,
        ksg: String?,
        kuid: String?,
        videoCategory: String,
        show: String?,
        season: String?,
        episode: String?,
        restrictedAds: Boolean
    ): Single<Map<String, String>>

    fun getCurrentDate(): Single<Long>
    fun getProgramSchedule(timeZone: String): Single<MetaResponse>

    fun getManifest(manifestType: String, isPremiere: Boolean): Single<Manifest>
    fun getMvpdList(device: String?): Single<MvpdListResponse>
    fun getMvpdById(mvpdId: String, device: String?): Single<MvpdListResponse>
    fun getAuthZError(device: String?): Single<AuthZError>
    fun getEligibilityMessages(device: String?): Single<EligibilityMessagesResponse>
    /**
     * The result is a mutable map from each string key to an ArrayList of strings.
     */
    fun getSearchTerms(isPremiere: Boolean): Single<HashMap<String, ArrayList<String>>>
    fun getCustomDimensions(params: Map<String, String>): Single<CustomDimensionsResponse>
}
