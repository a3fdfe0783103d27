package com.dravetec.core.model.amcn.um;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravetec.core.CoreAppClass;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.model.BaseApiModel;
import com.dravetec.core.model.amcn.Environment;
import com.dravetec.core.model.amcn.ErrorParserFunction;
import com.dravetec.core.model.amcn.ThrowErrorIfUnsuccessfulFunction;
import com.dravetec.core.model.amcn.feeds.deserializers.MetaDataDeserializer;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;
import com.dravetec.core.model.amcn.um.deserializers.SkusDeserializer;
import com.dravetec.core.model.amcn.um.schema.AmcUser;
import com.dravetec.core.model.amcn.um.schema.AmcUserUpdate;
import com.dravetec.core.model.amcn.um.schema.Payload;
import com.dravetec.core.model.amcn.um.schema.PurchaseMetaData;
import com.dravetec.core.model.amcn.um.schema.Sku;
import com.dravetec.core.model.amcn.um.schema.Skus;
import com.dravetec.core.model.amcn.um.schema.SyncReceiptsBody;
import com.dravetec.core.model.amcn.um.schema.UpdateReceiptBody;
import com.dravetec.core.model.auth.AuthEntitlements;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The user-management client: accounts, profile, receipts, SKUs and entitlements over UmApi. The
 * signed-in user is kept in the default preferences (id, email, subscriptions, entitlements).
 */
public class UmModelImpl extends BaseApiModel<UmApi> implements UmModel {

    /**
     * The environment is folded into this authority by Environment.getAuthorityWithEnvironment.
     */
    static final String UM_AUTHORITY = "wam-um.svc.ds.media.example";
    /**
     * These are the stored preference names; changing a value loses the saved sign-in.
     */
    static final String KEY_USER_ID = "AMAZON_USER_ID";
    static final String KEY_USER_EMAIL = "AMC_USER_EMAIL";
    static final String KEY_USER_SUBSCRIPTIONS = "AMC_USER_SUBSCRIPTIONS";
    static final String KEY_USER_ENTITLEMENTS = "AMC_USER_ENTITLEMENTS";

    /**
     * The client is built for the UM environment current at the first getInstance call;
     * invalidate() is needed after that environment changes.
     */
    private static UmModelImpl instance;

    public static synchronized UmModelImpl getInstance() {
        if (instance == null) {
            instance = new UmModelImpl(getBaseUrl(CoreAppClass.Companion.getUmEnvironment()));
        }
        return instance;
    }

    /**
     * Drops the current client, so the next getInstance() is built for the current UM environment.
     */
    public static synchronized void invalidate() {
        instance = null;
    }

    static String getBaseUrl(Environment environment) {
        return new Uri.Builder().scheme("https")
                .authority(Environment.getAuthorityWithEnvironment(UM_AUTHORITY, environment))
                .build().toString() + "/";
    }

    UmModelImpl(String baseUrl) {
        super(baseUrl);
    }

    @Override
    protected Gson createGson() {
        // Responses holding MetaData or Skus are read through these deserializers.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(MetaData.class, new MetaDataDeserializer())
                .registerTypeAdapter(Skus.class, new SkusDeserializer())
                .create();
        setGson(gson);
        return gson;
    }

    @Override
    protected Class<UmApi> getApiClass() {
        return UmApi.class;
    }

    @Override
    public Completable login(String email, String password) {
        Map<String, String> loginInfo = new HashMap<>();
        loginInfo.put("primaryEmailAddress", email);
        loginInfo.put("password", password);
        // storeUser saves the user before completion; a failed or non-user response ends in an
        // error.
        return storeUser(getApiModel().login(loginInfo)).ignoreElement();
    }

