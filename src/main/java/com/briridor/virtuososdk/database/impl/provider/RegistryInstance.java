package com.briridor.virtuososdk.database.impl.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** An instance for CncRegistry  */
public class RegistryInstance {
	
	//The observer that watches for changes in the registry
	private RegistryChangeObserver observer = null;

	//The handler for any query / update operations
	private RegistryQueryHandler queryHandler; 
	
	//A cache of the database data for keeping values
	private HashMap<String, String> cache = null;

	//Flag indicating there is a query pending
	private boolean queryPending = false;
	private boolean loaded = false;
	//Thread we operate query on
	private HandlerThread opThread = null;
	protected ContentResolver resolver;
	
	//The authority for the content provider accessed
	private String authority;
	private final Lock lock;
	private final Condition loadedCondition;
	private List<RegistryLoadedObserver> observers;
	private Handler mainHandler;
	/** Constructor .
	* @param resolver The ContentResolver from the application
	* @param authority The authority string used to identify the content provider */
	private RegistryInstance(ContentResolver resolver, String authority) {
		super();
		this.resolver = resolver;
		this.authority = authority;
		lock = new ReentrantLock();
		loadedCondition = lock.newCondition();
		// set before the op thread starts: its first load reports to them
		observers = new ArrayList<>();
		mainHandler = new Handler(Looper.getMainLooper());
		// The semaphore is released on the op thread once the query handler exists and the first
		// load is queued, so callers can use queryHandler right after construction.
		final Semaphore s = new Semaphore(0);
		initOpThread(s);
		// On the main thread the wait is capped at 100 ms so construction never blocks the UI for
		// long; queryHandler may then still be null when the constructor returns.
		if (Looper.myLooper() != null && Looper.myLooper()==Looper.getMainLooper()){
			try {
				s.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
		} else {
			try {
				// Off the main thread the constructor waits without a limit until the op thread
				// has built the query handler.
				s.acquire();
			} catch (InterruptedException e) {
				CnCLogger.Log.w("Wait on registryInstance create on background thread failed");
			}
		}
	}
	
	/**
	 * A soft reference lets the instance be collected under memory pressure; the next getInstance
	 * call then builds a new one, with a new op thread and a full reload.
	 */
	static private SoftReference<RegistryInstance> sInstance;
	private final static Integer INSTANCE_LOCK = 0;
	/** Retrieves a reference to the instance 
	 * @param resolver The ContentResolver from the application
	* @param authority The authority string used to identify the content provider 
	 * @return RegistryInstance the instance */
	static public RegistryInstance getInstance(ContentResolver resolver, String authority) {
		RegistryInstance instance = null;
		if (sInstance != null) {
			instance = sInstance.get();
		}
		// Double-checked creation: the unsynchronized read is the fast path, and the second check
		// inside the lock stops two threads from each building an instance.
		if (instance == null) {
			synchronized(INSTANCE_LOCK) {
				if (sInstance != null) {
					instance = sInstance.get();
				}
				if (instance == null) {
					// Only the first call's resolver and authority are used; later calls with a
					// different authority get the existing instance.
					instance = new RegistryInstance(resolver, authority);
					sInstance = new SoftReference<>(instance);
				}
			}
		}
		return instance;
	}
	
	private void initOpThread(final Semaphore semaphore) {
		opThread = new HandlerThread("RegistryOpThread", 0);
		opThread.start();
		Handler tmpHandler = new Handler(opThread.getLooper());
		//Create the query handler here since we don't know if the caller will be on a looper
		//thread
		tmpHandler.post(new Runnable() {
			@Override
			public void run() {
				// AsyncQueryHandler binds to the looper of the thread that creates it, so building
				// it here makes its callbacks run on the op thread.
				queryHandler = new RegistryQueryHandler(resolver);
				loadRegistry();
				try {
					semaphore.release();
				} catch (Exception e){}
			}
		});
	}

	public boolean isLoaded(){
		return loaded;
	}

	public void addObserver(RegistryLoadedObserver observer){
		//If we're loading or if the observer is added and we load in the meantime
		//we will give it the load notification below
		if (!loaded) {
			try {
				lock.tryLock(500, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				CnCLogger.Log.w("Exception while locking to add observer");
			}
			//No need to double lock here but prevent notification race.
			if (!loaded)
				observers.add(observer);
			try{
				lock.unlock();
			} catch (Exception e) {
				CnCLogger.Log.w("Exception while unlocking for add observer");
			}
		}
		// If loading finished first, the observer is called right away on the caller's thread
		// instead of through the main handler.
		if (loaded)
			observer.registryLoaded();
	}

	private void notifyObservers(){
		// Callbacks are posted to the main looper, so observers always run on the main thread, and
		// each one runs at most once because the list is cleared afterwards.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					lock.tryLock(500, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					CnCLogger.Log.w("Exception while locking to notify observers");
				}
				for(RegistryLoadedObserver o : observers){
					try {
						o.registryLoaded();
					} catch (Exception e) {
						CnCLogger.Log.w("Exception in registryLoaded", e);
					}
				}
				observers.clear();
				try {
					lock.unlock();
				} catch (Exception e) {
					CnCLogger.Log.w("Exception while unlocking to notify observers");
				}
			}
		});
	}
	
	@Override
	protected void finalize() throws Throwable {
		synchronized(lock) {
			if (queryPending) queryHandler.cancelOperation(queryToken);
			if (observer != null) {
				observer.unregister();
				observer = null;
			}
		}
		opThread.quit();
		super.finalize();
	}
	
	/** Retrieves the current authority string.
	 * @return String the authority string */
	public String authority(){
		return authority;
	}
	
	/** Retrieves a particular value using the key.
	 * @param key The key for the value
	 * @return String the value for the key. If there is no value exists, null is returned 
	 * */
	public String get(String key){
		String retVal = null;
		// An empty cache is treated like a missing one, so every lookup falls through to the
		// pending or reload path until at least one row exists.
		if (cache != null && cache.size() > 0) {
			retVal = cache.get(key);
		}
		if (retVal == null){
			if (queryPending){
				//wait until load complete then retry
				if (Looper.myLooper() != Looper.getMainLooper()){
					try{
						lock.lock();
						loadedCondition.await(500, TimeUnit.MILLISECONDS);
					}catch (Exception e){
						CnCLogger.Log.w("Lock failed in registry get", e);
					}finally {
						try {
							lock.unlock();
						} catch (Exception e) {
							CnCLogger.Log.w("Lock release failed in registry get", e);
						}
					}
					if (cache != null && cache.size() > 0) {
						retVal = cache.get(key);
					}
				}
			} else {
				// A missing key with no query in flight starts an asynchronous reload, but this
				// call still returns null; the new value shows up only on later calls.
				loadRegistry();
			}
			//Always provide a default for the initial downloader state when no value is stored
			if (retVal == null && key.equals("downloader_init_state")){
				retVal = "1";
			}
		}
		return retVal;
	}
	
	/** Allows the setting of a value for a key.
	 * @param key The key whose value will be set.
	 * @param value The value to set for the key.
	 * */
	public void set(String key, String value){
		final ContentValues cv = new ContentValues();
		cv.put("name", key);
		cv.put("value", value);
		// The cache is updated at once so the next get sees the new value before the asynchronous
		// database update finishes.
		if (cache != null){
			cache.put(key, value);
		}
		// The update matches rows by name; if no row has this key yet, the provider adds one.
		final String[] args = new String[] {key};
		postToOpThread(new Runnable() {
			@Override
			public void run() {
				queryHandler.startUpdate(1, null, Registry.RegistryColumns.CONTENT_URI(authority), cv, "name=?", args);
			}
		});
	}

	
	/**
	 * An empty string means "not yet resolved", and compareAndSet against "" lets only one thread
	 * record the first media root.
	 */
	private static final AtomicReference<String> basePath = new AtomicReference<>("");
	/**
	 * Gets where any files associated with this installation of the app should be stored
	 * @param context	Application context used for determining where files should go
	 * @return			String representing the path to where files should be stored
	 */
	public String GetRegistryBaseDestinationPath(Context context) {
		String value = CommonUtil.Directory.getMediaRoot(context);
		//Early out if we've finished this process once for this process instance.
		if (!TextUtils.isEmpty(value) && value.equals(basePath.get()))
			return value;
		if (TextUtils.isEmpty(value)) {
			//No media root yet: try to create the directories and read it again
			if (!CommonUtil.Directory.createRoot(context)) {
				CnCLogger.Log.w("Failed to create root. may already exist. ");
			}
			if (!CommonUtil.Directory.createMediaRoot(context)) {
				CnCLogger.Log.w("Failed to create media. may already exist. ");
			}
			value = CommonUtil.Directory.getMediaRoot(context);
			if (TextUtils.isEmpty(value)) {
				//we coulnd't create the directories so we can't store anything.
				CnCLogger.Log.e("Failed to create media root. will not be able to download.");
			} else {
				//Only set if it is still not set.
				if (basePath.compareAndSet("", value)) {
					CnCLogger.Log.d("BaseDest value set to : %s ", value);
					CnCLogger.Log.d("Updating Registry BaseDest value to : %s ", value);
					set("root_destination_path", value);
				} else {
					final String current = basePath.get();
					CnCLogger.Log.d("BaseDestination Path already set as %s which matches %s just retreived : %s", current, value, current.equals(value));
				}
			}
		} else {
			//Make sure the registry holds the current media root
			String registryVal = get("root_destination_path");
			if (!TextUtils.isEmpty(registryVal)) {
				//Already populated so we're good
				if (value.equals(registryVal))
					CnCLogger.Log.d("Registry already has value : %s ", value);
				else {
					CnCLogger.Log.d("Registry already has value : %s but differs from %s. Will update", registryVal, value);
					set("root_destination_path", value);
				}
			}
			basePath.set(value);
		}
		//If basePath was not set yet we need to try again.
		if (TextUtils.isEmpty(basePath.get()) && !TextUtils.isEmpty(value) && basePath.compareAndSet("", value)) {
			CnCLogger.Log.d("Setting BaseDest value to : %s ", value);
			CnCLogger.Log.d("Updating Registry BaseDest value to : %s ", value);
			set("root_destination_path", value);
		}
		return basePath.get();
	}
	/** Removes a value from the registry using the key
	 * @param key The key to delete
	 * */
	public void remove(String key){
		if (key == null)
			return;
		if (cache != null){
			cache.remove(key);
		}
		// The token and cookie are unused because onDeleteComplete ignores the result.
		final String[] args = new String[] {key};
		postToOpThread(new Runnable() {
			@Override
			public void run() {
				queryHandler.startDelete(1, null, Registry.RegistryColumns.CONTENT_URI(authority), "name=?", args);
			}
		});
	}
	/**
	 * Deletes all elements in the registry.  Use lightly it will affect the assumed state of the SDK
	 */
	public void removeAll(){
		if (cache != null){
			cache.clear();
		}
		postToOpThread(new Runnable() {
			@Override
			public void run() {
				queryHandler.startDelete(1, null, Registry.RegistryColumns.CONTENT_URI(authority), null, null);
			}
		});
	}

	private void postToOpThread(Runnable task) {
		// Queued behind the op thread's setup task, so queryHandler exists when this runs
		new Handler(opThread.getLooper()).post(task);
	}
	
	protected void loadRegistry(){
		try{
			lock.lock();
			// queryPending merges overlapping reload requests, such as bursts of change
			// notifications, into a single query until onQueryComplete clears it.
			// Before the op thread builds queryHandler, its own first load covers this request.
			if (!queryPending && queryHandler != null){
				queryPending = true;
				queryHandler.startQuery(queryToken, null, Registry.RegistryColumns.CONTENT_URI(authority), Registry.RegistryColumns.DEFAULT_PROJECTION, null, null, null);
			}
		}
		catch (Exception e){
			CnCLogger.Log.w("Lock Failed in registry load", e);
		}
		finally {
			try {
				lock.unlock();
			} catch (Exception e) {
				CnCLogger.Log.w("Lock release Failed in registry load", e);
			}
		}
	}

	private class RegistryQueryHandler extends AsyncQueryHandler {
		RegistryQueryHandler(ContentResolver cr){
			super(cr);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			boolean next = false;
			if (cursor != null && cursor.getCount() > 0){
				next = cursor.moveToFirst();
				HashMap<String, String> newCache = new HashMap<>();
				while(next){
					newCache.put(cursor.getString(0), cursor.getString(1));
					next = cursor.moveToNext();
				}
				// The whole map is swapped rather than changed in place, so a reader never sees a
				// partly filled cache; rows with duplicate names keep the last value.
				cache = newCache;
			} else {
				CnCLogger.Log.d("Registry instance query empty");
				cache = new HashMap<>();
			}
			if (cursor != null)
				cursor.close();
			try{
				lock.lock();
				//Recreate the observer so that changes are picked up again
				RegistryChangeObserver obs = new RegistryChangeObserver(RegistryInstance.this, resolver, authority);
				//unregister the current before assigning the new observer to prevent double updates
				if (observer != null){
					observer.unregister();
					observer = null;
				}
				observer = obs;
				// Clearing the flag and signalling under the same lock wakes any get call waiting
				// in loadedCondition.await.
				queryPending = false;
				loadedCondition.signalAll();
				// Observers are notified only on the first completed load; later reloads only
				// refresh the cache.
				if (!loaded){
					loaded = true;
					notifyObservers();
				}
			}
			catch (Exception e){
				CnCLogger.Log.e("Lock Failed in onQueryComplete", e);
			}
			finally {
				try {
					lock.unlock();
				} catch (Exception e) {
					CnCLogger.Log.e("Lock release Failed in onQueryComplete", e);
				}
			}
		}
		
		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			//nothing
		}
		
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri){
			//nothing
		}
		
		@Override
		protected void onDeleteComplete(int token, Object cookie, int result){
			//nothing
		}
	}
	
	private static class RegistryChangeObserver extends ContentObserver {
		RegistryChangeObserver(RegistryInstance impl, ContentResolver resolver, String authority){
			// A null handler makes onChange run on the thread that sends the notification.
			super(null);
			this.resolver = resolver;
			this.owner = impl;
			resolver.registerContentObserver(Registry.RegistryColumns.CONTENT_URI(authority), true, this);
		}
		
		public void unregister(){
			try {
				resolver.unregisterContentObserver(this);
			} catch (Exception e) {
				CnCLogger.Log.e("Observer release failed", e);
			}
		}
		
		@Override
		public void onChange(boolean selfChange){
			// Every change anywhere under the registry URI reloads the whole table.
			owner.loadRegistry();
		}
		
		private ContentResolver resolver;
		private RegistryInstance owner;
	}

	/**
	 * Interface to be implemented by classes wishing to know when the registry has loaded.
	 */
	public interface RegistryLoadedObserver {
		/**
		 * Method called when the registry instance has loaded its initial values.
		 */
		void registryLoaded();
	}

	/**
	 * All queries share token 0; cancelOperation in finalize cancels any pending operation with
	 * this token.
	 */
	private static int queryToken = 0;
	
}
