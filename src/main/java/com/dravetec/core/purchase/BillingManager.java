/*
 * Wraps a Play Billing client for subscriptions and reports outcomes to a BillingUpdatesListener.
 * The constructor posts client creation to the main thread. Creation pushes a value into a subject
 * whose subscriber starts the connection, and when setup finishes the listener hears success or
 * failure. Callers then query owned subscriptions or start a purchase. Purchase results return
 * through onPurchasesUpdated, which acknowledges new purchases before forwarding the result.
 * queryPurchases and the acknowledge callback both end the connection afterwards.
 */
package com.dravetec.core.purchase;

import android.app.Activity;

import com.dravetec.core.AppClass;
import com.dravetec.core.utils.Logger;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements AcknowledgePurchaseResponseListener, PurchasesUpdatedListener {

    private static final String TAG = BillingManager.class.getSimpleName();

    private BillingClient billingClient;
    private boolean connected = false;

    /**
     * Stays -1 until the first setup callback stores the real response code, which
     * notifySetupResult compares with OK.
     */
    private int billingResponseCode = -1;


    private BillingUpdatesListener listener;

    /**
     * Bridges client creation to connection: createClient emits true, and the subscription made in
     * the constructor starts the connection.
     */
    private PublishSubject<Boolean> connectionSubject = PublishSubject.create();

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Order matters: a PublishSubject does not replay, so its subscriber must exist before
     * createClient emits. When built on the main thread, the scheduler post delays createClient
     * until after this constructor has added the subscription.
     */
    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.listener = listener;
        initClient();
        disposables.add(connectionSubject.subscribe(result -> onConnectRequested(activity, result)));
    }

    /**
     * The emitted value is ignored; any emission starts a connection and then reports the setup
     * result.
     */
    private void onConnectRequested(final Activity activity, Boolean result) throws Exception {
        startConnection(() -> notifySetupResult(activity));
    }

    /**
     * Reads the response code stored just before by the setup callback, so it is meant to run only
     * from that callback.
     */
    private void notifySetupResult(Activity activity) {
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            Logger.d(TAG, "billing service connected");
            listener.onBillingClientSetupFinished(activity);
        } else {
            listener.onBillingClientSetupFailed();
        }
    }

    /**
     * Does nothing while billingClient is null, so a connection request before creation or after
     * destroy is dropped and the listener hears nothing.
     */
    private void startConnection(Runnable callback) {
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    Logger.d(TAG, "Billing setup finished with code: " + result.getResponseCode());

                    billingResponseCode = result.getResponseCode();
                    // Marked connected even for a non-OK code; notifySetupResult decides success
                    // from billingResponseCode alone.
                    connected = true;

                    if (callback != null) {
                        callback.run();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    connected = false;
                }
            });
        }
    }

    /**
     * Ends and clears the client only when it is ready; a client that is still connecting is left
     * in place.
     */
    public void destroy() {
        Logger.d(TAG, "destroy billing manager");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * The connection is ended and the connection-request subscription disposed whatever the
     * result. After that, a later createClient emission reaches no subscriber, so no new
     * connection is started.
     */
    public void queryPurchases() {
        if (billingClient != null) {
            // Limited to SkuType.SUBS, so one-time products are not returned by this query.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handleQueryResult(purchasesResult.getPurchasesList());
            } else {
                listener.onQueryPurchasesFailed();
            }
            billingClient.endConnection();
            disposeSubscriptions();
        } else {
            listener.onQueryPurchasesFailed();
        }
    }

    /**
     * Looks up details for the single productId asynchronously, with purchaseType as the sku type,
     * then launches the purchase screen from the callback. A null client makes this a silent
     * no-op.
     */
    public void startPurchaseFlow(Activity activity, String productId, String purchaseType) {
        if (billingClient != null) {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);

            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(purchaseType)
                    .build();

            billingClient.querySkuDetailsAsync(params,
                    (billingResult, skuDetailsList) -> launchPurchaseFlow(activity, billingResult, skuDetailsList));

        }
    }

    /**
     * Uses only the first SkuDetails, which matches the one-item query. The OK check comes first,
     * so a null list with an error code never reaches isEmpty, and every non-OK or empty result is
     * reported as a query failure.
     */
    private void launchPurchaseFlow(Activity activity, BillingResult billingResult, List skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails((SkuDetails) skuDetailsList.get(0))
                    .build();
            // The outcome arrives later in onPurchasesUpdated, not as a return value here.
            billingClient.launchBillingFlow(activity, flowParams);
        } else {
            listener.onQueryPurchasesFailed();
        }
    }

    private void initClient() {

        // Creation is posted to the main thread, and the disposable returned by subscribe is not
        // kept.
        Completable.fromAction(this::createClient)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Registers this object as the purchases listener and enables pending purchases before asking
     * for a connection through the subject.
     */
    private void createClient() throws Exception {
        billingClient = BillingClient.newBuilder(AppClass.get())
                .setListener(this)
                .enablePendingPurchases()
                .build();

        connectionSubject.onNext(true);
    }


    private void handleQueryResult(List<Purchase> purchasesList) {
        Logger.d(TAG, "Query inventory was successful");
        listener.onQueryPurchasesFinished(purchasesList);

    }

    /**
     * Disposes the constructor's subscription to connectionSubject; the isDisposed check skips a
     * second dispose.
     */
    private void disposeSubscriptions() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    // Acknowledges every purchased item that has not been acknowledged yet.
    private void acknowledgePurchases(List<Purchase> purchases) {

        // Pending or already acknowledged purchases are skipped. With a null client the purchase
        // is only logged, and each acknowledgement answers to onAcknowledgePurchaseResponse.
        for (Purchase purchase : purchases) {
            Logger.d(TAG, "Checking for acknowledgement:" + purchases);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                    !purchase.isAcknowledged()) {
                Logger.d(TAG, "Trying to acknowledge:" + purchases);

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                if (billingClient != null) {
                    Logger.d(TAG, "Acknowledging...");
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                } else {
                    Logger.d(TAG, "Billing Client Null");
                }
            }
        }
    }

    /**
     * Acknowledgement runs before the listener is told, for any non-null list whatever the
     * response code. OK forwards the purchases, which may be null, and USER_CANCELED maps to
     * onPurchasesCanceled. Every other code goes to onPurchasesUnknowsError.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (purchases != null) {
            if (billingClient != null) {
                acknowledgePurchases(purchases);
            } else {
                initClient();
                acknowledgePurchases(purchases);
            }
        }

        // Drops the connection-request subscription after every update, whatever the code.
        disposeSubscriptions();

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesUpdated(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.i(TAG, "onPurchasesUpdated() \u2013 user cancelled the purchase flow \u2013 skipping");
            listener.onPurchasesCanceled();
        } else {
            Logger.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            listener.onPurchasesUnknowsError();
        }
    }

    /**
     * Ends the connection after each acknowledgement response, whatever its code.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        Logger.i(TAG, "onAcknowledgePurchaseResponse - " + result.getResponseCode());
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

}
