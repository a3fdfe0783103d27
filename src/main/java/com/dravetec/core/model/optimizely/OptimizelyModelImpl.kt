/*
 * Wraps an Optimizely Android SDK manager in a singleton that serves experiment and feature-flag
 * decisions as RxJava Singles. When the object is first used, the manager is built with an SDK key
 * picked for the current environment, and initClient starts an asynchronous start-up whose
 * listener completes a SingleSubject with the client or with an error. Every query maps over that
 * subject, so a call made before start-up finishes waits for it, and each call passes the same
 * user id and a freshly built attribute map. On start, a decision listener forwards experiment and
 * feature decisions to AnalyticsManager, and experiments no longer in the datafile are reported as
 * deactivated.
 */
package com.dravetec.core.model.optimizely

import android.preference.PreferenceManager
import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.extensions.getGaUuid
import com.dravetec.core.model.amcn.um.UmModel
import com.dravetec.core.model.amcn.um.UmModelImpl
import com.dravetec.core.utils.Logger
import com.optimizely.ab.OptimizelyRuntimeException
import com.optimizely.ab.android.sdk.OptimizelyClient
import com.optimizely.ab.android.sdk.OptimizelyManager
import com.optimizely.ab.android.sdk.OptimizelyStartListener
import com.optimizely.ab.error.ErrorHandler
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.TimeUnit

object OptimizelyModelImpl : OptimizelyModel {
    private val umModel : UmModel by lazy {  UmModelImpl.getInstance()  }
    /**
     * Computed once, on first access, so the sign-in state at that moment fixes the id for the
     * rest of the process, even if the user later signs in or out.
     */
    private val sessionUserId by lazy {
        if (umModel.isSignedIn) umModel.getUserId() else PreferenceManager.getDefaultSharedPreferences(CoreAppClass.get()).getGaUuid()
    }
    /**
     * TimeUnit.MINUTES.toSeconds(1) gives 60, used as both the event dispatch interval and the
     * datafile download interval.
     */
    private val UPDATE_INTERVAL = TimeUnit.MINUTES.toSeconds(1)
    private val activeExperimentsSet: MutableSet<String> = HashSet()
    /**
     * Must stay declared above optimizelyClientSubject, because Kotlin runs property initializers
     * in order and initClient reads this manager.
     */
    private val optimizelyManager = OptimizelyManager.builder()
        .withSDKKey(getOptimizelySdkKey())
        .withEventDispatchInterval(UPDATE_INTERVAL)
        .withDatafileDownloadInterval(UPDATE_INTERVAL)
        .withErrorHandler(object : ErrorHandler {
            // SDK errors are only logged here and go no further.
            override fun <T : OptimizelyRuntimeException?> handleError(exception: T) {
                val TAG = this::class.java.simpleName
                Logger.e(TAG, "error occur while OptimizelyManager initialization: $exception")
            }
        }).build(CoreAppClass.get())
    /**
     * A var so that reinitClient can swap in a fresh subject.
     */
    private var optimizelyClientSubject = initClient()

    private fun initClient(): SingleSubject<OptimizelyClient> {
        val optimizelyClientSubject = SingleSubject.create<OptimizelyClient>()
        optimizelyManager?.run {
            // onStart runs later, so the subject stays pending until then. The listener and the
            // expiry check are set up before onSuccess, so subscribers get a client that already
            // has its handler.
            initialize(CoreAppClass.get(), null, object : OptimizelyStartListener {
                override fun onStart(client: OptimizelyClient?) {
                    if (client != null) {
                        startDecisionAnalyticsListener(client)
                        checkForExpiredExperiments(client)
                        optimizelyClientSubject.onSuccess(client)
                    } else {
                        // A SingleSubject terminates only once, so every later query on this
                        // subject fails until reinitClient replaces it.
                        optimizelyClientSubject.onError(Throwable("Optimizely initialization error"))
                    }
                }
            })
        } ?: optimizelyClientSubject.onError(Throwable("Optimizely manager null"))
        return optimizelyClientSubject
    }

    /**
     * Reads the field on every access, so Singles built after reinitClient use the new subject.
     */
    private val clientSingle: Single<OptimizelyClient> get() = optimizelyClientSubject

    override fun getVariationKey(experimentKey: String): Single<String?> {
        return clientSingle.map {
            it.getVariation(experimentKey, userId)
        }.map {
            it.key
        }
    }

    /**
     * Any failure, including failed start-up, becomes false.
     */
    override fun isFeatureEnabled(feature: Feature): Single<Boolean> {
        return clientSingle.map { client ->
            client.isFeatureEnabled(feature.id, userId, userAttributes)
        }.onErrorReturn { false }
    }

    /**
     * The reader captures userId and the attribute map as they are when the client becomes
     * available.
     */
    override fun getFeatureVariableReader(feature: Feature): Single<FeatureVariableReader?> {
        return clientSingle.map {
            FeatureVariableReaderImpl(it, feature, userId, userAttributes)
        }
    }

    override fun getEnabledFeatures(): Single<List<String>> {
        return clientSingle.map { client ->
            client.getEnabledFeatures(userId, userAttributes)?.toList()
        }
    }

