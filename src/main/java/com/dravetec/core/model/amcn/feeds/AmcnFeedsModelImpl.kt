/*
 * Fetches the app's feed data (config, manifests, content, episodes, MVPD lists, ad tags, server
 * time) through the Retrofit-style AmcnFeedsApiModel held by BaseApiModel, wrapping each call in
 * an RxJava Single. Most methods pick between a v1 path and a v2 path from
 * CoreAppClass.isV2FeedsEnabled and the loaded Config's hardcodedEndpoints, falling back to a
 * fixed v1 path when the configured value is missing. getConfig stores the first config in
 * CoreAppClass, and later endpoint choices read it, so it needs to succeed before those calls can
 * use configured endpoints. Most calls do network work on a new thread and deliver results on the
 * Android main thread. The Gson deserializers and interceptor used for these requests are supplied
 * through the overrides at the end.
 */
package com.dravetec.core.model.amcn.feeds

import android.net.Uri
import android.text.TextUtils

import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.BaseApiModel
import com.dravetec.core.model.amcn.AmcnUserStateInterceptor
import com.dravetec.core.model.amcn.ErrorParserFunction
import com.dravetec.core.model.amcn.ThrowErrorIfUnsuccessfulFunction
import com.dravetec.core.model.amcn.feeds.deserializers.AdTagParamsDeserializer
import com.dravetec.core.model.amcn.feeds.deserializers.AmcnFieldShowBrandingResponseDeserializer
import com.dravetec.core.model.amcn.feeds.deserializers.ImagesResponseDeserializer
import com.dravetec.core.model.amcn.feeds.deserializers.LabelsDeserializer
import com.dravetec.core.model.amcn.feeds.deserializers.MetaDataDeserializer
import com.dravetec.core.model.amcn.feeds.deserializers.RequestDeserializer
import com.dravetec.core.model.amcn.feeds.schema.AdTagParams
import com.dravetec.core.model.amcn.feeds.schema.AdTagResponse
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding
import com.dravetec.core.model.amcn.feeds.schema.AuthZError
import com.dravetec.core.model.amcn.feeds.schema.CustomDimensionsResponse
import com.dravetec.core.model.amcn.feeds.schema.EligibilityMessagesResponse
import com.dravetec.core.model.amcn.feeds.schema.Images
import com.dravetec.core.model.amcn.feeds.schema.LabelsRaw
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.MetaData
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse
import com.dravetec.core.model.amcn.feeds.schema.MvpdListResponse
import com.dravetec.core.model.amcn.feeds.schema.SelfRequest
import com.dravetec.core.model.amcn.feeds.schema.config.Config
import com.dravetec.core.utils.Logger
import com.dravetec.core.utils.Util
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import okhttp3.Interceptor

/**
 * A Kotlin object, so a single shared instance serves every caller.
 */
object AmcnFeedsModelImpl : BaseApiModel<AmcnFeedsApiModel>(getBaseUrl()), AmcnFeedsModel {

    /**
     * Absolute URL used only by getCurrentDate, passed where other calls pass a relative endpoint.
     */
    private const val CURRENT_DATE_URL = "http://time.services.example/api/v1/get.servertime"

