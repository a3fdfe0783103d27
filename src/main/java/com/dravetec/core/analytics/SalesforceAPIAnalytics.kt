/*
 * Reports page views, video starts and a consent setting to a tracking beacon, each tagged with
 * the device advertising ID. Construction resolves network and app identifiers from config with
 * fallbacks, then the init block sends consent. Each callback waits for the cached advertising ID,
 * then starts a request through the inner SalesforceEventApiModelImpl. That class merges user
 * attributes from the shared auth model and preferences with post attributes, and forwards them to
 * its apiModel off the main thread. The live-stream and generic event callbacks do nothing.
 */
package com.dravetec.core.analytics

import android.preference.PreferenceManager
import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.events.BaseAnalyticsEvent
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener
import com.dravetec.core.extensions.getAdvertisingId
import com.dravetec.core.extensions.getGaUuid
import com.dravetec.core.extensions.getRelativeUrl
import com.dravetec.core.extensions.getStringOrEmpty
import com.dravetec.core.extensions.getStringOrNone
import com.dravetec.core.model.BaseApiModel
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse
import com.dravetec.core.utils.Logger
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class SalesforceAPIAnalytics : BaseVideoAnalytics(),
    AppAnalyticsEventListener,
    LiveStreamAnalyticsListener {

    /**
     * Falls back to the channel name when the config has no network ID. The value is also embedded
     * in the beacon domain and in every attribute key of the inner class.
     */
    private val networkId: String = CoreAppClass.getConfig()?.network?.networkId
        ?: CoreAppClass.get().channelConfig.channel.name
    private val appId: String = CoreAppClass.getConfig()?.app?.appId
        ?: CoreAppClass.getDeviceType()
    /**
     * Without a configured key the site ID is built from the two values above: networkId "abc" and
     * appId "android" give "abc_android".
     */
    private val kruxDmpId: String = CoreAppClass.getConfig()?.app?.appKeys?.kruxDmp
        ?: "${networkId}_$appId"

    private val salesforceApiModel: SalesforceApiModel = SalesforceApiModelImpl

    /**
     * SalesforceEventApiModelImpl reads networkId and appId into its key strings when it is
     * constructed. This line must therefore stay below those properties, because initializers run
     * in declaration order.
     */
    private val salesforceEventApiModel: SalesforceEventApiModel = SalesforceEventApiModelImpl()

    private val sharedAuthModel: SharedAuthModel = CoreAppClass.getSharedAuthModel()

    private val gaUuid: String = PreferenceManager.getDefaultSharedPreferences(CoreAppClass.get())
        .getGaUuid()

    /**
     * cache() makes the advertising ID lookup run once, and every later subscriber gets the same
     * result. A failed lookup is replayed too, so each later event logs the same advertisement ID
     * failure. Only first (the ID) is read in this class.
     */
    private val advertisingIdSingle: Single<Pair<String, Boolean>> = CoreAppClass.get().getAdvertisingId()
        .cache()

    private val salesforceDevicePrefix: String? = CoreAppClass.get().channelConfig.salesforceDevicePrefix

    /**
     * Runs after the property initializers above it, so advertisingIdSingle and salesforceApiModel
     * are already set when consent is sent.
     */
    init {
        setConsent()
    }

    private fun setConsent() {
        Logger.d("SalesforceAnalytics", "setConsent: set default value")
        // The consent request is subscribed inside map, so its success and failure are logged
        // there. The outer subscribe only reports a failed advertising ID lookup.
        advertisingIdSingle
            .map {
                with(salesforceApiModel) {
                    setConsent(
                        it.first, "YOUR_KRUX_PUBLISHER_ID", ConsentManager().isConsentGranted()
                    )
                        .subscribe({ response -> Logger.i("SalesforceAnalytics", "Success: $response") },
                            { error -> Logger.w("SalesforceAnalytics", "Failed to set consent: $error") })
                }
            }
            .subscribe(
                {},
                { error -> Logger.w("SalesforceAnalytics", "Failed to get advertisement ID: $error") }
            )
    }

    override fun startPlaybackSession(
        post: Post?,
        thePlatformResponse: ThePlatformResponse?,
        playlistId: String?,
        videoListPosition: Int
    ) {
        Logger.d("SalesforceAnalytics", "startPlaybackSession: $post")
        // A null manifest type is passed, so the URL is derived from the post alone.
        val pageUrl = post.getRelativeUrl(null)
        advertisingIdSingle
            .map {
                with(salesforceEventApiModel) {
                    sendVideoEvent(
                        "${networkId}.com",
                        kruxDmpId,
                        it.first,
                        post,
                        pageUrl.getStringOrNone()
                    )
                        .subscribe({ response -> Logger.i("SalesforceAnalytics", "Success: $response") },
                            { error -> Logger.w("SalesforceAnalytics", "Failed to send video event: $error") })
                }
            }
            .subscribe(
                {},
                { error -> Logger.w("SalesforceAnalytics", "Failed to get advertisement ID: $error") }
            )
    }

    /**
     * This overload has no manifest type, so it passes null and the URL comes from the post, or
     * from the screen name when the post is null.
     */
    override fun onPage(selectedPost: Post?, screenName: String) {
        Logger.d("SalesforceAnalytics", "onPage: screen = $screenName, post = $selectedPost")
        handleOnPageEvent(selectedPost, screenName, null)
    }

    /**
     * nielsenSection is not used here; only the post, screen name and manifest type reach the
     * shared handler.
     */
    override fun onPage(selectedPost: Post?, manifestType: String?, screenName: String?, nielsenSection: String?) {
        Logger.d("SalesforceAnalytics", "onPage: screen = $screenName, post = $selectedPost, manifestType = $manifestType")
        handleOnPageEvent(selectedPost, screenName, manifestType)
    }

    private fun handleOnPageEvent(post: Post?, screenName: String?, manifestType: String?) {
        // Without a post or manifest type the screen name serves as the page URL
        val pageUrl = if (post != null || !manifestType.isNullOrBlank()) post.getRelativeUrl(manifestType) else screenName
        advertisingIdSingle
            .map {
                with(salesforceEventApiModel) {
                    sendPageEvent(
                        "${networkId}.com",
                        kruxDmpId,
                        it.first,
                        post,
                        pageUrl.getStringOrNone()
                    )
                        .subscribe({ response -> Logger.i("SalesforceAnalytics", "Success: $response") },
                            { error -> Logger.w("SalesforceAnalytics", "Failed to send page event: $error") })
                }
            }
            .subscribe(
                {},
                { error -> Logger.w("SalesforceAnalytics", "Failed to get advertisement ID: $error") }
            )
    }

    override fun setLiveStreamProgressObservable(progressObservable: Observable<android.util.Pair<Long, Long>>) {
        // no implementation
    }

    override fun onEvent(event: BaseAnalyticsEvent) {
        // no implementation
    }

    override fun onLiveStreamMediaStart() {
        // no implementation
    }

    /**
     * Sends its requests to the beacon base URL. It implements the same interface it hands to
     * BaseApiModel, and its sendPage forwards to apiModel.
     */
    inner class SalesforceEventApiModelImpl : BaseApiModel<SalesforceEventApiModel>(
        "https://beacon.krxd.net"
    ), SalesforceEventApiModel {

        /**
         * Keys prefixed "_kpa_" go into page attributes and keys prefixed "_kua_" into user
         * attributes. networkId "abc" makes this key "_kpa_abc_com_show".
         */
        private val showKey = "_kpa_${networkId}_com_show"
        private val seasonKey = "_kpa_${networkId}_com_season"
        private val episodeKey = "_kpa_${networkId}_com_episode_numeric"
        private val videoTitleKey = "_kpa_${networkId}_com_video_title"

        private val pageViewValue = "pageview"
        private val eventKey = "_kpa_${networkId}_com_event"

        private val authStateKey = "_kua_${networkId}_com_auth_state"
        private val adobeIdKey = "_kua_adobe_id"
        private val amcnUserIdKey = "_kua_amcn_user_id"
        private val gaUidKey = "_kua_ga_uid"
        private val cableProviderKey = "_kua_${networkId}_com_cable_provider"
        private val deviceKey = "_kua_${networkId}_com_device"
        private val networkKey = "_kua_network"
        /**
         * With appId "android" this is "android_app". It is sent as both the deviceApp and the
         * browser value.
         */
        private val appKey = "${appId}_app"

        override fun sendVideoEvent(
            domain: String,
            site: String,
            deviceId: String,
            post: Post?,
            pageUrl: String
        ): Single<Response<Void>> {
            // The user ID sent is the channel's device prefix, when configured, followed by the
            // advertising ID.
            val kuid = "${salesforceDevicePrefix.getStringOrEmpty()}$deviceId"
            val userAttributes = buildUserAttributes()
            // The pageview flag "false" and event "video_start" are the only things that set a
            // video event apart from a page event built by sendPageEvent.
            val pageAttrs = buildPostAttributes(post)
                .apply {
                    put(pageViewValue, false.toString())
                    put(eventKey, "video_start")
                }
            val deviceApp = appKey
            val browser = deviceApp
            val os = appId
            return sendPage(
                domain = domain,
                site = site,
                pageUrl = pageUrl,
                kuid = kuid,
                pageAttrs = pageAttrs,
                userAttrs = userAttributes,
                deviceApp = deviceApp,
                browser = browser,
                os = os
            )
        }

        override fun sendPageEvent(
            domain: String,
            site: String,
            deviceId: String,
            post: Post?,
            pageUrl: String
        ): Single<Response<Void>> {
            val kuid = "${salesforceDevicePrefix.getStringOrEmpty()}$deviceId"
            val userAttributes = buildUserAttributes()
            val pageAttributes = buildPostAttributes(post)
            val deviceApp = appKey
            val browser = deviceApp
            val os = appId
            return sendPage(
                domain = domain,
                site = site,
                pageUrl = pageUrl,
                kuid = kuid,
                pageAttrs = pageAttributes,
                userAttrs = userAttributes,
                deviceApp = deviceApp,
                browser = browser,
                os = os
            )
        }

        override fun sendPage(
            publisherId: String,
            domain: String,
            site: String,
            pageUrl: String,
            kuid: String,
            pageAttrs: Map<String, String>,
            userAttrs: Map<String, String>,
            deviceApp: String,
            language: String,
            browser: String,
            os: String
        ): Single<Response<Void>> {
            // subscribeOn runs the HTTP call on a new thread. observeOn delivers the response on
            // the main thread, where the outer class's logging callbacks run.
            return apiModel.sendPage(
                domain = domain,
                site = site,
                pageUrl = pageUrl,
                kuid = kuid,
                pageAttrs = pageAttrs,
                userAttrs = userAttrs,
                deviceApp = deviceApp,
                browser = browser,
                os = os
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        }

        override fun getApiClass(): Class<SalesforceEventApiModel> = SalesforceEventApiModel::class.java

        /**
         * Built fresh on every send, so changes to auth state, user ID, provider name or the
         * stored preference show up in the next event without rebuilding this object.
         */
        private fun buildUserAttributes(): MutableMap<String, String> =
            mutableMapOf(
                authStateKey to sharedAuthModel.authState.getStringOrNone(),
                adobeIdKey to sharedAuthModel.userId.getStringOrNone(),
                amcnUserIdKey to PreferenceManager.getDefaultSharedPreferences(CoreAppClass.get())
                    .getString("AMAZON_USER_ID", null).getStringOrNone(),
                gaUidKey to gaUuid,
                cableProviderKey to sharedAuthModel.mvpdName.getStringOrNone(),
                deviceKey to appId,
                networkKey to networkId
            )

        /**
         * All four keys are always present, even when post or its meta is null. In that case each
         * value is whatever getStringOrNone returns for null.
         */
        private fun buildPostAttributes(post: Post?): MutableMap<String, String> =
            mutableMapOf(
                showKey to post?.meta?.amcnFieldRelationShowName.getStringOrNone(),
                seasonKey to post?.meta?.amcnFieldRelationSeasonName.getStringOrNone(),
                episodeKey to post?.meta?.amcnFieldRelationEpisodeNumber.getStringOrNone(),
                videoTitleKey to post?.meta?.amcnFieldPostTitle.getStringOrNone()
            )
    }

    companion object
}
