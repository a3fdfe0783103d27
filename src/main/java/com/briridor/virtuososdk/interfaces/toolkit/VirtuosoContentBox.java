package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuoso.net.security.VSClientExtension;
import com.briridor.virtuoso.net.security.client.IKeyStore;
import com.briridor.virtuososdk.client.BackplaneException;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IBackplane;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.client.Observers.IBackplaneObserver;
import com.briridor.virtuososdk.client.Observers.IEngineObserver;
import com.briridor.virtuososdk.client.Observers.IObserver;
import com.briridor.virtuososdk.client.Observers.IQueueObserver;
import com.briridor.virtuososdk.client.Observers.ISubscriptionObserver;
import com.briridor.virtuososdk.client.ServiceException;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IInternalBackplaneSettings;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.DirectoryMaintainer;
import com.briridor.virtuososdk.service.BroadcastReceiverMessageHandler;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.utility.ClientStorageInfo;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.net.URL;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Client-side entry point to the content SDK: queue and asset management, settings,
 * backplane access and delivery of observer callbacks.
 */
public class VirtuosoContentBox
{
	final Settings settings;
	final RegistryInstance registry;
	final String clientAuthority;
    final Backplane backplane;
	DirectoryMaintainer directoryMaintainer;
    private static final BroadcastReceiverMessageHandler broadcastMessageHandler = new BroadcastReceiverMessageHandler();
	ClientStorageInfo storageInfo;
	private String keyStoreRoot;
	private VSClientExtension clientExtension = null;
	static Context appContext;
    EventInstance eventInstance;

    private ClientMessageReceivedHandler messageReceivedHandler;
    BatteryMonitor batteryMonitor;
    final Assets assets;

	/**
	 * Serializes delivery of queue observer callbacks and guards the queue observer list.
	 */
	private final Object queueLock = new Object();

	/**
	 * Serializes delivery of engine observer callbacks and guards the engine observer list.
	 */
	private final Object engineLock = new Object();

	/**
	 * Serializes delivery of backplane observer callbacks and guards the backplane observer list.
	 */
	private final Object backplaneLock = new Object();

	/**
	 * Serializes delivery of subscription observer callbacks and guards the subscription observer list.
	 */
	private final Object subscriptionLock = new Object();

	private VirtuosoQueueContentObserver queueObserver;

	/**
	 * The list of objects observing the download queue.
	 */
	private List<IQueueObserver> queueObservers = new CopyOnWriteArrayList<IQueueObserver>();

	/**
	 * The list of objects observing the download engine.
	 */
	private List<IEngineObserver> engineObservers = new CopyOnWriteArrayList<IEngineObserver>();

	/**
	 * The list of objects observing the backplane engine.
	 */
	private List<IBackplaneObserver> backplaneObservers = new CopyOnWriteArrayList<IBackplaneObserver>();

	/**
	 * The list of objects observing the subscription engine
	 */
	private List<ISubscriptionObserver> subscriptionObservers = new CopyOnWriteArrayList<ISubscriptionObserver>();

	/**
	 * Creates the content box.
	 * @param context a valid application context
	 */
	public VirtuosoContentBox(Context context)
	{
		if (context == null)
		{
			CnCLogger.Log.e("context invalid");
			throw new IllegalArgumentException ("Context is invalid");
		}

		//create and initialization basic structures
		if (appContext == null)
            appContext = context.getApplicationContext();

		// Fetch metadata and feature flag startup values
        boolean backplaneDisabled = false;
        int featureFlags = 0;
        try
		{
			PackageManager packageManager = appContext.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			// Missing metadata makes metaData null or the key absent. The first case throws and is
			// rewrapped below; the second is rejected by the empty check after this block.
			clientAuthority = metaData.getString("com.briridor.virtuososdk.client.pckg");
			// proxyServiceEnabled is static, so the last constructed instance decides it for every
			// caller of startProxyService.
			proxyServiceEnabled = metaData.getBoolean("com.briridor.virtuososdk.clienthttpservice.enabled", true);
			// Startup flags are a bit set. Bit 1 comes from the block-on-error metadata and bit 2
			// (added below) from the backplane-disabled metadata.
			featureFlags = metaData.getBoolean("com.briridor.virtuososdk.queue.blockonerror.enabled",false) ? 1 : 0;
			backplaneDisabled = metaData.getBoolean("com.briridor.virtuososdk.backplane.disabled",false);
		} catch (Exception e) {
			throw new RuntimeException("cannot retrieve authority", e);
		}

        if(backplaneDisabled){
            featureFlags |= 2;
        }
		if (TextUtils.isEmpty(clientAuthority)) {
			throw new RuntimeException("cannot retrieve authority. was the metadata for com.briridor.virtuososdk.client.pckg specified in the manifest under application?");
		}

		//access to ds providers check feature that we can access to provider's data
		settings = Settings.getInstance(appContext, clientAuthority);
        backplane = new Backplane(appContext, clientAuthority);
		registry = RegistryInstance.getInstance(appContext.getContentResolver(), clientAuthority);
        final int startupFeatureFlags = featureFlags;
        // This work runs only when the registry reports it has loaded, so storageInfo,
        // keyStoreRoot and directoryMaintainer can still be null right after construction.
        // diskStatusOK and allowableStorageRemaining account for that.
        registry.addObserver(new RegistryInstance.RegistryLoadedObserver()
        {
            @Override
            public void registryLoaded()
            {
                // Initialise Directory
                keyStoreRoot = CommonUtil.Directory.createKeyStoreRoot(appContext);

                //create record of the base path for virtuoso if it's going to be here if not present
                String baseRootPath = registry.GetRegistryBaseDestinationPath(appContext);
                CnCLogger.Log.d("Base Destination Path set to " + baseRootPath);
                // The key store root is recorded only if none is stored yet, so a path saved by an
                // earlier start is kept.
                if (TextUtils.isEmpty(registry.get("root_keystore_dir_path")))
                {
                    registry.set("root_keystore_dir_path", keyStoreRoot);
                }

                //create storage information class, which is used for various storage management functions
                storageInfo = new ClientStorageInfo(clientAuthority, appContext, registry, settings);

                //finally add necessary directories
                directoryMaintainer = DirectoryMaintainer.getInstance();
                directoryMaintainer.addandCreateDirectoryWithDependants(
                        CommonUtil.Directory.getExpectedROOTPath(appContext),
                        CommonUtil.Directory.getExpectedMediaPath(appContext),
                        CommonUtil.Directory.getExpectedKSPath(appContext));

                // Update the stored feature flags if they are missing or have changed since last start
                int newFF = startupFeatureFlags;
                // Flags are written only when no value is stored or when the stored value differs
                // from the startup value. If they are unchanged, nothing is written.
                if (TextUtils.isEmpty(registry.get("sdkfeatureflags")))
                {
                    applyFeatureFlags(newFF);
                }
                else
                {
                    String flags = registry.get("sdkfeatureflags");
                    int oldFF = 0;
                    if (!TextUtils.isEmpty(flags))
                    {
                        // A stored value that is not a decimal integer makes parseInt throw
                        // NumberFormatException inside this callback.
                        oldFF = Integer.parseInt(flags);
                    }
                    if (oldFF != newFF)
                    {
                        int newBackplaneDisabled = newFF & 2;

                        // Bits of the old flags that are not carried over
                        int clearOld = 0;
                        // The old backplane bit is dropped when the manifest no longer requests
                        // it. It is also dropped whenever it was stored together with bit 4.
                        if ((newBackplaneDisabled == 0 && (oldFF & 2) > 0) ||
                                ((oldFF & 2) > 0 && (oldFF & 4) > 0))
                        {
                            clearOld = 2;
                        }
                        // The first bit is dropped when the manifest no longer sets it. Any other
                        // old bits are carried over unchanged.
                        if ((newFF & 1) == 0 && (oldFF & 1) > 0)
                        {
                            clearOld |= 1;
                        }

                        // Bits of the new flags that are not taken over
                        int clearNew = (newBackplaneDisabled > 0 && (oldFF & 4) > 0) ? 2 : 0;

                        // Worked example: with old flags 6 and new flags 1, the backplane bit is
                        // no longer requested, so clearOld is 2 and clearNew is 0. The stored
                        // value becomes 1 | (6 & ~2) = 5. With old flags 5 and new flags 2, the
                        // first bit is dropped (clearOld is 1) and the new backplane bit is masked
                        // out because bit 4 was set (clearNew is 2). The result is (2 & ~2) | (5 &
                        // ~1) = 4.
                        applyFeatureFlags((newFF & ~clearNew) | (oldFF & ~clearOld));
                    }

                }
            }
        });

        // Check if we are already started the service and skip the start service if we have
        ComponentName service = new ComponentName(appContext, VirtuosoService.class);
        // serviceStartRequested is static, so the start broadcast is sent at most once per
        // process. It is cleared again only when a startup failure broadcast arrives, which allows
        // a later instance to retry.
        if (!serviceStartRequested)
        {
            serviceStartRequested = true;
            CnCLogger.Log.d("Component Logging");
            CnCLogger.Log.d("Component CN "+ service.getClassName());
            CnCLogger.Log.d("Component PN "+ service.getPackageName());
            CnCLogger.Log.d("Component SCN "+ service.getShortClassName());
            CnCLogger.Log.d("Component FSS "+ service.flattenToShortString());
            CnCLogger.Log.d("Component FS "+ service.flattenToString());
            CnCLogger.Log.d("Component SS "+ service.toShortString());
            CommonUtil.Broadcasts.sendBroadcast("virtuoso.intent.action.START_SERVICE", CommonUtil.appsServiceStarterClass(appContext));

        }


        //events
        eventInstance = new EventInstance(appContext, clientAuthority);

        //message received handler
        messageReceivedHandler = new ClientMessageReceivedHandler(clientAuthority);

        //batteryMonitor handler
        batteryMonitor = BatteryMonitor.getInstance();

        //register intents and observers
        assets = new Assets(appContext, clientAuthority);

        queueObserver = new VirtuosoQueueContentObserver();

	}

