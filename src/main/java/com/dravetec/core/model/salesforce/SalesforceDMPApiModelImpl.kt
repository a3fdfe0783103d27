/*
 * Fetches Salesforce DMP audience segments for an advertising ID and caches them as JSON in
 * default shared preferences. The Single-based getSegments reads the cache, waits for the
 * advertising ID, and either reuses the cached Segments or calls the network overload. That
 * overload prefixes the ID with the channel's device prefix. A fresh result is stored only when
 * its body carries a segment list, so later calls can reuse it until it no longer passes isValid.
 */
package com.dravetec.core.model.salesforce

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.SalesforceDMPApiModel
import com.dravetec.core.extensions.getStringOrEmpty
import com.dravetec.core.model.BaseApiModel
import com.dravetec.core.utils.Logger
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.Pair
import kotlin.jvm.JvmStatic

object SalesforceDMPApiModelImpl : BaseApiModel<SalesforceDMPApiModel>("https://api.krxd.net"), SalesforceDMPApiModel {

    private const val SEGMENTS_KEY = "salesforce_dmp_segments"

    /**
     * Resolved once, when the object is first initialized, from the application returned by
     * CoreAppClass.get().
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(CoreAppClass.get() as Context)

    @JvmStatic
    fun getSegments(advertisingId: Single<Pair<String, Boolean>>): Single<Segments>{
        // The cache is read when this method is called, not when the returned Single is
        // subscribed, so a value saved in between is not seen by this chain.
        val cachedSegments = readSegments()
        return advertisingId.flatMap { advertisingIdResult ->
            val response = if (cachedSegments?.isValid(advertisingIdResult.first) == true) {
                Logger.d(SalesforceDMPApiModelImpl::class.java.simpleName, "Use cached DMP segments")
                Single.just(cachedSegments)
            } else {
                SalesforceDMPApiModelImpl.getSegments(advertisingIdResult.first).flatMap {
                    var segments = Segments()
                    // If the response has no segment list, an empty Segments is emitted and
                    // nothing is saved, so the previous cache entry stays in place; that empty
                    // object never passes isValid.
                    if (it.segmentsBody?.segments != null){
                        Logger.d(SalesforceDMPApiModelImpl::class.java.simpleName, "Save new DMP segments")
                        segments = Segments().fromJson(it)
                        // toString serializes with Gson, which is the format readSegments parses
                        // back; apply writes asynchronously.
                        preferences.edit().putString(SEGMENTS_KEY, segments.toString()).apply()
                    }
                    Logger.d(SalesforceDMPApiModelImpl::class.java.simpleName, "Valid DMP segments: ${segments.isValid(advertisingIdResult.first)}")
                    Single.just(segments)
                }
            }
            response
        }

    }

    override fun getSegments(aaid: String): Single<SegmentsResponse>{
        // The request ID is the channel's salesforceDevicePrefix followed by the advertising ID,
        // and the result is observed on the main thread.
        return apiModel.getSegments((CoreAppClass.get().channelConfig.salesforceDevicePrefix).getStringOrEmpty() + aaid)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }


    private fun readSegments(): Segments?{
        return try {
            if (preferences.contains(SEGMENTS_KEY)) {
                // Only runs when the key exists; Gson returns null for a null input string.
                Gson().fromJson(preferences.getString(SEGMENTS_KEY, null), Segments::class.java)
            } else null
        } catch (e: Exception){
            Logger.e(SalesforceDMPApiModelImpl::class.java.simpleName, "Failed to read segments: ${e.message}", e)
            null
        }
    }

    override fun getApiClass(): Class<SalesforceDMPApiModel> {
        return SalesforceDMPApiModel::class.java
    }
}
