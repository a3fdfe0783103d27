package com.dravetec.core.analytics.mparticle

import android.content.Context
import com.mparticle.MParticle
import com.mparticle.identity.IdentityApiRequest

/**
 * This interface provides the mParticle SDK functions.
 */
interface MParticleWrapper {

    /**
     * This method initializes the mParticle SDK.
     */
    fun initMParticleSdk(context: Context, credentials: AnalyticsCredentials?, isDevModeEnabled: Boolean)

    /**
     * Performs an identity login with the mParticle SDK, so the SDK must be initialized first.
     */
    fun login()

    /**
     * This method returns device environment in which the mParticle SDK should run.
     */
    fun getMParticleEnvironment(isDevModeEnabled: Boolean): MParticle.Environment

    /**
     * Builds an identity request from optional ids; any of the three may be null, in which case
     * that identity is left out.
     */
    fun getModifiedIdentityApiRequest(
        customerId: String?,
        otherIdentityValue: String?,
        otherIdentityValue2: String?
    ): IdentityApiRequest

    /**
     * This method updates the default attributes which is provided to mParticle.
     * It should be called whenever there is an update in user's attributes.
     */
    fun updateUserAttributes(authState: String? = null)
}
