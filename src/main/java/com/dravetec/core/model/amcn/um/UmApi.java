/*
 * Retrofit interface for a user-management HTTP service covering login, user lookup and update,
 * receipts, SKUs, subscriptions and entitlements. Retrofit generates the implementation, and each
 * call returns an RxJava Single for a parsed body or a Completable when only success or failure
 * matters. Nothing is sent until subscription. Paths are relative and resolve against the Retrofit
 * instance's base URL. The interface is package-private, so only code in this package can call it
 * directly.
 */
package com.dravetec.core.model.amcn.um;

import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;
import com.dravetec.core.model.amcn.um.schema.AmcUserUpdate;
import com.dravetec.core.model.amcn.um.schema.Entitlement;
import com.dravetec.core.model.amcn.um.schema.Payload;
import com.dravetec.core.model.amcn.um.schema.Skus;
import com.dravetec.core.model.amcn.um.schema.SyncReceiptsBody;
import com.dravetec.core.model.amcn.um.schema.UpdateReceiptBody;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface UmApi {
    @POST("v1/user/auth")
    Single<MetaResponse> login(@Body Map<String, String> loginInfo);

    /**
     * This and getUserByAdobeId hit the same GET v1/user endpoint and differ only in which query
     * parameter selects the user.
     */
    @GET("v1/user")
    Single<MetaResponse> getUserByEmail(@Query("primaryEmailAddress") String email);

    @GET("v1/user")
    Single<MetaResponse> getUserByAdobeId(@Query("adobeId") String id);

    @Headers("Content-Type: application/json")
    @POST("v1/user")
    Single<MetaResponse> createNewUser(@Body Map<String, String> loginInfo);

    /**
     * These two overloads target the same PUT endpoint. One sends a plain string map, the other a
     * typed AmcUserUpdate, and both are serialized by the registered converter.
     */
    @PUT("v1/user/{id}")
    Completable updateUserById(@Path("id") String id, @Body Map<String, String> user);

    @PUT("v1/user/{id}")
    Completable updateUserById(@Path("id") String id, @Body AmcUserUpdate user);

    @GET("v1/user/{id}")
    Single<MetaResponse> getUserById(@Path("id") String id);

    @GET("v1/receipts/{id}")
    Single<MetaResponse> getReceiptById(@Path("id") String id);

    /**
     * PATCH v1/receipts/{id} takes a string map, while updateReceipt POSTs to the same path with a
     * typed body.
     */
    @PATCH("v1/receipts/{id}")
    Single<MetaResponse> updateExistingReceipt(@Path("id") String id, @Body Map<String, String> body);

    @Headers("Content-Type: application/json")
    @POST("v2/receipts/{vendor}")
    Single<MetaResponse> addNewReceipt(@Path("vendor") String vendor, @Body Payload body);

    @Headers("Content-Type: application/json")
    @POST("v2/receipts/sync/{vendor}")
    Completable syncReceipts(@Path("vendor") String vendor, @Body SyncReceiptsBody body);

    @GET("v2/skus/vendor/{vendor}")
    Single<Skus> getSkus(@Path("vendor") String vendor);

    @GET("v1/user/{id}/subscription/{sku}")
    Single<MetaResponse> getSubscriptionInfo(@Path("id") String id, @Path("sku") String sku);

    /**
     * The body is a plain String, so how it is encoded depends on the converters registered on the
     * Retrofit instance.
     */
    @POST("v1/user/{id}/subscription")
    Single<MetaResponse> createNewSubscription(@Path("id") String id, @Body String body);

    @PUT("v1/user/{id}/subscription/{sku}")
    Single<MetaResponse> updateUserSubscription(@Path("id") String id, @Path("sku") String sku, @Body String body);

    @Headers("Content-Type: application/json")
    @POST("v1/receipts/{id}")
    Single<MetaResponse> updateReceipt(@Path("id") String id, @Body UpdateReceiptBody body);

    @GET("v1/receipts/purchase/{purchaseId}")
    Single<MetaResponse> getReceiptByPurchaseId(@Path("purchaseId") String purchaseId);

    /**
     * The v2 endpoint takes the user id as a query parameter, and the v1 variant below puts it in
     * the path. Both parse into Entitlement.
     */
    @GET("v2/entitlements/user")
    Single<Entitlement> getEntitlements(@Query("userId") String userId);

    @GET("v1/entitlements/user/{userId}")
    Single<Entitlement> getEntitlementsV1(@Path("userId") String userId);
}