    /**
     * Falls back to an empty string when activation fails or yields no variation.
     */
    override fun activateExperiment(experimentKey: String): Single<String?> {
        return clientSingle.map {
            it.activate(experimentKey, userId, userAttributes)
        }.map {
            it.key
        }.onErrorReturnItem("")
    }

    override fun activateExperimentWithoutAttributes(experimentKey: String): Single<String?> {
        return clientSingle.map {
            it.activate(experimentKey, userId)
        }.map {
            it.key
        }.onErrorReturnItem("")
    }

    /**
     * Fire-and-forget: the subscription is not kept, so tracking waits for start-up, and a failed
     * start-up is only logged.
     */
    override fun trackEvent(eventName: String, eventTags: Map<String, String>) {
        val TAG = OptimizelyModelImpl::class.java.simpleName
        Logger.d(TAG, ":trackEvent:$eventName with tags = $eventTags")
        clientSingle.subscribe(
            {
                it.track(eventName, userId, userAttributes, eventTags)
            }, {
                val TAG = OptimizelyModelImpl::class.java.simpleName
                Logger.e(TAG, "trackEvent error: ${it.message}")
            }
        )
    }

    /**
     * Null when the config has no key map or no entry for the current environment.
     */
    private fun getOptimizelySdkKey() = CoreAppClass.get().channelConfig.optimizelySDKEnvironmentKeys?.get(CoreAppClass.environment)
    /**
     * Rebuilt on each read and kept in insertion order. A signed-out user gets five entries, and a
     * signed-in user gets seven, with cable_provider and adobe_id added and missing values stored
     * as an empty string.
     */
    internal val userAttributes get() = linkedMapOf<String, String>().apply {
        CoreAppClass.getSharedAuthModel().run {
            if (isSignedIn) {
                put("cable_provider", mvpdName ?: "")
                put("adobe_id", userId ?: "")
            }
            put("auth_state", authState)
        }
        put("app_version", CoreAppClass.get().version)
        put("operating_system", CoreAppClass.get().operatingSystem)
        put("ga_uid", PreferenceManager.getDefaultSharedPreferences(CoreAppClass.get()).getGaUuid())
        put("device", CoreAppClass.getConfig()?.app?.appId ?: "")
    }

    internal val userId: String get() {
        val TAG = OptimizelyModelImpl::class.java.simpleName
        Logger.d(TAG, "Session user ID: $sessionUserId")
        return sessionUserId
    }

    private fun startDecisionAnalyticsListener(client: OptimizelyClient) {
        // Registered once per client, so after reinitClient the new client gets its own handler.
        client.addDecisionNotificationHandler { notification ->
            val TAG = OptimizelyModelImpl::class.java.simpleName
            Logger.d(TAG, "onDecisionTriggered: type ${notification.type}, user - ${notification.userId}, event - ${notification.decisionInfo}")
            when(notification.type) {
                "ab-test" -> {
                    AnalyticsManager.onExperimentActivated(
                        notification.decisionInfo["experimentKey"].toString(),
                        notification.decisionInfo["variationKey"].toString()
                    )
                }
                "feature" -> {
                    Logger.d(
                        TAG, "Feature access related information: ${notification.decisionInfo}"
                    )
                    // For feature-test decisions the experiment keys sit in the nested sourceInfo
                    // map. Otherwise the feature key and its enabled flag, for example "true", are
                    // reported as an experiment and variation pair.
                    if (notification.decisionInfo["source"].toString() == "feature-test") {
                        (notification.decisionInfo["sourceInfo"] as? Map<*, *>)?.let { experiment ->
                            AnalyticsManager.onExperimentActivated(
                                experiment["experimentKey"].toString(),
                                experiment["variationKey"].toString()
                            )
                        }
                    } else {
                        // Just a feature without tied experiment
                        AnalyticsManager.onExperimentActivated(
                            notification.decisionInfo["featureKey"].toString(),
                            notification.decisionInfo["featureEnabled"].toString()
                        )
                    }
                }
                else -> {}
            }    
        }
    }
    
    /**
     * Keeps only the keys missing from the new datafile's experimentKeyMapping. A null config or
     * mapping counts as present, so nothing is removed. filterNot builds a copy, so removeAll does
     * not change the set being iterated, and apply passes that copy on to forEach.
     */
    private fun checkForExpiredExperiments(client: OptimizelyClient) {
        activeExperimentsSet.filterNot { experiment ->
            client.projectConfig?.experimentKeyMapping?.containsKey(experiment) ?: true
        }.apply {
            activeExperimentsSet.removeAll(this)
        }.forEach {
            AnalyticsManager.onExperimentDeactivated(it)
        }
    }

    /**
     * Blocks the calling thread until the current subject terminates, returning false after
     * logging on any error.
     */
    override fun isFeatureEnabledBlocking(feature: Feature): Boolean {
        return clientSingle.map { client ->
            client.isFeatureEnabled(feature.id, userId, userAttributes)
        }.onErrorReturn {
            val TAG = OptimizelyModelImpl::class.java.simpleName
            Logger.e(TAG, "::isFeatureEnabledBlocking:onErrorReturn", it)
            false
        }.cache().blockingGet()
    }

    /**
     * Starts a new initialization. Singles obtained earlier stay bound to the old subject.
     */
    override fun reinitClient() {
        optimizelyClientSubject = initClient()
    }
}
