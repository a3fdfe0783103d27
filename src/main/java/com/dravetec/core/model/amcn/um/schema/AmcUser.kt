/*
 * Models a user record that Gson reads and writes, with subscriptions held as pairs of entitlement
 * id and status. Companion helpers check a subscription list against the voyager entitlement name
 * and convert such lists to and from JSON, turning any conversion error into null.
 */
package com.dravetec.core.model.amcn.um.schema

import com.dravetec.core.model.amcn.feeds.schema.EmptyPostsMetaData
import com.dravetec.core.model.auth.AuthEntitlements
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable

class AmcUser : EmptyPostsMetaData() {

    @SerializedName("primaryEmailAddress")
    var email: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("adobeId")
    var adobeId: String? = null

    @SerializedName("mvpd")
    var mvpd: String? = null

    @SerializedName("uuid")
    var userId: String? = null

    @SerializedName("firstName")
    var firstName: String? = null

    @SerializedName("lastName")
    var lastName: String? = null

    @SerializedName("zipCode")
    var zipCode: String? = null

    @SerializedName("subscriptions")
    private var subscriptions: List<Subscription>? = null

    /**
     * Gson can leave the field null, so callers get an empty list instead.
     */
    fun subscriptions(): List<Subscription> = subscriptions.orEmpty()

    class Subscription : Serializable {
        @SerializedName("entitlementId")
        var entitlementId: String? = null

        @SerializedName("status")
        var status: String? = null

        override fun toString(): String {
            return "[entitlementId: $entitlementId, status: $status]"
        }

        companion object {
            const val STATUS_ACTIVE = "active"
        }
    }

    companion object {

        /**
         * True only if some entry has the voyager entitlement id and a status of exactly "active".
         * A null list gives false.
         */
        fun isVoyager(subscriptions: List<Subscription>?) = subscriptions?.any {
            AuthEntitlements.amc_premiere_amcn_voyager.name == it.entitlementId && it.status == Subscription.STATUS_ACTIVE
        } ?: false

        /**
         * A null or empty list counts as eligible. Otherwise at least one entry must carry the
         * voyager entitlement id, whatever its status: a list with one entry of another id gives
         * false.
         */
        fun isVoyagerEligible(subscriptions: List<Subscription>?): Boolean {
            return if (!subscriptions.isNullOrEmpty()) {
                subscriptions.any {
                    AuthEntitlements.amc_premiere_amcn_voyager.name == it.entitlementId
                }
            } else {
                true
            }
        }

        /**
         * True when no entry carries the voyager entitlement id. A null list gives true through
         * the elvis operator, and an empty list gives true because none() holds on it.
         */
        fun isAmcEligible(subscriptions: List<Subscription>?): Boolean {
            return subscriptions?.none {
                AuthEntitlements.amc_premiere_amcn_voyager.name == it.entitlementId
            } ?: true
        }

        /**
         * Malformed JSON and any other exception from Gson give null instead of being thrown.
         */
        fun subscriptionsFromJson(jsonValue: String?): List<Subscription>? = try {
            Gson().fromJson(jsonValue, object : TypeToken<List<Subscription>>() {}.type)
        } catch (e: Exception) {
            null
        }

        /**
         * A null list returns null without calling Gson, and a serialization failure also gives
         * null.
         */
        fun subscriptionsToJson(subscriptions: List<Subscription>?): String? = try {
            subscriptions?.let { Gson().toJson(it) }
        } catch (e: Exception) {
            null
        }

    }

}
