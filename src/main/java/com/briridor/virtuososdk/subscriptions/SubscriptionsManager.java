package com.briridor.virtuososdk.subscriptions;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.briridor.virtuososdk.backplane.CatalogRequest;
import com.briridor.virtuososdk.backplane.Request;
import com.briridor.virtuososdk.backplane.SubscriptionsRequest;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.Feed;
import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.Backplane;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFeed;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IFeed;
import com.briridor.virtuososdk.queue.QueueManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SubscriptionsManager provides entry points for the application to manage subscriptions on the device.
 * 
 * The {@link Json} class provides a number of constants to simplify inspection of the JSON objects provided to, or returned by,  
 * the subscription observer callbacks.
 */
public class SubscriptionsManager {
	
	/**
	 * Default value for auto delete of expired items in a feed.
	 */
	public static final boolean AUTO_DELETE_OLD_EPISODES			= true;
	/**
	 * Default value for the maximum number of unplayed items in a feed that should be stored.
	 */
	public static final int 	MAX_EPISODES_PER_FEED 				= Integer.MAX_VALUE;
	/**
	 * Default feed type for use with the {@link ISubscriptionFeedObserver} processingFeed callback.
	 */
	public static final String  UNKNOWN_FEED_TYPE 					= "unknown";
	/**
	 * Default maximum bit rate allowed to be downloaded for adaptive HLS streams
	 */
	public static final int 	BIT_RATE 							= -1;
	/**
	 * Default value for download of HLS stream in default sequence.
	 */
	public static final boolean DOWNLOAD_SEQUENTIALLY 				= true;
	
	static boolean seeding = false;
	
	private ServiceConnection serviceConnection;
	private volatile boolean bound;
	private ISubscriptionsService subscriptionsService;
	
	private Context context;
	private String appId;
	private Settings settings = null;
	private long lastUpdated = 0;
	private ISubscriptionFeedObserver feedObserver;
	private ISubscriptionItemObserver itemObserver;
	
	private Assets assets;
	private Backplane backplane;

	private static Map<String, Integer> processingAuthorities = new HashMap<String, Integer>();
    
    /**
     * Class used to encapsulate segment results
     */
    static class SegmentCompletion {
		int result = 0;
		boolean success = false;
	}
	
	/**
     * Convenience constructor for use when no observers are required
     * @param context the context
     * @param appId the application id
     */
    public SubscriptionsManager(Context context, String appId)
    {
    	this.context = context;
    	this.appId = appId;
    	if(init())
    	{
    		waitForBinding();
    	}
    }
	
	/**
	 * Constructor.
	 * @param context the context
	 * @param appId the application id
	 * @param feedObserver a {@link ISubscriptionFeedObserver} for intercepting items from the backplane catalog and modifying before feed is added to the DB
	 * @param itemObserver a {@link ISubscriptionItemObserver} for intercepting items from the backplane catalog and modifying before download is queued
	 */
	public SubscriptionsManager(Context context, String appId, ISubscriptionFeedObserver feedObserver, 
			ISubscriptionItemObserver itemObserver) {
		// Observers are assigned only after the delegated constructor has initialised and waited
		// for binding.
		this(context, appId);
		this.feedObserver = feedObserver;
		this.itemObserver = itemObserver;
	}

    /**
     * Initialise this class for processing and bind to the subscriptions service.
     *@return {@code true} if successfully initialised (was not already initialised)
     */
    public boolean init() {
    	// init is idempotent. Once settings, assets and backplane all exist, later calls do
    	// nothing and return false, which also stops the constructor from waiting again.
    	if(settings != null && assets != null && backplane != null)
    	{
    		return false;
    	}
    	settings = Settings.getInstance(context, appId);
    	assets = new Assets(context, appId);
    	backplane = new Backplane(context, appId);
   		serviceConnection = new ServiceConnection() {
   	    	 public void onServiceConnected(ComponentName className,
   		             IBinder service) {
   		         // We've bound to the service, cast the IBinder and keep the service interface
   		    	subscriptionsService = ISubscriptionsService.Stub.asInterface(service);
   		    	bound=true;
   		    
   		     }
   	      
   	     public void onServiceDisconnected(ComponentName arg0) {
   	    	bound= false;
   	    	subscriptionsService = null;
   	     }
   	 };
   	 Class<?> clazz = CommonUtil.appsSubscriptionServiceClass(context);
 	 // Without a registered subscription service class, init returns false without binding, and
 	 // the constructor skips waitForBinding.
 	 if (clazz == null) {
 		 // No Subscription Management Service Registered
 		 CnCLogger.Log.i("No Subscriptions Service - exiting");
 		 return false;
 	 }	 
   	 Intent intent = new Intent(context, clazz);
   	 // The action is the appId followed by ".MANAGE_SUBSCRIPTIONS", so each app binds to its own
   	 // service.
   	 intent.setAction(appId + ".MANAGE_SUBSCRIPTIONS");
   	 // bound is set only by onServiceConnected, so waitForBinding returns once
   	 // subscriptionsService has been set.
   	 context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    	return true;
	}
	
	/**
	 * Waits on binding to the subscriptions service
	 */
	private void waitForBinding()
	{
		// Busy-waits in 100 ms steps until onServiceConnected sets bound. An interrupt is logged
		// and the loop keeps waiting. This must not run on the thread that delivers the service
		// connection callback, or it never returns.
		while(!bound) {  		
    		try {
    			CnCLogger.Log.i("Waiting on Subscription Service binding");
    			Thread.sleep(100);
    		} catch (InterruptedException e) {
    			CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
    		}
    	}
	}
	  
	/**
	 * set the 'since' timestamp up to which the app currently has updated its data
	 * @param authority
	 * @param since seconds since epoch
	 */
	private void setSince(String authority, long since) {
		setSince(context, authority, since);
	}
	
	 /**
	 * set the 'since' timestamp up to which the app currently has updated its data
	 * @param context
	 * @param authority
	 * @param since seconds since epoch
	 */
	private static void setSince(Context context, String authority, long since) {
		RegistryInstance registry = RegistryInstance.getInstance(context.getContentResolver(), authority);
    	registry.set("since", Long.toString(since));
    	
    	CnCLogger.Log.i("setSince: authority = " + authority + ", since = " + since);
	}
	
	/**
	 * get the 'since' timestamp for the authority provided
	 * @param authority
	 * @return the stored 'since' timestamp, or 0 if none is stored
	 */
	public long getSince(String authority) {
		return getSince(context, authority);
	}
	
	/**
	 * get the 'since' timestamp for the authority provided
	 * @param context
	 * @param authority
	 * @return the stored 'since' timestamp, or 0 if none is stored
	 */
	public static long getSince(Context context, String authority) {
		RegistryInstance registry = RegistryInstance.getInstance(context.getContentResolver(), authority);
		String val = registry.get("since");
		long ret = 0;
		// A missing or empty registry value reads as 0, meaning "not seeded". A non-numeric value
		// throws NumberFormatException.
		if (!TextUtils.isEmpty(val)) {
			ret = Long.parseLong(val);
		}
		
		CnCLogger.Log.i("getSince: authority = " + authority + ", since = " + ret);
		
		return ret;
	}
	
