/*
 * Purchase payload for the Play billing path. Gson reads the order and product identifiers into
 * it, and callers set a plan and a currency. It can be rendered either as a JSON string or as a
 * string map for a request. Both renderings share the same six keys and take token and packageName
 * from the base class.
 */
package com.dravetec.core.model.amcn.um.schema;

import com.dravetec.core.utils.Logger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayload extends Payload {

    private static final String TAG = GooglePayload.class.getSimpleName();

    /**
     * Read and written under the JSON name orderId, not subscriptionId.
     */
    @SerializedName("orderId")
    @Expose
    private String subscriptionId;

    @SerializedName("productId")
    @Expose
    private String productId;

    /**
     * Has neither SerializedName nor Expose, unlike the two fields above, and is filled only
     * through its setter.
     */
    private String subscriptionPlan;
    /**
     * Defaults to "US" until setCurrency is called.
     */
    private String currency = "US";

    public GooglePayload() {
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSubscriptionPlan() {
        return subscriptionPlan;
    }

    public void setSubscriptionPlan(String subscriptionPlan) {
        this.subscriptionPlan = subscriptionPlan;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Builds the request JSON by hand; subscriptionId carries productId rather than the orderId
     * field.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", getToken());
            json.put("subscriptionId", productId);
            json.put("packageName", getPackageName());
            json.put("productId", productId);
            json.put("subscriptionPlan", subscriptionPlan);
            json.put("currency", currency);
            // toString(4) can throw JSONException on Android, so the log call stays inside the
            // try. If any put fails, the error is printed and the partly filled object is still
            // returned.
            Logger.d(TAG, "toString: " + json.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Uses the same keys as toJsonString. A HashMap keeps null values, so unset fields appear as
     * null entries here. In toJsonString, JSONObject.put with null removes the key instead.
     */
    public Map<String, String> getParamsMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("subscriptionId", productId);
        params.put("packageName", getPackageName());
        params.put("productId", productId);
        params.put("subscriptionPlan", subscriptionPlan);
        params.put("currency", currency);
        return params;
    }

    /**
     * Read by the Payload constructor to fill the vendor field.
     */
    @Override
    protected String getVendor() {
        return "google";
    }
}
