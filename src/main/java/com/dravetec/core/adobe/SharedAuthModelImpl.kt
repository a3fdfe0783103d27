/*
 * Implements SharedAuthModel as a singleton that forwards to AdobeHelper, adding debug logging and
 * a few derived checks. Basic values such as sign-in, user id, temp pass and voyager status are
 * combined into isAdobeSignedIn, which together with voyager status feeds isPremiere. Every
 * property is recomputed on each read, as this object holds no state of its own.
 */
package com.dravetec.core.adobe

import androidx.lifecycle.LiveData

import com.dravetec.core.AppClass
import com.dravetec.core.model.auth.AuthEntitlements
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.utils.Logger

import io.reactivex.Completable
import io.reactivex.Single

object SharedAuthModelImpl: SharedAuthModel {
    override val premierStatusChangedLiveData: LiveData<Boolean>
        get() = AdobeHelper.getPremierStatusChangedLiveData()

    override fun updateUserMetaData(): Completable {
        return AdobeHelper.updateUserMetaData()
    }

    override val userMetaData: Map<String, String>
        get() = AdobeHelper.getUserMetaData()

    /**
     * Defers to the default implementation declared in SharedAuthModel.
     */
    override val entitlements: AuthEntitlements
        get() = super.entitlements

    /**
     * The premiere_no_login and premiere_timed_out states are both reported as unauth, while
     * appState reads getAuthState with no such collapsing.
     */
    override val authState: String get() {
        return AdobeHelper.getCurrentAuthState().let {
            if (it == BaseAdobeHelper.AuthState.premiere_no_login || it == BaseAdobeHelper.AuthState.premiere_timed_out) {
                BaseAdobeHelper.AuthState.unauth
            } else {
                it
            }
        }.name
    }

    override val appState: String get() {
        return AdobeHelper.getAuthState().name
    }

    override val userId: String? get() {
        // Returns null early when AdobeHelper has no id, so only a present id is logged.
        val userId = AdobeHelper.getUserId() ?: return null
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::getUserId=$userId")
        return userId
    }

    override val isTempPass: Boolean get() {
        val isTempPass = AdobeHelper.isTempPass()
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isTempPass=$isTempPass")
        return isTempPass
    }

    override fun disablePurchases() {
        AdobeHelper.disablePurchases()
    }

    /**
     * Uses the SharedAuthModel default rather than an AdobeHelper call.
     */
    override fun needToLogin(): Boolean = super.needToLogin()

    override fun updatePremierStatus(): Single<Boolean> {
        return AdobeHelper.getPreflight(AppClass.getResourceIds())
    }

    override val isAmcnPremiere: Boolean get() {
        return AdobeHelper.isAmcnPremiere()
    }

    override val isVoyager: Boolean get() {
        val isVoyager = AdobeHelper.isVoyager()
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isVoyager=$isVoyager")
        return isVoyager
    }

    override val isAdobeSignedIn: Boolean get() {
        // Reads the logging getters above, and && short-circuits, so when not signed in neither
        // userId nor isTempPass is read; signed in with id u1 on a temp pass gives false.
        val adobeSignedIn = isSignedIn &&
                (!userId.isNullOrEmpty() && !isTempPass)
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isAdobeSignedIn=$adobeSignedIn")
        return adobeSignedIn

    }

    override val isPremiere: Boolean get() {
        // Needs AdobeHelper's premier flag plus either voyager or a full Adobe sign-in; a premier
        // user on a temp pass who is not voyager gets false.
        val isPremier = (AdobeHelper.isPremierUser()
                && (isVoyager || isAdobeSignedIn))
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isPremiere=$isPremier")
        return isPremier
    }

    override val isSignedIn: Boolean get() {
        val isSignedIn = AdobeHelper.isSignedIn()
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isSignedIn=$isSignedIn")
        return isSignedIn
    }

    override val mvpdName: String? get() {
        val mvpdName = AdobeHelper.getMvpdShortName()
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::getMvpdName=$mvpdName")
        return mvpdName
    }

    override fun logout(): Single<Boolean> {
        return AdobeHelper.logout()
    }

}