    /**
     * Stores the feature flags and updates the backplane download setting to match.
     * @param featureFlags The features flag bit flags
     */
    private void applyFeatureFlags(int featureFlags)
    {
        registry.set("sdkfeatureflags", "" + featureFlags);

        // Alter values if different
        if (backplane.getBackplaneSettings().getBackplaneFeatureDisabled() != ((featureFlags & 2) == 2))
        {
            // Downloads are enabled when backplane syncing is switched off, or when authenticated with downloads enabled
            boolean enable = (((featureFlags & 2) == 2 ? true : (backplane.getBackplaneSettings().getAuthenticationStatus() != 0 &&
                    backplane.getBackplaneSettings().getDownloadEnabled())));
            backplane.getBackplaneSettings().setDownloadEnabled(enable).save();
        }
    }


    /**
     * If there is not a proxy service for the client content box instance running, starts it and returns
     * the local url to proxy service
     * @return the actual url of proxy service
     */
    public static String getProxyServiceBase()
    {
        // The base is read before the proxy is started, so a caller that finds no proxy gets null
        // back even though a start was just requested.
        String base = CommonUtil.getProxy();
        if(base == null)
            startProxyService();

        return base;
    }

    /**
     * Unregisters receivers and observers and stops the proxy service. Typically this should be called
     * from the Activity.onPause callback
     */
    public void onPause()
    {
        // Removing the battery observer can throw if onResume was never called. The exception is
        // logged so that the rest of the pause still runs.
        try {
            batteryMonitor.removeObserver(batteryObserver);
        } catch (Exception ex){
            CnCLogger.Log.w("Exception on unregister api. Was onResume called?", ex);
        }
        // Receivers are unregistered before the observer lists are cleared, so no new broadcast is
        // delivered into lists that are being emptied.
        unregisterReceivers();
        clearObservers();
        stopProxyService();
    }

