/*
 * Submits IRS data and keeps the request id the server assigns: with no cached id it posts to the
 * initial endpoint, otherwise it reuses the cached one. Results are handled on the main thread. A
 * successful body with data is saved to AmcnPrefs and can trigger an mParticle login, while
 * unsuccessful responses, missing data and errors are only logged.
 */
package com.dravetec.core.model.irs

import com.dravetec.core.analytics.mparticle.MParticleWrapper
import com.dravetec.core.data.prefs.AmcnPrefs
import com.dravetec.core.model.BaseApiModel
import com.dravetec.core.model.irs.schema.IRSRequestBody
import com.dravetec.core.model.irs.schema.IRSResponseData
import com.dravetec.core.utils.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.koin.core.KoinComponent
import org.koin.core.inject

internal object IRSModelImpl : BaseApiModel<IRSApiModel>(IRSBaseUrl.current), IRSModel, KoinComponent {

    override fun getApiClass(): Class<IRSApiModel> = IRSApiModel::class.java

    private val sp: AmcnPrefs by inject()
    private val mParticleWrapper: MParticleWrapper by inject()

    /**
     * Read from prefs once, when the object initializes, then kept equal to prefs by
     * saveLocalData.
     */
    private var requestId: String? = sp.irsRequestId

    override fun submitData(requestBody: IRSRequestBody) {
        Logger.d(javaClass.simpleName, ":submitData::started")

        // The endpoint is chosen from the cached id, where null means no id has been saved yet.
        val requestObservable = if(requestId == null) {
            apiModel.sendDataInitial(requestBody)
        } else {
            apiModel.sendData(requestId!!, requestBody)
        }

        requestObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.success) {
                                Logger.d(javaClass.simpleName, ":submitData::success")
                                it.data?.let { data ->
                                    saveLocalData(data)
                                } ?: run { Logger.d(javaClass.simpleName, ":submitData::data is not ok") }
                            } else {
                                Logger.d(javaClass.simpleName, ":submitData::failed")
                            }
                        }, {
                    Logger.e(javaClass.simpleName, ":submitData::error", it)
                }
                )
    }

    private fun saveLocalData(data: IRSResponseData) {
        Logger.d(javaClass.simpleName, when {
            requestId == null -> ":saveRequestId::requestId was null, new val = ${data.requestId}"

            // A differing id is only logged; the new id still replaces the old one below.
            requestId == data.requestId -> ":saveRequestId::requestId is the same"

            else -> ":saveRequestId::encountered error  old_${requestId} != new_${data.requestId}"
        })

        // Memory and prefs get the same id, so the next submitData and a later restart send it.
        requestId = data.requestId
        sp.irsRequestId = requestId
        sp.biId = data.biid
        sp.lrId = data.lrid

        // Login is triggered for every saved response that carries a biid, not only the first.
        data.biid?.let {
            Logger.d(javaClass.simpleName, "::trigger mParticleAnalytics login")
            mParticleWrapper.login()
        }
    }
}
