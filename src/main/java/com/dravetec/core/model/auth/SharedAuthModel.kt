/*
 * Describes the user's authentication state through sign-in, premiere-tier and Adobe flags,
 * metadata and the MVPD name, along with RxJava operations that refresh or clear it. The default
 * entitlements getter reads the app-wide instance from CoreAppClass and maps its flags to one
 * AuthEntitlements value, logging the result.
 */
package com.dravetec.core.model.auth

import androidx.lifecycle.LiveData
import com.dravetec.core.CoreAppClass
import com.dravetec.core.utils.Logger
import io.reactivex.Completable
import io.reactivex.Single

interface SharedAuthModel {

    val isSignedIn: Boolean

    val isPremiere: Boolean

    val isAmcnPremiere: Boolean

    val isVoyager: Boolean

    val isAdobeSignedIn: Boolean

    val isTempPass: Boolean

    val userMetaData: Map<String, String>

    val premierStatusChangedLiveData: LiveData<Boolean>

    val userId: String?
    fun needToLogin(): Boolean {
        // For example, isSignedIn true with isVoyager false and isAdobeSignedIn false still
        // returns true.
        return !isSignedIn || (!isVoyager && !isAdobeSignedIn)
    }
    // resolved from the app-wide shared auth model, not from this instance
    val entitlements: AuthEntitlements
        get() {
           val sharedAuthModel = CoreAppClass.sharedAuthModel
           // Branches are checked top to bottom and the first match wins. With isPremiere,
           // isVoyager and isAmcnPremiere all true, the result is the voyager tier.
           val entitlement = when {
               sharedAuthModel.needToLogin() -> AuthEntitlements.amc_unauth
               // A user who needs no login but is not premiere gets the TVE tier.
               !sharedAuthModel.isPremiere -> AuthEntitlements.amc_tve
               sharedAuthModel.isVoyager -> AuthEntitlements.amc_premiere_amcn_voyager
               sharedAuthModel.isAmcnPremiere -> AuthEntitlements.amc_premiere_amcn
               else -> AuthEntitlements.amc_premiere_mvpd
            }
            val TAG = SharedAuthModel::class.java.simpleName
            Logger.d(TAG, "::getEntitlements=$entitlement")

            return entitlement
        }

    val mvpdName: String?

    val authState: String

    val appState: String

    fun updateUserMetaData(): Completable

    fun logout(): Single<Boolean>

    fun disablePurchases()

    fun updatePremierStatus(): Single<Boolean>

}
