/*
 * Gates user-management calls on the UmModel singleton behind sign-in checks and a feature flag,
 * passing most results through the base class's trackCompletable or trackSingle. createNewUser and
 * login first ask OptimizelyViewModel whether AMCN_ACCOUNT_AUTH is enabled. If it is, or the
 * shared auth model reports a sign-in, the call goes ahead; otherwise an error Completable is
 * returned. Other methods check sign-in synchronously and short-circuit to false or an error. User
 * state is read from UmModel and the shared auth model, never kept here.
 */
package com.dravetec.core.viewmodel

import androidx.lifecycle.Lifecycle

import com.dravetec.core.AmcThrowable
import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.amcn.um.UmModel
import com.dravetec.core.model.amcn.um.UmModelImpl
import com.dravetec.core.model.amcn.um.schema.AmcUser
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.model.optimizely.Feature

import io.reactivex.Completable
import io.reactivex.Single

class UmViewModel(lifecycle: Lifecycle) : BaseViewModel(lifecycle) {
    /**
     * Lets callers build the view model without a real lifecycle by passing the base class's
     * DummyLifecycle.
     */
    constructor() : this(BaseViewModel.Companion.DummyLifecycle())

    val umModel: UmModel = UmModelImpl.getInstance()
    val authorisationModel: SharedAuthModel = CoreAppClass.getSharedAuthModel()
    val optimizely = OptimizelyViewModel(lifecycle)

    fun createNewUser(email: String, password: String): Completable =
            optimizely.isFeatureEnabled(Feature.AMCN_ACCOUNT_AUTH).flatMapCompletable { enabled ->
                if (enabled || authorisationModel.isSignedIn) {
                    // The model takes password before email, the reverse of this method's
                    // parameters; user id and MVPD name come from the shared auth model.
                    umModel.createNewUser(password, email, authorisationModel.userId, authorisationModel.mvpdName).trackCompletable()
                } else {
                    Completable.error(AmcThrowable("User is not logged in with adobe provider"))
                }
            }

    fun updateUser(firstName: String, secondName: String, zipCode: String): Completable =
            umModel.updateUser(firstName, secondName, zipCode).trackCompletable()

    fun needToUpdateProfile(): Single<Boolean> =
            umModel.needToUpdateProfile().trackSingle()

    fun login(email: String, password: String): Completable =
            optimizely.isFeatureEnabled(Feature.AMCN_ACCOUNT_AUTH).flatMapCompletable { enabled ->
                if (enabled || authorisationModel.isSignedIn) {
                    umModel.login(email, password).trackCompletable()
                } else {
                    Completable.error(AmcThrowable("User is not logged in with adobe provider"))
                }
            }

    fun silentlyLogin(): Single<Boolean> {
        // Both the channel's premier-status permission and a sign-in are required; otherwise false
        // is emitted without calling the model. Unlike most calls here, the result is not passed
        // through trackSingle.
        return if (CoreAppClass.get().channelConfig.isPremierStatusAllowed() && authorisationModel.isSignedIn) {
            umModel.silentlyLogin()
        } else {
            Single.just(false)
        }
    }

    fun getUserByEmail(email: String): Single<Boolean> =
            umModel.getUserByEmail(email).trackSingle()

    fun isSignedIn(): Boolean = umModel.isSignedIn()
    fun isVoyager(): Boolean = umModel.isVoyager()
    fun isExpiredVoyager(): Boolean = umModel.isExpiredVoyager()

    /**
     * Sign-in here is UmModel's own state, not the shared auth model used by createNewUser and
     * login.
     */
    fun getPreflight(): Single<Boolean> =
            if (isSignedIn()) {
                umModel.getPreflight()
            } else Single.just(false)

    fun updateUser(amcUser: AmcUser): Completable {
        return if (isSignedIn()) {
            umModel.updateUser(amcUser).trackCompletable()
        } else {
            Completable.error(Exception("not logged in"))
        }
    }

    /**
     * The premiere flag is read when this method is called, not when the Single is subscribed.
     */
    fun isSubscribed(): Single<Boolean> = Single.just(authorisationModel.isPremiere)

    fun logout() {
        umModel.logout()
    }
}
