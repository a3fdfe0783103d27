/*
 * Forwards the app's analytics events to the mParticle SDK and keeps the current mParticle user's
 * profile attributes in step with auth and navigation state. initMParticleSdk starts the SDK.
 * login() sends an identity request built from prefs and the auth model, then refreshes user
 * attributes. If no user has been resolved yet, the instance registers itself as an identity
 * listener and retries once the user is identified. onEvent sends each event type to a handler
 * that builds attribute maps and logs them. Some handlers also record lastUpsellLabel,
 * lastPermalinkRelative and currentScreenName, which later feed the user attributes and the
 * repeated-screen check. Each SDK call goes through a null-safe getInstance(), so the call is
 * skipped when no instance comes back.
 */
package com.dravetec.core.analytics.mparticle

import android.content.Context
import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.base.BaseEvent
import com.dravetec.core.analytics.base.DefAttributesProvider
import com.dravetec.core.analytics.base.getValueOrDefault
import com.dravetec.core.analytics.events.AuthEvent
import com.dravetec.core.analytics.events.FunnelEvent
import com.dravetec.core.analytics.events.PopupEvent
import com.dravetec.core.analytics.events.ScreenEvent
import com.dravetec.core.analytics.events.ShowLaneEvent
import com.dravetec.core.analytics.events.SwimLaneEvent
import com.dravetec.core.analytics.events.UpsellEvent
import com.dravetec.core.data.prefs.AmcnPrefs
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.utils.Logger
import com.mparticle.MParticle
import com.mparticle.MParticleOptions
import com.mparticle.identity.IdentityApiRequest
import com.mparticle.identity.IdentityStateListener
import com.mparticle.identity.MParticleUser
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Implements IdentityStateListener so that updateUserAttributes can register this object when the
 * SDK has no current user yet. KoinComponent provides the inject() delegates for the auth model
 * and prefs.
 */
