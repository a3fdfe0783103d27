/*
 * Holds one purchase record as Gson fills it from JSON, extending EmptyPostsMetaData so it can be
 * used where that type is expected. Every field carries @Expose, so each stays mapped even when
 * Gson is built to skip unexposed fields. Date fields stay raw strings and are not parsed here.
 */
package com.dravetec.core.model.amcn.um.schema

import com.dravetec.core.model.amcn.feeds.schema.EmptyPostsMetaData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PurchaseMetaData : EmptyPostsMetaData() {

    @SerializedName("cancelDate")
    @Expose
    var cancelDate: String? = null

    @SerializedName("createdAt")
    @Expose
    var createdAt: String? = null

    /**
     * A key absent from the JSON leaves id at 0, not null.
     */
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("lastSyncDate")
    @Expose
    var lastSyncDate: String? = null

    @SerializedName("productCode")
    @Expose
    var productCode: String? = null

    @SerializedName("purchaseDate")
    @Expose
    var purchaseDate: String? = null

    @SerializedName("purchaseId")
    @Expose
    var purchaseId: String? = null

    @SerializedName("receiptId")
    @Expose
    var receiptId: String? = null

    @SerializedName("renewalDate")
    @Expose
    var renewalDate: String? = null

    @SerializedName("updatedAt")
    @Expose
    var updatedAt: String? = null

    @SerializedName("vendorUserId")
    @Expose
    var vendorUserId: String? = null
}
