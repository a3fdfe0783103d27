/*
 * Holds one subscription record under the same JSON keys as PurchaseMetaData, but no field carries
 * @Expose, so a Gson instance set to require that annotation skips every one. Keys that are not
 * set stay null.
 */
package com.dravetec.core.model.amcn.um.schema

import com.dravetec.core.model.amcn.feeds.schema.EmptyPostsMetaData
import com.google.gson.annotations.SerializedName

class Subscription: EmptyPostsMetaData() {

    @SerializedName("cancelDate")
    var cancelDate: String? = null

    @SerializedName("createdAt")
    var createdAt: String? = null

    /**
     * Unlike PurchaseMetaData, id is read as a String here, so a numeric JSON id arrives as text.
     */
    @SerializedName("id")
    var id: String? = null

    @SerializedName("lastSyncDate")
    var lastSyncDate: String? = null

    @SerializedName("productCode")
    var productCode: String? = null

    @SerializedName("purchaseDate")
    var purchaseDate: String? = null

    @SerializedName("purchaseId")
    var purchaseId: String? = null

    @SerializedName("receiptId")
    var receiptId: String? = null

    @SerializedName("renewalDate")
    var renewalDate: String? = null

    @SerializedName("updatedAt")
    var updatedAt: String? = null

    @SerializedName("vendorUserId")
    var vendorUserId: String? = null

}