    /**
     * Both the version segment and the endpoint name switch together on the v2 flag, giving either
     * "v2"/"config" or "v1"/"getConfig".
     */
    override fun getConfig(): Single<Config> {
        val configUrl = if (CoreAppClass.isV2FeedsEnabled) "config" else "getConfig"
        val version = if (CoreAppClass.isV2FeedsEnabled) "v2" else "v1"
        // retry(3) resubscribes up to three more times after an error before the failure reaches
        // flatMap's caller.
        return apiModel.getConfig(version, configUrl, CoreAppClass.environment.name,
                CoreAppClass.getDeviceType())
                .subscribeOn(Schedulers.newThread())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // On a successful response, the first entry of configs is saved into
                    // CoreAppClass and then emitted, so subscribers and later endpoint lookups see
                    // the same Config.
                    if (it.isSuccessful) {
                        it.body()?.configData?.configs?.get(0)?.let { CoreAppClass.get().setConfig(it) }
                        return@flatMap Single.just(it.body()?.configData?.configs?.get(0))
                    }
                    // A non-successful HTTP response is logged with its status code and turned
                    // into an error carrying the response message.
                    Logger.e(AmcnFeedsModelImpl::class.java.simpleName, "error loading config, code: ${it.code()}")
                    return@flatMap Single.error(Throwable(it.message()))
                }
    }

    override fun getManifest(manifestType: String, isPremiere: Boolean): Single<Manifest> {
        // The "live" manifest always uses the v2 route, even with v2 feeds off: "live" with the
        // flag off gives "v2"/"manifest", while any other type with the flag off gives
        // "v1"/"getManifest".
        val manifestUrl = if (CoreAppClass.isV2FeedsEnabled || manifestType == "live") "manifest" else "getManifest"
        val version = if (CoreAppClass.isV2FeedsEnabled || manifestType == "live") "v2" else "v1"
        return apiModel.getManifest(version, manifestUrl, manifestType, Util.getDefaultArguments(null, isPremiere))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.isSuccessful && it.body() != null }
                .switchIfEmpty(Single.error(Exception()))
                .map {
                    it.body()!!
                }
    }

    override fun getContent(endpoint: String, args: Map<String, String>?): Single<MetaResponse> {
        // An endpoint containing a slash is treated as a full path and sent through the V2 call,
        // such as "v2/public/feed/x". A bare name such as "home" goes through the plain call.
        // Request errors go to ErrorParserFunction, and each emitted body then passes through
        // ThrowErrorIfUnsuccessfulFunction.
        return (if (endpoint.contains("/")) apiModel.getContentV2(endpoint, Util.getDefaultArguments(args, CoreAppClass.getSharedAuthModel().isPremiere))
        else apiModel.getContent(endpoint, Util.getDefaultArguments(args, CoreAppClass.getSharedAuthModel().isPremiere)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.body() }
                .onErrorResumeNext(ErrorParserFunction())
                .flatMap(ThrowErrorIfUnsuccessfulFunction())
    }

    override fun getSearchTerms(isPremiere: Boolean): Single<HashMap<String, ArrayList<String>>> {
        // The default endpoint is the last path segment of the configured search-terms URL. The
        // plain let runs even when that is null. With v2 on, the configured hardcoded endpoint
        // replaces it. A null result becomes a NullPointerException error instead of a request.
        return CoreAppClass.getConfig()?.app?.appKeys?.searchTerms?.let { Uri.parse(it) }?.lastPathSegment.let {
            var endpoint = it
            if (CoreAppClass.isV2FeedsEnabled) {
                endpoint = CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.searchTerms
            }
            endpoint?.let {
                getContent(it, null)
                        .subscribeOn(Schedulers.newThread())
                        .map { it.metaData.searchTerms }
                        .observeOn(AndroidSchedulers.mainThread())
            } ?: Single.error(NullPointerException())
        }

    }

    /**
     * No schedulers are applied here, so the request runs on whichever thread the subscriber uses.
     */
    override fun getVideoByIds(ids: List<String>): Single<MetaResponse> {
        val args = Util.getDefaultArguments(null, CoreAppClass.getSharedAuthModel().isPremiere)
        return if (CoreAppClass.isV2FeedsEnabled) {
            apiModel.getVideosByIdsV2(ids, args)
        } else {
            apiModel.getVideosByIds(ids, args)
        }
    }

    override fun getRelated(pid: String): Single<MetaResponse> {
        // With v2 on, an empty or null configured playlist endpoint falls back to the v1 related
        // path. The non-null assertion is only reached after TextUtils.isEmpty has ruled out null.
        val endpoint: String = if (CoreAppClass.isV2FeedsEnabled) (if (TextUtils.isEmpty(CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.playlist))
            "v1/public/related/getRelated"
        else
            CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.playlist!!)
        else "v1/public/related/getRelated"

        return apiModel.getRelated(endpoint, pid, Util.getDefaultArguments(null, CoreAppClass.getSharedAuthModel().isPremiere))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getEpisodes(show: String, season: String): Single<MetaResponse> {
        return apiModel.getEpisodes(show, season)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getVideoEpisodes(show: String, season: String, sortBy: String?, sortOrder: String?, params: Map<String, String>): Single<MetaResponse> {
        return apiModel.getVideoEpisodes(show, season, sortBy, sortOrder, params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getSeasons(show: String, sortBy: String?, sortOrder: String?): Single<MetaResponse> {
        return apiModel.getSeasons(show, sortBy, sortOrder)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getMvpdList(device: String?): Single<MvpdListResponse> {
        // Same selection rule as getRelated: the configured MVPD endpoint is used only when v2 is
        // on and the value is non-empty.
        val endpoint: String = if (CoreAppClass.isV2FeedsEnabled) (if (TextUtils.isEmpty(CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.mvpd))
            "v1/public/mvpd/getMvpd"
        else
            CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.mvpd!!)
        else "v1/public/mvpd/getMvpd"
        return apiModel.getMvpdList(endpoint, device)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getMvpdById(mvpdId: String, device: String?): Single<MvpdListResponse> {
        return apiModel.getMvpdById(mvpdId, device)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPostById(id: String): Single<MetaResponse> {
        return apiModel.getPostById(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPostsByIds(ids: List<String>): Single<MetaResponse> {
        return apiModel.getPostByIdV2(ids)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPremierPost(module: String, env: String?, device: String): Single<MetaResponse> {
        return apiModel.getPremierPost(module, env, device)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPremierHomePage(module: String): Single<MetaResponse> {
        return apiModel.getPremierHomePage(module)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getCustomDimensions(params: Map<String, String>): Single<CustomDimensionsResponse> {
        // isNullOrEmpty is evaluated once, and run picks the v1 fallback when it is true.
        // Otherwise the configured customDimensions endpoint is used.
        val url = if (CoreAppClass.isV2FeedsEnabled)
            CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.customDimensions.isNullOrEmpty().run {
                if (this) "v1/public/analytics/getCustomDimensions" else CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.customDimensions!!
            }
        else "v1/public/analytics/getCustomDimensions"
        // retry(10) is placed before subscribeOn, so each of up to ten resubscriptions repeats the
        // request on a new thread.
        return apiModel.getCustomDimensions(url, params)
                .retry(10)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getAuthZError(device: String?): Single<AuthZError> {
        // With v2 on, the URL comes straight from the configured error endpoint with no fallback,
        // so it is null when the config lacks that value.
        val url = if (CoreAppClass.isV2FeedsEnabled) CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.error
        else "v1/public/mvpd/getErrors"
        return apiModel.getAuthZError(url, device)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getProgramSchedule(timeZone: String): Single<MetaResponse> {
        return apiModel.getProgramSchedule(timeZone)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPage(page: String, device: String, env: String?): Single<MetaResponse> {
        // Unlike the isEmpty checks elsewhere, the elvis operator falls back only on null, so an
        // empty configured pages value is passed through as the endpoint.
        val endpoint: String = CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.pages ?: "v2/public/feed/pages"
        return apiModel.getPage(endpoint, page, device, env)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returned without subscribeOn or observeOn, so threading is left to the caller.
     */
    override fun getCollection(collectionName: String): Single<MetaResponse> {
        return apiModel.getCollection(collectionName)
    }

    override fun getEligibilityMessages(device: String?): Single<EligibilityMessagesResponse> {
        return apiModel.getEligibilityMessages(device)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * When the server omits the timestamp, the device clock in milliseconds is emitted instead, so
     * this Single does not fail on a null value.
     */
    override fun getCurrentDate(): Single<Long> {
        return apiModel.getCurrentDate(CURRENT_DATE_URL)
                .subscribeOn(Schedulers.newThread())
                .map {
                    //the timestamp is sometimes null here
                    it.data.timeStamp ?: System.currentTimeMillis()
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getAdTagParams(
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
            restrictedAds: Boolean): Single<Map<String, String>> {
        val url = if (CoreAppClass.isV2FeedsEnabled && !TextUtils.isEmpty(CoreAppClass.getConfig()?.api?.apiServer) &&
                !TextUtils.isEmpty(CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.adTag)) CoreAppClass.getConfig()?.api?.hardcodedEndpoints?.adTag!!
        else CoreAppClass.getConfig()?.app?.appKeys?.adtagEndpoint!!.replace(CoreAppClass.getConfig()?.api?.apiServer!!, "")

        // No schedulers are applied. Each response is reduced to a flat parameter map by
        // parseAdTagParameters.
        return apiModel.getAdTag(
                url,
                guid,
                restricted,
                mvpd,
                apptype,
                ppid,
                csid,
                amznParams,
                ksg,
                kuid,
                videoCategory,
                show,
                season,
                episode,
                restrictedAds
        ).map { parseAdTagParameters(it) }
    }

    /**
     * JSON-provided params win when non-empty. Otherwise the map is rebuilt by parsing the query
     * string of the adTag URL.
     */
    private fun parseAdTagParameters(adTagResponse: AdTagResponse): Map<String, String> {
        val adTagParams = adTagResponse.adHoliday.adTagParams
        val jsonParams = adTagParams?.params
        return if (jsonParams.isNullOrEmpty()) {
            // "&mvpd=" is encoded before splitting so that the mvpd pair stays inside the
            // preceding value. For "x?cust_params=a%3D1&mvpd=m&b=2", the pieces are
            // "cust_params=a%3D1%26mvpd%3Dm" and "b=2", and cust_params later decodes to
            // "a=1&mvpd=m". With no "?", indexOf returns -1, so the whole string is parsed.
            val params = HashMap<String, String>()
            // The Ampersand in the mvpd is messing up the parsing of the URL
            val url = (adTagResponse.adHoliday.adTag
                    .replace("&mvpd=", "%26mvpd%3D"))
                    .let { it.substring(it.indexOf("?") + 1) }
                    .split("&")
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()

            url.forEach {
                // Only pieces that split into exactly two parts are kept. "k=" becomes ["k"] after
                // trailing empties are dropped and is skipped, and "k=a=b" yields three parts and
                // is skipped too.
                val p = it.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (p.size == 2) {
                    params[p[0]] = p[1]
                }
            }
            Logger.d("AdTag", "Using URL AdTag")

            // Only cust_params and description_url are URL-decoded, because they carry nested
            // encoded content. All other values stay percent-encoded.
            try {
                if (params.containsKey("cust_params")) {
                    params["cust_params"] = URLDecoder.decode(params["cust_params"], "UTF-8")
                }

                if (params.containsKey("description_url")) {
                    params["description_url"] = URLDecoder.decode(params["description_url"], "UTF-8")
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            params
        } else {
            Logger.d("AdTag", "Using JSON AdTag")
            jsonParams
        }
    }

    /**
     * Hook overridden from BaseApiModel, supplying AmcnUserStateInterceptor as the interceptor for
     * this API.
     */
    override fun createInterceptor(): Interceptor = AmcnUserStateInterceptor()
    /**
     * Registers custom deserializers so that any response field of these six types is parsed by
     * its deserializer instead of Gson's default reflection.
     */
    override fun createGson(): Gson {
        val builder = GsonBuilder()
        builder.apply {
            registerTypeAdapter(Images::class.java, ImagesResponseDeserializer())
            registerTypeAdapter(AmcnFieldShowBranding::class.java, AmcnFieldShowBrandingResponseDeserializer())
            registerTypeAdapter(MetaData::class.java, MetaDataDeserializer())
            registerTypeAdapter(SelfRequest::class.java, RequestDeserializer())
            registerTypeAdapter(LabelsRaw::class.java, LabelsDeserializer())
            registerTypeAdapter(AdTagParams::class.java, AdTagParamsDeserializer())
        }
        return builder.create()
    }

    /**
     * Tells BaseApiModel which API interface to build apiModel from.
     */
    override fun getApiClass(): Class<AmcnFeedsApiModel> = AmcnFeedsApiModel::class.java
}
