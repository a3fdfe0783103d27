/*
 * Abstract receipt payload with a Gson name for each purchase field. The constructor fills vendor
 * from the subclass's getVendor and userId from default shared preferences, so both are set before
 * any setter runs. Callers fill the remaining fields through setters, and the subclass decides the
 * vendor tag.
 */
package com.dravetec.core.model.amcn.um.schema;

import android.preference.PreferenceManager;

import com.dravetec.core.CoreAppClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public abstract class Payload {

    @Expose
    @SerializedName("vendorUserId")
    private String vendorUserId;

    public String getVendorUserId() {
        return vendorUserId;
    }

    public void setVendorUserId(String vendorUserId) {
        this.vendorUserId = vendorUserId;
    }

    @Expose
    @SerializedName("vendor")
    private String vendor;

    @Expose
    @SerializedName("receiptId")
    private String receiptId;

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    /**
     * Epoch milliseconds, which stay 0 until setPurchaseDate is called.
     */
    @Expose
    @SerializedName("purchaseDate")
    private long purchaseDate;

    @Expose
    @SerializedName("productCode")
    private String productCode;

    @Expose
    @SerializedName("userId")
    private String userId;

    /**
     * The only field here without Expose, so a Gson built to require Expose leaves it out.
     */
    @SerializedName("packageName")
    private String packageName;

    /**
     * The Java name is token and the JSON name is purchaseToken. GooglePayload's hand-built forms
     * send it under the key token.
     */
    @Expose
    @SerializedName("purchaseToken")
    private String token;

    /**
     * Package-private, so only classes in this package can subclass it. getVendor runs before
     * subclass field initializers, which is why AmazonPayload and GooglePayload return constants.
     * userId falls back to an empty string when the preference key is absent.
     */
    Payload() {
        this.vendor = getVendor();
        this.userId = PreferenceManager.getDefaultSharedPreferences(CoreAppClass.Companion.get()).getString("AMAZON_USER_ID", "");
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * Stores Date.getTime(), so the getter returns milliseconds; a null Date throws here.
     */
    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate.getTime();
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    protected abstract String getVendor();
}
