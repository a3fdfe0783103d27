package com.dravetec.core.adobe

import androidx.lifecycle.LiveData

import com.dravetec.core.AppClass
import com.dravetec.core.model.auth.AuthEntitlements
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.utils.Logger

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Singleton facade that forwards SharedAuthModel calls to AdobeHelper and logs most results.
 */
object SharedAuthModelImpl: SharedAuthModel {
    override val premierStatusChangedLiveData: LiveData<Boolean>
        get() = AdobeHelper.getPremierStatusChangedLiveData()

    override fun updateUserMetaData(): Completable {
        return AdobeHelper.updateUserMetaData()
    }

    override fun getUserMetaData() = AdobeHelper.getUserMetaData()

    override fun getEntitlements(): AuthEntitlements = super.getEntitlements()

    /**
     * Premiere states without a login or with a timed-out login are reported as unauth; every
     * other state keeps its own name.
     */
    override fun getAuthState(): String {
        return AdobeHelper.getCurrentAuthState().let {
            if (it == BaseAdobeHelper.AuthState.premiere_no_login || it == BaseAdobeHelper.AuthState.premiere_timed_out) {
                BaseAdobeHelper.AuthState.unauth
            } else {
                it
            }
        }.name
    }

    /**
     * Unlike getAuthState, this reports AdobeHelper.getAuthState with no premiere-to-unauth
     * mapping.
     */
    override fun getAppState(): String {
        return AdobeHelper.getAuthState().name
    }

    override fun getUserId(): String? {
        // Returns null before logging when there is no user id.
        val userId = AdobeHelper.getUserId() ?: return null
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::getUserId=$userId")
        return userId
    }

    override fun isTempPass(): Boolean {
        val isTempPass = AdobeHelper.isTempPass()
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isTempPass=$isTempPass")
        return isTempPass
    }

    override fun disablePurchases() {
        AdobeHelper.disablePurchases()
    }

    override fun needToLogin(): Boolean = super.needToLogin()

    /**
     * Refreshes premier status by a preflight check on the app's resource ids.
     */
    override fun updatePremierStatus(): Single<Boolean> {
        return AdobeHelper.getPreflight(AppClass.getResourceIds())
    }

    override fun isAmcnPremiere(): Boolean {
        return AdobeHelper.isAmcnPremiere()
    }

    override fun isVoyager(): Boolean {
        val isVoyager = AdobeHelper.isVoyager()
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isVoyager=$isVoyager")
        return isVoyager
    }

    /**
     * Signed in counts only with a non-empty user id and no temp pass; isTempPass is skipped when
     * the id is null or empty.
     */
    override fun isAdobeSignedIn(): Boolean {
        val adobeSignedIn = isSignedIn() &&
                (!getUserId().isNullOrEmpty() && !isTempPass())
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isAdobeSignedIn=$adobeSignedIn")
        return adobeSignedIn

    }

    /**
     * A premier user also needs voyager or a real Adobe sign-in; voyager is checked first, so
     * isAdobeSignedIn runs only when it is false.
     */
    override fun isPremiere(): Boolean {
        val isPremier = (AdobeHelper.isPremierUser()
                && (isVoyager() || isAdobeSignedIn()))
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isPremiere=$isPremier")
        return isPremier
    }

    override fun isSignedIn(): Boolean {
        val isSignedIn = AdobeHelper.isSignedIn()
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::isSignedIn=$isSignedIn")
        return isSignedIn
    }

    override fun getMvpdName(): String? {
        val mvpdName = AdobeHelper.getMvpdShortName()
        Logger.d(SharedAuthModelImpl::class.java.simpleName, "::getMvpdName=$mvpdName")
        return mvpdName
    }

    override fun logout(): Single<Boolean> {
        return AdobeHelper.logout()
    }

}
