/*
 * UI-facing callbacks for billing setup failure, sku lookup failure, unknown errors and cancelled
 * purchases.
 */
package com.dravetec.core.purchase;

public interface PurchaseUICallback {

    void onBillingClientSetupFailed();

    void onGettingSkuFailed();

    void onPurchasesUnknownError();

    void onSubscriptionPurchaseCanceled();
}
