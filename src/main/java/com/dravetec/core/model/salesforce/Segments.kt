/*
 * Represents a cached set of DMP segments with the kuid and the time they were fetched. fromJson
 * fills it from a network response and stamps the current time, toString yields the JSON that is
 * stored, and isValid decides whether a stored copy can be reused.
 */
package com.dravetec.core.model.salesforce

import com.dravetec.core.utils.Logger
import com.google.gson.Gson
import java.io.Serializable
import java.util.Calendar
import java.util.concurrent.TimeUnit

class Segments: Serializable {

    var kuid: String? = null
        private set
    var segments: List<String>? = null
        private set
    /**
     * Stays 0 until fromJson runs, so a Segments built without it is always expired.
     */
    private var timestamp: Long = 0

    /**
     * Mutates this instance and returns it, so it can be chained straight after the constructor.
     */
    fun fromJson(json: SegmentsResponse): Segments{
        this.segments = json.segmentsBody?.segments
        this.kuid = json.segmentsBody?.kuid
        this.timestamp = System.currentTimeMillis()
        return this
    }

    fun segmentsString(): String? {
        // Yields a comma-joined list, for example "a,b" for segments [a, b], or null when segments
        // is null.
        val segmentsString = this.segments?.joinToString(",")
        Logger.d(Segments::class.java.simpleName, ":segmentsString is = ${segmentsString.toString()}")
        return segmentsString
    }

    override fun toString(): String {
        return Gson().toJson(this, Segments::class.java)
    }

    /**
     * All three checks must hold; for example, segments [a] with a kuid matching the advertising
     * ID and fetched 3 hours ago is valid.
     */
    fun isValid(advertisingId: String) = !segments.isNullOrEmpty() && sameUser(advertisingId) && !expired()

    private fun sameUser(kuid: String): Boolean{
        return kuid == this.kuid
    }

    /**
     *  Check if 24 hours or more have passed since the last update
     */
    private fun expired(): Boolean{
        val lastUpdate = Calendar.getInstance()
        lastUpdate.timeInMillis = this.timestamp
        val currentTime = Calendar.getInstance()

        val diff = currentTime.timeInMillis - lastUpdate.timeInMillis

        // toHours truncates, so 23 h 59 min gives 23 and is not expired, while exactly 24 h is.
        val diffHours = TimeUnit.MILLISECONDS.toHours(diff)
        return (diffHours >= 24)
    }
}
