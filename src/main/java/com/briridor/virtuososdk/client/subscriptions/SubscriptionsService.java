package com.briridor.virtuososdk.client.subscriptions;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.subscriptions.ISubscriptionFeedObserver;
import com.briridor.virtuososdk.subscriptions.ISubscriptionItemObserver;
import com.briridor.virtuososdk.subscriptions.ISubscriptionsService;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.subscriptions.SubscriptionsManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import org.json.JSONObject;

/**
 * This class provides the necessary backend services for syncing subscriptions.
 *
 * It handles catalog update requests (usually forwarded from a push message) and runs a
 * subscription sync through {@link SubscriptionsManager}.  Subclasses may override the
 * callbacks to modify feed and asset data during processing.
 */
public abstract class SubscriptionsService extends IntentService {


	/**
	 * 	This service binds to allow you to hook in additional processing steps.  This Stub is provided
	 *	 to allow you to modify the identifier that will be queued on the downloader.
	 *
	 */
	private final ISubscriptionsService.Stub binder = new ISubscriptionsService.Stub() {
		// Binder calls arrive on a binder thread, not the IntentService worker, so overrides of
		// willAddAssetToQueue may run on either.
		@Override
		public IIdentifier willQueueIdentifier(IIdentifier identifier) throws RemoteException {
			return SubscriptionsService.this.willAddAssetToQueue(identifier);
		}
	};
	
	// callbacks for implementors
	public JSONObject processingFeedWithData(String feedUuid, JSONObject feedData, boolean wasCreated) { return feedData; }
	/**
	 * The defaults return the data unchanged; overrides return the JSON that will be used from
	 * then on.
	 */
	public JSONObject processingAssetWithData(String itemUuid, JSONObject assetData, boolean wasCreated) { return assetData; } 
	public IIdentifier willAddAssetToQueue(IIdentifier asset) { return asset;}
	public void processedAsset(IIdentifier asset) {}
	
	/**
	 * Constructor.
	 * @param name the name of the derived IntentService.
	 */
	public SubscriptionsService(String name) {
		super(name);
	}
	
	/**
	 * Handle the action 'intent' associated with the background service.  A test action or a catalog
	 * update request carrying a subscription sync extra results in a subscription sync.
	 * 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// intent is dereferenced without a null check, so a null intent from a system restart
		// throws here.
		String action = intent.getAction();
		// read out the extras (to make sure they are unparceled)
		Bundle extras = intent.getExtras();
		String authority = CommonUtil.getAuthority(getApplicationContext());
		if (action != null) {
			String packageName = getApplicationContext().getPackageName();
			CnCLogger.Log.i("Got Action: " + action + " \nAuthority: " + authority + " \nPkg: " + packageName);
			// download of subscriptions is done on this thread as inherits from IntentService
			ISubscriptionFeedObserver feedObserver = new ISubscriptionFeedObserver() {
				@Override
				public JSONObject processingFeed(String uuid, JSONObject feedData, boolean wasCreated) {
					return SubscriptionsService.this.processingFeedWithData(uuid, feedData, wasCreated);
				}
			};
			ISubscriptionItemObserver itemObserver = new ISubscriptionItemObserver() {
				@Override
				public JSONObject processingItem(String uuid, JSONObject assetData, boolean wasCreated) {
					return SubscriptionsService.this.processingAssetWithData(uuid, assetData, wasCreated);
				}
				@Override
				public void didProcessItem(IIdentifier asset) {
					SubscriptionsService.this.processedAsset(asset);
				}
			};
			SubscriptionsManager subscriptions = new SubscriptionsManager(getApplicationContext(), authority, feedObserver, itemObserver);
			// The test action runs a sync without needing extras.
			if ("com.briridor.virtuososdk.test_gcm".equals(action)) {
				subscriptions.process(authority);
			} else if (extras != null && !extras.isEmpty()) {
				// Used to request a catalog update, followed by a subscription sync
				String catalogUpdateAction = packageName + ".CATALOG_UPDATE";
				// The action must be "<packageName>.CATALOG_UPDATE", the same string
				// PushMessageHandler builds.
				if (catalogUpdateAction.equals(action)) {
					if (extras.containsKey("subscription_sync")) {
						CnCLogger.Log.i("Got EXTRA_SUBSCRIPTION_SYNC");
						subscriptions.process(authority);
					}
					// intents forwarded from a push are completed here
					if(extras.containsKey("push_service_type")) {
						// Released only for push-forwarded intents, and only after any sync above
						// has finished, so the wake hold covers the whole sync.
						PushTokenManager.completeWakefulIntent(intent);
					}
				}
			}
		}
	}	

	/**
	 * Returns the binder to the connected ISubscriptionsService service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Extras are only logged; they play no part in the binding decision.
		if (intent.getExtras() != null) {
			CnCLogger.Log.i("has extras");
		}
		String action = intent.getAction();
		// Allowable bindable intents end with MANAGE_SUBSCRIPTIONS.
		if (!TextUtils.isEmpty(action) && action.endsWith(".MANAGE_SUBSCRIPTIONS")) {
			return binder;
		}
		return null;
	}
}
