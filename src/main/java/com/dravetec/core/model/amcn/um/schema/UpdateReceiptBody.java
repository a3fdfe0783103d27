/*
 * Request body for updating a receipt with a vendor user id, a renewal time and a cancel time, all
 * written only through setters.
 */
package com.dravetec.core.model.amcn.um.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateReceiptBody {

    @Expose
    @SerializedName("vendorUserId")
    private String vendorUserId;

    /**
     * Both times are primitive longs, so an unset one is serialized as 0 rather than left out.
     */
    @Expose
    @SerializedName("renewalDate")
    private long renewalDate;

    @Expose
    @SerializedName("cancelDate")
    private long cancelDate;

    public void setVendorUserId(String vendorUserId) {
        this.vendorUserId = vendorUserId;
    }

    public void setRenewalDate(long renewalDate) {
        this.renewalDate = renewalDate;
    }

    public void setCancelDate(long cancelDate) {
        this.cancelDate = cancelDate;
    }
}