	/**
	 * check if this app is authenticated
	 * @return {@code true} if the app is authenticated with the backplane
	 */
	private boolean isAuthenticated() {
		return (1 == BackplaneSettings.getInstance(context, appId).getAuthenticationStatus());
	}

	/**
	 * Method that triggers a call to Backplane and performs the relevant processing for incoming subscriptions.
	 * <p>
	 * This method is a blocking method and calls a server to fetch details, therefore it is recommended this method 
	 * be executed on a thread other than the main thread.
	 * <p>
	 */
	public void process(String authority) {

		if (!isAuthenticated()) {
			CnCLogger.Log.i("SubscriptionsManager: Cannot process subscriptions -- app not registered");
			return;
		}
		boolean addedPendingItems = false;

		try {
			// A static map acts as a per-authority guard across instances, so a second process
			// call for the same authority returns at once instead of fetching again. It is a plain
			// HashMap with no synchronization.
			if(processingAuthorities.containsKey(authority)){
				CnCLogger.Log.i("authority subscriptions already being processed");
				return;
			}
			processingAuthorities.put(authority, 1);

			JSONObject jsonContent = fetchCatalog(authority);
			if (Request.isSuccess(jsonContent)) {

				// Set before item processing, so the queue scan in finally still runs when some
				// items fail.
				addedPendingItems = true;

				// don't fail this task because this failed
				try {
					deleteUnsubscribedFeeds();
				} catch (Exception e) {
					CnCLogger.Log.e("Unable to delete unsubscribed feeds.", e);
				}

				try {
					processSubscriptions(jsonContent, null);

					// last_updated is in seconds. When it is absent, the current time is used, for
					// example 1700000000123 ms / 1000 gives 1700000000. Either way it becomes the
					// next since value. This is skipped if processSubscriptions throws, so the old
					// since value is kept for a retry.
					lastUpdated = Json.getOrDefault(jsonContent, "last_updated", new Date().getTime()/1000);
					setSince(authority, lastUpdated);
					
				} catch (Exception e) {
					CnCLogger.Log.e("Corrupt JSON Object received: cannot update", e);
				}
			} else {
				CnCLogger.Log.w("cannot access catalog feed information: not updatng since time: " + Request.getResponseString(jsonContent));
			}

		} finally {

			// The guard is always released, even when fetching or parsing throws, so later calls
			// for this authority are not locked out.
			processingAuthorities.remove(authority);
			// The queue is scanned only when the catalog fetch succeeded, even if individual items
			// then failed to parse.
			if(addedPendingItems){
				// Call the queue manager to queue any pending items
				CnCLogger.Log.i("Calling queuePendingItems");
				QueueManager queueManager = new QueueManager(context, appId);
				queueManager.scan();
			}
		}
	}
	
	private JSONObject fetchCatalog(String authority)
	{	
		return fetchCatalog(context, authority);
	}
	
