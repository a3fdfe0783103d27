/*
 * Request body that wraps a list of payloads for a receipt sync, optionally tagged with a vendor
 * string.
 */
package com.dravetec.core.model.amcn.um.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncReceiptsBody {

    /**
     * Has no Expose, unlike receipts, and is left null by the one-argument constructor.
     */
    @SerializedName("vendor")
    private String vendor;

    @Expose
    @SerializedName("receipts")
    private List<Payload> receipts;

    public SyncReceiptsBody(List<Payload> receipts) {
        this.receipts = receipts;
    }

    public SyncReceiptsBody(String vendor, List<Payload> receipts) {
        this.vendor = vendor;
        this.receipts = receipts;
    }
}