    @Override
    public Single<Boolean> getUserByEmail(String email) {
        return checked(getApiModel().getUserByEmail(email))
                .map(response -> response.getMetaData() instanceof AmcUser)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable createNewUser(String password, String email, String adobeId, String mvpd) {
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("primaryEmailAddress", email);
        userInfo.put("password", password);
        // A null adobeId or mvpd is left out of the body rather than sent as null.
        if (adobeId != null) {
            userInfo.put("adobeId", adobeId);
        }
        if (mvpd != null) {
            userInfo.put("mvpd", mvpd);
        }
        return storeUser(getApiModel().createNewUser(userInfo)).ignoreElement();
    }

    @Override
    public Completable updateUser(String firstName, String lastName, String zipCode) {
        Map<String, String> user = new HashMap<>();
        user.put("firstName", firstName);
        user.put("lastName", lastName);
        user.put("zipCode", zipCode);
        // The user id comes from preferences and is null when no one is signed in.
        return getApiModel().updateUserById(getUserId(), user).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable updateUser(AmcUser user) {
        return getApiModel().updateUserById(getUserId(), new AmcUserUpdate(user))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<String> getUserEmail() {
        String email = prefs().getString(KEY_USER_EMAIL, null);
        // An empty stored email counts as missing and triggers a fetch. The fetched email is not
        // stored, and a missing one gives "".
        if (!TextUtils.isEmpty(email)) {
            return Single.just(email);
        }
        return fetchUser().map(user -> user.getEmail() == null ? "" : user.getEmail());
    }

    /**
     * Signs in to the user service with the TV-provider (Adobe) id of the current sign-in; false
     * when there is none or no account has it.
     */
    @Override
    public Single<Boolean> silentlyLogin() {
        String adobeId = CoreAppClass.getSharedAuthModel().getUserId();
        if (TextUtils.isEmpty(adobeId)) {
            return Single.just(false);
        }
        return storeUser(getApiModel().getUserByAdobeId(adobeId))
                .map(user -> true)
                .onErrorReturnItem(false);
    }

    @Override
    public Single<Boolean> needToUpdateProfile() {
        // True when any of first name, last name or zip code is empty.
        return fetchUser().map(user -> TextUtils.isEmpty(user.getFirstName())
                || TextUtils.isEmpty(user.getLastName())
                || TextUtils.isEmpty(user.getZipCode()));
    }

    /**
     * True when the signed-in user holds a premiere entitlement of the user service.
     */
    @Override
    public Single<Boolean> getPreflight() {
        if (!isSignedIn()) {
            // No request is made without a stored user id.
            return Single.just(false);
        }
        return getApiModel().getEntitlements(getUserId())
                .map(entitlement -> {
                    List<String> entitlements = entitlement.getEntitlements();
                    // The list is stored even when the response reports no success.
                    prefs().edit().putString(KEY_USER_ENTITLEMENTS, TextUtils.join(",", entitlements)).apply();
                    return entitlement.getSuccess()
                            && (entitlements.contains(AuthEntitlements.amc_premiere_amcn.name())
                            || entitlements.contains(AuthEntitlements.amc_premiere_amcn_voyager.name()));
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public String getUserId() {
        return prefs().getString(KEY_USER_ID, null);
    }

    /**
     * Writes the new expiry of a receipt: its renewal date while active, else its cancel date.
     */
    @Override
    public Completable updateReceipt(String receiptId, long expiryTimeMillis, String activationStatus) {
        UpdateReceiptBody body = new UpdateReceiptBody();
        body.setVendorUserId(getUserId());
        // Only one date is sent: the renewal date while active, the cancel date for any other
        // status.
        if (AmcUser.Subscription.STATUS_ACTIVE.equals(activationStatus)) {
            body.setRenewalDate(expiryTimeMillis);
        } else {
            body.setCancelDate(expiryTimeMillis);
        }
        return checked(getApiModel().updateReceipt(receiptId, body)).ignoreElement()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable syncReceipts(List<Payload> payloads) {
        // The vendor is worked out again on each call.
        return getApiModel().syncReceipts(vendor(), new SyncReceiptsBody(vendor(), payloads));
    }

    @Override
    public Single<Map<String, List<Sku>>> getSkus() {
        return getApiModel().getSkus(vendor())
                .map(skus -> skus.getSkuMap() == null ? new HashMap<String, List<Sku>>() : skus.getSkuMap())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<PurchaseMetaData> createNewSubscription(Payload payload) {
        return checked(getApiModel().addNewReceipt(vendor(), payload))
                .map(response -> (PurchaseMetaData) response.getMetaData())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void logout() {
        // This clears only what is kept on the device; no request is sent.
        prefs().edit()
                .remove(KEY_USER_ID)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_USER_SUBSCRIPTIONS)
                .remove(KEY_USER_ENTITLEMENTS)
                .apply();
    }

    @Override
    public boolean isAmcEligible() {
        return AmcUser.Companion.isAmcEligible(subscriptions());
    }

    @Override
    public boolean isVoyagerEligible() {
        return AmcUser.Companion.isVoyagerEligible(subscriptions());
    }

    /**
     * The user had the voyager entitlement and it is no longer active.
     */
    @Override
    public boolean isExpiredVoyager() {
        List<AmcUser.Subscription> subscriptions = subscriptions();
        // A user who still has voyager, or has no stored subscriptions, has not lapsed.
        if (subscriptions == null || AmcUser.Companion.isVoyager(subscriptions)) {
            return false;
        }
        for (AmcUser.Subscription subscription : subscriptions) {
            // Any subscription with the voyager entitlement id, while isVoyager is false, means it
            // has lapsed.
            if (AuthEntitlements.amc_premiere_amcn_voyager.name().equals(subscription.getEntitlementId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isVoyager() {
        return AmcUser.Companion.isVoyager(subscriptions());
    }

    @Override
    public boolean isSignedIn() {
        return !TextUtils.isEmpty(getUserId());
    }

    private List<AmcUser.Subscription> subscriptions() {
        return AmcUser.Companion.subscriptionsFromJson(prefs().getString(KEY_USER_SUBSCRIPTIONS, null));
    }

    private Single<AmcUser> fetchUser() {
        return checked(getApiModel().getUserById(getUserId()))
                .map(response -> (AmcUser) response.getMetaData())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps the user of a successful response as the signed-in user.
     */
    private Single<AmcUser> storeUser(Single<MetaResponse> request) {
        return checked(request)
                .map(response -> {
                    // A successful response without a user fails the Single, so nothing is stored.
                    if (!(response.getMetaData() instanceof AmcUser)) {
                        throw new IllegalStateException("No user in the response");
                    }
                    AmcUser user = (AmcUser) response.getMetaData();
                    // The write runs before observeOn, on the thread the request completes on.
                    // apply() returns before the write reaches disk.
                    prefs().edit()
                            .putString(KEY_USER_ID, user.getUserId())
                            .putString(KEY_USER_EMAIL, user.getEmail())
                            .putString(KEY_USER_SUBSCRIPTIONS,
                                    AmcUser.Companion.subscriptionsToJson(user.subscriptions()))
                            .apply();
                    return user;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Single<MetaResponse> checked(Single<MetaResponse> request) {
        // Errors are first turned into parsed errors, and then successful calls whose response
        // reports failure are turned into errors too.
        return request.onErrorResumeNext(new ErrorParserFunction())
                .flatMap(new ThrowErrorIfUnsuccessfulFunction());
    }

    private static String vendor() {
        // Decided from the package manager on every call.
        return AndroidExtensionsKt.isFireTvDevice(CoreAppClass.Companion.get().getPackageManager())
                ? "amazon" : "google";
    }

    private static SharedPreferences prefs() {
        // These are the application's default preferences, shared with any other code that uses
        // them.
        return PreferenceManager.getDefaultSharedPreferences(CoreAppClass.Companion.get());
    }
}
