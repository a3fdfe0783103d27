/*
 * Singleton that implements the consent API on top of BaseApiModel, built with the consent
 * BASE_URL. Its inherited apiModel is used as the Retrofit service. A call to the three-argument
 * setConsent spreads one boolean across all six purposes and forwards to the long overload. The
 * long overload prefixes the id with the channel's Salesforce device prefix, then issues the
 * request. The returned Single runs on a new thread and delivers its result on the Android main
 * thread.
 */
package com.dravetec.core.analytics

import com.dravetec.core.CoreAppClass
import com.dravetec.core.extensions.getStringOrEmpty
import com.dravetec.core.model.BaseApiModel
import com.google.gson.JsonObject

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SalesforceApiModelImpl
    :
    BaseApiModel<SalesforceApiModel>(SalesforceApiModel.BASE_URL),
    SalesforceApiModel {

    override fun setConsent(
        id: String,
        uuid: String,
        allowedAll: Boolean
    ): Single<JsonObject> {
        // Example: setConsent("abc", "u1", false) sends dc, al, tg, cd, sh and re all as false for
        // uuid "u1".
        return setConsent(
            uuid = uuid,
            idType = SalesforceApiModel.ID_TYPE,
            deviceType = SalesforceApiModel.DEVICE_TYPE,
            idValue = id,
            dataCollectionAllowed = allowedAll,
            analyticsAllowed = allowedAll,
            targetingAllowed = allowedAll,
            crossDeviceConnectionAllowed = allowedAll,
            sharingAllowed = allowedAll,
            reIdentificationAllowed = allowedAll
        )
    }

    override fun setConsent(
        uuid: String,
        idType: String, //  optional
        deviceType: String, //  optional
        idValue: String, // required
        dataCollectionAllowed: Boolean, // required
        analyticsAllowed: Boolean, // required
        targetingAllowed: Boolean, // required
        crossDeviceConnectionAllowed: Boolean, // required
        sharingAllowed: Boolean, // required
        reIdentificationAllowed: Boolean // required
    ): Single<JsonObject> {
        return apiModel.setConsent(
            uuid = uuid,
            idValue = CoreAppClass.get().channelConfig.salesforceDevicePrefix.getStringOrEmpty() + idValue,
            dataCollectionAllowed = dataCollectionAllowed,
            analyticsAllowed = analyticsAllowed,
            targetingAllowed = targetingAllowed,
            crossDeviceConnectionAllowed = crossDeviceConnectionAllowed,
            sharingAllowed = sharingAllowed,
            reIdentificationAllowed = reIdentificationAllowed
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    // Names the Retrofit interface this model is built for.
    override fun getApiClass(): Class<SalesforceApiModel> = SalesforceApiModel::class.java
}
