/*
 * Runs Google Play subscription purchases and receipt syncs. Both startPurchase and
 * startSyncReceipts set a request flag and then rebuild the BillingManager, and its setup callback
 * branches on those flags. A purchase loads the sku map, picks one sku with filterSkus and starts
 * the purchase flow. A sync picks the sku, queries existing purchases and sends the matches to
 * syncReceipts2 as GooglePayload objects. purchaseSku is shared state: filterSkus writes it and
 * both purchase callbacks read it. The purchase flag is checked first, so if both flags are set
 * only the purchase branch runs and the sync flag stays set.
 */
package com.dravetec.core.purchase

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.dravetec.core.AppClass
import com.dravetec.core.adobe.AdobeHelper
import com.dravetec.core.model.amcn.um.schema.GooglePayload
import com.dravetec.core.model.amcn.um.schema.Payload
import com.dravetec.core.model.amcn.um.schema.Sku
import com.dravetec.core.model.optimizely.Feature
import com.dravetec.core.model.optimizely.OptimizelyModelImpl
import com.dravetec.core.utils.Logger
import com.android.billingclient.api.Purchase
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class GooglePurchasePresenter(lifecycle: Lifecycle) : PurchasePresenter(lifecycle), LifecycleObserver {

    private var purchaseUICallback: PurchaseUICallback? = null
    private var billingManager: BillingManager? = null
    /**
     * Each flag is read and cleared by onBillingClientSetupFinished, so it acts on one setup only.
     */
    private var purchaseRequested: Boolean = false
    private var syncRequested: Boolean = false
    /**
     * Written by filterSkus. A null value makes both purchase callbacks match nothing.
     */
    private var purchaseSku: String? = null
    /**
     * Run by logSyncSuccess when a sync ends, fails, or finds nothing to send.
     */
    private var syncCompletion: Action? = null

    init {
        lifecycle.addObserver(this)
    }

    override fun startPurchase(activity: Activity?,
                               purchaseCompleteAction: Action?,
                               purchaseFailedAction: Action?,
                               purchaseUICallback: PurchaseUICallback?) {

        super.startPurchase(activity, purchaseCompleteAction, purchaseFailedAction, purchaseUICallback)
        Logger.d(TAG, "::startPurchase")
        this.purchaseUICallback = purchaseUICallback
        // The flag has to be set before initBillingManager, because the setup callback reads it.
        purchaseRequested = true
        initBillingManager(activity)
    }

    private fun initBillingManager(activity: Activity?) {
        Logger.d(TAG, "::initBillingManager")
        // Any earlier manager is destroyed and replaced, so each start call gets a new setup
        // callback.
        if (billingManager != null) {
            Logger.d(TAG, "::initBillingManager:killing previous manager")
            billingManager?.destroy()
            billingManager = null
        }
        billingManager = BillingManager(activity, object : BillingUpdatesListener {
            override fun onBillingClientSetupFinished(activity: Activity?) {
                Logger.d(TAG, "::onBillingClientSetupFinished: setup finished syncReceipts:$syncRequested, purchase SKU:$purchaseSku")
                if (purchaseRequested) {
                    // The flag is cleared before acting, so a later setup callback does not start
                    // a second purchase.
                    purchaseRequested = false
                    activity?.let { it -> getSkusAndStartPurchase2(it) }
                } else if (syncRequested) {
                    syncRequested = false
                    vendorForAnalytics()
                }
            }

            override fun onBillingClientSetupFailed() {
                Logger.d(TAG, "::onBillingClientSetupFailed")
                // On setup failure the UI is told, and the sync completion still runs, so a
                // waiting sync caller is released.
                purchaseUICallback?.onBillingClientSetupFailed()
                logSyncSuccess()
            }

            override fun onPurchasesUpdated(purchases: List<Purchase>?) {

                var successfulPayload: GooglePayload? = null
                if (purchases != null && !purchases.isEmpty()) {
                    Logger.d(TAG, "::onPurchasesUpdated: purchase successfully finished in Google Play: $purchases")
                    for (purchase in purchases) {
                        // Only the first sku of each purchase is compared, ignoring case. For
                        // example, purchaseSku "Monthly" matches "monthly". If several purchases
                        // match, the last one wins.
                        if (purchaseSku != null && purchase.skus.firstOrNull().equals(purchaseSku!!, ignoreCase = true)) {
                            successfulPayload = GooglePayload()
                            successfulPayload.productCode = purchase.skus.firstOrNull()
                            successfulPayload.receiptId = purchase.orderId
                            successfulPayload.token = purchase.purchaseToken
                            successfulPayload.packageName = purchase.packageName

                        }
                    }
                }

                // The matched payload goes to storeFailedPayload. Nothing is stored when no
                // purchase matches.
                successfulPayload?.let { it -> storeFailedPayload(it) }
            }

            override fun onPurchasesCanceled() {
                purchaseUICallback?.onSubscriptionPurchaseCanceled()
            }

            override fun onPurchasesUnknowsError() {
                purchaseUICallback?.onPurchasesUnknownError()
            }

            override fun onQueryPurchasesFinished(purchasesList: List<Purchase>) {
                processQueriedPurchases(purchasesList)
            }

            override fun onQueryPurchasesFailed() {
                // A failed query still ends the sync through the completion action.
                logSyncSuccess()
            }


        })
    }

    override fun onSubscriptionError(receiptId: String) {
        Logger.d(TAG, "::onPurchaseSuccess $receiptId")
    }

    override fun startSyncReceipts(syncCompletion: Action) {
        super.startSyncReceipts(syncCompletion)
        Logger.d(TAG, "::startSyncReceipts")
        this.syncCompletion = syncCompletion
        syncRequested = true
        // No activity is passed, because a sync only queries purchases and never launches a
        // purchase flow.
        initBillingManager(null)
    }

    override fun trackSkuLookup(receiptId: String, errorCause: String) {
        super.trackSkuLookup(receiptId, errorCause)
        Logger.d(TAG, "::onPurchaseFailed with receiptId=$receiptId, errorCause=$errorCause")
    }

    override fun getPayloadClass(): Class<GooglePayload> = GooglePayload::class.java


    private fun purchaseProduct(activity: Activity, sku: String, @SkuType skuType: String) {
        Logger.d(TAG, "::purchaseProduct with sku=$sku, skuType=$skuType")
        billingManager?.startPurchaseFlow(activity, sku, skuType)
    }

    private fun vendorForAnalytics() {

        // The sku lookup runs on a new thread. An empty map disables purchases and sends no query.
        // Errors go to the shared error consumer.
        umModel.skus
                .subscribeOn(Schedulers.newThread())
                .subscribe({

                    if (it.isEmpty()) {
                        Logger.e(TAG, "syncReceipts() -> sku list is empty")
                        AdobeHelper.disablePurchases()

                    } else {
                        // filterSkus already assigns purchaseSku. This line assigns the same value
                        // again before the query reads it.
                        purchaseSku = filterSkus(it)
                        billingManager?.queryPurchases()
                    }
                }, SyncReceiptsErrorConsumer.instance)
    }

    private fun processQueriedPurchases(list: List<Purchase>?) {

        val payloads = ArrayList<Payload>()
        if (list != null && !list.isEmpty()) {
            for (purchase in list) {
                // The same first-sku, case-insensitive match as the purchase path, but here every
                // match is kept.
                if (purchaseSku != null && purchase.skus.firstOrNull().equals(purchaseSku!!, ignoreCase = true)) {

                    val googlePayload = GooglePayload()
                    googlePayload.productCode = purchase.skus.firstOrNull()
                    googlePayload.receiptId = purchase.orderId
                    googlePayload.token = purchase.purchaseToken
                    // When the purchase has no package name, the app's own package name is used.
                    googlePayload.packageName = purchase.packageName ?: AppClass.get().packageName

                    payloads.add(googlePayload)
                }
            }
        }


        // If nothing matched, the sync ends at once through the completion action.
        if (!payloads.isEmpty()) {
            syncReceipts2(payloads, syncCompletion)
        } else {
            logSyncSuccess()
        }
    }

    /**
     * One shared instance handles sync lookup errors. It logs the error and disables purchases.
     */
    private class SyncReceiptsErrorConsumer private constructor() : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleSyncError(t)
        }

        private fun handleSyncError(e: Throwable) {
            Logger.e(TAG, "::syncReceipts error =${e.message}", e)
            AdobeHelper.disablePurchases()
        }

        companion object {
            val instance = SyncReceiptsErrorConsumer()
        }
    }

    private fun getSkusAndStartPurchase2(activity: Activity) {
        // Unlike the sync path, no scheduler is set here, so this runs on whatever thread
        // umModel.skus emits on.
        umModel.skus.subscribe(
                {
                    if (it.isEmpty()) {
                        Logger.e(TAG, "getSkusAndStartPurchase() -> sku list is empty")
                        purchaseUICallback?.onGettingSkuFailed()
                    } else {
                        val sku = filterSkus(it)
                        // The sku is null when neither eligibility branch finds a matching entry.
                        // In that case only a log line follows and the UI gets no callback.
                        if (sku != null) {
                            purchaseProduct(activity, sku, SkuType.SUBS)
                        } else {
                            Logger.d(TAG, "::getSkusAndStartPurchase no sku to purchase")
                        }
                    }
                },
                { throwable ->
                    Logger.e(TAG, "::getSkusAndStartPurchase with error=${throwable.message}", throwable)
                    purchaseUICallback?.onGettingSkuFailed()
                })
    }

    /**
     * Only the first Sku of each list is checked, and the check on "voyager" is case-sensitive.
     * For example, with values [[a-monthly], [voyager-annual]], the voyager branch returns
     * "voyager-annual" and the Amc branch returns "a-monthly". The method also stores its result
     * in purchaseSku.
     */
    private fun filterSkus(it: Map<String, List<Sku>>): String? {

        Logger.d(TAG, "::filterSkus")

        // The feature check is blocking, so it holds the calling thread. On the sync path that is
        // the new thread.
        purchaseSku = if (umModel.isVoyagerEligible && OptimizelyModelImpl.isFeatureEnabledBlocking(Feature.VOYAGER_USER)) {
            val voyagerSkuEntry = it.values.firstOrNull { sku: List<Sku> ->
                sku[0].vendorProductName!!.contains("voyager")
            }
            voyagerSkuEntry?.let { skus: List<Sku> ->
                skus[0].vendorProductName
            }
        } else if (umModel.isAmcEligible) {
            val amcSkuEntry = it.values.firstOrNull { sku: List<Sku> ->
                !sku[0].vendorProductName!!.contains("voyager")
            }
            amcSkuEntry?.let { skus: List<Sku> ->
                skus[0].vendorProductName
            }
        } else { null }

        Logger.d(TAG, "::filterSkus=$purchaseSku")
        return purchaseSku
    }

    /**
     * Runs the stored completion whatever the sync outcome. Any exception, including the one
     * thrown when no completion was stored, is caught and printed.
     */
    private fun logSyncSuccess() {
        try {
            syncCompletion!!.run()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