    private void registerIntents()
    {
        // Most actions are prefixed with "authority." but the NOTIFICATION_ actions are prefixed
        // with the bare authority followed by their own dot. The handler strips the two forms
        // differently.
        messageReceivedHandler.registerIntent(
                new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.SETTING_CHANGED")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.ASSET_EXPIRED")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.ASSET_DELETED")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.ENGINE_STATUS_UPDATE")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_UPDATED")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.REMOTE_KILL")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.DEVICE_UNREGISTRATION")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.DEVICE_REGISTRATION")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_VALIDATION_COMPLETE")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.INTENT_SEGMENT_COMPLETE_CALLBACK")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED")

                , new Intent(messageReceivedHandler.mAuthority + ".NOTIFICATION_DOWNLOAD_COMPLETE")
                , new Intent(messageReceivedHandler.mAuthority + ".NOTIFICATION_DOWNLOAD_START")
                , new Intent(messageReceivedHandler.mAuthority + ".NOTIFICATION_DOWNLOAD_UPDATE")
                , new Intent(messageReceivedHandler.mAuthority + ".NOTIFICATION_DOWNLOAD_STOPPED")
			    , new Intent(messageReceivedHandler.mAuthority + ".NOTIFICATION_DOWNLOADS_PAUSED")
			    , new Intent(messageReceivedHandler.mAuthority + ".NOTIFICATION_MANIFEST_PARSE_FAILED")

                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE")
                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action._SUBSCRIPTIONS")

                , new Intent(messageReceivedHandler.mActionPrefix + "virtuoso.intent.action.SEVICE_STARTUP_FAILED")

        );

        // The message handler is static and shared, so every instance registers its own handler
        // with it. Each must unregister in onPause.
        broadcastMessageHandler.registerMessageHandler(messageReceivedHandler);

        queueObserver.register();
    }

    private void unregisterReceivers() {
        try {
            queueObserver.unregister();
        } catch (Exception ex){
            CnCLogger.Log.w("Exception on unregister co. Was onResume called?", ex);
        }
        broadcastMessageHandler.unregisterMessageHandler(messageReceivedHandler);
    }

    /**
     * Re-registers receivers and observers, starts the proxy service and requests a backplane sync.
     * Typically this should be called from the Activity.onResume callback
     */
    public void onResume()
    {
        // onResume and onPause must be paired. Each resume registers the battery observer, intents
        // and the queue content observer again.
        batteryMonitor.addObserver(batteryObserver);

        settings.refresh();
        ((IInternalBackplaneSettings) backplane.getSettings()).refresh();
	    registerIntents();

	    startProxyService();

        Bundle data = new Bundle();
        data.putBoolean("reminder_backplane_sync", true);
        // Every resume requests a reminder backplane sync through the service receiver.
        CommonUtil.Broadcasts.sendBroadcast(clientAuthority + ".virtuoso.intent.action.BACKPLANE_SYNC_DEVICE", data, VirtuosoService.ServiceMessageReceiver.class);
    }

    private void clearObservers()
    {
        // Each list is cleared under its own lock, so a callback already being delivered for that
        // kind finishes before its list is emptied.
        synchronized (queueLock)
        {
            this.queueObservers.clear();
        }

        synchronized (engineLock)
        {
            this.engineObservers.clear();
        }

        synchronized (backplaneLock)
        {
            this.backplaneObservers.clear();
        }

        synchronized (subscriptionLock)
        {
            this.subscriptionObservers.clear();
        }
    }

    public void addObserver(IObserver observer)
    {
        // These checks are independent rather than if/else, so an observer implementing several
        // interfaces is added to every matching list.
        if(observer instanceof IQueueObserver)
            addQueueObserver((IQueueObserver) observer);

        if(observer instanceof IEngineObserver)
            addEngineObserver((IEngineObserver) observer);

        if(observer instanceof IBackplaneObserver)
            addBackplaneObserver((IBackplaneObserver) observer);

        if(observer instanceof ISubscriptionObserver)
            addSubscriptionObserver((ISubscriptionObserver) observer);
    }

    /**
     * Register a queue observer to receive callbacks on queue events. If registered successfully, observer will receive callbacks.
     *
     * @param observer The queue observer to register for callback events. <b>NOTE</b> - this can be null, and if null,
     *                 will be treated as a no-op.
     */
    private void addQueueObserver(IQueueObserver observer)
    {
        if (observer == null)
            return;

        synchronized (queueLock)
        {
            // Adding an observer that is already registered does nothing, so each observer
            // receives each callback only once.
            if (!this.queueObservers.contains(observer))
                this.queueObservers.add(observer);
        }
    }

    /**
     * Register a engine observer to receive callbacks on Virtuoso engine state changes. If registered successfully, observer will receive callbacks.
     *
     * @param observer The engine observer to register for callback events. <b>NOTE</b> - this can be null, and if null,
     *                 will be treated as a no-op.
     */
    private void addEngineObserver(IEngineObserver observer)
    {
        if (observer == null)
            return;

        synchronized (engineLock)
        {
            if (!this.engineObservers.contains(observer))
                this.engineObservers.add(observer);
        }
    }

    /**
     * Register a backplane observer to receive callbacks on Platform requests.
     *
     * @param observer The backplane observer to register for callback events. <b>NOTE</b> - this can be null, and if null,
     *                 will be treated as a no-op.
     */
    private void addBackplaneObserver(IBackplaneObserver observer)
    {
        if (observer == null)
            return;

        synchronized (backplaneLock)
        {
            if (!this.backplaneObservers.contains(observer))
                this.backplaneObservers.add(observer);
        }
    }

    /**
     * Register a subscription observer to receive callbacks on subscription requests.
     *
     * @param observer The subscription observer to register for callback events. <b>NOTE</b> - this can be null, and if null,
     *                 will be treated as a no-op.
     */
    private void addSubscriptionObserver(ISubscriptionObserver observer)
    {
        if (observer == null)
            return;

        synchronized (subscriptionLock)
        {
            if (!this.subscriptionObservers.contains(observer))
                this.subscriptionObservers.add(observer);
        }
    }

    public void removeObserver(IObserver observer)
    {
        // As with addObserver, an observer implementing several interfaces is removed from every
        // matching list.
        if(observer instanceof IQueueObserver)
            removeQueueObserver((IQueueObserver) observer);

        if(observer instanceof IEngineObserver)
            removeEngineObserver((IEngineObserver) observer);

        if(observer instanceof IBackplaneObserver)
            removeBackplaneObserver((IBackplaneObserver) observer);

        if(observer instanceof ISubscriptionObserver)
            removeSubscriptionObserver((ISubscriptionObserver) observer);
    }

    /**
     * Unregister an Queue observer to stop receiving callbacks. If this observer was not registered, this is treated as a no-op.
     *
     * @param observer The observer to unregister. <b>NOTE</b> - this can be null, and if null,
     *                 will be treated as a no-op.
     */
    private void removeQueueObserver(IQueueObserver observer)
    {
        if (observer == null)
            return;

        synchronized (queueLock)
        {
            this.queueObservers.remove(observer);
        }
    }

    /**
     * Unregister an engine observer to stop receiving callbacks.
     *
     * @param observer The engine observer to unregister. <b>NOTE</b> - this can be null, and if null,
     *                 will be treated as a no-op.
     */
    private void removeEngineObserver(IEngineObserver observer)
    {
        if (observer == null)
            return;

        synchronized (engineLock)
        {
            this.engineObservers.remove(observer);
        }
    }

    /**
     * Unregister a backplane observer to stop receiving callbacks.
     *
     * @param observer The backplane observer to unregister. <b>NOTE</b> - this can be null, and if null,
     *                 will be treated as a no-op.
     */
    private void removeBackplaneObserver(IBackplaneObserver observer)
    {
        if (observer == null)
            return;

        synchronized (backplaneLock)
        {
            this.backplaneObservers.remove(observer);
        }
    }

    /**
     * Unregister a subscription observer to stop receiving callbacks.
     *
     * @param observer The subscription observer to remove from callback events. <b>NOTE</b> - this can be null, and if null,
     *                 will be treated as a no-op.
     */
    private void removeSubscriptionObserver(ISubscriptionObserver observer)
    {
        if (observer == null)
            return;

        synchronized (subscriptionLock)
        {
            this.subscriptionObservers.remove(observer);
        }
    }


    /**
     * List of queued roots
     *
     * @return Returns current list of queued roots
     */
    public List<IIdentifier> queuedRootList()
    {
        // The casts assume that the asset manager returns its own Queue and Deferred
        // implementations.
        return ((Assets.Queue)assets.getQueue()).getList();
    }

    /**
     * List of deferred roots
     *
     * @return Returns current list of deferred roots.
     */
    public List<IIdentifier> unqueuedRootList()
    {
        return ((Assets.Deferred)assets.getDeferred()).getList();
    }

    /**
     * Full list of roots.
     * This is the complete list of roots.
     * @return Returns list of current roots
     */
    public List<IIdentifier> fullRootLists()
    {
        return assets.getList();
    }

    /**
     * Creates the base item for a file.
     *
     * @param assetId        The asset id to use.
     * @param assetLoaderId  The asset loader id to use.
     * @param mimeType       The mime-type of the resource to be downloaded.
     * @param drmType        The drm type for the resource to be downloaded.
     * @return the new asset
     */
    public IFile virtuosoFile(String assetId, String assetLoaderId, String mimeType, String drmType) throws ServiceException
	{
		return assets.createFileAsset(assetId, assetLoaderId, mimeType, drmType);
	}

    /**
     * Adds an existing item (asset or feed item) to the end of the download queue
     * @param content queue element to be added
     */
    public void addToQueue(IIdentifier content)
    {
        // The content must be an IAsset, otherwise the cast throws ClassCastException.
        assets.getQueue().add((IAsset) content);
    }

    /**
     * Adds an existing queue element to the list of downloads.
     * @param content queue element to be added
     * @param position desired position of the item in the list
     * @throws ServiceException
     */
    public void addToQueueAtIndex(IIdentifier content, int position) throws ServiceException
    {
        assets.getQueue().addAt((IAsset) content, position);
    }

    /**
     * Creates the base item for a file without a mime-type or drm type.
     *
     * @param assetId        The asset id to use.
     * @param assetLoaderId  The asset loader id to use.
     * @return the new asset
     */
    public IFile virtuosoFile(String assetId, String assetLoaderId) throws ServiceException
	{
		return virtuosoFile(assetId, assetLoaderId, null, null);
	}
	
	/**
	 * Moves item to the provided index in the download list
	 * @param input item to be moved
	 * @param index position where the item will be moved
	 */
	public void move(IIdentifier input,  int index)
	{
        // A null item is ignored rather than reported.
        if(input == null)
            return;
		assets.getQueue().move(input.getId(), index);
	}
	
	/**
	 * Expires item
     * @param input item to be expired
	 */
	public void expire(IIdentifier input)
	{
        if(input == null)
            return;
		assets.expire(input.getId());
	}
	
	/**
	 * Flushes the download queue.
	 * @throws ServiceException
	 * */
    public void flushQueue() throws ServiceException
	{
		assets.getQueue().flush();
	}
	
	/**
	 * Deletes all files from the service. This should be called with caution as even downloaded assets will
	 * be deleted.
	 * @throws ServiceException
	 */
    public void deleteAllFiles() throws ServiceException
	{
		assets.deleteAll();
	}
	
	/**
	 * Deletes an asset from the service.
	 * @param id id of the entity to be deleted
	 * */
    public void delete(IIdentifier id)
	{
		// Unlike move and expire, a null id is not checked here, so it throws
		// NullPointerException.
		assets.delete(id.getId());
	}
	
	/**
	 * Fetches content item by id
	 * @param assetId id of the desired queue element
	 * @return queue element
	 */
    public IIdentifier contentItem(String assetId)
	{
        return assets.get(assetId);
	}
	
	
	/**
	 * Fetches content item by asset id
	 * @param assetId id of the asset of the desired queue element
	 * @return list of Assets related to the assetId
	 */
    public List<IAsset> assets(String assetId)
{
	    List<IAsset> list = new ArrayList<>();
	    // An empty or null asset id returns an empty list without querying.
	    if (TextUtils.isEmpty(assetId)) {
	        return  list;
        }
	    for (IIdentifier id : assets.getByAssetId(assetId)) {
	        list.add((IAsset)id);
        }
        return  list;
	}
	
	/**
	 * Updates a queue element
	 * @param input item to update
	 * @return true if successfully updated
	 */
    public boolean update(IIdentifier input)
	{
		return assets.update((IAsset) input);
	}
	
	/**
	 * Gets the size of the queue
	 * @return the number of items in the queue
	 */
	public int queueSize()
	{
		return assets.getQueue().size();
	}
	
	/**
	 * Gets the storage headroom setting.
	 *
	 * @return the current value of the setting
	 */
	public double headroom()
	{
	    return this.settings.getHeadroom();
	}
	
	/**
	 * This is the maximum storage on the device
	 * that Virtuoso will use for download activity on the device.
	 *
	 * @return the current value of the setting
	 */
    public double maxStorageAllowed()
	{
	    return this.settings.getMaxStorageAllowed();
	}
	
	
	/**
	 * The cellular data quota setting.
	 *
	 * @return the current value of the setting
	 */
    public double cellularDataQuota()
	{
	    return this.settings.getCellularDataQuota();
	}
	
	/**
	 * This is the battery level above which downloading
	 * is enabled
	 * @return the current value of the setting
	 */
    public double batteryThreshold()
	{
	    return this.settings.getBatteryThreshold();
	}
	
	/**
	 * 
	 * @return The destination path where content files are saved.
	 */
    public String destinationPath()
	{
	    return this.settings.getDestinationPath();
	}
	
	/**
	 * Override the current device headroom setting.
	 *
	 * @param headroom The value, in Megabytes. Negative values are stored as 0.
	 */
    public void overrideHeadroom(double headroom)
	{
	    // Negative values are stored as 0. Fractions are truncated by the long cast, for example
	    // 12.9 becomes 12.
	    if (headroom < 0.0f) headroom = 0.0f; 
	    this.settings.setHeadroom((long)headroom).save();
	}
	
	/**
	 * Accessor to get the overriden headroom setting.
	 *
	 * @return The storage headroom.
	 */
    public double overriddenHeadroom()
	{
	    return this.settings.getHeadroom();
	}

    /**
     * This method removes the persisted headroom value.
     */
    public void resetHeadroomToEngineConfiguration()
    {
    	this.settings.resetHeadroom().save();
    }
    
	/**
	 * Sets the download throttle limit on the download engine at runtime.
     *
     * @param maxBytes the throttle limit
	 */
    public void throttleDownload(int maxBytes)
	{
	    this.settings.setDownloadThrottle(maxBytes).save();
	}

	
	/**
	 * Gets the download throttle for the given authority.
	 * @return the current download throttle limit
	 */
	public static int getThrottleDownload(Context c, String authority)
	{
        return Settings.getInstance(c, authority).getDownloadThrottle();
   	}
	
	/**
	 * A convenience method to obtain the download throttle.
	 * @return the current download throttle
	 */
	public int getThrottleDownload()
	{
        return this.settings.getDownloadThrottle();
	}

    /**
     * Whether the current power state allows downloading.<br/>
     *
     * This is determined from the battery threshold setting. A value of<br/>
     * <ol>
     * <li><b> zero</b> means downloading is allowed regardless of the battery state</li>
     * <li><b> positive</b> value allows downloading while charging with the battery at 10% or more, or when the battery is at or above the threshold</li>
     * <li><b> negative</b> means never allow downloads</li>
     * </ol>
     * @return true if "battery-friendly" refresh activity can occur
     */
	public boolean powerStatusOK()
	{
        // A negative threshold always blocks. Zero always allows. A charging device with at least
        // 10% battery is allowed whatever the threshold.
        int thresh = this.settings.getBatteryThresholdAsInt();
		int level = batteryMonitor.getLevel();
		
		if (thresh < 0)
		{
            //negative value means battery is not OK for any scenario
			return false;
		}
		if (thresh == 0 || (batteryMonitor.isCharging() && level >= 10))
		{
            //zero value means battery is ok regardless of its charging state
			return true;
		}
		
		// check to see if we're above the threshold
		thresh = Math.min(100, thresh); // defensive coding
		
		return thresh <= level ? true : false;
	}
	
	/**
	 * Whether the current network state and cellular quota allow downloading.
	 *
	 * @return true if network refresh activity can occur
	 */
	public boolean networkStatusOK()
	{
        return CommonUtil.NetworkHelpers.networkStatusOK(appContext, cellularDataQuotaOK());
    }
	
	/**
     * Checks whether the storage limits have been exceeded.
	 * @return true if the storage status is okay, or if storage information is not yet available.
	 */
	public boolean diskStatusOK()
	{
        // Before the registry has loaded there is no storage info, so the disk is reported as OK.
        if (storageInfo == null) return true;
		return CommonUtil.diskStatusIsOkay(storageInfo);
	}

    /**
     * Checks the number of downloaded items against the permitted downloads and whether the next
     * item to download is paused.
     * @return true if another download may start.
     */
	public boolean downloadLimitOK() {
	    long downloadCap = backplane.getSettings().getMaxPermittedDownloads();
	    boolean rc = true;
	    // A cap of zero or less means there is no download limit, and the downloaded count is not
	    // read.
	    if (downloadCap > 0) {
	        Cursor c =null;
	        long downloadCount = 0;
            try
            {
                c = assets.getDownloaded().getCursor();
                downloadCount = c.getCount();
            }
            finally
            {
                // The cursor is closed even if getCount throws.
                if(c != null)
                    c.close();
            }
	        rc = downloadCount < downloadCap;
        }
        // Even within the cap, downloading is refused while the next queued item is paused.
        if (rc) {
	        // Check if the next item in the queue has status PAUSED (13) - it so don't trigger
            IAsset obj =(IAsset) assets.getDownloadQueue().getNextDownload();
            if (obj != null && obj.getDownloadStatus() == 13) {
                rc = false;
            }
        }
        return  rc;
    }

	/**
	 * 
	 * @return true if the cellular data quota allows downloading, false if not.
	 */
    public boolean cellularDataQuotaOK()
	{
		return CommonUtil.cellularDataQuotaOK(this.settings, this.registry);
	}

    /**
     * The is the amount of cellular quota used in Mb
     * @return returns the amount of cellular quota used in Mb
     */
    public double utilizedCellularDataQuota()
	{
        return CommonUtil.toMbytes(CommonUtil.usedCellQuota(registry));
    }
	
	/**
	 * The amount of storage used by all downloaded files in Mb.
	 * @return the amount of allocated file storage in Mb.
	 */
    public double storageUsed()
	{
		return assets.usedMBStorage();
	}
	
	/**
	 * The amount of storage available for
	 * allocation by video assets in MB.
	 * @return the amount of freespace in MB, or -1 if storage information is not yet available.
	 */
    public double allowableStorageRemaining()
	{
	    if (storageInfo == null)
	    {
	        // -1 signals that storage info is not yet available, not that storage is exhausted.
	        return -1.0;
	    }
		// Storage figures are refreshed on every call before the available space is read.
		storageInfo.update();
        return CommonUtil.toMbytes(storageInfo.getAvailable());
	}
	
	/**
     * Return assets current full file path (without the augmentation for media slicing if required)
     * @param file - the asset to get next expected file path for
     * @return returns the path
     */
    static String assetFilePath(IAsset file, ContentResolver contentResolver, String clientAuthority, Context context) {
        if (file == null)
            return null;

        String fileExtension = null;
        // Type 4 assets get a directory named by their uuid and no extension. Other assets take
        // the text after the last dot of the URL as their extension.
        int index = (file.getType() != 4) ? file.getAssetURL().lastIndexOf(".") : -1;
        if (index >= 0)
        {
            fileExtension = file.getAssetURL().substring(index);
        }

        RegistryInstance registry = RegistryInstance.getInstance(contentResolver, clientAuthority);
        Settings settings = Settings.getInstance(context, clientAuthority);

        //create complete file path
        String basePath = registry.GetRegistryBaseDestinationPath(context);

        // Without a base destination path, no path can be built and null is returned.
        if (TextUtils.isEmpty(basePath))
            return null;

        String filePath = settings.getDestinationPath();

        if (filePath == null)
            filePath = "/";

        // Separators are normalised so that exactly one slash joins base and destination and the
        // result ends with a slash. For example, base "/sdcard/x" and destination "media" give
        // "/sdcard/x/media/".
        if (!filePath.startsWith("/") && !basePath.endsWith("/"))
            filePath = "/" + filePath;

        if (filePath.startsWith("/") && basePath.endsWith("/"))
            filePath.replaceFirst("/", "");

        if (!filePath.endsWith("/"))
            filePath += "/";

        StringBuilder osFilePath = new StringBuilder();
        osFilePath.append(basePath);
        osFilePath.append(filePath);

        // If we are after a media directory we add the directory
        if (file.getType() == 4)
        {
            osFilePath.append(file.getUuid());
            osFilePath.append("/");
        }

        File parentDirectory = new File(osFilePath.toString());
        // Directory creation failure is only logged verbose. The path is still returned.
        if( ( !parentDirectory.exists() ) && ( !parentDirectory.mkdirs() ) )
        {
            CnCLogger.Log.v("mkdirs failed");
        }

        // Now handle generation of the file path
        if (file.getType() != 4)
        {
            osFilePath.append(file.getUuid());
            // The extension includes its dot, so up to five characters are kept, such as ".webm".
            // A longer fragment, such as text after a dot in the host name, is dropped.
            if( null != fileExtension &&  (fileExtension.length() < 6) )
            {//Webm has 4 letters  file extensions 5 is guess work.
                osFilePath.append(fileExtension);
            }
        }

        return osFilePath.toString();
    }

    /**
     * Starts the backplane with the given credentials and registers for push messages.
     *
     * @param url the base URL for the Platform
     * @param user The user identifier recognized by platform.
     * @param externalDeviceId The externally managed identifier associated with the user. This is optional.
     * @param publicKey  The local public key to be used to establish the local session credentials
     * @param privateKey The local private key to be used to establish the local session credentials
     * @param observer  The callback for completed operation
     *
     */
    public void startupWithBackplane(URL url, String user, String externalDeviceId, String publicKey, String privateKey, IPushRegistrationObserver observer)
    {
        boolean storeLocalKeys = false;
        boolean userChanged = false;
        boolean partnerChange = false;

        int status = backplane.getAuthenticationStatus();
        // If we already had credentials
        if( status != 0 )
        {
            String oldUser = backplane.getBackplaneSettings().getUserId();
            String oldPublicKey = backplane.getBackplaneSettings().getPublicKey();
            String oldPrivateKey = backplane.getBackplaneSettings().getPrivateKey();

            // A user counts as changed only when an old user exists and the new user is empty or
            // different. A first login or the same user is not a change.
            userChanged = !(TextUtils.isEmpty(oldUser) || (!TextUtils.isEmpty(user) && user.equals(oldUser)));
            if(userChanged)
            {
                // With a changed user, the keys are compared only if old keys were stored. A
                // differing or empty new key marks a partner change.
                if(!TextUtils.isEmpty(oldPublicKey) || !TextUtils.isEmpty(oldPrivateKey)) {
                    if (TextUtils.isEmpty(publicKey) || !publicKey.equals(oldPublicKey)) {
                        partnerChange = true;
                        storeLocalKeys = true;
                    }

                    if (TextUtils.isEmpty(privateKey) || !privateKey.equals(oldPrivateKey)) {
                        partnerChange = true;
                        storeLocalKeys = true;
                    }
                }
            }

        }
        else if( status == 0 )
        {
            String storedPublicKey = registry.get("lpublic");
            String storedPrivateKey = registry.get("lprivate");
            // While unauthenticated, keys are compared against the locally stored pair. If neither
            // key is stored, the new keys are simply recorded.
            if(  (TextUtils.isEmpty(storedPublicKey)) && (TextUtils.isEmpty(storedPrivateKey)) )
            {
                storeLocalKeys = true;
            }
            else
            {
                if (TextUtils.isEmpty(publicKey) || !publicKey.equals(storedPublicKey))
                {
                    partnerChange = true;
                    storeLocalKeys = true;
                }

                if ( (TextUtils.isEmpty(privateKey)) || (!privateKey.equals(storedPrivateKey)) )
                {
                    partnerChange = true;
                    storeLocalKeys = true;
                }
            }

        }

        // Nothing to do if already authenticated with the same user and keys
        if(status == 1 && !partnerChange && !userChanged)
        {
            return;
        }

        // A user change wipes all assets and backplane and SDK settings before the new credentials
        // are saved. The saved settings must therefore be written after this.
        if(userChanged)
        {
            resetBackplane();
        }

        // Events are deleted only when both the user and the keys changed.
        if(partnerChange && userChanged){
            clearEvents();
        }


        // The new credentials are saved before startup so that backplane.startup reads them.
        backplane.getBackplaneSettings().setURL(url)
                .setExternalDeviceId(externalDeviceId)
                .setUserId(user)
                .setPrivateKey(privateKey)
                .setPublicKey(publicKey)
                .setStartupTime().save();

        PushTokenManager pushTokenManager = PushTokenManager.getInstance();
        try
        {
            backplane.startup();
        } catch (BackplaneException ex)
        {
            CnCLogger.Log.e("Exception on Start", ex);
            // If startup fails, the local keys are not recorded. A later call will then compare
            // against the previous pair again.
            storeLocalKeys = false;
        }

        if(storeLocalKeys)
        {
            registry.set("lprivate", privateKey);
            registry.set("lpublic", publicKey);
        }

        // Push registration runs whether or not the backplane startup succeeded.
        pushTokenManager.register(CommonUtil.getApplicationContext(), observer);

    }

    private void resetBackplane()
    {
        assets.deleteAll(true);
        ((BackplaneSettings) backplane.getBackplaneSettings().reset()).setAuthenticationStatus(-2).save();
        settings.reset();
        // The used cellular quota is restarted at zero for the new user.
        registry.set("cell_quota_used", "0");
    }

    private void clearEvents(){
        eventInstance.deleteAllEvents();
    }

    /**
     * Set the maximum number of items to be downloaded from the feed.
     *
     * @param feedId the feed id used when registering the feed files
     * @param maxItems limit of maximum number of file in this feed to be downloaded at at one time.
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public void setFeedMaxItems(String feedId, int maxItems)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }

        // A feed that is unknown, or known but still new, is rejected with the same message as an
        // empty id.
        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                feedAsset.setMaxItems(maxItems);
                // Changes to a feed take effect only once it is saved through the feed manager.
                assets.getFeeds().save(feedAsset);
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Get the maximum number of items to be downloaded from the feed.
     *
     * @param feedId the feed id used when registering the feed files
     * @return the maximum item setting for this feed
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public int getFeedMaxItems(String feedId)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }

        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                return feedAsset.getMaxItems();
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Enable/Disable auto deleting feed items.
     *
     * @param feedId the feed id used when registering the feed files
     * @param autoDelete TRUE to enable auto delete, FALSE to disable it
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public void setFeedCanDelete(String feedId, boolean autoDelete)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }
        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                feedAsset.setAutoDelete(autoDelete);
                assets.getFeeds().save(feedAsset);
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Get whether feed items are being auto deleted.
     *
     * @param feedId the feed id used when registering the feed files
     * @return TRUE if auto delete is on, else FALSE
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public boolean getFeedCanDelete(String feedId)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }
        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                return feedAsset.getAutoDelete();
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Set the maximum bit rate to be downloaded from this feed.
     *
     * @param feedId the feed id used when registering the feed files
     * @param maxBr rate to compare with for download
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public void setFeedMaxBitRate(String feedId, int maxBr)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }
        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                feedAsset.setMaxBitRate(maxBr);
                assets.getFeeds().save(feedAsset);
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Get the Maximum Bit Rate associated with a feed.
     *
     * @param feedId the feed id used when registering the feed files
     * @return the Maximum bitrate associated with this feed.
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public int getFeedMaxBitRate(String feedId)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }

        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                return feedAsset.getMaxBitRate();
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Set whether items for this feed should be downloaded in sequence.
     *
     * @param feedId the feed id used when registering the feed files
     * @param inSequence TRUE to set download in feed sequence FALSE to download any order
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public void setFeedDownloadInSequence(String feedId, boolean inSequence)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }
        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                feedAsset.setDownloadInSequence(inSequence);
                assets.getFeeds().save(feedAsset);
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Get whether this feed is set to download feed items in sequence.
     *
     * @param feedId the feed id used when registering the feed files
     * @return TRUE if download is in sequence else FALSE
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public boolean getFeedDownloadInSequence(String feedId)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }
        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                return feedAsset.getDownloadInSequence();
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Subscribe to a data feed on Platform. Nothing is sent if the feed is not known locally.
     * <p>
     * The result of attempting to subscribe to a feed with be sent to any registered subscriptions observers
     *
     * @param authority the client authority
     * @param feedUuid UUID of feed on Platform.
     * @param maxFeedItems maximum number of items being downloaded from the feed
     * @param autoDeleteFeedItems the value to set for whether or not feed items are auto deleted
     * @param maxFeedItemBitRate the maximum bitrate content to be downloaded per item
     * @param downloadInSequence the value to set for download in sequence
     * @param feedType the value to set for the feed type
     */
    public void subscribe(String authority, String feedUuid, int maxFeedItems, boolean autoDeleteFeedItems, int maxFeedItemBitRate,
                          boolean downloadInSequence, String feedType)
    {
        VirtuosoFeed feed = assets.getFeeds().get(feedUuid);
        // An unknown feed sends nothing and no subscription callback follows.
        if (feed != null)
        {
            // Set feed config options
            feed.setMaxItems(maxFeedItems);
            feed.setMaxBitRate(maxFeedItemBitRate);
            feed.setAutoDelete(autoDeleteFeedItems);
            feed.setFeedType(feedType);
            feed.setDownloadInSequence(downloadInSequence);

            Bundle data = new Bundle();
            // The authority goes both into the action name and into the data, and the service
            // receiver is addressed explicitly.
            data.putString("com.briridor.virtuososdk.client.pckg", authority);
            data.putParcelable("virtuoso_feed", feed);

            CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE_REQUEST",
                                                data,
                                                VirtuosoService.ServiceMessageReceiver.class);
        }
    }

    public void subscribe(String feedUuid, int maxFeedItems, boolean autoDeleteFeedItems, int maxFeedItemBitRate,
                          boolean downloadInSequence, String feedType) {
        subscribe(clientAuthority, feedUuid, maxFeedItems, autoDeleteFeedItems, maxFeedItemBitRate, downloadInSequence, feedType);
    }
    /**
     * Unsubscribe from a pre-existing Platform feed
     *
     * @param authority the client authority
     * @param feedUuid UUID of feed on Platform
     */
    public void unsubscribe(String authority, String feedUuid)
    {
        Bundle data = new Bundle();
        data.putString("feedUuid", feedUuid);
        data.putString("com.briridor.virtuososdk.client.pckg", authority);
        CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST",
                                            data,
                                            VirtuosoService.ServiceMessageReceiver.class);
    }

    public void unsubscribe(String feedUuid){
        unsubscribe(clientAuthority, feedUuid);
    }

    /**
     * Register a feed item for download with the content SDK making use of the Feed Settings.
     *
     * @param feedId the id of the feed the client wishes to manage.
     * @param index the indexed value used to calculate the load order
     * @throws IllegalArgumentException if the feed is unknown or new
     */
    public void registerItem(String feedId, int index)
    {
        VirtuosoFeed feedAsset = null;

        //Validate that the Feed exists
        if (TextUtils.isEmpty(feedId))
        {
            throw new IllegalArgumentException("invalid feed");
        }
        if (null != (feedAsset = assets.getFeeds().get(feedId)))
        {//valid
            if (feedAsset.isNew())
            {//Error
                throw new IllegalArgumentException("invalid feed");
            }
            else
            {
                // The feed is validated before management, so only an existing, non-new feed can
                // have items registered.
                this.assets.getManagedFeedFiles().manageAsset(feedId, index);
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid feed");
        }
    }

    /**
     * Request subscriptions from Platform. The result of this request is sent to the registered subscription observers.
     */
    public void subscriptions(String authority)
    {
        Bundle data = new Bundle();
        data.putString("com.briridor.virtuososdk.client.pckg", authority);
        CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuoso.intent.action._SUBSCRIPTIONS_REQUEST",
                                            data,
                                            VirtuosoService.ServiceMessageReceiver.class);
    }

    public void subscriptions(){
        subscriptions(clientAuthority);
    }

    /**
     * Function to request that a backplane sync runs.
     *
     * @throws BackplaneException
     */
    public void requestBackplaneSync() throws BackplaneException
    {
    	backplane.sync();
    }


    /**
     * Function to request that the device should be unregistered from the platform.
     *
     * @throws ServiceException
     * @throws BackplaneException
     */
    public void unregisterDevice() throws ServiceException, BackplaneException
    {
        backplane.unregister();
    }


    /**
     * The user associated with this device
     * @return return the user id associated with the device
     */
    public String user()
    {
    	return backplane.getSettings().getUserId();
    }
    
    /**
     * The authentication state of the user
     * @return the current authentication state for the user
     */
    public int authenticationStatus()
    {
    	int rc = 1;
		// A valid session reports 1. Otherwise a positive status of 2 or 3 is reported as is,
		// another positive status stays 1, and zero or negative status reports 0.
		if (!backplane.getBackplaneSettings().hasValidSession())
		{
			int status = backplane.getAuthenticationStatus();
			if (status > 0)
			{
				if (status == 2)
				{
					rc = 2;
				}
				else if (status == 3)
				{
					rc = 3;
				}
			}
			else
			{
				rc = 0;
			}
		}
		return rc;
     }
    
    /**
     * The time of the last authentication.
     * @return the last authentication time, or -1 if there is none.
     */
    public long lastAuthentication()
    {
    	long time = backplane.getLastAuthentication();
    	// Zero or negative times are normalised to -1.
    	return (time > 0) ? time : -1;
    }
    
    /**
     * The maximum offline duration.
     * @return the maximum offline window
     */
    public long maxOffline()
    {
    	return backplane.getSettings().getMaxOffline();
    }
    
    /**
     * The expiry period after play.
     * @return the expiry period after play
     */
    public long expiryAfterPlay()
    {
    	return backplane.getSettings().getExpiryAfterPlay();
    }
    
    /**
     * The expiry period after download.
     * 
     * @return the period it takes for an asset to expire after download completes
     */
    public long expiryAfterDownload()
    {
    	return backplane.getSettings().getExpiryAfterDownload();
    }
    
    /**
     * @return the maximum number of devices allowed to download.
     */    
    public long maxDevicesAllowedForDownload()
    {
    	return backplane.getSettings().getMaxDevicesAllowedForDownload();
    }
    
    /**
     * @return the used device download quota.
     */
    public int usedDeviceDownloadQuota()
    {
    	return backplane.getSettings().getUsedDownloadQuota();
    }
    
    /**
     * @return true if downloading is enabled for the device.
     */
    public boolean deviceIsDownloadEnabled()
    {
    	return backplane.getSettings().getDownloadEnabled();
    }
    
    /**
     * @return the device nickname.
     */
    public String deviceNickname()
    {
    	return backplane.getSettings().getDeviceNickname();
    }
    
    /**
     * @return the url of the platform
     */
    public URL backplaneUrl()
    {
    	return backplane.getSettings().getURL();
    }

    public void registerEvent(IVirtuosoEvent event) {
        eventInstance.addEvent(event);
        // The first play_start event for an asset stamps its first play time in seconds and asks
        // the service to reprocess expiry. Later plays leave the time unchanged.
        if ("play_start".equalsIgnoreCase(event.name()))
        {//Check if the assetId is present.  if it is then check to see if there is a play time and if not add one
            IIdentifier obj = null;
            List<IIdentifier> items = assets.getByAssetId(event.assetId());
            if (!items.isEmpty()) {
                // Only the first asset found for the asset id is updated.
                obj = items.get(0);
            }
            if (null != obj) {
                IEngVAsset asset = (IEngVAsset)obj;
                if (asset.getFirstPlayTime() <= 0) {
                    asset.setFirstPlayTime(System.currentTimeMillis() / 1000L);
                    assets.update(asset);
                    appContext.sendBroadcast(new Intent(clientAuthority + ".virtuoso.intent.action.ACTION_PROCESS_EXPIRY").setComponent(new ComponentName(appContext, VirtuosoService.ServiceMessageReceiver.class)));

                }
            }
        }
    }

    public List<IVirtuosoEvent> getEvents() {
        return eventInstance.getEvents();
    }

    public void deleteEventsTo(int requestId) {
        eventInstance.deleteEventsTo(requestId);
    }

    public void requestNickNameUpdateForDevice(String nick) throws ServiceException, BackplaneException{
        backplane.changeNickname(nick);
    }

    public void requestDevicesDownloadEnablementChange(boolean enabled) throws ServiceException, BackplaneException{
        backplane.changeDownloadEnablement(enabled);
    }

    /**
     * The IKeyStore instance to be used by application for encrypt/decrypt files
     */
    public IKeyStore keyStore() throws KeyStoreException {
        // The key store is created lazily once. Calling before the registry has loaded passes a
        // null keyStoreRoot.
        if(clientExtension == null) {
            clientExtension = new VSClientExtension(keyStoreRoot, clientAuthority);
        }
        return clientExtension;
    }

    /**
     * The current settings for the SDK
     * @return the current Settings implementation
     */
    public ISettings getSettings() { return settings; }

    public IBackplane getBackplane() { return backplane; }

    /**
     * Access to the Asset Manager interface for managing assets
     * @return the Asset Manager interface
     */
    public Assets getAssetManager()
    {
        return assets;
    }

    /**
     * Access the Service interface for controlling the ContentSDK background service
     * @return the Service interface
     */
    public IService getService()
    {
        // Each call returns a new connector.
        return new ServiceConnector(appContext);
    }

    private static ProxyServiceConnector proxyService;
    private static boolean proxyServiceEnabled = false;

    /**
     * Creates the proxy service instance for the client content box if enabled and connects it.
     */
    private static synchronized void startProxyService()
    {
        // When the proxy is disabled by metadata, starting is a no-op.
        if(!proxyServiceEnabled)
            return;

        if(proxyService == null)
            proxyService = new ProxyServiceConnector();

        proxyService.connectProxy(appContext);
    }

    private static synchronized void stopProxyService()
    {
        if(proxyService == null)
            return;

        proxyService.disconnectProxy(appContext);
        // The connector is dropped after disconnecting, so the next start creates a fresh one.
        proxyService = null;
    }

    /**
     * lastEngineStatus is static, so every instance compares against the last status seen in the
     * process.
     */
    private static int lastEngineStatus = -1;
    private static boolean serviceStartRequested = false;

    private final class ClientMessageReceivedHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler
    {
    	final String mActionPrefix;
    	final String mAuthority;
    	
    	ClientMessageReceivedHandler(String authority)
    	{
    		super(appContext, ClientMessageReceiver.class);
    		mActionPrefix = authority + ".";
    		mAuthority = authority;
    	}

	    @Override
	    public void handleMessage(Context context, Intent intent)
	    {
		    if ((intent == null) || TextUtils.isEmpty(intent.getAction())) {
			    CnCLogger.Log.d(ClientMessageReceivedHandler.class.getName(), "no action");
			    return;
		    }

		    String action = intent.getAction();
		    // Only actions carrying this authority's prefix are handled, so broadcasts for another
		    // authority are ignored.
		    if (!action.startsWith(mActionPrefix))
		    {
			    CnCLogger.Log.e(ClientMessageReceivedHandler.class.getName(), "invalid broadcast received");
			    return;
		    }

		    int downloadStopReason = 0;
		    boolean downloadStopReasonParsed = false;
		    Bundle extras = intent.getExtras();
		    // Missing extras are replaced with an empty bundle, so the reads below yield defaults
		    // instead of throwing.
		    if (extras == null) extras = new Bundle();

		    String actionSimplified;
		    if (action.endsWith(".NOTIFICATION_DOWNLOAD_COMPLETE") || action.endsWith(".NOTIFICATION_DOWNLOAD_START") ||
				    action.endsWith(".NOTIFICATION_DOWNLOAD_UPDATE") || action.endsWith(".NOTIFICATION_DOWNLOAD_STOPPED") ||
				    action.endsWith(".NOTIFICATION_DOWNLOADS_PAUSED") || action.endsWith(".NOTIFICATION_MANIFEST_PARSE_FAILED"))
		    {
			    //check to see if a download stop reason was supplied
			    if (extras.containsKey("notification_download_stop_reason"))
			    {
				    // The stop reason counts only if the key is present. A missing key therefore
				    // never matches an error reason, unlike a default of 0.
				    downloadStopReason = extras.getInt("notification_download_stop_reason");
				    downloadStopReasonParsed = true;
			    }
			    //notification actions are prefixed with the authority only
			    actionSimplified = action.substring(mAuthority.length());
		    }
		    else
		    {
			    // Stripping only the bare authority leaves the leading dot, which is why the
			    // notification actions below are compared with ".NOTIFICATION_...".
			    actionSimplified = action.substring(mActionPrefix.length());
		    }


		    if (actionSimplified.equals("virtuoso.intent.action.SETTING_CHANGED"))
		    {
			    int val = extras.getInt("flags");
			    // Setting changes are forwarded only when some flag bit is set. Zero or negative
			    // values are dropped.
			    if (val > 0)
			    {
				    synchronized (engineLock)
				    {
					    for (IEngineObserver observer : engineObservers)
					    {
						    observer.settingChanged(extras.getInt("flags"));
					    }
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.BACKPLANE_UPDATED"))
		    {
			    int val = extras.getInt("flags");
			    // Only a change with at least one of the low eight flag bits set reaches the
			    // engine observers.
			    if (val > 0 && ((val & 0x20) > 0  ||
			                    (val & 8) > 0  ||
					            (val & 4) > 0  ||
			                    (val & 2) > 0 ||
					            (val & 1) > 0 ||
					            (val & 0x80) > 0 ||
					            (val & 0x40) > 0 ||
					            (val & 0x10) > 0))
			    {
				    synchronized (engineLock)
				    {
					    for (IEngineObserver observer : engineObservers) { observer.backplaneSettingChanged(extras.getInt("flags"));}
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.ASSET_DELETED"))
		    {
			    synchronized (engineLock)
			    {
				    String fileId = extras.getString("uuid");
				    String assetId = extras.getString("assetId");
				    for (IEngineObserver observer : engineObservers)
				    {
					    observer.assetDeleted(fileId, assetId);
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.ASSET_EXPIRED"))
		    {
			    synchronized (engineLock)
			    {
				    IIdentifier asset = null;
				    // An expired asset is looked up by database key when one is supplied, and
				    // otherwise read from the parcel. If neither yields an asset, no callback is
				    // made.
				    if (extras.containsKey("_id"))
				    {
					    int assetKey = extras.getInt("_id");
					    asset = assets.get(assetKey);
				    }
				    else
				    {
					    asset = (IIdentifier) extras.getParcelable("notification_file");
				    }

				    if (asset != null)
					    for (IEngineObserver observer : engineObservers)
					    {
						    observer.assetExpired(asset);
					    }
			    }
		    }
		    else if (actionSimplified.equals(".NOTIFICATION_DOWNLOAD_COMPLETE"))
		    {
			    IAsset item = (IAsset) extras.getParcelable("notification_file");
			    synchronized (queueLock)
			    {
				    for (IQueueObserver observer : queueObservers)
				    {
					    observer.engineCompletedDownloadingAsset(item);
				    }
			    }
		    }
		    else if (actionSimplified.equals(".NOTIFICATION_DOWNLOAD_START"))
		    {
			    IAsset item = (IAsset) extras.getParcelable("notification_file");
			    synchronized (queueLock)
			    {
				    for (IQueueObserver observer : queueObservers)
				    {
					    observer.engineStartedDownloadingAsset(item);
				    }
			    }
		    }
		    else if (actionSimplified.equals(".NOTIFICATION_DOWNLOAD_STOPPED"))
		    {
			    IAsset item = (IAsset) extras.getParcelable("notification_file");
			    //only call encountered error downloading asset method for known error reasons
			    if (item !=null && downloadStopReasonParsed)
			    {
			        if (downloadStopReason == 8 ||
				        downloadStopReason == 10 ||
				        downloadStopReason == 9 ||
				        downloadStopReason == 6 ||
				        downloadStopReason == 12 ||
				        downloadStopReason == 14 ||
				        downloadStopReason == 22 ||
				        downloadStopReason == 20 ||
				        downloadStopReason == 21 ||
				        downloadStopReason == 19 ||
				        downloadStopReason == 24 ||
				        downloadStopReason == 23 ||
				        downloadStopReason == 27)
					    synchronized (queueLock)
					    {
						    for (IQueueObserver observer : queueObservers)
						    {
							    observer.engineEncounteredErrorDownloadingAsset(item);
						    }
					    }

		        }

		    }
		    else if (actionSimplified.equals(".NOTIFICATION_DOWNLOADS_PAUSED"))
		    {
			    //not a callable state
				CnCLogger.Log.v("Intent notification downloads paused");
		    }
		    else if (actionSimplified.equals(".NOTIFICATION_DOWNLOAD_UPDATE"))
		    {
			    IAsset item = (IAsset) extras.getParcelable("notification_file");
			    synchronized (queueLock)
			    {
				    for (IQueueObserver observer : queueObservers)
				    {
					    observer.enginePerformedProgressUpdateDuringDownload(item);
				    }
			    }
		    }
		    else if (actionSimplified.equals(".NOTIFICATION_MANIFEST_PARSE_FAILED"))
		    {
			    String assetLoaderId = extras.getString("notification_file", null);
			    if (assetLoaderId != null)
			    {
				    // This loop runs without the queue lock, so it is not serialised with other
				    // queue callbacks.
				    for (IQueueObserver observer : queueObservers)
				    {
					    observer.engineEncounteredErrorParsingAsset(assetLoaderId);
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.INTENT_SEGMENT_COMPLETE_CALLBACK"))
		    {
			    int virtuosoFileId = extras.getInt("virtuoso_file_id");
			    IIdentifier file = assets.get(virtuosoFileId);
			    if (file != null)
			    {
				    //update file object with current values and post new values
				    VirtuosoSegmentedFile current = (VirtuosoSegmentedFile)file;
				    current.setCompletedCount(extras.getInt("virtuoso_file_count"));
				    current.setExpectedSize(extras.getDouble("virtuoso_file_expected"));
				    current.setCurrentSize(extras.getDouble("virtuoso_file_current"));
				    current.setDownloadStatus(extras.getInt("virtuoso_file_status"));

				    synchronized (queueLock)
				    {
					    for (IQueueObserver observer : queueObservers)
					    {
						    observer.engineCompletedDownloadingSegment(file);
					    }
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.ENGINE_STATUS_UPDATE"))
		    {
			    if (extras.containsKey("engineStatus"))
			    {
				    int engineVal = extras.getInt("engineStatus");

				    CnCLogger.Log.d("Received status " + engineVal + " current Status " + lastEngineStatus);

				    synchronized (engineLock)
				    {
					    // A repeated status is still delivered to observers, with only a warning
					    // logged.
					    if (lastEngineStatus != engineVal)
						    lastEngineStatus = engineVal;
					    else CnCLogger.Log.w("!!!!Received status change for same state!!!!");

					    for (IEngineObserver observer : engineObservers)
					    {
						    CnCLogger.Log.d("downloadEngineStatusDidChange sent to observer");
						    observer.engineStatusChanged(lastEngineStatus);
					    }
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE")
				    || actionSimplified.equals("virtuoso.intent.action.DEVICE_UNREGISTRATION")
				    || actionSimplified.equals("virtuoso.intent.action.BACKPLANE_VALIDATION_COMPLETE")
				    || actionSimplified.equals("virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE")
				    || actionSimplified.equals("virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE")
		            || actionSimplified.equals("virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED")
				    || actionSimplified.equals("virtuoso.intent.action.DEVICE_REGISTRATION"))
		    {
			    int reason = extras.getInt("failure_reason_code");
			    synchronized (backplaneLock)
			    {
			    	// A failure code is translated only when did_fail is set. Success always
			    	// reports 0, whatever code was sent.
			    	if (extras.getBoolean("did_fail"))
				    {
					    reason = CommonUtil.backplaneResponseCodeToResult(reason);
				    }
				    else reason = 0;

				    int type = extras.getInt("backplane_callback_type");

				    for (IBackplaneObserver observer : backplaneObservers)
				    {
					    observer.requestComplete(type, reason);
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.REMOTE_KILL"))
		    {
			    synchronized (backplaneLock)
			    {
				    // On a remote kill, every observer receives type 1 first, and then every
				    // observer receives type 0.
				    for (IBackplaneObserver observer : backplaneObservers)
				    {
					    observer.requestComplete(1, 0);
				    }

				    for (IBackplaneObserver observer : backplaneObservers)
				    {
					    observer.requestComplete(0, 0);
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE"))
		    {
			    synchronized (subscriptionLock)
			    {
				    // A subscription without a uuid reports an empty feed id rather than null.
				    int failureReason = (extras.getBoolean("did_fail")) ? extras.getInt("failure_reason_code") : 0;
				    String feedUuid = "";

				    if (extras.containsKey("uuid"))
				    {
				    	feedUuid = extras.getString("uuid");
				    }

				    for (ISubscriptionObserver observer : subscriptionObservers)
				    {
					    observer.onSubscribe(failureReason, feedUuid);
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE"))
		    {
			    synchronized (subscriptionLock)
			    {
			    	int failureReason = (extras.getBoolean("did_fail")) ? extras.getInt("failure_reason_code") : 0;
				    String feedUuid = "";

				    if (extras.containsKey("uuid"))
				    {
				    	feedUuid = extras.getString("uuid");
				    }

			        for (ISubscriptionObserver observer : subscriptionObservers)
			        {
				        observer.onUnsubscribe(failureReason, feedUuid);
			        }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action._SUBSCRIPTIONS"))
		    {
			    synchronized (subscriptionLock)
			    {
				    int failureReason = (extras.getBoolean("did_fail")) ? extras.getInt("failure_reason_code") : 0;
				    String json = "";

				    if (extras.containsKey("uuid"))
				    {
					    json = extras.getString("uuid");
				    }

				    List<String> uuids = new ArrayList<String>();
				    // The uuid extra carries a JSON array of feed ids. Malformed JSON is logged,
				    // and observers get the ids parsed before the error, or an empty array.
				    if (json != null && json.length() > 0) {
					    try
					    {
						    JSONArray array = new JSONArray(json);
						    for (int i = 0; i < array.length(); i++)
						    {
							    uuids.add(array.get(i).toString());
						    }
					    } catch (JSONException ex) {
						    CnCLogger.Log.d("Exception while parsing subscription list ", ex);
					    }
				    }

				    for (ISubscriptionObserver observer : subscriptionObservers)
				    {
					    String[] success = new String[uuids.size()];
					    observer.onSubscriptions(failureReason, uuids.toArray(success));
				    }
			    }
		    }
		    else if (actionSimplified.equals("virtuoso.intent.action.SEVICE_STARTUP_FAILED")) {
			    // Clearing this lets the next constructed instance send the start broadcast again.
			    serviceStartRequested = false;
				// Without a failure reason, no engine observer is told that the engine did not
				// start.
				if (extras.containsKey("failure_reason")) {
					String reason = extras.getString("failure_reason");
					synchronized (engineLock) {
					for (IEngineObserver observer : engineObservers)
					{
						CnCLogger.Log.d("engineDidNotStart sent to observer");
						observer.engineDidNotStart(reason);
					}
				}
				}

		    } else
		    {
			    CnCLogger.Log.w(ClientMessageReceivedHandler.class.getName(), "Unhandled action " + mActionPrefix + actionSimplified);
		    }
	    }
    }

    BatteryMonitor.IBatteryObserver batteryObserver = new BatteryMonitor.IBatteryObserver() {
        @Override
        public void onPowerConnected() {

        }

        @Override
        public void onPowerDisconnected() {

        }

        @Override
        public void onBatteryLevelChanged(int level) {

        }
    };

    /**
     * This is the Notification Receiver class for notifications from the Virtuoso Service to Applications
     *
     */
    public final static class ClientMessageReceiver extends BroadcastReceiver
    {
        public ClientMessageReceiver()
        {
            CnCLogger.Log.d("Instantiatiating");
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                CnCLogger.Log.d("received message, intent is null - returning");
                return;
            }
            CnCLogger.Log.v("received message");
	        // goAsync keeps the broadcast alive while the shared handler dispatches it to the
	        // registered instances.
	        broadcastMessageHandler.onReceive(context, intent, goAsync());
        }
    }
    
    private class VirtuosoQueueContentObserver extends ContentObserver 
    {
        VirtuosoQueueContentObserver() {
          // With no handler, onChange is called on an arbitrary thread, and queue callbacks are
          // serialised by queueLock.
          super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

        	synchronized (queueLock)
            {
                for (IQueueObserver observer : queueObservers)
                {
                    observer.engineUpdatedQueue();
                }
            }
        }
        
        @Override
        public void onChange(boolean selfChange) {
        	this.onChange(selfChange, null);
        }
        
        void register()
        {
      	  // Descendant URIs are included, so changes beneath the queue URI also trigger
      	  // engineUpdatedQueue.
      	  appContext
      	  .getContentResolver().registerContentObserver(((Assets.Queue)assets.getQueue())
      			  .observerChangeUri(), true, queueObserver);
        }
        
        void unregister()
        {
      	  appContext
      	  .getContentResolver().unregisterContentObserver(queueObserver);
        }
      }
    
}
