/*
 * Callbacks through which BillingManager reports setup, purchase-update and purchase-query
 * outcomes. The setup-success call carries the Activity given to the BillingManager constructor.
 */
package com.dravetec.core.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdatesListener {

    void onBillingClientSetupFinished(Activity activity);

    void onBillingClientSetupFailed();

    void onPurchasesUpdated(List<Purchase> purchases);

    void onPurchasesCanceled();

    void onPurchasesUnknowsError();

    void onQueryPurchasesFinished(List<Purchase> purchases);

    void onQueryPurchasesFailed();
}