class MParticleAnalyticsImpl(defAttributesProvider: DefAttributesProvider) :
    MParticleAnalytics(defAttributesProvider), IdentityStateListener, KoinComponent {
    /**
     * Set on every upsell click and reported as the last_upsell_clicked user attribute. It stays
     * null until the first click, and getValueOrDefault then supplies the fallback value.
     */
    private var lastUpsellLabel: String? = null
    /**
     * Paired with currentScreenName to detect a repeated view of the same screen at the same
     * relative URL.
     */
    private var lastPermalinkRelative: String? = null
    /**
     * Resolved lazily through Koin on first access, so the auth model and prefs are looked up only
     * when login or an attribute update first reads them.
     */
    private val authModel: SharedAuthModel by inject()
    private val sp by inject<AmcnPrefs>()

    override fun initMParticleSdk(
        context: Context,
        analyticsCredentials: AnalyticsCredentials?,
        isDevModeEnabled: Boolean,
    ) {
        // Without credentials the SDK is never started. Later calls depend on their null-safe
        // getInstance() chains to cope with that.
        if (analyticsCredentials == null) {
            Logger.e(
                MParticleAnalyticsImpl::class.java.simpleName,
                "::initMParticle failed, analyticsCredentials = null",
            )
            return
        }

        // The environment comes from getMParticleEnvironment: dev mode true selects Development,
        // false selects Production.
        val options =
            MParticleOptions.builder(context).credentials(
                analyticsCredentials.key,
                analyticsCredentials.secret,
            )
                .environment(getMParticleEnvironment(isDevModeEnabled)).build()
        MParticle.start(options)
        // Only the key is logged; the secret is never written out.
        Logger.d(
            MParticleAnalyticsImpl::class.java.simpleName,
            "::initMParticle success, analyticsCredentials = ${analyticsCredentials.key})",
        )
    }

    override fun login() {
        // A temp pass user gets neither an identity login nor an attribute update here. The method
        // just logs and returns.
        if (authModel.isTempPass) {
            Logger.d(
                MParticleAnalyticsImpl::class.java.simpleName,
                "::SDK login should not be triggered for temp pass",
            )
        } else {
            Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::SDK login")
            // An empty user id is turned into null so it is left out of the request. For example,
            // "" becomes null, and no Other2 identity is added.
            val nonEmptyUserId = authModel.userId.takeUnless { it.isNullOrEmpty() }
            // Argument order matters: biId becomes the customer id, amcnUuid the Other identity,
            // and the auth user id the Other2 identity.
            MParticle.getInstance()?.Identity()?.login(getModifiedIdentityApiRequest(sp.biId, sp.amcnUuid, nonEmptyUserId))
            // Called right after login is requested. If the SDK has no current user at that
            // moment, this falls through to registering the identity listener.
            updateUserAttributes()
        }
    }

    override fun getMParticleEnvironment(isDevModeEnabled: Boolean): MParticle.Environment {
        return if (isDevModeEnabled) {
            MParticle.Environment.Development
        } else {
            MParticle.Environment.Production
        }
    }

    /**
     * Starts from an empty user and adds only the values that are non-null. If all three are null,
     * the request carries no identities at all.
     */
    override fun getModifiedIdentityApiRequest(
        customerId: String?,
        otherIdentityValue: String?,
        otherIdentityValue2: String?,
    ): IdentityApiRequest {
        Logger.d(
            MParticleAnalyticsImpl::class.java.simpleName,
            "::getModifiedIdentityApiRequest::loginBody customerId=$customerId, otherIdentityValue=$otherIdentityValue, otherIdentityValue2=$otherIdentityValue2",
        )
        return IdentityApiRequest.withEmptyUser().apply {
            customerId?.let {
                customerId(it)
            }
            otherIdentityValue?.let {
                userIdentity(MParticle.IdentityType.Other, it)
            }
            otherIdentityValue2?.let {
                userIdentity(MParticle.IdentityType.Other2, it)
            }
        }.build()
    }

    override fun updateUserAttributes(authState: String?) {
        // The current user is null until the SDK has identified a user, or when there is no SDK
        // instance.
        val currentUser = MParticle.getInstance()?.Identity()?.currentUser
        if (currentUser == null) {
            // Defers the update until onUserIdentified. The authState passed to this call is not
            // stored, so the retried update reads authModel.authState instead.
            registerIdentityListener()
            return
        }

        val adobeId = authModel.userId.getValueOrDefault()
        val mvpdName = authModel.mvpdName.getValueOrDefault()
        // Reads the user's existing attribute map, overwrites the keys below and writes the whole
        // map back. Keys not listed here keep whatever values were read.
        val userAttributes = currentUser.userAttributes
        userAttributes["cable_provider"] = mvpdName
        userAttributes["amcn_uuid"] = sp.amcnUuid.getValueOrDefault()
        userAttributes["ga_uid"] = sp.gaUuid.getValueOrDefault()
        // An explicit authState wins over the model. For example, logout passes "unauth" even if
        // the model has not changed yet.
        userAttributes["auth_state"] = authState ?: authModel.authState
        userAttributes["adobe_id"] = adobeId
        userAttributes["last_upsell_clicked"] = lastUpsellLabel.getValueOrDefault()
        // Reads currentScreenName as last set by handleScreenEvent, which assigns it before
        // calling this method.
        userAttributes["last_screen_viewed"] = currentScreenName
        // When no app config is loaded, the device and network keys are not touched and keep their
        // previous values.
        CoreAppClass.config?.let {
            // Falls back to CoreAppClass.deviceType when the config has no app or no appId. The
            // network falls back to an empty string.
            userAttributes["device"] = it.app?.appId ?: CoreAppClass.deviceType
            userAttributes["network"] = it.network?.networkId ?: ""
        }
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::updateUserAttributes $userAttributes")
        currentUser.setUserAttributes(userAttributes)
    }

    private fun registerIdentityListener() {
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handleUserNotInitialized")
        MParticle.getInstance()?.Identity()?.addIdentityStateListener(this)
    }

    /**
     * Runs the deferred attribute update and then unregisters, so one registration leads to one
     * retry.
     */
    override fun onUserIdentified(
        newUser: MParticleUser,
        oldUser: MParticleUser?,
    ) {
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::onUserIdentified::newUser" + newUser.id)
        updateUserAttributes()
        MParticle.getInstance()?.Identity()?.removeIdentityStateListener(this)
    }

    override fun onEvent(event: BaseEvent) {
        // Event types with no matching branch are ignored.
        when (event) {
            is ScreenEvent ->
                handleScreenEvent(event)

            is AuthEvent ->
                handleAuthEvent(event)

            is UpsellEvent ->
                handleUpsellEvent(event)

            is SwimLaneEvent ->
                handleSwimLaneEvent(event)

            is FunnelEvent ->
                handleFunnelEvent(event)

            is ShowLaneEvent ->
                handleShowLaneEvent(event)

            is PopupEvent ->
                handlePopupEvent(event)

            else -> {}
        }
    }

    private fun handleScreenEvent(event: ScreenEvent) {
        when (event) {
            is ScreenEvent.View -> {
                val additionalParams = event.additionalParams
                val screenName = additionalParams.screenName
                // skip a repeated view of the current screen with the same relative url
                if (currentScreenName == screenName && lastPermalinkRelative == additionalParams.getPermalinkRelative()) {
                    Logger.d(
                        MParticleAnalyticsImpl::class.java.simpleName,
                        "::handleScreenEvent for screenName=$screenName, with relative url=${additionalParams.getPermalinkRelative()}::SKIPPED",
                    )
                    return
                }
                // Stored before logging, so the next view compares against this URL. A view of the
                // same screen with a different URL still logs and updates this value.
                lastPermalinkRelative = additionalParams.getPermalinkRelative()
                Logger.d(
                    MParticleAnalyticsImpl::class.java.simpleName,
                    "::handleScreenEvent for screenName=$screenName, with relative url=${additionalParams.getPermalinkRelative()}",
                )
                // Assigned before updateUserAttributes so that last_screen_viewed reports this
                // screen rather than the previous one.
                currentScreenName = screenName
                updateUserAttributes()
                MParticle.getInstance()?.let { mParticle ->
                    val defAttributes =
                        hashMapOf(
                            "relative_url" to additionalParams.getPermalinkRelative(),
                        )
                    // The screen is logged with three maps merged together: the default
                    // attributes, the show attributes from the event, and relative_url.
                    mParticle.logScreen(
                        screenName,
                        mergeAttributes(
                            getDefAttributes(),
                            additionalParams.getShowEventAttributes(),
                            defAttributes,
                        ),
                    )
                }
            }

            else -> {}
        }
    }

    private fun handleUpsellEvent(event: UpsellEvent) {
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handleUpsellEvent=$event")
        when (event) {
            is UpsellEvent.Click -> {
                // Saved before the updateUserAttributes call at the end of this branch, so
                // last_upsell_clicked reflects this click.
                lastUpsellLabel = event.additionalParams.eventLabel
                MParticle.getInstance()?.let { mParticle ->
                    mParticle.logEvent(
                        AmcnBaseEvent.AmcpUpsellClick(
                            event.additionalParams.eventLabel,
                            getDefAttributes().apply {
                                // With no show data, the click carries only the default
                                // attributes. With show data, the six post metadata keys are added
                                // as well.
                                event.additionalParams.showData?.let {
                                    putAll(it.buildPostAttributes())
                                }
                            },
                            event.additionalParams.swimlaneRow,
                            event.additionalParams.swimlaneCol,
                        ),
                    )
                }
                updateUserAttributes()
            }

            else -> {}
        }
    }

    private fun handleAuthEvent(event: AuthEvent) {
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handleAuthEvent")
        when (event) {
            is AuthEvent.Logout -> {
                // The auth_state attribute is forced to "unauth" before any logout event is
                // logged. This happens for all three logout kinds.
                updateUserAttributes("unauth")
                when (event) {
                    is AuthEvent.Logout.Active -> {
                        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::AuthEvent.Logout.Active")
                        MParticle.getInstance()?.let { mParticle ->
                            mParticle.logEvent(AmcnBaseEvent.LogOutEvent.Active(getDefAttributes()))
                        }
                    }

                    is AuthEvent.Logout.Passive -> {
                        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::AuthEvent.Logout.Passive")
                        MParticle.getInstance()?.let { mParticle ->
                            mParticle.logEvent(AmcnBaseEvent.LogOutEvent.Passive(getDefAttributes()))
                        }
                    }

                    is AuthEvent.Logout.TempPass -> {
                        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::AuthEvent.Logout.TempPass")
                        MParticle.getInstance()?.let { mParticle ->
                            mParticle.logEvent(AmcnBaseEvent.LogOutEvent.TempPass(getDefAttributes()))
                        }
                    }
                }
            }

            is AuthEvent.Login -> {
                // login() runs before the login event is logged, for every login kind. For a temp
                // pass it only logs and skips the identity request.
                login()
                when (event) {
                    is AuthEvent.Login.Active -> {
                        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::AuthEvent.LoginActive")
                        MParticle.getInstance()?.let { mParticle ->
                            mParticle.logEvent(AmcnBaseEvent.LoginEvent("active", getDefAttributes()))
                        }
                    }

                    is AuthEvent.Login.TempPass -> {
                        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::AuthEvent.LoginTempPass")
                        MParticle.getInstance()?.let { mParticle ->
                            mParticle.logEvent(AmcnBaseEvent.LoginEvent("temp_pass", getDefAttributes()))
                        }
                    }

                    is AuthEvent.Login.SSO -> {
                        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::AuthEvent.LoginSso")
                        MParticle.getInstance()?.let { mParticle ->
                            mParticle.logEvent(AmcnBaseEvent.LoginEvent("sso", getDefAttributes()))
                        }
                    }
                }
            }
        }
    }

    private fun handleSwimLaneEvent(event: SwimLaneEvent) {
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handleSwimlaneEvent=$event")
        // The post metadata map gets row, column and lane name added as strings. A null post still
        // gives all six metadata keys, filled with default values.
        val showData = event.additionalParams.post.buildPostAttributes().apply {
            put("swimlane_row", event.additionalParams.rowNum.toString())
            put("swimlane_column", event.additionalParams.colNum.toString())
            put("swimlane_name", event.additionalParams.name.getValueOrDefault())
        }
        // The same showData map is sent for both a click and a focus; only the event type and
        // label differ.
        when (event) {
            is SwimLaneEvent.Click -> {
                MParticle.getInstance()?.let { mParticle ->
                    mParticle.logEvent(AmcnBaseEvent.SwimLaneEvent.Click(event.eventLabel, showData))
                }
            }

            is SwimLaneEvent.Focus -> {
                MParticle.getInstance()?.let { mParticle ->
                    mParticle.logEvent(AmcnBaseEvent.SwimLaneEvent.Focus(event.eventLabel, showData))
                }
            }
        }
    }

    private fun handleFunnelEvent(event: FunnelEvent) {
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handleFunnelEvent")
        // This one map is filled in differently by each branch below before it is logged.
        val defAttributes = getDefAttributes()
        when (event) {
            is FunnelEvent.AmcpJoinClick -> {
                Logger.d(
                    MParticleAnalyticsImpl::class.java.simpleName,
                    "::handleFunnelEvent::AmcpJoinClick(eventLabel=${event.input.eventLabel}, itemIndex=${event.input.itemIndex})",
                )
                // item_index is added only when the input has an index. For example, an index of 3
                // is stored as "3".
                event.input.itemIndex?.let {
                    defAttributes.put("item_index", it.toString())
                }
                MParticle.getInstance()?.let { mParticle ->
                    mParticle.logEvent(AmcnBaseEvent.Funnel.AmcpJoin(event.input.eventLabel, defAttributes))
                }
            }

            is FunnelEvent.AccountCreation -> {
                Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handleFunnelEvent::AccountCreation")
                MParticle.getInstance()?.let { mParticle ->
                    mParticle.logEvent(AmcnBaseEvent.Funnel.AccountSignUp(defAttributes))
                }
            }

            is FunnelEvent.AmcnSignUpError -> {
                Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handleFunnelEvent::AmcnSignUpError(error=${event.input.error})")
                // The error text also becomes the logError message, so a missing error is sent as
                // the default value in both places.
                defAttributes.apply {
                    put("error_type", "account_sign_up")
                    put("error_message", event.input.error.getValueOrDefault())
                    put("error_code", event.input.errorCode.getValueOrDefault())
                }
                MParticle.getInstance()?.let { mParticle ->
                    mParticle.logError(
                        event.input.error.getValueOrDefault(),
                        defAttributes,
                    )
                }
            }
        }
    }

    private fun handleShowLaneEvent(event: ShowLaneEvent) {
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handleShowLaneEvent")
        // The row is added after the merge, so it is set on the final map that gets logged.
        val showDataAttributes = mergeAttributes(getDefAttributes(), event.post.buildPostAttributes()).apply {
            put("swimlane_row", event.row.toString())
        }
        MParticle.getInstance()?.let { mParticle ->
            mParticle.logEvent(
                AmcnBaseEvent.ShowLaneEvent(
                    event.eventName,
                    showDataAttributes,
                ),
            )
        }
    }

    private fun handlePopupEvent(event: PopupEvent) {
        Logger.d(MParticleAnalyticsImpl::class.java.simpleName, "::handlePopupEvent")
        val defAttributes = getDefAttributes()
        when (event) {
            is PopupEvent.AmcPlusDisplay -> {
                Logger.d(
                    MParticleAnalyticsImpl::class.java.simpleName,
                    "::handlePopupEvent::AmcPlusDisplay(eventLabel=${event.input.eventLabel})",
                )
                MParticle.getInstance()?.let { mParticle ->
                    mParticle.logEvent(AmcnBaseEvent.PopupEvent.AmcPlusMessageDisplay(defAttributes))
                }
            }

            is PopupEvent.AmcPlusClick -> {
                Logger.d(
                    MParticleAnalyticsImpl::class.java.simpleName,
                    ":handlePopupEvent:AmcPlusClick(eventLabel=${event.input.eventLabel})",
                )
                // button_name is added only for the click event. The display event is logged with
                // the default attributes alone.
                defAttributes["button_name"] = event.input.buttonName.toString()
                MParticle.getInstance()?.let { mParticle ->
                    mParticle.logEvent(AmcnBaseEvent.PopupEvent.AmcPlusMessageClick(defAttributes))
                }
            }
        }
    }

    /**
     * Works on a nullable Post. A null post, or one with null meta, yields every key with its
     * getValueOrDefault fallback rather than leaving keys out.
     */
    private fun Post?.buildPostAttributes(): HashMap<String, String> {
        return hashMapOf(
            "episode_number" to this?.meta?.amcnFieldRelationEpisodeNumber.getValueOrDefault(),
            "season_number" to this?.meta?.amcnFieldRelationSeasonNumber.getValueOrDefault(),
            "show" to this?.meta?.amcnFieldRelationShowName.getValueOrDefault(),
            "season" to this?.meta?.amcnFieldRelationSeasonName.getValueOrDefault(),
            "episode_name" to this?.meta?.amcnFieldRelationEpisodeName.getValueOrDefault(),
            "video_title" to this?.meta?.amcnFieldPostTitle.getValueOrDefault(),
        )
    }
}
