/*
 * Submits purchase payloads to UmModel and keeps the latest one in shared preferences until the
 * server outcome is known, so it can be resubmitted on the next construction. storeFailedPayload
 * saves and submits; success or a non-timeout error clears the saved copy, while a timeout keeps
 * it. A non-timeout failure triggers a sku lookup that runs the failure action. Subclasses supply
 * the payload class used to restore the saved JSON and a hook run after a successful submission.
 * Receipt sync and cancellation updates also go through UmModel.
 */
package com.dravetec.core.purchase;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.Account;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.model.amcn.um.UmModel;
import com.dravetec.core.model.amcn.um.UmModelImpl;
import com.dravetec.core.model.amcn.um.schema.Payload;
import com.dravetec.core.model.amcn.um.schema.Sku;
import com.dravetec.core.utils.Logger;
import com.google.gson.Gson;

import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public abstract class PurchasePresenter {

    protected final static String TAG = PurchasePresenter.class.getSimpleName();

    /**
     * Runs after every submission ends. startPurchase sets it, and a logging action replaces it
     * when it is still null at submit time.
     */
    @Nullable
    private Action purchaseCompleteAction;

    /**
     * Run from trackSkuLookup after a non-timeout submission failure.
     */
    @Nullable
    private Action purchaseFailureAction;

    private Lifecycle lifecycle;

    UmModel umModel = UmModelImpl.getInstance();

    /**
     * A payload saved by an earlier run is restored with the subclass's payload class and
     * resubmitted. getPayloadClass runs here before subclass fields are set, and the actions are
     * still null, so this retry uses the logging action.
     */
    protected PurchasePresenter(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;

        if (AppClass.get().getAppComponent().sharedPreferences().contains("FAILED_PURCHASE_PAYLOAD")) {
            Gson gson = new Gson();
            Payload payload = gson.fromJson(AppClass.get().getAppComponent().sharedPreferences().getString("FAILED_PURCHASE_PAYLOAD", ""), getPayloadClass());

            submitSubscription(payload);
        }
    }

    /**
     * Factory that returns a GooglePurchasePresenter for any lifecycle.
     */
    public static PurchasePresenter create(Lifecycle lifecycle) {
        return new GooglePurchasePresenter(lifecycle);
    }

    /**
     * Saves before submitting, so a crash or timeout mid-request leaves a copy for the constructor
     * to retry. One key is used, so a newer payload overwrites an older one.
     */
    protected void storeFailedPayload(Payload payload) {
        SharedPreferences.Editor editor = AppClass.get().getAppComponent().sharedPreferences().edit();
        Gson gson = new Gson();
        editor.putString("FAILED_PURCHASE_PAYLOAD", gson.toJson(payload));
        editor.apply();
        submitSubscription(payload);
    }

    private void submitSubscription(Payload payload) {
        Logger.d(TAG, "receiptId " + payload.getReceiptId());

        // Gives doFinally an action to run; this default stays for later submissions until
        // startPurchase replaces it.
        if (purchaseCompleteAction == null) {
            purchaseCompleteAction = PurchasePresenter::logCompleteAction;
        }

        // No scheduler is set here, so threading follows what UmModel returns. doFinally runs
        // after either the success or the error handler.
        umModel.createNewSubscription(payload)
                .doFinally(purchaseCompleteAction)
                .subscribe(purchaseMetaData -> {
                    Logger.d(TAG, "purchase id" + purchaseMetaData.getId());
                    Logger.d(TAG, "RECEIPT id" + purchaseMetaData.getReceiptId());

                    // Success clears the saved payload so it is not resent on the next start.
                    SharedPreferences.Editor editor = AppClass.get().getAppComponent().sharedPreferences().edit();
                    editor.remove("FAILED_PURCHASE_PAYLOAD");
                    editor.apply();

                    // ti is the receipt id, which is the text "null" when unset because of
                    // String.valueOf. ta is the vendor label plus " in-app", for example "_google
                    // in-app" when isFireTvDevice is false. ic is the product code and in is a
                    // fixed value.
                    Map<String, String> map = new HashMap<>();
                    map.put("ti", String.valueOf(payload.getReceiptId()));
                    map.put("ta", vendorForAnalytics() + " in-app");
                    map.put("ic", payload.getProductCode());
                    map.put("in", "amcp-subscription");
                    AnalyticsManager.sendEvent(new Account.Subscribe(null, map));
                    onSubscriptionError(payload.getReceiptId());
                }, e -> {
                    e.printStackTrace();

                    // Timeouts keep the saved payload for a retry at next construction. Any other
                    // error drops it and reports through trackSkuLookup with the error message.
                    if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                        Logger.w(TAG, "newtwork error, will retry create subscription request on next app start");
                    } else {
                        SharedPreferences.Editor editor = AppClass.get().getAppComponent().sharedPreferences().edit();
                        editor.remove("FAILED_PURCHASE_PAYLOAD");
                        editor.apply();
                        trackSkuLookup(payload.getReceiptId(), e.getMessage());
                    }
                });
    }

    private static void logCompleteAction() throws Exception {
        Logger.d(TAG, "mPurchaseCompleteAction null");
    }

    /**
     * Runs the sync on a new thread, and doFinally calls completeAction after success or failure.
     */
    void syncReceipts2(List<Payload> receipts, Action completeAction) {
        umModel.syncReceipts(receipts)
                .doFinally(completeAction)
                .subscribeOn (Schedulers.newThread ())
                .subscribe(() -> logSyncSuccess(), e -> logSyncFailure(completeAction, e));
    }

    private static void logSyncSuccess() throws Exception {
        Logger.i(TAG, "sync receipts success");
    }

    private static void logSyncFailure(Action completeAction, Throwable e) throws Exception {
        Logger.i(TAG, "sync receipts failed " + e.getMessage());
        e.printStackTrace();
        completeAction.run();
    }

    public void startSyncReceipts(Action completeAction) {

    }

    /**
     * Only stores the two actions for later submissions; it starts no billing flow itself.
     */
    public void startPurchase(
            @Nullable Action purchaseCompleteAction,
            @Nullable Action purchaseFailureAction
    ) {
        this.purchaseCompleteAction = purchaseCompleteAction;
        this.purchaseFailureAction = purchaseFailureAction;
    }

    /**
     * In this class it behaves the same as the two-argument form.
     */
    public void startPurchase(
            Activity activity,
            @Nullable Action purchaseCompleteAction,
            @Nullable Action purchaseFailureAction,
            @Nullable PurchaseUICallback uiCallback
    ) {
        this.purchaseCompleteAction = purchaseCompleteAction;
        this.purchaseFailureAction = purchaseFailureAction;
    }

    /**
     * Runs the failure action at most once, because the loop breaks after the first entry; an
     * empty map runs nothing. Errors from the lookup or from the action are printed, not rethrown.
     */
    protected void trackSkuLookup(String receiptId, String message) {
        umModel.getSkus()
                .subscribe(map -> {
                    for (Map.Entry<String, List<Sku>> entry : map.entrySet()) {
                        if (purchaseFailureAction != null) {
                            Map<String, String> failMap = new HashMap<>();
                            failMap.put("ta", vendorForAnalytics() + " in-app");
                            failMap.put("ic", entry.getKey());
                            failMap.put("in", "amcp-subscription");
                            try {
                                purchaseFailureAction.run();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Sends the receipt id, expiration time and vendor to UmModel; both outcomes are only logged,
     * so the caller gets no result.
     */
    public void cancelSubscription(
            String receiptId,
            long expirationDateLong,
            String vendor) {
        umModel.updateReceipt(receiptId, expirationDateLong, vendor)
                .subscribe(() -> Logger.i(TAG, "update canceled subscription success"),
                        throwable -> {
                            Logger.w(TAG, "update canceled subscription failed");
                            throwable.printStackTrace();
                        });
    }

    /**
     * Analytics label whose non-isFireTvDevice value has a leading underscore, unlike
     * getVendorForGettingSku, so the two are not interchangeable.
     */
    private static String vendorForAnalytics() {
        if (AndroidExtensionsKt.isFireTvDevice(AppClass.get().getPackageManager())) {
            return "amazon";
        } else {
            return "_google";
        }
    }

    /**
     * Returns the vendor for retrieving the sku object from the API
     */
    public static String getVendorForGettingSku() {
        if (AndroidExtensionsKt.isFireTvDevice(AppClass.get().getPackageManager())) {
            return "amazon";
        } else {
            return "google";
        }
    }


    /**
     * Called with the receipt id after the server accepts a submission and the analytics event is
     * sent.
     */
    protected abstract void onSubscriptionError(String receiptId);

    /**
     * Used by the base constructor, before subclass fields exist, to parse the saved payload JSON.
     */
    protected abstract Class<? extends Payload> getPayloadClass();

}