	private static JSONObject fetchCatalog(Context context, String authority)
	{	
		// since is kept in seconds. A stored value of zero or less, or one above the current time
		// in seconds, is replaced by the current time in seconds before the request is built.
		long since = getSince(context, authority);
		long now = new Date().getTime();
		if(since <= 0 || since > now/1000)
		{
			since = now/1000;
		}
		CnCLogger.Log.i("getData: getting subscribed feeds since: " + since);

		CatalogRequest catalogRequest = new CatalogRequest(context, authority, since, true);
 		Bundle data = new Bundle();

		JSONObject json = catalogRequest.executeToJson(context, data);
		if (json == null) return null;

		CnCLogger.Log.i("getData: response");
		for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
			String key = iterator.next();
			Object node = json.opt(key);
			if (node != null) {
				CnCLogger.Log.i(key + " : " + node.toString());
			}
		}
		return json;
	}
	
	/**
	 * Utility method that will fetch the since value from the backplane if it has not already been seeded, 
	 * and will store it locally.
	 */
	public static void seedSince(Context context, String authority) {
		// A static flag lets only one seeding run at a time in the process. A second concurrent
		// call returns without seeding. The flag is a plain static field with no synchronization.
		if (seeding) {
			return;
		}
		seeding = true;
		long seeded = 0;
		
		try {
			long since = getSince(context, authority);
			long now = new Date().getTime()/1000;
			// A since value that is already stored is left alone. Only a missing or non-positive
			// value triggers a catalog fetch.
			if (since > 0) {
				// nothing to seed
			} else {
			
				JSONObject jsonContent = fetchCatalog(context, authority);
				if (Request.isSuccess(jsonContent)) {
					// Extract the updated time, default to 'now'
					seeded = Json.getOrDefault(jsonContent, "last_updated", now);
					setSince(context, authority, seeded);
				} else {
					CnCLogger.Log.w("cannot access catalog feed information: not updatng since time: " + Request.getResponseString(jsonContent));
					// When the fetch fails, since is still seeded with the current time, so later
					// calls do not fetch again.
					seeded = now;
					setSince(context, authority, now);
				}
			}
		} finally {
			if (seeding) {
				CnCLogger.Log.d("Since Seeded as: " + seeded);
			}
			
			seeding = false;
		}
	}
	
	/**
	 * Utility method that will fetch the since value from the backplane if it has not already been seeded and will store it locally.
	 */
	public void seedSince() {
		seedSince(context, appId);
	}
	
	/**
	 * Processes the returned catalog response, parsing feeds and items in the returned JSON and processing them using any defined callbacks.
	 * @throws JSONException
	 */
	private void processSubscriptions(JSONObject jsonObject, String collectionUUID) throws JSONException
	{
		
		// Get the rules so they are used when we add the feeds
		//
		JSONObject rules = jsonObject.optJSONObject(Json.SUBSCRIPTIONS_RULES);
		// Rules are applied to feeds that already exist before collections are processed. New
		// feeds get their rules through processFeed, which passes them to the feed observer.
		applyFeedRules(rules);
		
		if (jsonObject.has(Json.COLLECTIONS)) {			
			processCollections (jsonObject.getJSONArray(Json.COLLECTIONS), null, rules);
		}
		
		if (jsonObject.has(Json.CONTENT_ITEMS)) {
			
			JSONArray array = jsonObject.getJSONArray(Json.CONTENT_ITEMS);
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int i=0; i < array.length(); i++) {
				items.add(array.getJSONObject(i));
			}
			
			//sort
			Collections.sort(items, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareCreated ((JSONObject)lhs, (JSONObject)rhs);
					
				}
				public int compareCreated(JSONObject lhs, JSONObject rhs) {
					try {
						long i1 = lhs.getLong("created");
						long i2 = rhs.getLong("created");
						if (i1 > i2) {
							return 1;
						}
						if (i1 < i2) {
							return -1;
						} 
					} catch (Exception e) {
						
					}
					return 0;
				}
			});
			// rebuild
			array = new JSONArray(items);
			
			processItems(array, null);
			
		}
		
		
	}
	
	private void applyFeedRules(JSONObject rulesObject) {
		if (rulesObject != null) {
			Iterator<String> feedUUIDS = rulesObject.keys();
			
			while (feedUUIDS.hasNext()) {
				String uuid = feedUUIDS.next();
				VirtuosoFeed vf = assets.getFeeds().get(uuid );
				if (null != vf) {
					
					JSONObject rules = rulesObject.optJSONObject(uuid);
					if (null != rules) {
						// Existing feeds are flagged as updated before their settings change. New
						// feeds are left as new.
						if (!vf.isNew()) {
							vf.setUpdated();
						}
						// A missing auto_delete or sequential_download rule reads as false, not as
						// the class defaults.
						vf.setAutoDelete(rules.optBoolean(Json.SUBSCRIPTIONS_RULE_AUTO_DELETE));
						// A missing max_assets rule falls back to MAX_EPISODES_PER_FEED, meaning
						// no limit, and a missing max_bitrate to BIT_RATE, which is -1.
						vf.setMaxItems(Json.getOrDefault(rules, Json.SUBSCRIPTIONS_RULE_MAX_ASSETS, MAX_EPISODES_PER_FEED));
						vf.setMaxBitRate(Json.getOrDefault(rules, Json.SUBSCRIPTIONS_RULE_MAX_BITRATE, BIT_RATE));
						vf.setDownloadInSequence(rules.optBoolean(Json.SUBSCRIPTIONS_RULE_SEQUENTIAL_DOWNLOAD));
					}
					
					assets.getFeeds().save(vf);
				}
			}
		}
	}
	
	private void processCollections (JSONArray collections, String parentUUID, JSONObject rules) {
		
		for (int i=0; i < collections.length(); i++) {
			try {
				JSONObject collection = collections.getJSONObject(i);
				
				// Non-subscribable collections are skipped before the UUID check, so such a
				// collection is logged with an empty UUID if it has none.
				String uuid = Json.getOrDefault(collection, Json.REMOTE_UUID, "");

				//
				// check if subscribable (if no property exists, treat as subscribable)
				//
				boolean subscribable = true;
				if (collection.has(Json.SUBSCRIBABLE)) {
					subscribable = collection.getBoolean(Json.SUBSCRIBABLE);
				}

				// we can just ignore content that is not subscribable
				// and not add it to Virtuoso
				//
				if (!subscribable) {
					CnCLogger.Log.w("Ignoring content that is not subscribable: " + uuid);
					continue;
				}
				
				//
				// create feed if valid UUID
				//
				if (TextUtils.isEmpty(uuid)) {
					CnCLogger.Log.e("no remote UUID: skipping invalid item");
					continue;					
				}
				
				// The feed is saved before its child collections and items, so items can be linked
				// to it and marked as pending.
				processFeed(collection, rules);
				
				if (collection.has(Json.COLLECTIONS)) {
					// Recurses into nested collections. The parent UUID is passed but not used by
					// this method.
					processCollections (collection.getJSONArray(Json.COLLECTIONS), uuid, rules);
				}
				
				if (collection.has(Json.CONTENT_ITEMS)) {
					
					JSONArray array = collection.getJSONArray(Json.CONTENT_ITEMS);
					List<JSONObject> items = new ArrayList<JSONObject>();
					for (int j=0; j < array.length(); j++) {
						items.add(array.getJSONObject(j));
					}
					
					Collections.sort(items, new Comparator<Object>() {
						@Override
						public int compare(Object lhs, Object rhs) {
							return compareCreated ((JSONObject)lhs, (JSONObject)rhs);
							
						}
						public int compareCreated(JSONObject lhs, JSONObject rhs) {
							try {
								long i1 = lhs.getLong("created");
								long i2 = rhs.getLong("created");
								if (i1 > i2) {
									return 1;
								}
								if (i1 < i2) {
									return -1;
								} 
							} catch (Exception e) {
								
							}
							return 0;
						}
					});
					// rebuild
					array = new JSONArray(items);					
					processItems(array, uuid);
				}
			
				
			} catch (Exception e) {
				CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
			}
		}
	}
	
	
	/**
	 * Create or update a Feed for the supplied remote properties.
	 * <p>
	 * @param feedItem the feed data
	 * @param rules feed rules
	 * @return the saved feed
	 * @throws JSONException
	 * @throws MissingDataException
	 */
	private IFeed processFeed(JSONObject feedItem, JSONObject rules) throws JSONException, MissingDataException
	{
		// Get the feed uuid
		String uuid = feedItem.getString(Json.REMOTE_UUID);
		
		// send to the App callback for pre-processing
		if (null != feedObserver) {
			JSONObject jobj = this.prepareFeedItem(feedItem);
			// add auto delete here
			if (rules != null && rules.has(uuid)) {
				JSONObject jsonRules = rules.getJSONObject(uuid);
				jobj.put("canDelete", jsonRules.optBoolean(Json.SUBSCRIPTIONS_RULE_AUTO_DELETE));
				jobj.put("maxItems", Json.getOrDefault(jsonRules, Json.SUBSCRIPTIONS_RULE_MAX_ASSETS, MAX_EPISODES_PER_FEED));
				jobj.put("maxBitRate", Json.getOrDefault(jsonRules, Json.SUBSCRIPTIONS_RULE_MAX_BITRATE, BIT_RATE));
			}

			// The observer's returned object replaces the catalog data entirely, so updateFeed
			// only sees what the observer returned.
			feedItem = feedObserver.processingFeed(uuid, jobj, true);
		}
		

		VirtuosoFeed vf = updateFeed(feedItem);
		assets.getFeeds().save(vf);
		
		return vf;
		
	}
	
	/**
	 * @param jsonData JSON data containing the feed information
	 * @return the feed updated from the supplied data
	 * @throws MissingDataException
	 */
	private VirtuosoFeed updateFeed(JSONObject jsonData) throws MissingDataException {
		
		// A missing or empty remote UUID raises MissingDataException. The caller catches and logs
		// it, skipping that collection.
		String remoteUUID = Json.getOrDefault(jsonData, Json.REMOTE_UUID, null);
		if (TextUtils.isEmpty(remoteUUID)) {
			// we must have a remote UUID to correctly process this item
			CnCLogger.Log.e("fatal error not remote UUID");
			throw new MissingDataException("JSON data contains no remote UUID");
		}
		// check if we already have this feed
		VirtuosoFeed vf = assets.getFeeds().get(remoteUUID);
		// assets.getFeeds().get returns a feed for any UUID. A feed not yet stored reports isNew
		// and is created on the next save.
		if (!vf.isNew()) {
			vf.setUpdated();
		}
		 
		// update and create a feed if it does not exist
		
		if (jsonData.has("FeedType")) {
			try {
				vf.setFeedType(jsonData.getString("FeedType"));
			} catch (org.json.JSONException e) {
				CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
			} 
		}

		if (jsonData.has("canDelete")) {
			try {
				vf.setAutoDelete(jsonData.getBoolean("canDelete"));
			} catch (org.json.JSONException e) {
				CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
			} 
		}
		
		if (jsonData.has("maxItems")) {
			vf.setMaxItems(Json.getOrDefault(jsonData, "maxItems", MAX_EPISODES_PER_FEED));
		}
		if (jsonData.has("maxBitRate")) {
			vf.setMaxBitRate(Json.getOrDefault(jsonData, "maxBitRate", BIT_RATE));
		}
		
		return vf;
	}
	
	/**
	 * Process the supplied JSON item array, creating a file or segmented file request as necessary as depending on the mediatype.
	 * 
	 * @param items a JSON array of items
	 * @param collectionUUID the collection uuid
	 */
	private void processItems(JSONArray items, String collectionUUID) {
		for (int i=0; i < items.length(); i++)
		{
			try {
				this.addItem(items.getJSONObject(i), collectionUUID);
			} catch (Exception e) {
				CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
			}
		}
		
	}
	
	/**
	 * Process the supplied item to add it to Virtuoso.
	 * <p>
	 * @param data a set of properties defining the item
	 * @param collectionUUID the collection uuid
	 * @throws MissingDataException
	 */
	private void addItem(JSONObject data, String collectionUUID) throws MissingDataException{
		CnCLogger.Log.i("Adding item: " + Json.getOrDefault(data,Json.REMOTE_UUID,""));
		try {
			// The collection UUID and creation time are written into the caller's JSON object
			// itself, not a copy. creationTime is in seconds.
			if(!TextUtils.isEmpty(collectionUUID)){
				data.put(Json.COLLECTION_UUID, collectionUUID);
			}
			data.put(Json.CREATION_TIME, System.currentTimeMillis()/1000);
		} catch (JSONException e1) {
			CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e1);
		}
		JSONObject jsonData = prepareItem(data,collectionUUID);	

		//make sure the data provides everything we're looking for
		boolean valid = isValidItem(jsonData);
		String uuid = Json.getOrDefault(jsonData, "assetUUID", "");
		//ask the callback if it wants to modify to json payload
		if (null != itemObserver) {
			jsonData = itemObserver.processingItem(uuid, jsonData, valid);
		}
		jsonData = copyJson(jsonData);
		valid = isValidItem(jsonData);
		if(!valid)
		{
			// we want to be strict about what is valid
			CnCLogger.Log.w("The app has returned an incomplete JSON object -- not adding item to Virtuoso: " + uuid);
			throw new MissingDataException("Incomplete: getItemData did not provide mandatory data");
		}
		// fileType 1 is a flat file and 4 is segmented. Any other value passes validation only
		// when the asset UUID equals the collection UUID, and then nothing is added, but the feed
		// is still marked as pending.
		int type = jsonData.optInt("fileType");
		switch(type) {
		case 1:
			CnCLogger.Log.i("Adding item: flat file");
			this.addFileItem(jsonData, collectionUUID);
			break;
		case 4:
			CnCLogger.Log.i("Adding item: HLS file");
			this.addSegmentedItem(jsonData, collectionUUID);
			break;
		}
		// we either added to queue or to feed
		// mark the feed
		if (null != collectionUUID) {
			CnCLogger.Log.d("Marking feed with pending items");
			Feed.Transaction.markPendingItems(context, appId,collectionUUID, true);
		}
	}
	
	/**
	 * Prepares an item for addition, ensuring the payload is in the expected format, with any necessary 
	 * casting of properties.
	 * 
	 * @param payload payload containing all mandatory data
	 * @return a prepared copy of the payload
	 */
	private JSONObject prepareItem(JSONObject payload, String collectionUUID) {
		
		JSONObject ret = null;
		
		try {
			// Works on a deep copy made through JSON text, so the caller's payload is not changed.
			ret = new JSONObject(payload.toString());

			String uuid = null;
			String downloadURL = null;
			String mime = null;
			int mediaType = -1;
			JSONObject metadata = ret.optJSONObject(Json.META_DATA);
			uuid = Json.getOrDefault(payload, Json.REMOTE_UUID, null);

			ret.put("assetUUID", uuid);
			
			if (!TextUtils.isEmpty(collectionUUID)) {
				ret.put(Json.COLLECTION_UUID, collectionUUID);
			} else {
				// for individual items we use the remote uuid as the collection uuid
				ret.put(Json.COLLECTION_UUID, uuid);
			}
			
			// add the feed type to json
			if (ret.has(Json.FEED_TYPE)) {
				ret.put("FeedType", ret.getString(Json.FEED_TYPE));
			}
			// The media type in the metadata overrides the top-level one. If neither gives one,
			// the URL path suffix is used, and then the MIME type.
			mediaType = Json.getOrDefault(ret,Json.MEDIA_TYPE,-1);
			
			// Get the downloadURL property
			if (metadata != null) {
				ret.put("expectedSize", metadata.optInt(Json.CONTENT_SIZE, -1));

				if (metadata.has(Json.DOWNLOAD_URL)) {
					downloadURL = metadata.getString(Json.DOWNLOAD_URL);
					ret.put(Json.DOWNLOAD_URL, downloadURL);
				}
				
				if (metadata.has(Json.DOWNLOAD_EXPIRY)) {
					ret.put(Json.EXPIRY_AFTER_DOWNLOAD, metadata.optLong(Json.DOWNLOAD_EXPIRY, -1));
				}
				if (metadata.has(Json.AVAILABLE_FROM)) {
					ret.put(Json.AVAILABLE_FROM, metadata.optLong(Json.AVAILABLE_FROM, -1));
				}
				if (metadata.has(Json.EXPIRY_AFTER_PLAY)) {
					ret.put(Json.EXPIRY_AFTER_PLAY, metadata.optLong(Json.EXPIRY_AFTER_PLAY, -1));
				}
				
				if (metadata.has(Json.MIME)) {
					// lets get the mime type
					String original = metadata.getString(Json.MIME);
					// The MIME type is lowercased and trimmed before comparison, so
					// "Application/X-MpegURL " matches HLS.
					mime = original.toLowerCase().trim();
					ret.put(Json.MIME, mime);
				}
				if (metadata.has(Json.MEDIA_TYPE)) {
					// let the developer override if set
					mediaType = Json.getOrDefault(metadata,Json.MEDIA_TYPE,-1);
				}
			} 
			
			// Do a final pass to setup if we have a segmented type.
			// we do this if it is not already set
			//
			if (mediaType <= -1) {
				// set this based on download url extension
				
				if (!TextUtils.isEmpty(downloadURL)) {
					try {
						// parse the url
						URL u = new URL(downloadURL);
						String path = u.getPath().toLowerCase().trim();
						// work out if  of known file types
						if (path.endsWith("/manifest")) {
							mediaType = Json.Type.HSS;
						}
						if (path.endsWith(".m3u8")) {
							mediaType = Json.Type.HLS;
						}
						
						if (path.endsWith(".mpd")) {
							mediaType = Json.Type.MPD;
						}
					} catch (MalformedURLException e) {
						CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
					}
				}
				
			}
			
		
			// and now last option if we still are -1 then check mimeType
			if (mediaType <= -1 && !TextUtils.isEmpty(mime)) {
				if ("application/x-mpegurl".equals(mime) || "application/vnd.apple.mpegurl".equals(mime) ) {
					mediaType = Json.Type.HLS;
				}
				else if ("application/dash+xml".equals(mime) || "video/vnd.mpeg.dash.mpd".equals(mime)) {
					mediaType = Json.Type.MPD;
				}
				else if (mime.startsWith("video") || mime.startsWith("audio")) {
					mediaType = Json.Type.VIDEO;
				} 
			}

			// fileType is set only when a media type was found. Without one, validation fails for
			// items whose asset UUID differs from their collection UUID.
			if (mediaType > -1) {
				if (Json.Type.isSegmented(mediaType)) {
					ret.put("fileType", 4);
					ret.put("subContentType", Json.Type.segmentedSubType(mediaType));
				} else {
					ret.put("fileType", 1);
				}
			}
			
			
		} catch (JSONException e) {
			CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
		}
		
		return ret;
		
	}
	
	
	
	/**
	 * Prepares a feed item, ensuring the payload is in the expected format, with any necessary 
	 * casting of properties.
	 * 
	 * @param payload payload containing all mandatory data
	 * @return a prepared copy of the payload
	 */
	private JSONObject prepareFeedItem(JSONObject payload) {
		return prepareItem(payload,null);
	}
	
	private JSONObject copyJson (JSONObject payload)
	{
		JSONObject ret = null;
		try {
			// Returns null if the payload cannot be round-tripped through JSON text.
			ret = new JSONObject(payload.toString());
		} catch (JSONException e) {
			CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
		}
		return ret;
	}
	
	/**
	 * Utility method to ensure the supplied JSON data is valid.
	 * @param data JSON data to validate
	 * @return true if all mandatory fields are present, false otherwise
	 */
	boolean isValidItem(JSONObject data) {
		String uuid =  Json.getOrDefault(data,"assetUUID", "");
		String feedUUID =  Json.getOrDefault(data,Json.COLLECTION_UUID, "");
		
		if (TextUtils.isEmpty(uuid)) {
			CnCLogger.Log.i("no ASSET_UUID");
			return false;
		}
		if (TextUtils.isEmpty(feedUUID)) {
			CnCLogger.Log.i("no FEED_UUID");
			return false;
		}
		if (!data.has(Json.DOWNLOAD_URL)) {
			CnCLogger.Log.i("no DOWNLOAD_URL");
			return false;
		}
		// if we are creating an item for a new feed and not an item on a feed
		// we need to check that we have the necessary data for an item
		if (!feedUUID.equals(uuid)) {
			int type = data.optInt("fileType", -1);
			if (type != 4 && type != 1)
			{
				CnCLogger.Log.i("invalid ASSET_TYPE");
				return false;
			}
			else if (type == 4)
			{
				int subType = data.optInt("subContentType", -1);
				if (subType != 6 &&
					subType != 7 &&
					subType != 8) {
					CnCLogger.Log.i("invalid ASSET_SUBTYPE");
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Process a flat file request, creating or updating the Asset as appropriate
	 * 
	 * @param data the js data
	 * @param feedUUID the feed uuid
	 */
	private void addFileItem(JSONObject data, String feedUUID) {
		
		// extract the preprocessed properties we need to create the request
		
		String assetUUID =  Json.getOrDefault(data,"assetUUID", "");
		String downloadURL = Json.getOrDefault(data, Json.DOWNLOAD_URL, null);
		long contentSize = Json.getOrDefault(data, "expectedSize", -1L);
		String meta = Json.getOrDefault(data, "assetMetaData", null);	
		String mime = Json.getOrDefault(data, Json.MIME, null);	

		long catalogExpiryTime = Json.getOrDefault(data, Json.CATALOG_EXPIRY, -1L);
		
		BackplaneSettings bpset = BackplaneSettings.getInstance(context, appId);
		long expiryAfterPlay = Json.getOrDefault(data, Json.EXPIRY_AFTER_PLAY, -1L);
		// -1 means the item gave no value, so the backplane-wide expiry setting is used instead.
		if (expiryAfterPlay == -1) {
			expiryAfterPlay = bpset.getExpiryAfterPlay();
		}
		long expiryAfterDownload = Json.getOrDefault(data, Json.EXPIRY_AFTER_DOWNLOAD, -1L);
		if (expiryAfterDownload == -1) {
			expiryAfterDownload = bpset.getExpiryAfterDownload();
		}
		long startTime = Json.getOrDefault(data, Json.AVAILABLE_FROM, -1L);
		
		//check if item already exists
		if(!fileExists(appId, assetUUID))
		{		
			try {
				IFile file = assets.createFileAsset(downloadURL, assetUUID, mime, meta);
				
				long now = System.currentTimeMillis()/1000;
				
				// A start time of zero or less means available now, and an expiry of zero or less
				// means no end window.
				if (startTime <= 0) {
					startTime = now;
				}
				file.setStartWindow(startTime);
				
				if ( catalogExpiryTime <= 0) {
					catalogExpiryTime = Long.MAX_VALUE;
				}
				file.setEndWindow(catalogExpiryTime);
				
				file.setEap (expiryAfterPlay);
				file.setEad (expiryAfterDownload);
				((IEngVFile)file).setAutoCreated(true);
				
				if (!TextUtils.isEmpty(feedUUID)) {
					((IEngVFile)file).setFeedUuid(feedUUID);
				}
				
				// all assets added via backplane are auto created and flagged as subscribed
				((IEngVFile)file).setSubscribed(true);
				
				//if collection Uuid is valid, add as feed item
				if(!TextUtils.isEmpty(feedUUID)){
					CnCLogger.Log.d("Item("+assetUUID+") being processed via feed processing.");
					// Feed items are handed to the managed feed store instead of the download
					// queue.
					assets.getManagedFeedFiles().update((IEngVAsset)file);
				}
				else{
					CnCLogger.Log.d("Item("+assetUUID+") is not part of a feed, so adding to queue directly.");
					try {
						file = (IFile)subscriptionsService.willQueueIdentifier(file);
					} catch (RemoteException e) {
						CnCLogger.Log.e("Could not call into subscriptionsService", e);
					}
					assets.getQueue().add(file);
				}
				// send the callback to say that it has been queued is now ready for processing
				if (null != itemObserver) {
					itemObserver.didProcessItem(file);
				}
			} catch (Exception e) {
				// catch all error
				CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
			} 
		} else {
			CnCLogger.Log.w("item already exists: since correct: " + assetUUID);
		}
	}
	
	/**
	 * Process received HLS file item, creating or updating a Segmented Asset as appropriate.
	 * @param data the payload
	 * @param feedUUID the feed uuid
	 */
	public void addSegmentedItem(JSONObject data, final String feedUUID) {
		
		CnCLogger.Log.d ("addSegmentedItem");
		
		// The checks here repeat those in isValidItem, because this method is public and can be
		// called directly. 4 marks a segmented file, and the sub types 6, 7 and 8 match
		// Json.Type.segmentedSubType for HLS, HSS and MPD.
		int type = data.optInt("fileType", -1);
		if (4 != type)
		{
			throw new InvalidParameterException ("not a valid Segmented file media type.");
		}
		
		int subType = data.optInt("subContentType", -1);
		if (subType != 6 &&
			subType != 7 &&
			subType != 8)
		{
			throw new InvalidParameterException ("not a valid Segmented file sub type.");
		}

		final String assetUUID =  Json.getOrDefault(data, "assetUUID", "");
		String downloadURL = Json.getOrDefault(data, Json.DOWNLOAD_URL, null);
		String meta = Json.getOrDefault(data, "assetMetaData", "");
		final long catalogExpiryTime = Json.getOrDefault(data, Json.CATALOG_EXPIRY, -1L);
		// Encryption keys are downloaded unless the payload explicitly sets downloadEncryptionKeys
		// to false.
		boolean includeEncryptionKeys = data.optBoolean("downloadEncryptionKeys", true);
			
		
		if(!fileExists(appId, assetUUID))
		{		
 	
			BackplaneSettings bpset = BackplaneSettings.getInstance(context, appId);
			long expiryAfterPlay = Json.getOrDefault(data, Json.EXPIRY_AFTER_PLAY, -1L);
			if (expiryAfterPlay == -1) {
				expiryAfterPlay = bpset.getExpiryAfterPlay();
			}
			long expiryAfterDownload = Json.getOrDefault(data, Json.EXPIRY_AFTER_DOWNLOAD, -1L);
			if (expiryAfterDownload == -1) {
				expiryAfterDownload = bpset.getExpiryAfterDownload();
			}
			final long startTime = Json.getOrDefault(data, Json.AVAILABLE_FROM, -1L);
			final long eap = expiryAfterPlay;
			final long ead = expiryAfterDownload;
			
			// A missing downloadEnabled key counts as enabled, because the default is 1.
			boolean enabled = (1 == Json.getOrDefault(data, Json.DOWNLOAD_ENABLED, 1));
			final SegmentCompletion sc = new SegmentCompletion();
			
			// check if can download hls
			int canDownload = canDownload(true, enabled, catalogExpiryTime);

			final long now = System.currentTimeMillis()/1000;
			
			
			// check out online status
			ConnectivityManager cman = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cman.getActiveNetworkInfo();
			boolean online = netInfo != null && netInfo.isConnectedOrConnecting();
			
			// Segmented assets are only parsed when downloading is allowed and a network is
			// connected or connecting. Otherwise the item is skipped, and a later run may pick it
			// up, because no file row was created.
			if (canDownload == 1 && online) {
			
				// We want to fetch details of segmented item asynchronously and wait for completion, or error.
				final CountDownLatch completionSignal = new CountDownLatch(1);
				
				// The parser drives this observer. willAddToQueue stamps the windows and flags
				// before queueing, and complete stores the result in sc and releases the latch.
				ISegmentedAssetFromParserObserver observer = new ISegmentedAssetFromParserObserver() {
					@Override
					public void complete(ISegmentedAsset file, int result, boolean success)
					{				
						sc.result = result;
						sc.success = success;
						
						if(null != file)
						{
							
							if (!TextUtils.isEmpty(feedUUID)) {
								assets.getManagedFeedFiles().update((IEngVAsset)file);
							}
							else{
								try {
									// Items with no feed are passed to the app's subscriptions
									// service to be adjusted before queueing. If that call fails,
									// the unmodified asset is still queued.
									file = (ISegmentedAsset)subscriptionsService.willQueueIdentifier(file);
								} catch (RemoteException e) {
									CnCLogger.Log.e("ContentValues", "Could not call into subscriptionsService", e);
								}
								assets.getQueue().add(file);
							}
							// send the client the callback that it has been queued
							if (null != itemObserver) {
								itemObserver.didProcessItem(file);
							}
						}
						
						// flag complete
						completionSignal.countDown();
					}
					
					@Override
					public String didParseSegment(ISegment segment) {
						return segment.getRemotePath();
					}
					
					@Override
					public void willAddToQueue(ISegmentedAsset file) {
						if (null != file) {
							// Same window rules as flat files: a start of zero or less becomes the
							// current time, and a catalog expiry of zero or less becomes
							// Long.MAX_VALUE, meaning no end.
							file.setStartWindow(startTime <= 0 ? now : startTime);
							file.setEndWindow(catalogExpiryTime <= 0 ? Long.MAX_VALUE : catalogExpiryTime);
			
							file.setEap (eap);
							file.setEad (ead);
		
							if (!TextUtils.isEmpty(feedUUID)) {
								((IEngVSegmentedFile)file).setFeedUuid(feedUUID);
							}
							((IEngVSegmentedFile)file).setAutoCreated(true);
							((IEngVSegmentedFile)file).setSubscribed(true);
						}
					}
			
				};
				
				try {
					// Items outside a feed have no bit rate cap. Items in a feed use the max bit
					// rate stored on that feed, which applyFeedRules or updateFeed may already
					// have set in this run.
					int maxBitRate = Integer.MAX_VALUE;
					if (!TextUtils.isEmpty(feedUUID)) {
						maxBitRate = assets.getFeeds().get(feedUUID).getMaxBitRate();
					}

					// The sub type picks the parser. Any other value was already rejected above,
					// so exactly one branch runs.
					if (subType == 6) {
						assets.createHLSSegmentedAssetAsync (observer, new URL(downloadURL), maxBitRate, assetUUID, meta, includeEncryptionKeys, false, null);
					} else if (subType == 7) {
						assets.createHSSSegmentedAssetAsync (observer, new URL(downloadURL), maxBitRate, -1, assetUUID, meta, false, null);
					} else if  (subType == 8) {
						assets.createMPDSegmentedAssetAsync (observer, new URL(downloadURL), maxBitRate, -1, assetUUID, meta, false, null);
					}
					// Blocks until the observer's complete callback counts the latch down, so the
					// surrounding process call stays synchronous for this item. If the parser
					// never calls complete, this thread waits forever.
					completionSignal.await();
					
				} 
				catch (MalformedURLException e1) {
					CnCLogger.Log.e("problem with hls URL", e1);
				} 
				catch (InterruptedException e) {
					CnCLogger.Log.w("Handled Exception awaiting task completion", e);
				}
			
			} else {
				CnCLogger.Log.w("Can't parse hls item - currently offline: " + assetUUID);
			}
		}
		else
		{
			CnCLogger.Log.w("hls item already exists: since correct: " + assetUUID);
		}
	}
	
	/**
	 * Evaluate if a file can be downloaded
	 * @param allowed will be returned as false if this is false
	 * @param downloadEnabled
	 * @param expiry
	 * @return state of download permissions for the file parameters: 1 if the file can be downloaded,
	 *  4 if it has expired, 5 if download is disabled, 6 if not allowed
	 */
	public int canDownload (boolean allowed, boolean downloadEnabled, long expiry) {
		if(!allowed)
		{
			//adding a permissions check line to bypass all further checks
			return 6;
		}
		// check if enabled
		if (!downloadEnabled) {
			return 5;
		}

		// check if available
		if (expiry <= 0 ) {
			expiry =  Long.MAX_VALUE;
		}
		
		long now = System.currentTimeMillis()/1000;
		if (now > expiry) {
			return 4;
		}
		
		return 1;
	}
	
	/**
	 * Check subscription status for the appId/feedUUID combination.
	 * @param appId the app id
	 * @param feedUUID the feed uuid
	 * @return {@code true} if the app is subscribed to the specified feed, false otherwise
	 */
	public boolean isSubscribed(String appId, String feedUUID) {
		if(context==null)
		{
			CnCLogger.Log.w("Attempting to check if client is subscribed to a feed, but local Context is null!");
			throw new InvalidParameterException ("Invalid Context");
		}
		SubscriptionsRequest r = new SubscriptionsRequest(context, appId);
		Bundle b = new Bundle();
		JSONObject resp = r.executeToJson(context, b);
		if(Request.isSuccess(resp))
		{			
			try {
				JSONArray subscriptions = resp.getJSONArray(Json.SUBSCRIPTIONS);				
				for(int i=0; i<subscriptions.length(); i++)
				{
					// Compares feed UUIDs exactly. A failed request or a missing subscriptions
					// array returns false.
					if( subscriptions.getString(i).equals(feedUUID)) {
						return true;
					}
				}
			} catch (JSONException e) {
				CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
			}
		}
		return false;
	}
	
	/**
	 * Verify if the specified feedUUID exists.
	 * @param appId the app id
	 * @param feedUUID the feedUUID
	 * @return {@code true} if the feedUUID is present in Virtuoso, false otherwise
	 */
	public boolean feedExists(String appId, String feedUUID) {
        ContentResolver cr = context.getContentResolver();        
        Cursor c = null;
        try {
        	c = cr.query(Feed.FeedColumns.CONTENT_URI(appId), null, 
        			"feedUuid=?", new String[] {feedUUID}, null);
        	if (null == c) return false;
        	if(c.getCount() <= 0) return false;
        } finally {
        	if (null != c) {
        		c.close();
        	}
        }        
        return true;
	}
	
	/**
	 * Verify if the specified remoteUUID exists.
	 * @param appId the app id
	 * @param remoteUUID the remoteUUID
	 * @return {@code true} if the remoteUUID is present in Virtuoso, false otherwise
	 */
	private boolean fileExists(String appId, String remoteUUID) {
        ContentResolver cr = context.getContentResolver();        
        Cursor c = null;
        try {
        	c = cr.query(File.FileColumns.CONTENT_URI(appId), null, 
        			"assetId=?", new String[] {remoteUUID}, null);
        	if (null == c) return false;
        	if(c.getCount() <= 0) return false;
        } finally {
        	if (null != c) {
        		c.close();
        	}
        }        
        return true;
	}
	
	private void deleteUnsubscribedFeeds() {
		if(context==null)
		{
			CnCLogger.Log.w("Attempting to delete unsubscribed feeds, but local Context is null!");
			throw new InvalidParameterException ("Invalid Context");
		}
		
		SubscriptionsRequest r = new SubscriptionsRequest(context, appId);
		Bundle b = new Bundle();
		JSONObject resp = r.executeToJson(context, b);
		
		if(Request.isSuccess(resp))
		{			
			try {
				
				JSONArray subscriptions = resp.getJSONArray(Json.SUBSCRIPTIONS);
				
				Cursor c = null;
				ContentResolver cr = context.getContentResolver();      
				try {
					// Every stored feed that is missing from the server's subscription list is
					// deleted. If the request fails, no feed is deleted.
					c = cr.query(Feed.FeedColumns.CONTENT_URI(appId), null, null, null, null);
					while (null != c && c.moveToNext()) {
						String uuid = c.getString(c.getColumnIndex("feedUuid"));
						if (!containsSubscription(subscriptions, uuid)) {
							CnCLogger.Log.w("Tracking subscription that does not exist on the server -- deleting: " + uuid);
							deleteFeed(context, appId, uuid);
						}
					}
				} finally {
					if (null != c) {
						c.close();
					}
				}
				
			} catch (JSONException e) {
				CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
			}
		}
	}
	
	private boolean containsSubscription(JSONArray subscriptions, String uuid) {
		for(int i=0; i<subscriptions.length(); i++)
		{
			try {
				if (subscriptions.getString(i).equals(uuid)) {
					return true;
				}
			} catch (JSONException e) {
				CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
			}
		}
		return false;
	}
	
	/**
	 * Deletes the specified feed and unsubscribes all assets underneath it -- should be called
	 * when a client receives confirmation that they no longer subscribe to a feed
	 * @param context the app context
	 * @param appId the app id
	 * @param feedUUID the feed uuid
	 */
	public static void deleteFeed(Context context, String appId, String feedUUID) {		
		ContentResolver cr = context.getContentResolver();	
		int count = cr.delete(Feed.FeedColumns.CONTENT_URI(appId), "feedUuid=?",
		new String[] {feedUUID});
		
		// Assets are unflagged only when exactly one feed row was deleted. They keep their files
		// but are no longer subscribed or auto-created.
		if(count != 1)
		{
			CnCLogger.Log.w("cannot delete unsubscribed feed from db: " + feedUUID);
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("subscribed", 0);
			cv.put("autoCreated", 0);
			cv.put("subscription_creation_time", 0);
			
			int itemCount = cr.update(File.FileColumns.CONTENT_URI(appId), cv, "feedUuid=?",
			new String[] {feedUUID});
			
			if(itemCount <= 0)
			{
				CnCLogger.Log.w("no items updated in unsubscribed feed: " + feedUUID);
			}
		}
	}
	
	 /**
	  * Keys and helpers for the catalog JSON data handled by the subscriptions manager.
	  */
	 public static class Json {
		private Json() {};
		
		public static final String CATALOG_EXPIRY		= "catalogExpiry";
		public static final String ACCESS_WINDOW		= "accessWindow";
		public static final String COLLECTIONS			= "collections";
		public static final String CONTENT_ITEMS		= "contentItems";
		public static final String REMOTE_UUID			= "remoteUUID";
		public static final String NETWORK_UUID			= "networkUUID";
		public static final String TITLE				= "title";
		public static final String DESCRIPTION			= "desc";
		public static final String DURATION				= "duration";
		public static final String FEATURED				= "featured";
		public static final String POPULAR				= "popular";
		public static final String GENRE				= "genre";
		public static final String CONTENT_RATING		= "contentRating";
		public static final String FEED_TYPE			= "feed_type";
		public static final String CREATION_TIME		= "creationTime";
		
		// this is meta data
		public static final String SUBSCRIBABLE			= "subscribable";
		public static final String META_DATA			= "metadata";
		public static final String DOWNLOAD_URL			= "downloadURL";
		public static final String STREAM_URL			= "streamURL";
		public static final String EXPIRY_DATE			= "expiryDate";
		public static final String AVAILABLE_FROM		= "availableFrom";
		public static final String DOWNLOAD_EXPIRY		= "downloadExpiry";
		public static final String EXPIRY_AFTER_PLAY	= "expiryAfterPlay";
	    public static final String EXPIRY_AFTER_DOWNLOAD= "expiryAfterDownload";
		public static final String HASH					= "hash";
		public static final String MIME					= "mime";
		public static final String MEDIA_TYPE					= "mediaType";
		public static final String CONTENT_SIZE			= "contentSize";
		public static final String DOWNLOAD_ENABLED		= "downloadEnabled";
		
		
		public static final String TYPE = "type";
		public static final String SEGMENT_PREFIX = "segmentPrefix";
		public static final String SEGMENT_COUNT = "segmentCount";
		public static final String SUBSCRIPTIONS = "subscriptions";
		
		// these are subscription specific items (added to the json result)
		public static final String COLLECTION_UUID = "collectionUuid";
		public static final String SUBSCRIPTIONS_RULES = "subscription_rules";
		public static final String SUBSCRIPTIONS_RULE_AUTO_DELETE = "auto_delete";
		public static final String SUBSCRIPTIONS_RULE_MAX_ASSETS = "max_assets";
		public static final String SUBSCRIPTIONS_RULE_MAX_BITRATE = "max_bitrate";
		public static final String SUBSCRIPTIONS_RULE_SEQUENTIAL_DOWNLOAD = "sequential_download";
	     
	     public static class Type {
	    	 public static final int UNKNOWN = 0;
	    	 public static final int AUDIO = 1;
	    	 public static final int VIDEO = 2;
	    	 public static final int HLS = 3;
	    	 public static final int APPLICATION = 4;
	    	 public static final int HSS = 5;
	    	 public static final int MPD = 6;
	    	 
	    	 public static boolean isHls (int type) {
	    		 return (type == HLS);
	    	 }
	    	 public static boolean isSegmented (int type) {
	    		 return 	 (type == HLS ||
                                 type == HSS ||
	    				 type == MPD);
	    	 }
	    	 /**
	    	  * Returns -1 for non-segmented types. 6, 7 and 8 are the sub type values isValidItem
	    	  * and addSegmentedItem accept.
	    	  */
	    	 public static int segmentedSubType (int type) {
	    		 int ret = -1;
	    		 switch (type) {
	    		 case HLS :
	    			 ret = 6;
	    			 break;
	    		 case HSS:
	    			 ret = 7;
	    			 break;
	    		 case MPD:
	    			 ret = 8;
	    			 break;
	    		 }
	    		 return ret;
	    	 }
	    	 
	    	 public String toTypeString(int type) {
	    		 String ret = "Unknown";
	    		 switch (type) {
	    		 case AUDIO:
	    			 ret = "Audio";
	    			 break;
	    		 case HLS:
	    			 ret = "HLS";
	    			 break;
	    		 case VIDEO:
	    			 ret = "Video";
	    			 break;
	    		 case APPLICATION:
	    			 ret = "Application";
	    			 break;
	    		 case HSS:
	    			 ret = "HSS";
	    			 break;
	    		 case MPD:
	    			 ret = "MPD";
	    			 break;
	    		 }
	    		 return ret;
	    	 }
	     }
	     
	     /**
	      * Returns the value mapped by name if it exists and can be coerced to the provided type, or the supplied defaultValue otherwise.
	      * @param json the object
	      * @param name mandatory name
	      * @param defaultValue default value
	      * @return the mapped item or the defined default
	      */
	     private static int getOrDefault(JSONObject json, String name, int defaultValue)
	     {
	    	 // A missing key, or a value that cannot be coerced to int, gives the default. The
	    	 // exception is logged.
	    	 if(json.has(name))
	    	 {
	    		 try {
					return json.getInt(name);	
	    		 } catch (JSONException e) {
	    			CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
				}
	    	 }
	    	 return defaultValue;
	     }
	     
	     /**
	      * Returns the value mapped by name if it exists and can be coerced to the provided type, or the supplied defaultValue otherwise.
	      * @param json the object
	      * @param name mandatory name
	      * @param defaultValue default value
	      * @return the mapped item or the defined default
	      */
	     private static long getOrDefault(JSONObject json, String name, long defaultValue)
	     {
	    	 // Numbers and numeric strings are coerced to long. Anything else gives the default.
	    	 if(json.has(name))
	    	 {
	    		 try {
					return json.getLong(name);		
	    		 } catch (JSONException e) {
	    			CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
				}
	    	 }
	    	 return defaultValue;
	     }
	     
	     /**
	      * Returns the value mapped by name if it exists and can be coerced to the provided type, or the supplied defaultValue otherwise.
	      * @param json the object
	      * @param name mandatory name
	      * @param defaultValue default value
	      * @return the mapped item or the defined default
	      */
	     private static String getOrDefault(JSONObject json, String name, String defaultValue)
	     {
	    	 // Non-string values are turned into their string form. JSON null also counts as
	    	 // present, so it is not replaced by the default.
	    	 if(json.has(name))
	    	 {
	    		 try {
					return json.getString(name);			
	    		 } catch (JSONException e) {
	    			CnCLogger.Log.d("This exception was gracefully handled.  Logging for tracking purposes.", e);
				}
	    	 }
	    	 return defaultValue;
	     }	

	 }
	 
	 /**
	   * An <code>Exception</code> to indicate that
	   * the JSON data being processed was
	   * incomplete or invalid.
	   * 
	   * 
	   *@hide
	   */
	  public class MissingDataException extends Exception {
		  	private static final long serialVersionUID = 1L;
			/**
	  	     * Constructs a new <code>MissingDataException</code> with the
	  	     * given message and no underlying cause.
	  	     *
	  	     *@param message the detailed message of the exception.
	  	     */
	  	    public MissingDataException(String message){
	  	        super(message);
	  	    }
	  }

}
