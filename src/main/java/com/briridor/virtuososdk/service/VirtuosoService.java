/*
 * Hosts the download engine for one client authority as an Android service. onCreate reads the
 * authority from manifest metadata, then builds settings, assets, monitors and a DownloaderImpl.
 * It wires the engine to an inner DownloadObserver and an inner DownloadProvider. The observer
 * turns engine callbacks into database updates, events and broadcasts, and the provider hands out
 * the next item and its quotas. Broadcasts reach inner handlers through ServiceMessageReceiver and
 * a shared static dispatcher, while ContentObservers on provider URIs prompt the downloader.
 * Backplane syncs run on worker threads, and foreground-notification state lives in static
 * counters that every path shares.
 */
package com.briridor.virtuososdk.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.briridor.VirtuosoSDK;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.backplane.DeregisterDeviceRequest;
import com.briridor.virtuososdk.backplane.DeviceRequest;
import com.briridor.virtuososdk.backplane.DownloadEndPermissionRequest;
import com.briridor.virtuososdk.backplane.LogEvents;
import com.briridor.virtuososdk.backplane.RegisterRequest;
import com.briridor.virtuososdk.backplane.Request;
import com.briridor.virtuososdk.backplane.SubscribeRequest;
import com.briridor.virtuososdk.backplane.SubscriptionsRequest;
import com.briridor.virtuososdk.backplane.SyncRequest;
import com.briridor.virtuososdk.backplane.UnsubscribeRequest;
import com.briridor.virtuososdk.backplane.ValidateRequest;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadEnds;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.download.DownloaderImpl;
import com.briridor.virtuososdk.download.DownloaderInterfaces;
import com.briridor.virtuososdk.download.VirtuosoEngineStatus;
import com.briridor.virtuososdk.interfaces.IVirtuosoService;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFeed;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVIdentifier;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.manager.FileManager;
import com.briridor.virtuososdk.manager.IntegrityManager;
import com.briridor.virtuososdk.manager.PermissionManager;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.ConnectivityMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.monitor.LocalWifiMonitor;
import com.briridor.virtuososdk.queue.QueueManager;
import com.briridor.virtuososdk.subscriptions.SubscriptionsManager;
import com.briridor.virtuososdk.utility.ClientStorageInfo;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.Pinger;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Bound clients get VirtuosoServiceStub from onBind, and started callers go through
 * handleStartIntent. Network requests and large table scans are run on new threads rather than on
 * the thread of the calling callback.
 */
public class VirtuosoService extends Service
{	
	/**
	 * Bit in backplaneSyncFailureFlags that is set when a sync request failed.
	 * EnvironmentObserver.isOkay retries while any bit is set and passes this bit as the force
	 * argument.
	 */
	public static final int BACKPLANE_SYNC_FAILURE = 1;
	/**
	 * Two hours. scheduleBackplaneAlarm uses it both as the first delay and as the repeat period
	 * of its ELAPSED_REALTIME_WAKEUP alarm.
	 */
	public static final long BACKPLANE_SYNC_REPEAT_INTERVAL = AlarmManager.INTERVAL_HOUR * 2;
	/**
	 * Bit added to backplaneSyncFailureFlags when the failed sync held a wake lock. The retry then
	 * asks for a lock again, and a later success releases one more hold.
	 */
	public static final int BACKPLANE_SYNC_WITH_LOCK = 2;
	/**
	 * Counts requests made through requestBackplaneSync. BackplaneSync forces a server sync once
	 * the count reaches 12, then resets it to 0. The counter is static, so every BackplaneSync
	 * thread shares it.
	 */
	private static long backplaneSyncCounter = 0;
	
	/**
	 * Filled on first use by mClock. compareAndSet keeps whichever clock instance was stored first
	 * when two threads race.
	 */
	private static AtomicReference<VirtuosoClock> clockHolder = new AtomicReference<VirtuosoClock>(null);
	/**
	 * True while the start path holds one count in foregroundUsers. Its compareAndSet flips keep
	 * that holder from being counted twice.
	 */
	private static final AtomicBoolean foregroundStarted = new AtomicBoolean(false);
	/**
	 * Number of holders of the foreground state. startForeground is called when it rises from 0,
	 * and stopForegroundIfIdle stops the foreground state when it falls to 0 or below.
	 */
	private static final AtomicInteger foregroundUsers = new AtomicInteger(0);
	/**
	 * Notification taken from the last start intent. It is static so the receivers and the
	 * provider can restart or update the foreground state with it, and while it is null every
	 * foreground step is skipped.
	 */
	private static Notification foregroundNotification = null;
	ContentResolver contentResolver = null;
	/**
	 * Created in onCreate on the main thread. It carries only storage-check messages, with what
	 * equal to 1 and obj holding this service.
	 */
	private static Handler internalHandler = null;
	/**
	 * One dispatcher shared by every ServiceMessageReceiver instance. registerReceivers clears its
	 * handler list and fills it again.
	 */
	private static final BroadcastReceiverMessageHandler broadcastMessageHandler = new BroadcastReceiverMessageHandler();
	/**
	 * Created on first use by getWakeLock and reference counted, so each acquire needs its own
	 * release before the device can sleep.
	 */
	public static PowerManager.WakeLock iWakeLock = null; 
	/**
	 * Acquires minus releases, read only by the log lines in acquireWakeLock and releaseWakeLock.
	 */
	private static int wakeLockCount = 0;
	
	/**
	 * Binder returned to bound clients. releaseResources detaches the service from it, so calls
	 * made after onDestroy return defaults.
	 */
	private final VirtuosoServiceStub serviceStub = new VirtuosoServiceStub();
	private ApiReceiverHandler apiReceiverHandler;
	private ServiceNotificationReceiverHandler notificationReceiverHandler;
	private ServiceSubscriptionsReceiverHandler subscriptionsReceiverHandler;
	private BackplaneApiReceiverHandler backplaneReceiverHandler;
	
	private ConnectivityMonitor connectivityMonitor;
	private BatteryMonitor batteryMonitor;
	private LocalWifiMonitor wifiMonitor = null;
	private CpuMonitor cpuMonitor = null;
	
	private DownloaderInterfaces.IDownloader downloader;
	/**
	 * Name of the current network provider: the operator name or a ping-derived value.
	 * updateNetworkProvider also copies it to the registry key provider.
	 */
	private String networkProvider = null;
	private DownloadProvider downloadProvider;
	private DownloadObserver downloadObserver;
	private EnvironmentObserver environmentObserver;
	private QuotaResetter quotaResetter;
	private FileManager fileManager = null;
	private Settings settings;
	private RegistryInstance registryInstance;
	private Pinger pinger;
	private ContentSwitchObserver contentSwitchObserver;
	private ContentRemoteRemovalObserver contentRemoteRemovalObserver;
	private ContentRemovalObserver contentRemovalObserver;
	private ContentFlushObserver contentFlushObserver;
	private ContentFlushCompleteObserver contentFlushCompleteObserver;
	private PermissionCheckObserver permissionCheckObserver;
	/**
	 * Refreshed before each read of available space. DownloadProvider shares it and reads it for
	 * every item bundle.
	 */
	private ClientStorageInfo storageInfo;
	
	/**
	 * Client package name from the manifest metadata. Every provider URI and broadcast action this
	 * class builds starts with it.
	 */
	String authority;
	private BackplaneSettings backplaneSettings = null;
	
	/**
	 * Single-thread scheduler used only for the delayed license retries started by
	 * handleLicenseError and LicenseVerificationRunnable.
	 */
	private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
	
	/**
	 * Asset store for the authority. The provider, BackplaneSync and the receivers all reach the
	 * download queue and feeds through it.
	 */
	Assets assets;
	
	/**
	 * Keeps track if the service has already been started or not
	 */
	private boolean serviceStarted = false;
	
	/**
	 * Holds the BACKPLANE_SYNC_FAILURE and BACKPLANE_SYNC_WITH_LOCK bits left by the last sync. A
	 * success sets it back to zero, which also re-enables the connectivity-triggered sync in
	 * EnvironmentObserver.
	 */
	private int backplaneSyncFailureFlags = 0;
	
	/**
	 * Created in onCreate on the main thread. It runs the weekly quota reset and the one-second
	 * retries of scheduleBackplaneAlarm.
	 */
	private Handler mainHandler = null;
	
	/**
	 * Held while the downloader is rebuilt after a content clearance setting change.
	 */
	final Semaphore syncLock = new Semaphore(1); 
	
	/**
	 * Resets the MDA permissions on the download queue assets.
	 */
	private void resetMdaPermissions() {
		assets.getDownloadQueue().resetMDAPermissionsOnAssets();
	}
	
	/**
	 * Resets the MAD permissions on the download queue assets.
	 */
	private void resetMadPermissions() {
		assets.getDownloadQueue().resetMADPermissionsOnAssets();
	}
	
	/**
	 * Resets all permissions on the download queue assets.
	 */
	private void resetAllPermissions() {
		assets.getDownloadQueue().resetAllPermissionsOnAssets();
	}
	
	/**
	 * Resets the MAC permissions on the download queue assets.
	 */
	private void resetMacPermissions() {
		assets.getDownloadQueue().resetMACPermissionsOnAssets();
	}
	
	/**
	 * Posted on mainHandler. Each run resets the quota, and resetCellQuota then posts the same
	 * instance again seven days later, so the reset repeats weekly.
	 */
	private class QuotaResetter implements Runnable
	{
		@Override
		public void run()
		{
			// The true flag makes resetCellQuota call SettingChange(4) on the downloader.
			// handleSettingChange uses the same 0x4 bit to route client quota resets.
			resetCellQuota(this, true);
		}			
	}
	
	/**
	 * Resets now when the stored quota start is a week or more old, and otherwise waits out the
	 * rest of the week. Example: with now 1,000,000 s and start 500,000 s the gap is 500,000 s,
	 * which is below 604,800 s. The reset is then posted after (500,000 + 604,800 - 1,000,000) ×
	 * 1000 = 104,800,000 ms.
	 */
	private void scheduleCellQuotaReset()
	{
		// Created once and reused, so removeCallbacks can find earlier postings of this same
		// instance.
		if (quotaResetter == null)
			quotaResetter = new QuotaResetter();
		long nowSeconds = (new Date()).getTime() / 1000; 
		long cellStart = settings.getCellularDataQuotaStart();
		// one week in seconds
		if (nowSeconds - 604800L >= cellStart)
			resetCellQuota(quotaResetter,true);
		else
		{
			// Drops any earlier posting, so only one reset stays pending.
			mainHandler.removeCallbacks(quotaResetter);
			mainHandler.postDelayed(quotaResetter, (((cellStart + 604800L) - nowSeconds) * 1000));
		}
	}
	
	/**
	 * True only when external storage reports MEDIA_MOUNTED and the refreshed available space,
	 * converted by CommonUtil.toMbytes, exceeds 0.008. The authority argument is not read.
	 */
	private boolean isStorageAvailable(String authority) {
        String imgDiskStatus = Environment.getExternalStorageState();
        CnCLogger.Log.d("diskStatus is " + imgDiskStatus);
        storageInfo.update();
        return imgDiskStatus.equals(Environment.MEDIA_MOUNTED) && CommonUtil.toMbytes(storageInfo.getAvailable()) > 0.008;
	}
	
	/**
	 * Called for setting flag 0x4. It moves the next automatic reset to a full week from now and
	 * tells the downloader, but does not clear the stored usage counter.
	 */
	public void clientResetCellQuotaStart(String authority)
	{
		mainHandler.removeCallbacks(quotaResetter);
		mainHandler.postDelayed(quotaResetter, AlarmManager.INTERVAL_DAY * 7);
		downloader.SettingChange(4);
	}
	
	/**
	 * Clears the quota start through both Settings handles and writes "0" as the used amount in
	 * the registry. It then schedules the next run seven days later. immediate decides whether the
	 * downloader hears of the reset through SettingChange(4).
	 */
	private void resetCellQuota(QuotaResetter resetter, boolean immediate) 
	{
		// Removes a pending run first, so the repost at the end leaves exactly one in the queue.
		mainHandler.removeCallbacks(resetter);
		settings.resetCellularDataQuotaStart().save();
		Settings.getInstance(getApplicationContext(), authority).resetCellularDataQuotaStart();
		RegistryInstance.getInstance(contentResolver, authority).set("cell_quota_used", "0");
		if (immediate)
			downloader.SettingChange(4);
		mainHandler.postDelayed(resetter, AlarmManager.INTERVAL_DAY * 7);
	}
	
	/**
	 * If no start intent has been handled yet, a DOWNLOAD_UPDATE broadcast goes to the app's
	 * starter receiver. The engine status is then broadcast and expiry runs on a new thread before
	 * the binder is returned.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		if (!serviceStarted)
			CommonUtil.Broadcasts.sendBroadcast("virtuoso.intent.action.DOWNLOAD_UPDATE", CommonUtil.appsServiceStarterClass(getApplicationContext()));	
	
		downloader.broadcastStatus();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				expireContent();
			}
		};
		new Thread(run).start();
		return serviceStub;
	}
	
	/**
	 * Returns the shared clock. The first call builds it from the given context, or from the
	 * stored application context when that is null; later calls ignore the argument.
	 */
	public static VirtuosoClock mClock(Context context)
	{
		// first run through, allow setting using provided context
		if(clockHolder.get() == null)
		{
			if((context) == null)
				context = CommonUtil.getApplicationContext();
			clockHolder.compareAndSet(null, VirtuosoClock.getInstance(context, CommonUtil.getAuthority(context)));
		}					
		return clockHolder.get();
	}
	
	/**
	 * Order matters here. The authority must be read before any per-authority object is built, and
	 * the downloader must exist before the observers that capture it. InitializationComplete is
	 * only sent to the downloader after the registry has loaded.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
		CnCLogger.Log.v("In VirtuosoService onCreate");
		mainHandler = new Handler();
		VirtuosoSDK.initVersionInfo(getApplicationContext());
		CommonUtil.setApplicationContext(getApplicationContext());
		CnCLogger.Log.initialise(getApplicationContext());
		
		
		apiReceiverHandler = new ApiReceiverHandler();
		notificationReceiverHandler = new ServiceNotificationReceiverHandler();
		subscriptionsReceiverHandler = new ServiceSubscriptionsReceiverHandler();

		// Attached early, so binder calls reach this instance.
		serviceStub.setService(this);		
		// Read the client authority from the application metadata
		try {			
			// A failed package lookup or missing metadata aborts service creation with a
			// RuntimeException.
			authority = getApplicationContext().getPackageManager().getApplicationInfo(
					getApplicationContext().getPackageName(),
					PackageManager.GET_META_DATA).metaData
					.getString("com.briridor.virtuososdk.client.pckg");
				
		} catch (Exception e) {
			throw new RuntimeException("cannot retrieve authority", e);
		}
		
		// An empty or absent value is also fatal.
		if (TextUtils.isEmpty(authority)) throw new RuntimeException("cannot retrieve client. was the metadata for com.briridor.virtuososdk.client.pckg specified in the manifest under application?");
		
		backplaneSettings = BackplaneSettings.getInstance(getApplicationContext(), authority);
		fileManager = new FileManager(getApplicationContext(), authority);
		assets = new Assets(getApplicationContext(), authority);
		settings = Settings.getInstance(getApplicationContext(), authority);
		contentResolver = getApplicationContext().getContentResolver();
		registryInstance = RegistryInstance.getInstance(contentResolver, authority);
		storageInfo = new ClientStorageInfo(authority, getApplicationContext(), registryInstance, settings);

		connectivityMonitor = ConnectivityMonitor.getInstance();
		batteryMonitor = BatteryMonitor.getInstance();
		cpuMonitor = CpuMonitor.instance();
		// Started here and disposed in releaseResources.
		cpuMonitor.startMonitoring();
		pinger = new Pinger();

		// Fills the registry key provider on a background thread.
		refreshNetworkProvider();
		final Context appContext = getApplicationContext();
		downloadObserver = new DownloadObserver();
		// The observer and provider are kept in fields, so handleSettingChange can build a new
		// DownloaderImpl around the same pair.
		downloadProvider = new DownloadProvider(settings, registryInstance, assets, contentResolver, storageInfo);
		downloader = new DownloaderImpl(appContext, authority, downloadObserver, downloadProvider, batteryMonitor, cpuMonitor, assets);
			
		wifiMonitor = LocalWifiMonitor.instance();
		backplaneReceiverHandler = new BackplaneApiReceiverHandler(authority, assets, contentResolver, this);
		contentSwitchObserver = new ContentSwitchObserver(appContext, downloader, authority, this);
		contentRemoteRemovalObserver = new ContentRemoteRemovalObserver(appContext, downloader, authority);
		contentRemovalObserver = new ContentRemovalObserver(appContext, downloader, authority);
		contentFlushObserver = new ContentFlushObserver(appContext, downloader, authority);
		contentFlushCompleteObserver = new ContentFlushCompleteObserver(appContext, downloader, authority, this);
		permissionCheckObserver = new PermissionCheckObserver(appContext, downloader, authority, this);
		
		//  the following is done once the registry has loaded
		registryInstance.addObserver(new RegistryInstance.RegistryLoadedObserver() {
			// This setup needs registry data, so it waits for the registry-loaded callback.
			// Connectivity, battery and Wi-Fi events only reach the downloader once the
			// environment observer is attached here.
			@Override
			public void registryLoaded() {
				// The first call builds the clock, so it holds an initial time before expiry or
				// sync code reads it.
				mClock(appContext); //perform load so we get initial time
				environmentObserver = new EnvironmentObserver(appContext, downloader, registryInstance);
				connectivityMonitor.addObserver(environmentObserver);
				batteryMonitor.addObserver(environmentObserver);
				wifiMonitor.addObserver(environmentObserver);
				downloader.InitializationComplete();
				scheduleCellQuotaReset();
				CommonUtil.Directory.createRoot(CommonUtil.getApplicationContext());
			}
		});
		
		// Must exist before registerReceivers runs, because storage checks are posted to it and
		// unregisterReceivers removes them from it.
		internalHandler = new InternalHandler();
		
		registerReceivers();
		// Sets the repeating sync alarm unless one already exists.
		scheduleBackplaneAlarm();
		
		// check and repair integrity
		new IntegrityManager(getApplicationContext(), authority).start();
		
		// Runs on its own thread and may end the process.
		verifyNoPrivateIntentFilter();
		
		// A second registry-loaded observer. When the stored subscription since value is zero or
		// below, it seeds the value on a new thread.
		registryInstance.addObserver(new RegistryInstance.RegistryLoadedObserver() {
			@Override
			public void registryLoaded() {
				// seed the subscription feeds if they were never seeded
				if(SubscriptionsManager.getSince(getApplicationContext(), authority)<=0)
					new Thread(new Runnable() {
						@Override
						public void run() {
							SubscriptionsManager.seedSince(getApplicationContext(), authority);
						}
					}).start();				

			}
		});

	
	}
	
	/**
	 * Polls until storage space returns. Positive space makes the downloader retry; otherwise
	 * another check follows in 5 seconds. A null storageInfo also just reschedules.
	 */
	private void handleStorageCheck(Message msg)
	{
		if (storageInfo == null)
		{
			scheduleStorageCheck();
			return;
		}
		storageInfo.update();
		if (storageInfo.getAvailable() > 0.0)
			downloader.RetryOnStorageChange();
		else
			scheduleStorageCheck();
	}
	
	/**
	 * Looks up the active network on a new thread, because updateNetworkProvider may ping. If
	 * there is no ConnectivityManager or no active network, the stored provider is left unchanged.
	 */
	private void refreshNetworkProvider() {
		Runnable providerUpdateRunnableData = new Runnable() {
			
			@Override
			public void run() {
				//find the active network
				final ConnectivityManager cm =
						(ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm==null)
					return;
				final NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo==null)
					return;
				updateNetworkProvider(netInfo);
			}
		};
		
		//run that runner 
		new Thread(providerUpdateRunnableData).start();
	}
	
	/**
	 * Update the network provider for this activity. If not
	 * connected/connecting then set provider to null.
	 * @param aActiveNetworkInfo	the current network state
	 */
	private void updateNetworkProvider(final NetworkInfo aActiveNetworkInfo) {
		// Starts from null, so a network that is not connected or not available writes null to the
		// registry key provider. Mobile networks use the TelephonyManager operator name, and every
		// other network type uses Pinger.providerfromPing.
		AsyncTask.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				networkProvider = null;
					
				// abort if no active network
				if (aActiveNetworkInfo != null && aActiveNetworkInfo.isConnectedOrConnecting() && aActiveNetworkInfo.isAvailable())
				{
					final int type = aActiveNetworkInfo.getType();
					
					// mobile uses the operator name, anything else gets the string from a ping
					if (type == ConnectivityManager.TYPE_MOBILE)
					{
						final TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
						networkProvider = tm.getNetworkOperatorName();
					}
					else
						networkProvider = pinger.providerfromPing();
					
					CnCLogger.Log.d("Updated provider to: " + networkProvider);				
				}
				
				registryInstance.set("provider", networkProvider);
			}
		});

	}

	/**
	 * Delegates to the CPU monitor: true selects this process and false the whole system.
	 */
	public float CpuLoad(boolean forProcess)
	{
		return forProcess? cpuMonitor.processUsage() : cpuMonitor.systemUsage();
	}
	
	public int CpuThreshold(boolean forProcess) {
		return forProcess ? cpuMonitor.processThreshold() : cpuMonitor.systemThreshold(); 
	}
	
	/**
	 * Drops queued storage checks. The what value 1 is the only one InternalHandler acts on.
	 */
	private void cancelPendingStorageCheck()
	{
		internalHandler.removeMessages(0x01);
	}
	
	/**
	 * Cancelling first keeps this path from leaving more than one check pending.
	 */
	private void rescheduleStorageCheck(long delay)
	{
		cancelPendingStorageCheck();
		sendDelayedStorageCheck(delay);
	}
	
	/**
	 * Five-second delay used by the polling loop and after engine storage failures.
	 */
	private void scheduleStorageCheck()
	{
		sendDelayedStorageCheck(5000L);
	}
	
	/**
	 * obj carries the service because InternalHandler is static and holds no reference of its own.
	 */
	private void sendDelayedStorageCheck(long delay)
	{
		Message msg = new Message();
		msg.what = 1;
		msg.obj = this;
		internalHandler.sendMessageDelayed(msg, delay);	
	}
	
	/**
	 * When the service is not exported, any service in this app's own package that answers the
	 * START_VIRTUOSO_SERVICE action ends the process through System.exit(0). The package scan runs
	 * on a new thread.
	 */
	private void verifyNoPrivateIntentFilter() {
		final Runnable verify = new Runnable() {
			@Override
			public void run() {
				if (!CommonUtil.isExported(getApplicationContext()))
				{
					final Intent intent = new Intent();
					intent.setAction(Common.START_VIRTUOSO_SERVICE);
					for (final ResolveInfo info : getApplicationContext().getPackageManager().queryIntentServices(intent, 0)) {
						final String pkg = info.serviceInfo.packageName;
						if (pkg != null && pkg.equals(getApplicationContext().getPackageName())) {
							CnCLogger.Log.i("Illegal: private virtuoso must not declare intent filter action + : " +Common.START_VIRTUOSO_SERVICE);
							System.exit(0);
						}
					}
				}
			}
		};
		new Thread(verify).start();
	}
	
	/**
	 * Receivers are removed first, so no broadcast or content change reaches the components that
	 * releaseResources is about to set to null.
	 */
	@Override
	public void onDestroy()
	{	
		CnCLogger.Log.v("onDestroy(): Entering the onDestroy method");
		unregisterReceivers();
		releaseResources();
		super.onDestroy();
	}
	
	/**
	 * Releases the monitors before cleaning up the downloader, then drops every reference. Pending
	 * quota resets and storage checks are removed so no delayed message touches the released
	 * objects.
	 */
	private void releaseResources() {
		wifiMonitor.release();
		connectivityMonitor.release();
		batteryMonitor.release();
		cpuMonitor.dispose();
		downloader.cleanup(null);
		
		wifiMonitor = null;
		connectivityMonitor = null;
		batteryMonitor = null;
		cpuMonitor = null;
		downloader = null;
		
		environmentObserver = null;
		
		mainHandler.removeCallbacks(quotaResetter);
		
		cancelPendingStorageCheck();
		internalHandler = null;
		
		quotaResetter = null;
		
		downloadObserver = null;
		downloadProvider = null;
		contentSwitchObserver = null;
		contentRemoteRemovalObserver = null;
		contentRemovalObserver = null;
		contentFlushObserver = null;
		contentFlushCompleteObserver = null;
		permissionCheckObserver = null;
		backplaneReceiverHandler = null;
		
		// From here on the stub's calls return 0 or do nothing.
		serviceStub.setService(null);		
	}
	
	@Override
	public void onLowMemory()
	{
		CnCLogger.Log.w("Service: OnLowMemory()");
		super.onLowMemory();
	}
	
	/**
	 * Repeats the tail of onBind: the engine status is broadcast again and expiry runs on a new
	 * thread.
	 */
	@Override
	public void onRebind(Intent intent)
	{
		CnCLogger.Log.v("onRebind");
		super.onRebind(intent);
		downloader.broadcastStatus();
		
		Runnable run = new Runnable() {				
			@Override
			public void run() {
				expireContent();
			}
		};
		new Thread(run).start();
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleStartIntent(intent);
		// sticky, so the service is restarted with a null intent after a system-related kill
		return START_STICKY;
	}
	
	/*
	 * Start this service and setup all components.
	 * A null intent means that the service was restarted by the system rather than being
	 * explicitly started by the SDK.
	 */
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId)
	{
		handleStartIntent(intent);
	}
	
	/**
	 * Shared by onStartCommand and onStart. It refreshes the foreground state from the intent and
	 * moves expiry, alarm and settings work onto threads. On a null intent it restarts through the
	 * app's starter receiver. It then handles the logging and sync actions and matches the
	 * foreground state to the engine status.
	 */
	private void handleStartIntent(Intent intent) {
		CnCLogger.Log.v("onStart(): Entering the onStart method");
		
		// Replaces the stored notification on every start, so the paths below and the receivers
		// use the latest one.
		foregroundNotification = CnCForegroundServiceHandler.notificationFromIntent(intent);
		
		serviceStarted = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && foregroundNotification != null) {
			CnCLogger.Log.v("+ onStart(): starting the Foreground service with notifications");
			// IMPORTANT: make sure we increment value only if the state wasn't
			// already started. Since this being run inside "onStart", it may be
			// called multiple times in a row
			if (foregroundStarted.compareAndSet(false, true)) {
				foregroundUsers.incrementAndGet();
			}
			// startForeground is called on every start that carries a notification, but the count
			// only grows on the first. Id 101 is the id every other path uses to update or restart
			// this notification.
			startForeground(101, foregroundNotification);
			CnCLogger.Log.d("- onStart(): started the Foreground service with notifications");
		} else if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CnCLogger.Log.e("- onStart(): Called to start service, but mForegroundNotice is null.  Can't call startForeground!");
		} else if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {			
			CnCLogger.Log.w("- onStart(): Could not start foreground service, mForegroundNotice is null.");
		}
		
		
		downloader.broadcastStatus();
		
		try
		{
			Runnable run = new Runnable() {				
				@Override
				public void run() {
					expireContent();
				}
			};
			new Thread(run).start();
			
			// Expiry scheduling and the settings refresh run on a different thread from expiry, so
			// the two scans of the file table may overlap.
			Runnable run2 = new Runnable() {				
				@Override
				public void run() {
					scheduleExpiryAlarm();
					settings.refresh();
					backplaneSettings.refresh();
				}
			};
			
			new Thread(run2).start();
			
			// check and repair integrity
			new IntegrityManager(getApplicationContext(), authority).start();
		}
		catch(IllegalThreadStateException e)
		{
			//thrown by thread.start if thread aready running
		}
		
		// A null intent comes from a sticky restart. The service asks the app's starter receiver,
		// passing the authority, to start it again, and skips the action handling below.
		if(intent == null)
		{
			CnCLogger.Log.i("c): Intent is null: not starting service");
			// if the app's services were killed by the system then try starting the service
			// with the boot class as a failsafe re-start
			Class<? extends VirtuosoServiceStarter> starterClass = CommonUtil.appsServiceStarterClass(getApplicationContext());
			if(starterClass != null)
			{
				CnCLogger.Log.d("Trying to restart the service with boot intent after restart by OS");
				Bundle b = new Bundle();
				b.putString("virtuoso.intent.extra.AUTHORITY", authority);
				CommonUtil.Broadcasts.sendBroadcast("virtuoso.intent.action.START_SERVICE", b, starterClass);
			}
			return;
		}
	
		String action = intent.getAction();
		if(action == null)
		{
			CnCLogger.Log.w("onStart(): No Action: not starting service");
			return;
		}
		
		CnCLogger.Log.d("onStart(): action is " + action);
	
		// Passes the extras on to both the client's receiver and this service's own receiver,
		// under an internal action.
		if(action.equals("virtuoso.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING"))
		{
			CnCLogger.Log.always("setting log level");
			CommonUtil.Broadcasts.sendBroadcast("virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING", intent.getExtras(), VirtuosoContentBox.ClientMessageReceiver.class, ServiceMessageReceiver.class);
		}
		
		// A download_available push re-enables assets denied under MDA and MAC rules and resumes
		// the engine unless its state is 2. An analytics_sync push or one without extras starts a
		// sync that uses the wake lock. Any other push releases the wake lock here, because no
		// sync will.
		if(action.equals("virtuoso.intent.action.BACKPLANE_SYNC_DEVICE"))
		{
			if(intent.getStringExtra("download_available") != null)
			{
				CnCLogger.Log.d("Push Download Available");
				// handle download of new item
				resetMdaPermissions();
				resetMacPermissions();
				// resume download if not already running
				if(downloader.state() != 2)
					downloader.Resume();
			}
			if(intent.getStringExtra("analytics_sync") != null || intent.getExtras() == null || intent.getExtras().size() == 0) {
				requestBackplaneSync(true);
			}  else {
				releaseWakeLock(getApplicationContext(),
						"VirtuosoServiceStarter:handleDownloadAvailable");
			}
		}
		
		broadcastServiceStarted();
		
		// Statuses 0, 2 and 4 skip the idle and disabled handling, and status 2 goes to
		// leaveForegroundOnPause instead.
		final int downloaderState = downloader.status().status();
		CnCLogger.Log.d("-onStart(): status is " + downloaderState);
		
		if (downloaderState != 0 && downloaderState != 4 && downloaderState != 2) {			
			// With authentication status 1 and downloads enabled, status 1 asks the provider for
			// an item, so getItemBundle can drop the foreground state when the queue is empty.
			// Other statuses stop the foreground state if no holder remains.
			if (backplaneSettings.getAuthenticationStatus() == 1 && backplaneSettings.getDownloadEnabled()) {
				if (downloaderState == 1) {
					/*
					 * Checking for an item bundle while idle lets getItemBundle
					 * stop the foreground state if there are no items.
					 */					
					CnCLogger.Log.d("-onStart(): check getItemBundle on idle");
					CommonUtil.post(new Runnable() {
						@Override
						public void run() {
							try {
								Bundle item = downloadProvider.getItemBundle();
								if (item != null) {
									CnCLogger.Log.d("-onStart(): getItemBundle - not stop foreground");
								} else {
									CnCLogger.Log.d("-onStart(): stop foreground on idle");
								}
							} catch (final Exception e) {
								CnCLogger.Log.d("Exception encountered while checking for next bundle", e);
							}
						}
					});
				} else if (stopForegroundIfIdle()) {
					CnCLogger.Log.d("-onStart(): stop foreground");
				}
			} else {
				// When downloads are not allowed, the start-path hold is cleared before the count
				// is lowered.
				foregroundStarted.compareAndSet(true, false);
				if (stopForegroundIfIdle()) {
					CnCLogger.Log.d("-onStart(): download disabled stop foreground");
				}
			}
		} else if (downloaderState == 2) {
			CnCLogger.Log.d("-onStart(): run leaveForegroundOnPause");
			leaveForegroundOnPause();
		}
	}
		
	/**
	 * Removes one holder and stops the foreground state, with its notification, once the count
	 * reaches 0 or below. Example: a count of 1 becomes 0 and stops; a count of 0 becomes -1, is
	 * set back to 0 and stops. Below Lollipop it returns false without touching the count.
	 */
	private boolean stopForegroundIfIdle() {		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (foregroundUsers.decrementAndGet() <= 0) {
				foregroundUsers.compareAndSet(-1, 0);
				stopForeground(true);
				return true;
			}
		}
		return false;
	}
	
	/* 
	 * If the setting to remove the notification is set, we will try to remove
	 * it.
	 */
	private void leaveForegroundOnPause() {
		CnCLogger.Log.d("-leaveForegroundOnPause");
		// Acts only when remove-on-pause is set and the start-path hold is still active. The
		// compareAndSet makes repeated pauses give that hold back only once.
		if (settings.getRemoveNotificationOnPause() &&
				foregroundStarted.compareAndSet(true, false)) {
			if (stopForegroundIfIdle()) {
				CnCLogger.Log.d("-leaveForegroundOnPause: stop foreground");
			}
		}
	}

	/* 
	 * If the setting to remove the notification is set, we will add it back
	 * when downloads are resumed.
	 */
	private void resumeForegroundOnResume() {
		// Takes the start-path hold back after a pause. startForeground is only called if nobody
		// else held the foreground state, that is, when the count was 0.
		if (settings.getRemoveNotificationOnPause() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && 
				foregroundNotification != null) {
			if (foregroundStarted.compareAndSet(false, true)) {
				if (foregroundUsers.getAndIncrement() == 0) {
					startForeground(101, foregroundNotification);
					CnCLogger.Log.d("-resumeForegroundOnResume: start foreground");
				}
			}
		}
	}
	
	/**
	 * Tells listeners of the authority-prefixed SERVICE_STARTED action that a start intent with an
	 * action was handled.
	 */
	private void broadcastServiceStarted()
	{
		CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuosos.intent.action.SERVICE_STARTED"); 
	}
	
	/**
	 * Scans the file table in pages of 250 rows for items whose window end is still ahead or whose
	 * download or play clock has started. It returns the earliest effective expiry after now plus
	 * 5 seconds, or Long.MAX_VALUE when there is none. Example: with now 1000 and items expiring
	 * at 900, 1500 and 1200, it returns 1205.
	 */
	private long findNextExpiry()
	{
    	final VirtuosoClock clock = mClock(getApplicationContext());
    	long timeInSeconds = clock.reloadIfNeeded().timeInSeconds();
    	
		ContentResolver resolver =  getApplicationContext().getContentResolver();
		Uri uri = File.FileColumns.CONTENT_URI(authority);

		String projection[] = {"_id", "completeTime", "firstPlayTime", "ead", 
				"eap", "startWindow", "endWindow", "errorType", "expectedSize", "contentLength", "filePath"};
		
		// query in batches to limit memory use
		int nQueryOffset = 0;
		int nQueryRows = 250;
		
		// Rows with errorType 11 are left out. expireContent skips them too, and the removal path
		// logs that status as expired.
		String selection = "errorType<>11 AND (endWindow>" + timeInSeconds +
				" OR (eap>= 0 AND firstPlayTime> 0) OR (ead>= 0 AND completeTime> 0))";
		long minTime = Long.MAX_VALUE;
		
		Cursor cur=null;
		try
		{
			// The LIMIT clause reaches the provider through the sort order argument. The offset
			// grows by 250 on each pass.
			String sortOrder = "_id LIMIT " + nQueryOffset + ", " + nQueryRows;
			cur = resolver.query(
					uri,
					projection, selection, null, sortOrder);
			while(cur!=null && cur.getCount()>0)
			{
				cur.moveToFirst();
				while(!cur.isAfterLast())
				{
					long completedAt = cur.getLong(cur.getColumnIndex("completeTime"));
					long firstPlayAt = cur.getLong(cur.getColumnIndex("firstPlayTime"));
		
					// PermissionManager combines the ead, eap and window-end limits with the
					// completion and first-play times into one expiry time.
					long expiryTime = PermissionManager.effectiveExpiry(cur.getLong(cur.getColumnIndex("ead")), cur.getLong(cur.getColumnIndex("eap")), cur.getLong(cur.getColumnIndex("endWindow")), completedAt, firstPlayAt);
					
					
					// Only times still in the future count, so rows that have already expired
					// cannot pull the alarm into the past.
					if(expiryTime>timeInSeconds && expiryTime<minTime)
						minTime = expiryTime;
					
					cur.moveToNext();
				}
				
				nQueryOffset+=nQueryRows;
				sortOrder = "_id LIMIT " + nQueryOffset + ", " + nQueryRows;
				cur.close();
				// A page with no rows, or a null cursor, ends the loop.
				cur = resolver.query(uri, projection, selection, null, sortOrder);
			}
		} 
		catch (SecurityException e)
		{
			// A SecurityException is logged, and the minimum found so far is still returned.
			CnCLogger.Log.w("Security exception in nextExpiry");
		}
		finally
		{
			if(cur!=null)
				cur.close();
		}
		
		if(minTime<Long.MAX_VALUE)
		{
			minTime +=5; // wait for 5 seconds after the expiry
			CnCLogger.Log.d("Found next content expiry of " + Long.toString(minTime));
		}
		
		return minTime;
	}
	
	/**
	 * Returns the earliest start window after now plus 5 seconds, or Long.MAX_VALUE. Rows are
	 * sorted by start time ascending, so the scan stops at the first start in the future. Rows
	 * whose start has just passed mark a list as changed: errorType 0 the deferred list, 10 the
	 * downloaded list and any other value the queue.
	 */
	private long findNextStartWindow()
	{
		final VirtuosoClock clock = mClock(getApplicationContext());
    	final long timeInSeconds = clock.reloadIfNeeded().timeInSeconds();
    	
		ContentResolver resolver =  getApplicationContext().getContentResolver();
		Uri uri = File.FileColumns.CONTENT_URI(authority);
		String projection[] = {"_id", "startWindow", "errorType"};
		boolean queueChanged = false;
		boolean downloadedChanged = false;
		boolean deferredChanged = false;
		
		// query in batches to limit memory use
		int nQueryOffset = 0;
		int nQueryRows = 250;
	
		// Rows whose startWindow equals creationTime are excluded, and the lower bound of now
		// minus 10 seconds keeps only recent or future starts. Example: with now 1000 and rows at
		// 995 (errorType 0) and 1200, the deferred list is marked changed and 1205 is returned.
		String selection = "errorType<>11 AND startWindow<>creationTime AND startWindow>" + (timeInSeconds - 10);
		long minTime = Long.MAX_VALUE;
		
		Cursor cur=null;
		try
		{
			String sortOrder = "startWindow ASC" + " LIMIT " + nQueryOffset + ", " + nQueryRows;
			cur = resolver.query(uri,  projection, selection, null,  sortOrder );
			// Cleared at the first future start; because rows are sorted, no later row can start
			// earlier.
			boolean bContinue = true;
			while(cur!=null && cur.getCount()>0 && bContinue)
			{
				cur.moveToFirst();
				while(!cur.isAfterLast() && bContinue)
				{	
					final long startTime = cur.getLong(1);
					final int errorType = cur.getInt(2);
					
					if (startTime <= timeInSeconds) {
						if (errorType == 0) {
							deferredChanged = true;
						} else if (10 == errorType) {
							downloadedChanged = true;
						} else {
							queueChanged = true;
						}
					}

					// if there's a start time that is in the future only, then update minTime with this value and stop scanning the loop
					if(startTime > timeInSeconds && startTime < minTime)
					{
						minTime = startTime;
						bContinue = false;
					}
					cur.moveToNext();
				}

				// if we need to continue, this will be because we had no future events in the result set yet
				if(bContinue)
				{
					nQueryOffset+=nQueryRows;
					sortOrder = "startWindow ASC" + " LIMIT " + nQueryOffset + ", " + nQueryRows;
					cur.close();
					cur = null;
					cur = resolver.query(uri, projection, selection, null, sortOrder);
				}
			}
		} 
		finally
		{
			if(cur!=null && !cur.isClosed())
				cur.close();
		}
		
		if(minTime<Long.MAX_VALUE)
		{
			minTime +=5; // wait for 5 seconds after the start window
			CnCLogger.Log.d("Found next start window of " + minTime + " will ret " + Long.toString(minTime) + "current time is: " + timeInSeconds);
			
		}
		
		CnCLogger.Log.d("will notify queue: " + queueChanged + " downloaded: " + downloadedChanged + " deferred: " + deferredChanged);
		
		// Each changed list gets a single notifyChange, however many of its rows matched.
		if (queueChanged)
			resolver.notifyChange(assets.getQueue().CONTENT_URI(), null);
		
		if (deferredChanged)
			resolver.notifyChange(assets.getDeferred().CONTENT_URI(), null);
		
		if (downloadedChanged)
			resolver.notifyChange(assets.getDownloaded().CONTENT_URI(), null);
	
		return minTime;
	}
	
	/**
	 * Walks rows that have passed their window end or started a download or play clock, in pages
	 * of 250, and asks PermissionManager.canPlay about each one. A result of 4 is treated as
	 * expired, and assets.expire marks the row. A failure on one row is logged and the scan goes
	 * on.
	 */
	private void expireContent()
	{
		ContentResolver resolver =  getApplicationContext().getContentResolver();
		Uri uri = File.FileColumns.CONTENT_URI(authority);
		//scan the files and expire anything needed!
		String projection[] = {"_id", "errorType", "uuid", "completeTime", 
				"firstPlayTime", "ead", "eap", "startWindow", "endWindow", "expectedSize", "contentLength", "filePath", "downloadPermissionCode", "assetId"};
		Cursor cur=null;
		try
		{
			// query in batches to limit memory use; limit and offset are passed in the sort order
			int nQueryOffset = 0;
			int nQueryRows = 250;
			
			String sortOrder = "_id LIMIT " + nQueryOffset + ", " + nQueryRows;
		    final VirtuosoClock clock = mClock(getApplicationContext());
		    long timeInSeconds = clock.reloadIfNeeded().timeInSeconds();
		    String selection = "errorType<>11 AND (endWindow<" + timeInSeconds + 
					" OR (eap>= 0 AND firstPlayTime> 0) OR (ead>= 0 AND completeTime> 0))";
			cur = resolver.query(uri, projection, selection, null, sortOrder );
			while (cur!=null && cur.getCount()>0)
			{
				// Each fresh cursor starts before its first row, so moveToNext visits every row of
				// the page.
				while(cur!=null && cur.moveToNext())
				{
					// We must check the expiration requirements
					String uuid = cur.getString(cur.getColumnIndex("uuid"));
					final long completedAt = cur.getLong(cur.getColumnIndex("completeTime"));
					final long firstPlayAt = cur.getLong(cur.getColumnIndex("firstPlayTime"));
					final long ead = cur.getLong(cur.getColumnIndex("ead"));
					final long eap = cur.getLong(cur.getColumnIndex("eap"));
					final long startWindow = cur.getLong(cur.getColumnIndex("startWindow"));
					final long endWindow = cur.getLong(cur.getColumnIndex("endWindow"));
					final PermissionManager pm = new PermissionManager();
					// The size used for the play check comes from PermissionManager.getFileSize,
					// which combines errorType, the expected size and the content length.
					final double aSize = pm.getFileSize((int)cur.getLong(cur.getColumnIndex("errorType")), cur.getDouble(cur.getColumnIndex("expectedSize")), cur.getDouble(cur.getColumnIndex("contentLength")));
					final String filePath = cur.getString(cur.getColumnIndex("filePath"));
					if(pm.canPlay(getApplicationContext(), authority, ead, eap, startWindow, endWindow, completedAt, firstPlayAt, aSize, filePath) == 4)
					{
						try
						{
							CnCLogger.Log.d("Found expired content("+ uuid + ")");
							int id = cur.getInt(cur.getColumnIndex("_id"));
							assets.expire(id);
						}catch(Exception e)
						{
							CnCLogger.Log.e("Could no expire content("+ uuid + ")");
						}
						
					}
				}
				
				// now advance the offset and execute again
				nQueryOffset+=nQueryRows;
				sortOrder = "_id LIMIT " + nQueryOffset + ", " + nQueryRows;
				cur.close();
				cur = resolver.query(uri, projection, selection, null, sortOrder);
			}
	    
		}finally
		{
			if (cur!=null) cur.close();
		}
	}
	
	/**
	 * Only this path increments the counter that drives the every-12th rule in BackplaneSync.
	 */
	private void requestBackplaneSync(boolean bForceWakeLock)
	{
		backplaneSyncCounter++;
		startBackplaneSync(bForceWakeLock, false, false);
	}
	
	
	/**
	 * Each call runs a new BackplaneSync on its own thread, so several syncs may run at once.
	 */
	private void startBackplaneSync(boolean bForceWakeLock, boolean bForceSync, boolean reminder)
	{
		CnCLogger.Log.dev("backplaneSync usingLock: " + bForceWakeLock + " force: " + bForceSync + " reminder: " + reminder);
		// run a thread to trigger backplane sync.
		Runnable run = new BackplaneSync(bForceWakeLock, bForceSync, reminder, getApplicationContext(), authority, this);
		new Thread(run).start();
	}
	
	/**
	 * Decides whether to contact the server and runs SyncRequest. It records failure bits on the
	 * service for a later retry and manages the wake lock for locked runs. The service reference
	 * is cleared in finally when run ends.
	 */
	private static class BackplaneSync implements Runnable
	{
		private boolean iUsesWakeLock;
		private Context iContext;
		private String iAuthority;
		private VirtuosoService iService;
		private boolean iForce;
		private boolean iReminder;
		
		BackplaneSync(boolean aForceWakeLock, boolean aForceSync, boolean aReminder, Context aContext, String aAuthority, VirtuosoService aService)
		{
			iUsesWakeLock = aForceWakeLock;
			iForce = aForceSync;
			iReminder = aReminder;
			iContext = aContext;
			iAuthority = aAuthority;
			iService = aService;
		}
	
		@Override
		public void run()
		{
			// With the backplane feature disabled, a locked run still releases the wake lock
			// before it returns.
			try {
				/*
				 * First, make sure that the backplane feature is enabled - if not, we do nothing here.
				 */
				if (BackplaneSettings.getInstance(iContext, iAuthority).getBackplaneFeatureDisabled()) {
					CnCLogger.Log.d("Backplane Disabled - no need to sync.");
					if (iUsesWakeLock)
						releaseWakeLock(iContext, "");
					return;
				}
				
				/*
				 * A backplane sync occurs if there is an active subscription, on every 12th
				 * counted sync request, if a wake lock or force was requested, or on the reminder rule.
				 */
				
				if (iReminder) {
					// A reminder run is dropped when the lsync time stored by the sync-complete
					// handler is less than a day old. Example: a last sync 20 hours ago sets
					// iReminder to false, while 30 hours ago leaves it true. An unparsable value
					// also leaves it true.
					RegistryInstance instance = RegistryInstance.getInstance(iContext.getContentResolver(), iAuthority);
					
					final String syncTimeStr = instance.get("lsync");
					
					if (syncTimeStr != null) {
						try {
							final long lastSync = Long.parseLong(syncTimeStr);
							if ((System.currentTimeMillis() - lastSync) < AlarmManager.INTERVAL_DAY) {
								iReminder = false;
							}
						} catch (NumberFormatException nfe) {
							CnCLogger.Log.d("Issue reading last sync time for reminder");
						}
					}
					if (iReminder)
						CnCLogger.Log.d("Running backplane sync on max interval rule");
				}
				// Any one reason is enough: subscriptions exist, the counter has reached 12, a
				// wake lock or force was requested, or the reminder still applies.
				Boolean doPing = iService.assets.getFeeds().hasSubscriptions() || backplaneSyncCounter >= 3 * 4 || iUsesWakeLock || iForce || iReminder;
				
				// Reset after the check, so another 12 counted requests are needed before the
				// counter forces a sync again.
				if (backplaneSyncCounter >= 3*4)
					backplaneSyncCounter = 0;
				
				if(doPing)
				{
					SyncRequest request = new SyncRequest(iContext, iAuthority);
					Bundle b = new Bundle();
					JSONObject response = request.executeToJson(iContext, b);
					if (!Request.isSuccess(response)) {
						CnCLogger.Log.w("Backplane sync failed: " + Request.getResponseString(response));
						// Replaces any earlier bits. A locked run then takes one more hold, and
						// the release at the end of this run gives one back. The lock is therefore
						// held as it was when run began, and a later success with the WITH_LOCK
						// bit set releases once more.
						iService.backplaneSyncFailureFlags = BACKPLANE_SYNC_FAILURE;
						if (iUsesWakeLock) {
							CnCLogger.Log.i("will re-acquire wakelock and retry");
							acquireWakeLock(iService, "VirtuosoService:BackplaneSync");
							iService.backplaneSyncFailureFlags |= BACKPLANE_SYNC_WITH_LOCK;
						} else
							CnCLogger.Log.i("will retry on connection gain");
						CommonUtil.Broadcasts.sendLocalBroadcast("virtuoso.intent.action.WIFI_RESET");
						LocalWifiMonitor.reset();
					} else {
						/*
						 * If a previous failed sync acquired a wake lock, release it after this sync
						 */
						if ((iService.backplaneSyncFailureFlags & BACKPLANE_SYNC_WITH_LOCK) == BACKPLANE_SYNC_WITH_LOCK && !iUsesWakeLock)
							iUsesWakeLock = true;
						// The check just above turns on the release path for a success that
						// follows a locked failure, even when this run did not ask for a lock. All
						// failure bits are then cleared.
						iService.backplaneSyncFailureFlags = 0;
						// commit applies the response. Subscriptions are synced only when the
						// response does not set remote_wipe.
						request.commit(iContext, iAuthority, response);
						
						if(!response.optBoolean("remote_wipe",false))
							syncSubscriptions(iAuthority);
					}
					
					
					// Locked runs expire content before releasing, so that work happens while the
					// lock is still held.
					if (iUsesWakeLock) {
						iService.expireContent();
						releaseWakeLock(iContext, "");
					}
				}
			} finally {
				/*
				 * Ensure that the service reference is cleared so we don't leak the service here.
				 */
				iService = null;
			}
		}
		
		/**
		 * Start the app's subscription service to sync subscriptions
		 */
		private void syncSubscriptions(String authority)
		{
			String action = iContext.getPackageName() + ".CATALOG_UPDATE";
			Bundle b = new Bundle();
			
			// check for apps subscription service
			Class<?> intentClass = CommonUtil.appsSubscriptionServiceClass(iContext);
			// Apps without a subscription service skip the step. Otherwise that service is started
			// with action <package>.CATALOG_UPDATE and subscription_sync set to 1.
			if(intentClass == null){
				CnCLogger.Log.i("No Subscriptions Service - exiting");
				return;
			}
			
			Intent intent = new Intent(iContext, intentClass);
			intent.setAction(action);
			b.putInt("subscription_sync", 1);
			intent.putExtras(b);
			CnCLogger.Log.d("sending " + action);
			iContext.startService(intent);		
		}
		
	}
	
	
	/**
	 * Records a subscribe (33) or unsubscribe (34) event for the feed uuid when no failure reason
	 * is present. The reason is read only when did_fail is set, so a failure whose code is 0 or
	 * missing still records the event. The authority parameter is not read; events are saved under
	 * the service's authority.
	 */
	private void handleSubscriptionResult(final String authority, int result, Parcelable inputData) 
	{
		Bundle data = (Bundle)inputData;
		if (null != data && (33 == result || 34 == result )) {
			boolean didFail = data.getBoolean("did_fail");
			int reason = 0;
			if (didFail) {
				reason = data.getInt("failure_reason_code");
			}
		
			if (0 == reason && data.containsKey("uuid")) {
				String uuid = data.getString("uuid");
				
				if (!TextUtils.isEmpty(uuid)) {
					
					IEngVEvent event = InterfaceFactory.virtuosoEvent((33 == result ? "subscribe" : "unsubscribe"), uuid, null);
					event.save(getApplicationContext(), VirtuosoService.this.authority);
				}
			}
		}
	}
	
	/**
	 * Flags 0x40, 0x80, 0x100 and 0x200 trigger permission resets selected by bits 0x1000000
	 * (MDA), 0x2000000 (MAD) and 0x4000000 (MAC); all three together call resetAllPermissions.
	 * SettingChange is only sent for 0x10, 0x20, 0x40, 0x80, 0x200 or 0x800000. Example: 0x100 |
	 * 0x1000000 resets MDA permissions without interrupting the engine.
	 */
	private void handleBackplaneUpdate(Bundle extras)
	{
		int flags = extras.getInt("flags");
		boolean bInterrupt = false;
		if(((flags & 0x20) >0) || ((flags & 0x8) >0) || ((flags & 0x4) >0) ||
				((flags & 0x2) >0) || ((flags & 0x1) >0) || ((flags & 0x10) >0) ||
				((flags & 0x40) >0) || ((flags & 0x100) >0) || 
				((flags & 0x80) >0) || ((flags & 0x200) >0) || ((flags & 0x800000) >0))
		{
			if (((flags & 0x80) >0) || ((flags & 0x40) >0) || ((flags & 0x200) >0) || ((flags & 0x100) >0)) {
				if (((flags & 0x1000000) >0) && ((flags & 0x2000000) >0) && ((flags & 0x4000000) >0)) {
					resetAllPermissions();
				} else { // flags set but not all of them
					if ((flags & 0x1000000) >0) {
						resetMdaPermissions();
					}
					if ((flags & 0x2000000) >0) {
						resetMadPermissions();
					}
					if ((flags & 0x4000000) >0) {
						resetMacPermissions();
					}
				}
			}
			CnCLogger.Log.d("doInterruptOnSettingChange");
			if(((flags & 0x20) >0) || ((flags & 0x10) >0) 
					|| ((flags & 0x40) >0) || ((flags & 0x80) >0 || ((flags & 0x200) >0 || ((flags & 0x800000) >0))))
				bInterrupt = true;
			
			if(bInterrupt)
				downloader.SettingChange(flags);
		}
	}
	
	/**
	 * Skipped while a registration worker is pending, or when authentication status is 0 or below.
	 * The worker uploads logged events first, then sends RegisterRequest with the register flag
	 * false and logs the result.
	 */
	protected void deregisterClient() {
		if (registrationThread != null) {
			CnCLogger.Log.w("registration requst outstanding");
			return;
		}
		
		if (backplaneSettings.getAuthenticationStatus() <= 0) {
			CnCLogger.Log.d("deregistering client not registered no point in going further");
			return;
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// Cleared as soon as the worker runs, so the guard only rejects requests made
				// before that moment.
				registrationThread = null;
				new LogEvents(CommonUtil.getApplicationContext(), authority).executeToJson(getApplicationContext(), new Bundle());
				JSONObject result = (new RegisterRequest(CommonUtil.getApplicationContext(), authority, false, false)).executeToJson(getApplicationContext(), new Bundle());
				if(Request.isSuccess(result))
					CnCLogger.Log.i("unregistration complete");
				else
					CnCLogger.Log.w("unregistration failure: " + Request.getResponseString(result));
			}						
		};
		
		registrationThread = new Thread(run);
		registrationThread.start();	
	}
	
	/**
	 * Set by registerClient and deregisterClient, and volatile so the check on the receiver thread
	 * sees the worker clearing it.
	 */
	private volatile Thread registrationThread;
	
	/**
	 * A status above 0 means the client is already registered: an ALREADY broadcast goes to this
	 * service's receiver, whose handler then runs a sync. Otherwise a reset event may be stored,
	 * and a worker validates and, on success, registers.
	 */
	protected void registerClient() {
		if (registrationThread != null) {
			CnCLogger.Log.w("registration requst outstanding");
			return;
		}
		int status = backplaneSettings.getBackplaneAuthenticationStatus();
		
		if (status > 0) {
			CnCLogger.Log.d("client already registered");
			final Intent alreadyRegisteredMsg = new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_ALREADY").putExtra("com.briridor.virtuososdk.client.pckg", authority).setComponent(new ComponentName(getApplicationContext(), ServiceMessageReceiver.class));
			getApplicationContext().sendBroadcast(alreadyRegisteredMsg);
			return;
		}
		
		// handleUnregistrationComplete writes -2 after an ordinary deregistration and -1 after a
		// remote wipe. Only -2 skips the reset event; status 0 records install and every other
		// value records remote_wipe.
		if (status != -2) {
			EventInstance store = new EventInstance(getApplicationContext(), authority);
			IEngVEvent eventRecord = InterfaceFactory.virtuosoEvent("reset", null);
			eventRecord.setData(status == 0 ? "install" : "remote_wipe");
			store.addEvent(eventRecord);
		}
		
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				registrationThread = null;
				ValidateRequest request = new ValidateRequest(CommonUtil.getApplicationContext(), authority);
				JSONObject response = request.executeToJson(getApplicationContext(), new Bundle());
				if(Request.isSuccess(response))
				{
					CnCLogger.Log.i("validation complete");
					RegisterRequest register = new RegisterRequest(CommonUtil.getApplicationContext(), authority, true, false);
					JSONObject response2 = register.executeToJson(getApplicationContext(), new Bundle());
					if(Request.isSuccess(response2))
						CnCLogger.Log.i("registration complete");
					else
						CnCLogger.Log.w("registration failure: " + Request.getResponseString(response2));
				}
				else
					CnCLogger.Log.w("validation failure: " + Request.getResponseString(response));
			}						
		};
		
		registrationThread = new Thread(run);
		registrationThread.start();	
	}

	/**
	 * A missing device parcel sends a null id to DeregisterDeviceRequest.
	 */
	protected void deregisterDevice(Bundle extras) {
		final Parcelable device = extras == null ? null : extras.getParcelable("backplane_device");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String idToDeregister = null;
				if (device != null) {
					idToDeregister = ((IBackplaneDevice) device).id();
				}
				new DeregisterDeviceRequest(CommonUtil.getApplicationContext(), authority, idToDeregister).executeToJson(getApplicationContext(), new Bundle());
			}
		}).start();
		
	}

	/**
	 * Needs a nickname key; an empty nickname falls back to the device id. With a device parcel,
	 * the parcel's full description is sent; without one, only this device's id from the backplane
	 * settings is sent.
	 */
	protected void updateDeviceNickname(Bundle extras) {
		// can only change this if a change has happened.
		if (extras == null || !extras.containsKey("nickname"))
			return;
		
		final String newNickname = extras.getString("nickname");
		final Parcelable device = extras.getParcelable("backplane_device");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceRequest request = new DeviceRequest(CommonUtil.getApplicationContext(), authority, 0);
				
				Bundle additionalDataBundle = new Bundle();
				
				if (device != null) {
					IBackplaneDevice iDevice = (IBackplaneDevice) device;
					
					additionalDataBundle.putString("device_id",iDevice.id());
					additionalDataBundle.putString("device_model",iDevice.deviceModel());
					additionalDataBundle.putString("device_version",iDevice.deviceVersion());
					additionalDataBundle.putString("client_version", iDevice.clientVersion());
					additionalDataBundle.putString("protocol_version", iDevice.deviceProtocol());
					additionalDataBundle.putString("external_device_id",iDevice.externalId());
					additionalDataBundle.putString("nick_name", TextUtils.isEmpty(newNickname) ? iDevice.id() : newNickname);
				}else {
					additionalDataBundle.putString("device_id",backplaneSettings.getDeviceId());
					additionalDataBundle.putString("nick_name", TextUtils.isEmpty(newNickname) ? backplaneSettings.getDeviceId() : newNickname);
				}
				
				request.executeToJson(getApplicationContext(), additionalDataBundle);
			}
		}).start();
	}

	/**
	 * Sends one DeviceRequest whose enable or disable list holds a single id. That id is the
	 * parcel's, or this device's own when the parcel is missing or its id is empty.
	 */
	protected void enableDevice(final boolean enabled, final Bundle extras) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String deviceId = null;
				
				if (extras != null && extras.containsKey("backplane_device")) {
					final Parcelable device = extras.getParcelable("backplane_device");
					deviceId = ((IBackplaneDevice) device).id();
				}
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = backplaneSettings.getDeviceId();
				}
							
				ArrayList<String> enableList = new ArrayList<String>();
				ArrayList<String> disableList = new ArrayList<String>();
				
				if (enabled) enableList.add(deviceId);
				else disableList.add(deviceId);
				
				// Enable or disable
				DeviceRequest request = new DeviceRequest(CommonUtil.getApplicationContext(), authority, 1);		
				Bundle params = new Bundle();
				params.putStringArrayList("devices_enabled", enableList);
				params.putStringArrayList("devices_disabled", disableList);
				request.executeToJson(getApplicationContext(), params);	
			}
		}).start();
	}
	
	
	
	/**
	 * Routes one setting-change broadcast by its flag bits, and several branches can run for the
	 * same flags. Example: 0x10 | 0x400 calls BatterySettingChanged instead of SettingChange, then
	 * pushes the saved headers and timeouts to the engine.
	 */
	private void handleSettingChange(Bundle extras)
	{
		String authority = extras.getString("com.briridor.virtuososdk.client.pckg");
		int flags = extras.getInt("flags");
		
		// Bit 0x10 takes precedence in this group: when it is set, SettingChange is not called,
		// even if 0x1 or 0x2 are set as well.
		if(((flags & 0x2) >0) || ((flags & 0x1) >0) || ((flags & 0x8) >0) || ((flags & 0x40) >0) || ((flags & 0x10) >0) 
				|| ((flags & 0x8000) >0) || ((flags & 0x1000) >0) || ((flags & 0x100) >0) || ((flags & 0x200) >0))
		{
			CnCLogger.Log.d("doInterruptOnSettingChange");
			if ((flags & 0x10) > 0)
				downloader.BatterySettingChanged();
			else
				downloader.SettingChange(flags);
		}
		
		if (((flags & 0x400) > 0) || ((flags & 0x2000) > 0) || ((flags & 0x800) > 0)) {
			downloader.setClientConfiguration(settings.getGlobalRequestHeaders(), settings.getHTTPConnectionTimeout(), settings.getHTTPSocketTimeout());
		}
		
		if(((flags & 0x4) >0))
		{
			// The authority read from the extras is passed on, but clientResetCellQuotaStart does
			// not read it.
			clientResetCellQuotaStart(authority);
		}
		
		// Bit 0x200000 tears down the engine and builds a new one. syncLock is held from here
		// until cleanupComplete. An interrupted acquire goes ahead without the lock, and the later
		// release is then skipped.
		if ((flags & 0x200000) > 0) {
			boolean useLock = false;
			try {
				syncLock.acquire();
				useLock = true;
			} catch (InterruptedException ignore) {
			}
			
			final boolean lock = useLock;
			/*
			 * Effectively restart downloader but remove current downloading
			 * operations
			 */
			downloader.cleanup(new DownloaderInterfaces.IDownloaderCleanupObserver() {

				@Override
				public void cleanupComplete() {

					// The monitors, content observers and receivers hold the old downloader, so
					// each one is detached, rebuilt around the new downloader and attached again.
					// unregisterReceivers also drops pending storage checks.
					Context context = getApplicationContext();
					try {
						
						connectivityMonitor.removeObserver(environmentObserver);
						batteryMonitor.removeObserver(environmentObserver);
						wifiMonitor.removeObserver(environmentObserver);
						
						downloader = new DownloaderImpl(context,
								VirtuosoService.this.authority, downloadObserver, downloadProvider,
								batteryMonitor, cpuMonitor, assets);
						environmentObserver = new EnvironmentObserver(context,
								downloader, registryInstance);
						connectivityMonitor.addObserver(environmentObserver);
						batteryMonitor.addObserver(environmentObserver);
						wifiMonitor.addObserver(environmentObserver);
						downloader.InitializationComplete();
						
						unregisterReceivers();
						contentSwitchObserver = new ContentSwitchObserver(context, downloader,
								VirtuosoService.this.authority, VirtuosoService.this);
						contentRemoteRemovalObserver = new ContentRemoteRemovalObserver(context, downloader, VirtuosoService.this.authority);
						contentRemovalObserver = new ContentRemovalObserver(
								context, downloader, VirtuosoService.this.authority);
						contentFlushObserver = new ContentFlushObserver(context,
								downloader, VirtuosoService.this.authority);
						contentFlushCompleteObserver = new ContentFlushCompleteObserver(
								context, downloader, VirtuosoService.this.authority, VirtuosoService.this);
						permissionCheckObserver = new PermissionCheckObserver(
								context, downloader, VirtuosoService.this.authority, VirtuosoService.this);
						registerReceivers();
					} catch (NullPointerException e) {
						// Fields set to null by releaseResources during a concurrent destroy lead
						// here. The exception is logged, and the lock is still released.
						CnCLogger.Log.d("download restart occurred during service release, resulted in npe");
					}
					/*
					 * If locked, then signal completion of operation
					 */
					if (lock) {
						syncLock.release();
					}
				}
			});
		}
		
	}
	
	/**
	 * Handles ASSET_DELETED and ASSET_EXPIRED. When storage is not mounted or nearly full, a
	 * storage check follows in one second, and the engine is told the id is gone. A missing _id
	 * skips both steps.
	 */
	protected void handleDeletionComplete(Bundle b) {
		if (b != null && b.containsKey("_id"))
		{
			int id = b.getInt("_id");
			if (!isStorageAvailable(authority))			
				rescheduleStorageCheck(1000L);
			downloader.deletionComplete(id);
		}
	}
	
	/**
	 * Clears the shared dispatcher, lists the actions each handler accepts, then registers the
	 * four handlers with the dispatcher and attaches the content observers. Every action except
	 * SERVICE_NOTIFICATION_UPDATE is prefixed with the authority.
	 */
	private void registerReceivers()
	{
		CnCLogger.Log.d("Register Receivers");
		broadcastMessageHandler.clear();
		
		notificationReceiverHandler.registerIntent(
			new Intent("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE")
		);
		
		apiReceiverHandler.registerIntent(			
			new Intent(authority + ".virtuoso.intent.action.SETTING_CHANGED"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_UPDATED"),
			new Intent(authority + ".virtuoso.intent.action.ASSET_DELETED"),
			new Intent(authority + ".virtuoso.intent.action.ASSET_EXPIRED"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_SYNC_DEVICE"),
			new Intent(authority + ".virtuoso.intent.action.ACTION_PROCESS_EXPIRY"),
			new Intent(authority + ".virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action.NAME_CHANGE_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE")

		);
		
		backplaneReceiverHandler.registerIntent(			
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_COMPLETE"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_UNREGISTRATION_COMPLETE"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_ALREADY"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REQUEST_FAILURE"),
			new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REMOTE_WIPE")

		);
		
		subscriptionsReceiverHandler.registerIntent(						 
			new Intent(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE"),
			new Intent(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE"),
			new Intent(authority + ".virtuoso.intent.action._SUBSCRIPTIONS"),
			new Intent(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action._SUBSCRIPTIONS_REQUEST"),
			new Intent(authority + ".virtuoso.intent.action.PROCESS_DEFERRED_SUBSCRIPTIONS")

		);
		
		
		broadcastMessageHandler.registerMessageHandler(					
					apiReceiverHandler,
					backplaneReceiverHandler,
					subscriptionsReceiverHandler,
					notificationReceiverHandler
				);
		
		
		CnCLogger.Log.dev("Register Receivers complete");
		
		fileManager.registerContentObserver();
		contentSwitchObserver.register();
		contentRemoteRemovalObserver.register();
		contentRemovalObserver.register();
		contentFlushObserver.register();
		contentFlushCompleteObserver.register();
		permissionCheckObserver.register();
	}
	
	/**
	 * Each step is wrapped, so one failing unregister does not stop the rest. handleSettingChange
	 * also calls this while the service keeps running.
	 */
	private void unregisterReceivers()
	{
		broadcastMessageHandler.clear();
	
		try{fileManager.unregisterContentObserver();}catch(Exception ignore){};
		try{contentSwitchObserver.unregister();}catch(Exception ignore){};
		try{contentRemoteRemovalObserver.unregister();}catch(Exception ignore){};
		try{contentRemovalObserver.unregister();}catch(Exception ignore){};
		try{contentFlushObserver.unregister();}catch(Exception ignore){};
		try{contentFlushCompleteObserver.unregister();}catch(Exception ignore){};
		try{permissionCheckObserver.unregister();}catch(Exception ignore){};
		try{cancelPendingStorageCheck();}catch(Exception ignore){};
	}

	/**
	 * Reason 10 retries license verification after 20 seconds, and reason 4 forces a sync after 40
	 * seconds, both on the scheduler. Other reasons are only logged.
	 */
	private void handleLicenseError(int reason) {
		CnCLogger.Log.d("Handling the license error: " + reason);
		switch (reason) {
		case 10:
			// Reason 10 is the one the retry logs as LICENSE_FAIL_NON_TRUSTED_TIME.
			scheduledExecutor.schedule(new LicenseVerificationRunnable(getApplicationContext(), authority), 20L, TimeUnit.SECONDS);
			break;
		case 4:
			CnCLogger.Log.d("Forcing a sync in 40 seconds due to previous license error :LICENSE_NO_LICENSE");
			// The sync is forced, runs without a lock or reminder, and keeps a reference to the
			// service until it runs.
			scheduledExecutor.schedule(new BackplaneSync(false, true, false, getApplicationContext(), authority, this), 40L, TimeUnit.SECONDS);
			break;
		default:
			CnCLogger.Log.w("SDK cannot handle license error: " + reason);
		}
	}


	/**
	 * Acts only when backplane authentication status is 3. A repeat of error 10 reschedules the
	 * check every 20 seconds. Error 0 marks the settings authenticated and asks the engine for a
	 * new item unless its state is 2. The context and authority fields are not read.
	 */
	class LicenseVerificationRunnable implements Runnable {

		Context context;
		String authority;

		LicenseVerificationRunnable(Context context, String authority) {
			this.context = context;
			this.authority = authority;
		}

		@Override
		public void run() {
			CnCLogger.Log.d("Verifying license due to previous license error :LICENSE_FAIL_NON_TRUSTED_TIME");
			if (backplaneSettings.getBackplaneAuthenticationStatus() == 3) {
				Common.LicenseError error = new CommonUtil.LicenseVerifier(backplaneSettings, registryInstance).verify().getLicenseState();
				if (error.getError() == 10) {
					CnCLogger.Log.d("VSame error [LICENSE_FAIL_NON_TRUSTED_TIME] will reverify in 20");
					scheduledExecutor.schedule(new LicenseVerificationRunnable(getApplicationContext(), VirtuosoService.this.authority), 20L, TimeUnit.SECONDS);
				} else if (error.getError() == 0) {
					backplaneSettings.setAuthenticated();
					if (downloader != null && downloader.state() != 2) {
						downloader.NewItem();
					}
				}
			}
		}
	}

	/**
	 * Retries every second on the main handler until the app's starter receiver class can be
	 * found. The FLAG_NO_CREATE lookup detects an existing broadcast for the same intent, so a
	 * running alarm is not reset on each onCreate.
	 */
	private void scheduleBackplaneAlarm()
	{		
		Context context = getApplicationContext();
		Class<?> starterClass = CommonUtil.appsServiceStarterClass(getApplicationContext());
		if(starterClass == null)
		{
			CnCLogger.Log.d("service starter returned null in backplane sync alarm. Delaying initialisation");
			mainHandler.postDelayed(new Runnable() {
			       @Override
			       public void run() {
			    	   try{
			    		   scheduleBackplaneAlarm();
			    	   }catch(Exception e){
			    		   CnCLogger.Log.w("Backplane sync alarm initialisation delay failed");
			    	   }
			       }
			  }, 1000);
			return;
		}		
		
		Intent syncIntent = new Intent(context, starterClass);
		syncIntent.setAction("virtuoso.intent.action.BACKPLANE_SYNC_DEVICE");
		
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		boolean exists = (PendingIntent.getBroadcast(context, 0, syncIntent, PendingIntent.FLAG_NO_CREATE) != null);
		
		if (manager != null && !exists) {
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// First fires two hours from now on the elapsed-time clock, then every two hours,
			// waking the device each time.
			manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + BACKPLANE_SYNC_REPEAT_INTERVAL, BACKPLANE_SYNC_REPEAT_INTERVAL, pi);
		}
	}
	
	/**
	 * Takes the earlier of the next expiry and the next start window and sets a one-shot RTC
	 * wakeup alarm that sends ACTION_PROCESS_EXPIRY to this service's receiver. The alarm is never
	 * set less than 10 minutes ahead. Example: with now 1000, expiry 1300 and no start window,
	 * 1300 is raised to 1600 and the alarm fires at 1,600,000 ms.
	 */
	private void scheduleExpiryAlarm()
	{
		Context context = getApplicationContext();
		long time = findNextExpiry();
		long startWindowTime = findNextStartWindow();
		
    	final VirtuosoClock clock = mClock(getApplicationContext());
    	final long currentTimeInSeconds = clock.reloadIfNeeded().timeInSeconds();
		
		if((time<Long.MAX_VALUE && time>currentTimeInSeconds) || (startWindowTime<Long.MAX_VALUE && startWindowTime>currentTimeInSeconds))
		{
			final Intent intent = new Intent(authority + ".virtuoso.intent.action.ACTION_PROCESS_EXPIRY").setComponent(new ComponentName(context, ServiceMessageReceiver.class));
			
			long mindTime = time;
			if(startWindowTime<time)
				mindTime = startWindowTime;
			
			// startwindow_processing marks alarms set for a start window rather than an expiry.
			if(startWindowTime<time)
				intent.putExtra("startwindow_processing", true); // flag to force queue/deferred notification
			
			/*
			 * Ensure that the mindTime used for alarm time is at least
			 * 10 minutes after current time to avoid premature alarm set
			 */
			final long tenMinTime = (10 * 60) + mClock(getApplicationContext()).timeInSeconds();
			if (tenMinTime > mindTime) {
				mindTime = tenMinTime;
			}
			
			CnCLogger.Log.d("creating alarm for " + mindTime + "current time is: " + currentTimeInSeconds);
		
			final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Uses request code 0 with FLAG_ONE_SHOT; seconds are multiplied by 1000 because
			// RTC_WAKEUP takes milliseconds.
			if(am!=null)
				am.set(AlarmManager.RTC_WAKEUP, mindTime * 1000, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));
		}
	}
	
	/**
	 * Synchronized on the class, so only one PARTIAL_WAKE_LOCK is created. The creation time in
	 * the tag gives each lock a distinct tag.
	 */
	private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
		if (iWakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			iWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VirtuosoService:WakeLock:" + System.currentTimeMillis());
			iWakeLock.setReferenceCounted(true);
		}
		return iWakeLock;
	}
	
	/*
	 * Acquire a wakelock to keep the device awake while this service does its job.
	 */
	public static synchronized void acquireWakeLock(Context context, String id) {
		getWakeLock(context).acquire();
		++wakeLockCount;
		CnCLogger.Log.i("acquireWakeLock(): id = " + id + ", count = " + wakeLockCount);
		CnCLogger.Log.dev(iWakeLock.toString());
	}
	
	/*
	 * Release the wakelock to let the device go to sleep.
	 */
	public static synchronized void releaseWakeLock(Context context, String id) {
		// Releases one hold, and only while the lock is held, so a release without a matching
		// acquire does nothing. Exceptions are logged and swallowed.
		try {
			PowerManager.WakeLock wakeLock = getWakeLock(context);
			if (wakeLock.isHeld()) {
				wakeLock.release();
				--wakeLockCount;
			}
			CnCLogger.Log.i("releaseWakeLock(): id = " + id + ", count = " + wakeLockCount);
			CnCLogger.Log.dev(iWakeLock.toString());
		} catch (Exception e) {
			CnCLogger.Log.e("Caught exception releasing wakelock: " + e.getMessage());
		}
	}
	
	/**
	 * Returning false means onRebind is not called for later binds.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		return false;
	}
	
	/**
	 * Only on API 19 does this schedule the app's starter service to receive START_SERVICE 4
	 * seconds later through a one-shot PendingIntent.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
			Context context = getApplicationContext();
			Intent intent = new Intent(context, CommonUtil.appsServiceStarterClass(getApplicationContext()));
			intent.setPackage(getPackageName());
			intent.setAction("virtuoso.intent.action.START_SERVICE");
			
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if(am!=null)
			{
				PendingIntent pending = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);
				am.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 4000, pending);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    super.onTaskRemoved(rootIntent);
		} 
	}

	/**
	 * goAsync hands the pending result to the dispatcher, so the broadcast can finish after
	 * onReceive returns.
	 */
	public static final class ServiceMessageReceiver extends android.content.BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{		
			CnCLogger.Log.v("received message, handler is null = %s", broadcastMessageHandler == null);
			broadcastMessageHandler.onReceive(context, intent, goAsync());
		}
	}
	
	/**
	 * Copies the views of an updated notification into the stored foreground notification and
	 * posts it again under id 101 while the foreground state is held.
	 */
	private final class ServiceNotificationReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler
	{
		public ServiceNotificationReceiverHandler()
		{
			super(CommonUtil.getApplicationContext(), ServiceMessageReceiver.class);
		}
	
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(action == null)
			{
				CnCLogger.Log.e(" VirtuosoService-ClientMessageReceiver onReceive(): null action");
				return;
			}
			CnCLogger.Log.d("VirtuosoService-ClientMessageReceiver got action [" + action + "]");
			
			if (action.equals("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE")) {
				Notification newNotification = CnCForegroundServiceHandler.notificationFromIntent(intent);
				
				if (newNotification != null && foregroundNotification != null) {
					boolean replaced = true;
					boolean partialCopied = false;
					/*
					 * Only replace if it is the same notification so we don't
					 * copy over other notifications.
					 */
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// On API 26 and later, a different channel id leaves replaced false, so no
						// views are copied and the whole new notification takes the old one's
						// place below. A null channel id on the update counts as a match.
						replaced = foregroundNotification != null && 
								(newNotification.getChannelId()==null || foregroundNotification == null || newNotification.getChannelId().equalsIgnoreCase(foregroundNotification.getChannelId()));
					}
					
					if (replaced) {
						/*
						 * Copy the views selectively
						 */
						if (newNotification.contentView != null) {
							foregroundNotification.contentView = newNotification.contentView;							
							partialCopied = true;
						}
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && newNotification.bigContentView != null) {
							foregroundNotification.bigContentView = newNotification.bigContentView;
							partialCopied = true;							
						}
						
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && newNotification.headsUpContentView != null) {
							foregroundNotification.headsUpContentView = newNotification.headsUpContentView;
							partialCopied = true;							
						}
						
					}
					/*
					 * If no view changes were made copy entire notification
					 */
					if (!partialCopied) {
						foregroundNotification = newNotification;
						CnCLogger.Log.v("Copying new notification");						
					}
					
					final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					// only want to notify if we are in foreground state.
					if (foregroundUsers.get() > 0 && manager != null) {
						CnCLogger.Log.d("Updating notification in service");	
						manager.notify(101, foregroundNotification);
					}
				}
			} else {
				CnCLogger.Log.w("onReceive(): unknown action: " + action);
			}

		}
	}
	
	/**
	 * Holds the foreground state for the length of each API action when a notification is stored,
	 * and gives its hold back at the end. Example: a count of 1 from a start becomes 2 here, then
	 * returns to 1, so the notification stays.
	 */
	private final class ApiReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler 
	{	
		public ApiReceiverHandler()
		{
			super(CommonUtil.getApplicationContext(), ServiceMessageReceiver.class);
		}
		
		@Override
		public void handleMessage(Context context, Intent intent)
		{
			String action = intent.getAction();			
			if(action == null)
			{
				CnCLogger.Log.e("onReceive(): null action");
				return;
			}
			
			CnCLogger.Log.d("got action [" + action + "]");
			
			boolean tempFS = false;
			if (foregroundNotification != null) {
				tempFS = true;
				if (foregroundUsers.getAndIncrement() == 0) {
					VirtuosoService.this.startForeground(101, foregroundNotification);
					CnCLogger.Log.d("+ApiReceiverHandler: start foreground");
				}
			}
			
			try {			

				// Expiry runs before the alarm is set, so the next alarm is computed from the
				// content that remains.
				if(action.equals(authority + ".virtuoso.intent.action.ACTION_PROCESS_EXPIRY"))
				{
					expireContent();
					scheduleExpiryAlarm();
				}
				else if(action.equals(authority + ".virtuoso.intent.action.SETTING_CHANGED"))
				{
					Bundle b = intent.getExtras();
					handleSettingChange(b);
				}
				else if(action.equals(authority + ".virtuoso.intent.action.BACKPLANE_UPDATED"))
				{
					Bundle b = intent.getExtras();
					handleBackplaneUpdate(b);
				}
				else if(action.equals(authority + ".virtuoso.intent.action.ASSET_EXPIRED") || 
						action.equals(authority + ".virtuoso.intent.action.ASSET_DELETED"))
				{
					Bundle b = intent.getExtras();
					handleDeletionComplete(b);
				}
				else if(action.equals(authority + ".virtuoso.intent.action.BACKPLANE_SYNC_DEVICE"))
				{
					// Missing extras mean neither a forced nor a reminder sync, and this path
					// never uses a wake lock.
					boolean forceSync = false, reminderSync = false;
					Bundle syncExtras = intent.getExtras();
					if (syncExtras != null) {
						forceSync = syncExtras.getBoolean("force_backplane_sync");
						reminderSync = syncExtras.getBoolean("reminder_backplane_sync");
					}
					startBackplaneSync(false, forceSync, reminderSync);
				}
				else if(action.equals(authority + ".virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST"))
				{
					deregisterClient();
				}
				else if(action.equals(authority + ".virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST"))
				{
					registerClient();
				}
				else if (action.equals(authority + ".virtuoso.intent.action.NAME_CHANGE_REQUEST")) {
					updateDeviceNickname(intent.getExtras());
				} else if (action.equals(authority + ".virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST") ||
						action.equals(authority + ".virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST")) {
					enableDevice(action.equals(authority + ".virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST"), intent.getExtras());
				} else if (action.equals(authority + ".virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST")) {
					deregisterDevice(intent.getExtras());
				} else if (action.equals(authority + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE")) {
					// The segment download is only registered when a group parcel is present and
					// the segment size is positive.
					ISegmentedAsset group = intent.getParcelableExtra("virtuoso_file_group");
					int segmentSize = intent.getIntExtra("virtuoso_file_segment_size", 0);
					if ((group != null) && (segmentSize>0)) {
						downloader.registerExternalSegmentDownload(group, segmentSize);
					}
				} else {
					CnCLogger.Log.w("onReceive(): unknown action: " + action);
				}
			} finally {				
				/*
				 * Stop the foreground state only if this handler started the
				 * temporary foreground state
				 */
				if (tempFS && stopForegroundIfIdle()) {
					CnCLogger.Log.d("-ApiReceiverHandler: stop foreground");
				}
			}
		}
	};
	
	/**
	 * Needs extras carrying the client package key. Subscribe and unsubscribe requests run on new
	 * threads and change local feeds only after the server reports success.
	 */
	private final class ServiceSubscriptionsReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler
	{		
		public ServiceSubscriptionsReceiverHandler()
		{
			super(CommonUtil.getApplicationContext(), ServiceMessageReceiver.class);
		}
		
		@Override
		public void handleMessage(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(action == null)
			{
				CnCLogger.Log.e("VirtuosoService-SubsApiReceiver onReceive(): null action");
				return;
			}
			CnCLogger.Log.d("VirtuosoService-SubsApiReceiver got action [" + action + "]");

			Bundle b = intent.getExtras();
			if(b == null)
			{
				return;
			}
			String authority = b.getString("com.briridor.virtuososdk.client.pckg");
			if(authority == null)
			{
				return;
			}
	
			if(action.equals(VirtuosoService.this.authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE"))
			{
				handleSubscriptionResult(authority, 33, b);
			}
			else if(action.equals(VirtuosoService.this.authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE"))
			{
				handleSubscriptionResult(authority, 34, b);
			}
			else if(action.equals(VirtuosoService.this.authority + ".virtuoso.intent.action._SUBSCRIPTIONS"))
			{
				// nothing to do for this action
			}
			else if(action.equals(VirtuosoService.this.authority + ".virtuoso.intent.action.PROCESS_DEFERRED_SUBSCRIPTIONS"))
			{
				// Deferred subscription items are scanned into the queue, and the engine resumes
				// unless its state is 2.
				QueueManager manager = new QueueManager(VirtuosoService.this.getApplicationContext(), VirtuosoService.this.authority);
				manager.scan();
				if (downloader.state() != 2)
					downloader.Resume();
			}
			else if(action.equals(VirtuosoService.this.authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE_REQUEST"))
			{
				final VirtuosoFeed feed = b.getParcelable("virtuoso_feed");
				if(feed == null)
					return;
				Runnable run = new Runnable() {				
					@Override
					public void run() {
						SubscribeRequest r = new SubscribeRequest(VirtuosoService.this.getApplicationContext(), VirtuosoService.this.authority, feed.getUuid());
						Bundle parameters = new Bundle();
						parameters.putBoolean("auto_delete", feed.getAutoDelete());
						parameters.putBoolean("sequential_download", feed.getDownloadInSequence());
						parameters.putInt("max_assets", feed.getMaxItems());
						// A negative maximum bitrate is sent as Integer.MAX_VALUE; for example, -1
						// becomes 2147483647.
						long bitrate = feed.getMaxBitRate();
						if(bitrate < 0)
							bitrate = Integer.MAX_VALUE;
						parameters.putLong("max_bitrate", bitrate);
						JSONObject cmd = r.executeToJson(VirtuosoService.this.getApplicationContext(), parameters);
						boolean ok = Request.isSuccess(cmd);
						if(ok)
						{
							try
							{
								// A failure to save the feed locally is ignored.
								assets.getFeeds().save(feed);
							}catch(Exception e)
							{
								
							}
						}
					}
				};
				new Thread(run).start();
			}
			else if(action.equals(VirtuosoService.this.authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST"))
			{
				final String uuid = b.getString("feedUuid");
				if(TextUtils.isEmpty(uuid))
					return;
				Runnable run = new Runnable() {				
					@Override
					public void run() {
						Context context = CommonUtil.getApplicationContext();
						UnsubscribeRequest r = new UnsubscribeRequest(context, VirtuosoService.this.authority, uuid);
						Bundle parameters = new Bundle();
						JSONObject cmd = r.executeToJson(VirtuosoService.this.getApplicationContext(), parameters);
						boolean ok = Request.isSuccess(cmd);
						if(ok)
						{
							CnCLogger.Log.i("unsubscribe success");
							// The feed's local assets are deleted before the feed record itself.
							VirtuosoFeed feed = assets.getFeeds().get(uuid);
							if(feed != null) {
								for(IIdentifier item : assets.getFeeds().getAssets(feed) ) {
									assets.delete(item.getId());
								}
							}
							
							SubscriptionsManager.deleteFeed(context, VirtuosoService.this.authority, uuid);
						}
						else
						{
							CnCLogger.Log.i("unsubscribe failure");
						}
					}
				};
				new Thread(run).start();
			}
			else if(action.equals(VirtuosoService.this.authority + ".virtuoso.intent.action._SUBSCRIPTIONS_REQUEST"))
			{
				Runnable run = new Runnable() {				
					@Override
					public void run() {
						SubscriptionsRequest r = new SubscriptionsRequest(CommonUtil.getApplicationContext(), VirtuosoService.this.authority);
						Bundle parameters = new Bundle();
						r.executeToJson(VirtuosoService.this.getApplicationContext(), parameters);
					}
				};
				new Thread(run).start();
			}
		}
	};
	
	/**
	 * Static, so it reaches the service only through the reference passed in. It handles
	 * registration, sync-completion and remote-wipe results, mostly by starting worker threads.
	 */
	private static final class BackplaneApiReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler
	{		
		private final Context iContext;
		private final String iAuthority;
		private final Assets iAssetManager;
		private final ContentResolver iContentResolver;
		private final VirtuosoService iService;
		
		public BackplaneApiReceiverHandler(String aAuthority, Assets aAssetManager, ContentResolver aContentResolver, VirtuosoService service)
		{
			super(CommonUtil.getApplicationContext(), ServiceMessageReceiver.class);
			iContext = CommonUtil.getApplicationContext();
			iAuthority = aAuthority;
			iAssetManager = aAssetManager;
			iContentResolver = aContentResolver;
			iService = service;
		}
		
		@Override
		public void handleMessage(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(action == null)
			{
				CnCLogger.Log.e("VirtuosoService-BackplaneApiReceiver onReceive(): null action");
				return;
			}
			CnCLogger.Log.d("VirtuosoService-BackplaneApiReceiver got action [" + action + "]");

			final Bundle b = intent.getExtras();
			
			if(b == null)
			{
				return;
			}
			final String authority = b.getString("com.briridor.virtuososdk.client.pckg");
			if(authority == null)
			{
				CnCLogger.Log.e("no client in extras");
				return;
			}

			// Already registered: a sync runs, and its response is committed whether or not the
			// request succeeded.
			if(action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_ALREADY"))
			{
				Runnable run = new Runnable() {				
					@Override
					public void run() {
						SyncRequest request = new SyncRequest(iContext, authority);
						JSONObject response = request.executeToJson(iContext, new Bundle());
						request.commit(iContext, authority, response);
					}
				};
				new Thread(run).start();
			}
			else if(action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_COMPLETE"))
			{
				// Registration counts as successful unless did_fail is set. The client is told
				// either way, a sync runs, and the subscription since value is seeded if it was
				// never set.
				boolean bFailed = b.getBoolean("did_fail");
				if(!bFailed)
				{
					BackplaneSettings bps = BackplaneSettings.getInstance(iContext, authority);
					bps.setAuthenticated();
				}
				CommonUtil.Broadcasts.sendBroadcast(iAuthority + ".virtuoso.intent.action.DEVICE_REGISTRATION", b, VirtuosoContentBox.ClientMessageReceiver.class);
				// Run sync when registered
				Runnable run = new Runnable() {				
					@Override
					public void run() {
						SyncRequest request = new SyncRequest(iContext, authority);
						JSONObject response = request.executeToJson(iContext, new Bundle());
						request.commit(iContext, authority, response);
					}
				};
				new Thread(run).start();
				
				if(SubscriptionsManager.getSince(iContext, iAuthority)<=0)
					new Thread(new Runnable() {
						@Override
						public void run() {
							SubscriptionsManager.seedSince(iContext, iAuthority);
						}
					}).start();
			}
			else if(action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_UNREGISTRATION_COMPLETE"))
			{
				handleUnregistrationComplete(b);
			}
			else if(action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE"))
			{
				// A failed sync with failure code 5 passes the license reason to
				// handleLicenseError. Every failed sync stops here without updating lsync.
				if (b.getBoolean("did_fail")){
                    if(b.getInt("failure_reason_code") == 5) {
                        CnCLogger.Log.d("Backplane Sync failed due to license failure.");
                        iService.handleLicenseError(b.getInt("license_failure_reason"));
                    }
                    return;
                }

				// remember when we did the last sync
				RegistryInstance instance = RegistryInstance.getInstance(iContentResolver, iAuthority);
				// lsync holds the time in milliseconds that BackplaneSync reads for its reminder
				// rule.
				instance.set("lsync", Long.toString(System.currentTimeMillis()));
				BackplaneSettings.getInstance(context, authority).setAuthenticated();
				// store the 'sync' event
				EventInstance store = new EventInstance(iContext, authority);
				store.addEvent(InterfaceFactory.virtuosoEvent("sync_with_server", null));				
				Runnable run = new Runnable() {				
					@Override
					public void run() {
						(new LogEvents(iContext, authority)).executeToJson(iContext, new Bundle());
					}
				};
				new Thread(run).start();				
				
				// delete assets where instructed to by server
				if(b.containsKey("delete_asset_arr"))
				{
					// Each asset id listed by the server may match several local items, and every
					// match is removed through remotedelete.
					String[] list = b.getStringArray("delete_asset_arr");
					for(String item :list )
					{
						// find items with this id in the assetid column 
						for(IIdentifier file: iAssetManager.getByAssetId(item))
						{
							iAssetManager.remotedelete((IAsset)file);
						}
					}
				}
		
			}
			else if(action.equals("virtuoso.intent.action.BACKPLANE_REQUEST_FAILURE"))
			{
				// request failures need no handling here
			}
			else if(action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_REMOTE_WIPE"))
			{
				// Remote wipe: logged events are uploaded, then a RegisterRequest with the wipe
				// flag set is sent.
				Runnable run = new Runnable() {				
					@Override
					public void run() {
						final String authority = b.getString("com.briridor.virtuososdk.client.pckg");
						LogEvents loggr = new LogEvents(iContext, authority);
						loggr.executeToJson(iContext, new Bundle());
						
						RegisterRequest r = new RegisterRequest(iContext, authority, false, true);
						r.executeToJson(iContext, new Bundle());
					}
				};
				new Thread(run).start();
			}
			else
			{
				CnCLogger.Log.e("unhandled backplane action");
			}
		}
		
		/**
		 * On failure, the client is told only when the wipe was not remote. On success, all assets
		 * are deleted, backplane and download settings are reset, status becomes -1 after a remote
		 * wipe or -2 otherwise, and the cell quota counter is cleared. REMOTE_KILL or
		 * DEVICE_UNREGISTRATION is then broadcast.
		 */
		private void handleUnregistrationComplete(final Bundle eventData) {
			Runnable run = new Runnable() {				
				@Override
				public void run() {
					
					final String authority = eventData.getString("com.briridor.virtuososdk.client.pckg");
					final boolean didRemoteWipe = eventData.getBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote");
					final boolean bFailed = eventData.getBoolean("did_fail", false);
					
					if(bFailed)
					{
						if (!didRemoteWipe)
						{
							CommonUtil.Broadcasts.sendBroadcast(iAuthority + ".virtuoso.intent.action.DEVICE_UNREGISTRATION", eventData, VirtuosoContentBox.ClientMessageReceiver.class);
						}
					}
					else
					{	
						iAssetManager.deleteAll();
						
						BackplaneSettings backplaneSettings = BackplaneSettings.getInstance(iContext, authority);
						((BackplaneSettings) backplaneSettings.reset()).setAuthenticationStatus(didRemoteWipe ? -1 : -2).save();
						
						Settings downloadSettings = Settings.getInstance(iContext, authority);
						downloadSettings.reset();
						
						RegistryInstance instance = RegistryInstance.getInstance(iContentResolver, authority);
						instance.set("cell_quota_used", "0");
						
						
						if(didRemoteWipe)
						{
							CommonUtil.Broadcasts.sendBroadcast(iAuthority + ".virtuoso.intent.action.REMOTE_KILL", VirtuosoContentBox.ClientMessageReceiver.class);
						}
						else
						{
							CommonUtil.Broadcasts.sendBroadcast(iAuthority + ".virtuoso.intent.action.DEVICE_UNREGISTRATION", eventData, VirtuosoContentBox.ClientMessageReceiver.class);
						}
					}
				}
			};
			new Thread(run).start();
		}
	};
	
	/**
	 * Every call first checks for a detached service; state then returns 0 and the throughput
	 * calls return 0.0.
	 */
	private static class VirtuosoServiceStub extends IVirtuosoService.Stub {
		private VirtuosoService iService;
		
		public void setService(VirtuosoService service) {
			iService = service;
		}
		
		@Override
		public int state() {
			if (iService == null) return 0;
			return iService.downloader.state();
		}
		
		@Override
		public void pauseDownloads() throws RemoteException {
			if (iService == null) return;
			
			CnCLogger.Log.d("pauseDownloads");
			
			// The foreground state is given back before pausing. downloader_init_state 2 records
			// the pause in the registry, and resume writes 1.
			iService.leaveForegroundOnPause();
			iService.downloader.Pause();
			
			RegistryInstance reg = RegistryInstance.getInstance(iService.contentResolver, iService.authority);
			reg.set("downloader_init_state", "2");
		}

		@Override
		public void resumeDownloads() throws RemoteException {
			if (iService == null) return;
			CnCLogger.Log.d("resumeDownloads");
		
			BackplaneSettings backplaneSettings = BackplaneSettings.getInstance(CommonUtil.getApplicationContext(), iService.authority);
			// The foreground state returns only while the client is authenticated and downloads
			// are enabled. A forced sync runs when backplane authentication status is 3 and the
			// feature is on.
			if (backplaneSettings.getAuthenticationStatus() == 1 && backplaneSettings.getDownloadEnabled()) {
				iService.resumeForegroundOnResume();
			}
			if(backplaneSettings.getBackplaneAuthenticationStatus() == 3 && !backplaneSettings.getBackplaneFeatureDisabled()) {
				iService.startBackplaneSync(false, true, false);
			}
			iService.downloader.Resume();
			
			RegistryInstance reg = RegistryInstance.getInstance(iService.contentResolver, iService.authority);
			reg.set("downloader_init_state", "1");
		}

		@Override
		public double getCurrentThroughput() throws RemoteException {
			if (iService == null) return 0.0;
			return iService.downloader.currentThroughput().mbs();
		}

		@Override
		public double getWindowedThroughput() throws RemoteException {
			if (iService == null) return 0.0;
			return iService.downloader.windowedThroughput().mbs();
		}
		
		@Override
		public double getOverallThroughput() throws RemoteException {
			if (iService == null) return 0.0;
			return iService.downloader.overallThroughput().mbs();
		}

		@Override
		public void setTestSettings(Bundle settings) throws RemoteException {
			if (iService == null) return;
			iService.downloader.setTestSettings(settings);
		}

		@Override
		public void resetTestSettings() throws RemoteException {
			if (iService == null) return;
			iService.downloader.clearTestSettings();
		}
	}
	
	/**
	 * Receives every engine callback and keeps the asset database, events and client broadcasts in
	 * step with it. Reason 0 carries an engine status, 1 a start, 2 and 37 progress, 3 completion
	 * and 16 a removal. Reasons 4 and 6 to 15 are ignored.
	 */
	class DownloadObserver implements DownloaderInterfaces.DownloaderObserver {

		@Override
		public void downloadUpdate(DownloaderInterfaces.IDownloader downloader, int reason, Parcelable downloadUpdateData) {
			switch(reason)
			{
				case 0:
				{
					Bundle b = (Bundle)downloadUpdateData;
					VirtuosoEngineStatus status = (VirtuosoEngineStatus)b.getParcelable("download_update_data");
					
					CnCLogger.Log.d("Got status " + status.status());
					
					String fileUUID = "";
					switch(status.status())
					{
						// A new idle status forced by a deletion during idle is dropped entirely,
						// with no status broadcast and no notification.
						case 1:
							if (status.extras() != null && status.extras().getBoolean("forceIdleOnNewItemAfterDeleteDuringIdle"))
							{
								CnCLogger.Log.d("Got EXTRA_DELETION_DURING_IDLE_FORCED_NEW_IDLE");
								return;
							}
							break;
						// Storage failure reasons 4 and 5 start the five-second storage polling,
						// after which the shared error handling below also runs.
						case 4:
							if(status.extras()!=null)
							{
								int failureReason = status.extras().getInt("failure_reason");
								if(failureReason == 5  ||  failureReason == 4)
									scheduleStorageCheck(); // periodic retry on storage failures
							}
							// falls through
						case 5:
						{
							CnCLogger.Log.d("Got error status");
							if (status.extras() == null)
								break;
							IAsset file = (IAsset)status.extras().getParcelable("virtuoso_file");
							IIdentifier existing;

							if(file == null) {
								CnCLogger.Log.v("Null File sent when reporting update");
								existing = null;
							}
							else {
								// A file at status 5 with no bytes has its path cleared;
								// getItemBundle regenerates the path when the item is picked
								// again.
								if (file.getDownloadStatus() == 5 && file.getCurrentSize() <= 0) {									
									CnCLogger.Log.d("***** Resetting file path");
									if (file.getType() == 1)
										((IEngVFile)file).setFilePath("");
									else if (file.getType() == 4)
										((IEngVSegmentedFile)file).setLocalBaseDir("");
								}
								existing = assets.get(file.getId());
							}
								
							// Status 5 goes through the error path, and status 4 through the
							// blocked path followed by a save. The item is then reloaded so the
							// bundle carries the stored state.
							if(existing != null) {								
								if(5 == status.status())
									handleFileErrored(downloader, (IEngVAsset)file);
								else {
									handleFileBlocked(downloader, (IEngVAsset)file);	
									saveFileState((IEngVIdentifier)file, false);
								}
								existing = assets.get(file.getId());
							}
							
							// replace the file in the bundle with a valid reference
							status.extras().putParcelable("virtuoso_file", existing);
							// Listeners get the database copy, or null when the item no longer
							// exists.
							b.putParcelable("download_update_data", status);
						}
						break;
						default:
						break;
					}
					
					downloader.broadcastStatus();
					
					// Status 6 triggers license verification. A failure marks the license invalid
					// unless the backplane feature is off, then schedules whichever retry
					// handleLicenseError picks; success asks for a new item.
					if(status.status() == 6) {						
						Common.LicenseError error = new CommonUtil.LicenseVerifier(backplaneSettings, registryInstance).verify().getLicenseState();
						if(error.getError() != 0) {
							if (!backplaneSettings.getBackplaneFeatureDisabled())
								backplaneSettings.setInvalidLicense();
							// request license check
							handleLicenseError(error.getError());
						} else {
							VirtuosoService.this.downloader.NewItem();
						}
					}					
					
					switch (status.status()) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						{
							Bundle data = new Bundle();
							Bundle engineBundle = status.extras();
							boolean bIssueNotification;
							if (engineBundle != null) {
								// The engine can suppress the notification with
								// DO_NOT_ISSUE_STOP_NOTIFICATON. With no extras, the notification
								// is always sent.
								bIssueNotification = !engineBundle.containsKey("DO_NOT_ISSUE_STOP_NOTIFICATON");
								if (bIssueNotification) {
									IIdentifier file = (IIdentifier)engineBundle.getParcelable("virtuoso_file");
									if (file != null) {
										fileUUID = file.getUuid();
										data.putParcelable("notification_file", file);
									}
									data.putInt("notification_download_stop_reason", engineBundle.getInt("failure_reason"));
								}
							} else {
								bIssueNotification = true;
							}
							if (bIssueNotification) {
								// The downloads have stopped, send the notifications
								data.putInt("notification_num_queued_files", assets.getDownloadQueue().size());
								data.putInt("notification_engine_status", status.status());
								String action;
								// Status 2 sends DOWNLOADS_PAUSED, and every other status from 1
								// to 6 sends DOWNLOAD_STOPPED.
								if (status.status() == 2) {
									action = ".NOTIFICATION_DOWNLOADS_PAUSED";
								} else {
									action = ".NOTIFICATION_DOWNLOAD_STOPPED";
								}
								CnCLogger.Log.v("com.briridor.virtuososdk.NOTIFICATION SEND notification: [" + 
										downloader.authority() + action  + "] for file [" + fileUUID + "]");
								CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + action, data, VirtuosoContentBox.ClientMessageReceiver.class);
							}
						}
						break;
						default:
							break;
					}
				}
				break;
				case 1:
				{
					Bundle b = (Bundle)downloadUpdateData;
					Parcelable fileData = b.getParcelable("download_update_data");
					IIdentifier file = (IIdentifier)fileData;
					// The start is stored only for items still in the database, but the start
					// notification is sent either way.
					if(assets.get(file.getId()) != null)
						doDownloadStart(file, b, downloader);
					int size = assets.getDownloadQueue().size();
					Bundle data = new Bundle();
					data.putParcelable("notification_file", fileData);
					data.putInt("notification_num_queued_files", size);
					CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".NOTIFICATION_DOWNLOAD_START", data, VirtuosoContentBox.ClientMessageReceiver.class);
				}
				break;
				case 2:
				case 37:
				{
					Bundle b = (Bundle)downloadUpdateData;
					Parcelable fileData = b.getParcelable("download_update_data");
					IIdentifier file = (IIdentifier)fileData;
					// Progress is ignored for a null file or when the queue's contentstate for the
					// id is not 0. Reason 37 only saves; reason 2 saves and notifies, but only
					// when the engine state is not 2.
					if((file != null) && (((Assets.Queue)assets.getQueue()).contentstate(file.getId()) == 0))							
					{
						if (37 == reason) {
							doDownloadUpdate(file, false, b, downloader, true);
						} else if (downloader.state() != 2) {
							doDownloadUpdate(file, false, b, downloader, true);
							int size = assets.getDownloadQueue().size();
							Bundle data = new Bundle();
							data.putParcelable("notification_file", fileData);
							data.putInt("notification_num_queued_files", size);
							CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".NOTIFICATION_DOWNLOAD_UPDATE", data, VirtuosoContentBox.ClientMessageReceiver.class);	
						}
					}
				}
				break;
				case 3:
				{
					Bundle b = (Bundle)downloadUpdateData;
					Parcelable fileData = b.getParcelable("download_update_data");
					IAsset fileIn = (IAsset)fileData;
					IIdentifier found = assets.get(fileIn.getId());
					if(found != null)
					{
						// An item with status 11, in the database or in the update, is set to 11,
						// sized 0 if it is a plain file, and removed from disk with state 3 before
						// being recorded as complete.
						if (((IEngVAsset)found).getDownloadStatus() == 11 || fileIn.getDownloadStatus() == 11) {
							((IEngVAsset)fileIn).setDownloadStatus(11);
							if (fileIn.getType() == 1)
								((IEngVFile)fileIn).setCurrentSize(0.0);
							doRemoveFileFromDisk(fileIn, downloader.authority(), true, false, true, 3);
						}
						doDownloadUpdate(fileIn, true, b, downloader);
						Bundle data = new Bundle();
						data.putParcelable("notification_file", fileData);
						CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".NOTIFICATION_DOWNLOAD_COMPLETE", data, VirtuosoContentBox.ClientMessageReceiver.class);
					}
				}
				break;
				case 4:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					break;
				case 16:
				{
					Bundle b = (Bundle)downloadUpdateData;
					// we need to get the file to remove
					IIdentifier file = (IIdentifier)b.getParcelable("virtuoso_file");
					// Without a file, the deletion URI is notified, and PermissionCheckObserver
					// also watches that URI.
					if(file == null)
					{
						CnCLogger.Log.w("EItemDownloadRemoved called with no file as extra data. signalling deletion run");
						contentResolver.notifyChange(Uri.parse("content://" + authority + "/assets/deletion"), null);
						return;
					}
					boolean bRemoteDelete = b.containsKey("INTERNAL_FILE_REMOVED_REMOTE");
					// State 2 marks a remote delete and 1 a local one; status 11 replaces either
					// with 3. An unknown status is logged and the removal is skipped.
					int state = bRemoteDelete ? 2 : 1;
					switch(((IEngVAsset)file).getDownloadStatus())
					{
						case 1:
						case 2:
						case 15:
							CnCLogger.Log.i("no error on file removing it from disk");
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 18:
							CnCLogger.Log.i("Download Completed with error removing file as requested");
							break;
						case 10:
							CnCLogger.Log.i("Download Completed removing file on disk");
							break;
						case 11:
							CnCLogger.Log.i("expired file removing it only from disk");
							state = 3;
							break;
						case 13:
						case 14:
						case 16:
						case 17:
							CnCLogger.Log.i("asset permission denied on file removing it from disk");
							break;
						default:
							CnCLogger.Log.e("ILLEGAL STATE: unhandled file error condition.");
							return;
					}
					
					doRemoveFileFromDisk(file, downloader.authority(), true, bRemoteDelete, true, state);
				}
				break;
				default:
					CnCLogger.Log.e("unhandled download callback type " + reason);
					break;
			}
			
		}
		
		@Override
		public void quotaUpdate(DownloaderInterfaces.IDownloader downloader, Bundle results) 
		{
			if (results==null)
				return;
			
			// Only bearer value 2 counts against the cell quota: its bearer_data_usage is added to
			// cell_quota_used in the registry. Example: 1000 already used plus 250 reported stores
			// "1250.0".
			int connectionType = results.getInt("bearer", 0); // 0 is unknown and ignored
			switch (connectionType) 
			{
				case 2:
					double bytes = CommonUtil.usedCellQuota(registryInstance); 
					bytes +=(results.getInt("bearer_data_usage", 0));
					registryInstance.set("cell_quota_used", Double.toString(bytes));
					
					CnCLogger.Log.dev("UPDATED CELLQUOTA USAGE");
					storageInfo.update();
					break;
				default:
					break;
			}
		}
	
		@Override
		public void segmentsComplete(
				DownloaderInterfaces.IDownloader downloader,
				Bundle extras) {
			// Segment completions are not broadcast while the engine state is 2.
			if (downloader.state() == 2)
				return;
			extras.putString("com.briridor.virtuososdk.client.pckg", downloader.authority());
			CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".virtuoso.intent.action.INTENT_SEGMENT_COMPLETE_CALLBACK", extras, VirtuosoContentBox.ClientMessageReceiver.class);
		}

		@Override
		public void hlsProgressUpdate(DownloaderInterfaces.IDownloader downloader,
				Bundle b, boolean fullUpdate) {
			
				// The bundle must carry virtuoso_file.
				IEngVSegmentedFile fileIn = (IEngVSegmentedFile)b.getParcelable("virtuoso_file");
			
				IIdentifier found = assets.get(fileIn.getId());
				
				if(found != null) {
					// The second argument is doNotSkipSave. It is true at engine state 2 or for a
					// full update, and only partial updates outside state 2 send a progress
					// notification.
					saveFileState(fileIn, (downloader.state() == 2) || fullUpdate);
					
					if (downloader.state() != 2 && !fullUpdate) 
					{
						int size = assets.getDownloadQueue().size();
						Bundle data = new Bundle();
						data.putParcelable("notification_file", fileIn);
						data.putInt("notification_num_queued_files", size);
						CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".NOTIFICATION_DOWNLOAD_UPDATE", data, VirtuosoContentBox.ClientMessageReceiver.class);
					}
				}
		}
		
		@Override
		public void saveFileState(DownloaderInterfaces.IDownloader downloader, Bundle b, boolean doNotSkipSave) 
		{
			saveFileState((IEngVIdentifier)b.getParcelable("virtuoso_file"), doNotSkipSave);		
		}
		
		private void saveFileState(IEngVIdentifier file, boolean doNotSkipSave)
		{
			assets.getDownloadQueue().updateFromDownloader((IEngVAsset)file, doNotSkipSave);
		}

		private void doDownloadUpdate(IIdentifier fileIn, boolean isCompleted, Bundle extras, DownloaderInterfaces.IDownloader downloader) {
			doDownloadUpdate(fileIn, isCompleted, extras, downloader, false);
		}
		
		/**
		 * isCompleted takes precedence over justSave; with neither set, only the queue URI is
		 * notified.
		 */
		private void doDownloadUpdate(IIdentifier fileIn, boolean isCompleted, Bundle extras, DownloaderInterfaces.IDownloader downloader, boolean justSave)
		{	
			 if (isCompleted) 
			 {
				 handleFileComplete(downloader, (IEngVAsset)fileIn, extras);
			 } 
			 else if (justSave) 
			 {
				 saveFileState((IEngVIdentifier)fileIn, downloader.state()==2);
			 }
			 else 
			 {
				 getApplicationContext().getContentResolver().notifyChange(assets.getQueue().CONTENT_URI(), null);
			 }
		}
		
		/**
		 * Marks the item complete with the current time in seconds and triggers expiry processing.
		 * When the permission code is 0 or more, the calling thread blocks until a
		 * DownloadEndPermissionRequest thread finishes; a failed request is stored in
		 * OutstandingDownloadEnds with its reason. Auto-created items then rescan the queue.
		 */
		private void handleFileComplete(DownloaderInterfaces.IDownloader downloader, IEngVAsset file, Bundle extras) 
		{
			file.setPending(false);
			file.setCompletionTime((new Date()).getTime() / 1000);	
			assets.getDownloadQueue().markComplete(file);
			
			// trigger expiry processing
			CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".virtuoso.intent.action.ACTION_PROCESS_EXPIRY", ServiceMessageReceiver.class);
			
			if(file.getDownloadPermissionCode() >= 0)
			{
				final IEngVAsset finalFile = file;
				final CountDownLatch cdl = new CountDownLatch(1);
				Runnable run = new Runnable() 
				{		
					@Override
					public void run() 
					{
						DownloadEndPermissionRequest request = new DownloadEndPermissionRequest(getApplicationContext(), authority, finalFile.getAssetId(), finalFile.getUuid(), "COMPLETE");			
						request.executeToJson(getApplicationContext(), new Bundle());
						if(!request.requestSuccessful()){
							try
							{
								ContentValues values = new ContentValues();
								values.put("assetId", finalFile.getAssetId());
								values.put("uuid", finalFile.getUuid());
								values.put("reason", request.getReason());
								getContentResolver().insert(OutstandingDownloadEnds.Columns.CONTENT_URI(authority), values); 
							}catch(Exception e){
								CnCLogger.Log.e("could not add a Download End Permission request for " + finalFile.getAssetId());
							}
						}
						cdl.countDown();
					}
				};
				new Thread(run).start();
				
				try
				{
					// An interrupt ends the wait early while the request thread keeps running.
					cdl.await();
				}catch(InterruptedException e)
				{
				}
			}
			
			
			CnCLogger.Log.dev("+handleFileComplete");
			
			if(file.autoCreated()){
				CnCLogger.Log.dev("+handleFileComplete + file is autocreated, starting scan.");
				new QueueManager(getApplicationContext(), authority).scan();
			}
		}		
		
		private void doDownloadStart(IIdentifier file, Bundle extras, DownloaderInterfaces.IDownloader downloader) 
		{
			handleFileStart(downloader, (IEngVAsset)file);
		}
		
		/**
		 * Sets download status 2 and saves without forcing the save; the method always returns
		 * false.
		 */
		private boolean handleFileStart(DownloaderInterfaces.IDownloader downloader, IEngVAsset file)
		{
			
			file.setDownloadStatus(2);
			assets.getDownloadQueue().updateFromDownloader(file, false);
			return false;
		}
		
		/**
		 * Records a download_limit_reached event, tagged with the current bearer, for statuses 12,
		 * 13, 14, 16 and 17. Other statuses add nothing.
		 */
		private void handleFileBlocked(DownloaderInterfaces.IDownloader downloader, IEngVAsset file)
		{
			int reason = file.getDownloadStatus();
			if (13 == reason || 17 == reason || 14 == reason || 16 == reason || 12 == reason) 
			{
				EventInstance store = new EventInstance(getApplicationContext(), authority);
				boolean isCell = CommonUtil.NetworkHelpers.isCell(getApplicationContext());
				String bearer = isCell ? "cellular" : "wifi";
				IEngVEvent eventRecord = InterfaceFactory.virtuosoEvent("download_limit_reached", file.getAssetId(), bearer);
				eventRecord.setData(getBlockedEventReason(reason));
				store.addEvent(eventRecord);
			}			
		}
		
		/**
		 * 13 maps to account, 14 to asset and 17 to copies; 12, 16 and any other value give
		 * external.
		 */
		private String getBlockedEventReason(int reason) {
			switch (reason) {
			case 13:
				return "account";
			case 14:
				return "asset";
			case 17:
				return "copies";
			default:
				return "external";				
			}
		}
		
		
		/**
		 * Counts the error on plain and segmented items and reports the end to the server when the
		 * permission code is 0 or more, then sets that code to -1. It stores the errored state,
		 * and once the count reaches MAX_DOWNLOAD_ERRORS it records a download_error or
		 * download_limit_reached event.
		 */
		private void handleFileErrored(DownloaderInterfaces.IDownloader downloader, IEngVAsset file)
		{
			final int filestatus = file.getDownloadStatus();
			final int downloadPermissionCode = file.getDownloadPermissionCode();
			
			if(file.getType() == 1 || file.getType() == 4)
			{
				// Permission codes -62 and -64 and status 18 jump straight to the maximum, so the
				// event below is recorded at once; any other error adds one.
				if(downloadPermissionCode != -62 && downloadPermissionCode != -64 && filestatus != 18)
					file.setErrorCount(file.getErrorCount() + 1);
				else
					file.setErrorCount(DownloaderImpl.MAX_DOWNLOAD_ERRORS.intValue());
			}
			
			if(downloadPermissionCode >= 0)
			{
				final IEngVAsset finalFile = file;
				final int finalFileStatus = filestatus;
				
				final CountDownLatch cdl = new CountDownLatch(1);
				Runnable run = new Runnable() 
				{		
					@Override
					public void run() 
					{
						DownloadEndPermissionRequest request = new DownloadEndPermissionRequest(getApplicationContext(), authority, finalFile.getAssetId(), finalFile.getUuid(), "DOWNLOAD ERROR:" + finalFileStatus);			
						request.executeToJson(getApplicationContext(), new Bundle());
						if(!request.requestSuccessful()){
							try
							{
								ContentValues values = new ContentValues();
								values.put("assetId", finalFile.getAssetId());
								values.put("uuid", finalFile.getUuid());
								values.put("reason", request.getReason());
								getContentResolver().insert(OutstandingDownloadEnds.Columns.CONTENT_URI(authority), values); 
							}catch(Exception e){
								CnCLogger.Log.e("could not add a Download End Permission request for " + finalFile.getAssetId());
							}
						}
						cdl.countDown();
					}
				};
				new Thread(run).start();
				
				try
				{
					cdl.await();
				}catch(InterruptedException e)
				{
				}
				// reset the code here
				file.setDownloadPermissionCode(-1);
			}
			
			assets.getDownloadQueue().markErrored(file);
			
			if(file.getErrorCount() >= DownloaderImpl.MAX_DOWNLOAD_ERRORS.intValue())
			{
				EventInstance store = new EventInstance(getApplicationContext(), authority);
				String networkType = (CommonUtil.NetworkHelpers.isCell(getApplicationContext()) ? "cellular" : "wifi" );
				IEngVEvent eventRecord = InterfaceFactory.virtuosoEvent("download_error", file.getAssetId(), networkType);
				switch(filestatus)
				{
					case 0:
						eventRecord.setData("Download Not Pending: VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 1:
						eventRecord.setData("Download Pending: VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 2:
						eventRecord.setData("Downloading: VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 3:
					case 18:
						eventRecord.setData("Network Error: VirtuosoService(" + Long.toString(filestatus) + ")");
					break;
					case 4:
						eventRecord.setData("Reachability Error(File or Network Not Reachable): VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 5:
						eventRecord.setData("File Copy Error: VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 6:
						eventRecord.setData("MIME Mismatch: VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 7:
						eventRecord.setData("File Size Mismatch: VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 10:
						eventRecord.setData("Download Complete: VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 11:
						eventRecord.setData("Asset Expired: VirtuosoService(" + Long.toString(filestatus)+ ")");
					break;
					case 13:
					case 14:
					case 16:
					case 17:
						// this is a condition that was caught but is not an error literally
						eventRecord = InterfaceFactory.virtuosoEvent("download_limit_reached", file.getAssetId(), networkType);
						eventRecord.setData(getBlockedEventReason(filestatus));
					break;
					default:
					break;
				}
				// The current size is also attached to the event, cast to a long.
				eventRecord.setData((long)file.getCurrentSize());
				store.addEvent(eventRecord);
			}
		}
		
		/**
		 * Wraps the file in a deletion object and passes it to FileManager.remove.
		 */
		private void doRemoveFileFromDisk(IIdentifier file, String authority, boolean bEventsOnly, boolean bRemoteDelete, boolean setDeletedState, int state)
		{
			fileManager.remove(FileDeletionObject(file, authority, bEventsOnly, bRemoteDelete, setDeletedState, state));
		}
		
		/**
		 * Segmented items (type 4) use their base directory and plain files (type 1) their
		 * internal path, while other types leave the name null. A null file yields a null object.
		 */
		private FileManager.FileDeletionObject FileDeletionObject(IIdentifier file, String authority, boolean bEvents, boolean bRemoteDelete, boolean setDeletedState, int state)
		{
			String filename = null;
			
			if (null == file) return null;
			
			if (file.getType() == 4) {
				filename = ((IEngVSegmentedFile)file).getLocalBaseDir();
			} else if (file.getType() == 1) {
				filename = ((IEngVFile)file).internalFilePath();
			}

			FileManager.FileDeletionObject fdo = fileManager.new FileDeletionObject();
			fdo.mAuthority = authority;
			fdo.mContext = getApplicationContext();
			fdo.mFileName = filename;
			fdo.mId = file.getId();
			fdo.mNotify = bEvents;
			fdo.mUuid = file.getUuid();
			fdo.mDeleteReason = bRemoteDelete ? FileManager.DELETION_REASON_REMOTE : FileManager.DELETION_REASON_USER;
			fdo.mState = state;
			fdo.mOnCompleteSetRemoved = setDeletedState;
			fdo.mAssetId = ((IAsset)file).getAssetId();
			return fdo;
		}
	}
	
	/**
	 * The engine's source of work: the next queued item with its quotas and progress settings,
	 * plus the storage and cell limits. The overloads that take a downloader ignore it.
	 */
	class DownloadProvider implements DownloaderInterfaces.DownloadProvider {
		private final ContentResolver mResolver;
		private final Settings mSettings;
		private final RegistryInstance mRegistry;
		private final Assets mAssetManager;
		private final ClientStorageInfo mStorageInfo;
		
		DownloadProvider(Settings aSettings, RegistryInstance aRegistry, Assets aAssets, ContentResolver aResolver, ClientStorageInfo aStorageInfo)
		{
			mResolver = aResolver;
			mSettings = aSettings;
			mRegistry = aRegistry;
			mAssetManager = aAssets;
			mStorageInfo = aStorageInfo;
		}
		
		@Override
		public void SetExpired()
		{
			expireContent();
		}

		public double getAllowedStorageQuota() {
			mStorageInfo.update();
			return mStorageInfo.getAvailable();
		}

		public double getAllowedCellQuota() {
			CnCLogger.Log.v("getAllowedCellQuota.");
			mStorageInfo.update();
			// A negative cellular quota setting means no limit, reported as Double.MAX_VALUE.
			double b = Double.MAX_VALUE;
			if(mSettings.getCellularDataQuota() >=0 )
			{
				b = CommonUtil.availableCellQuota(mRegistry, mSettings);
			}
			return b;
		}

		/**
		 * Returns a bundle describing the next download. For an empty queue it returns null or a
		 * bundle of JUST_MAX_ERRED_ITEMS flags. It also starts or stops the foreground state to
		 * match.
		 */
		public Bundle getItemBundle() {
			Bundle b = null;			
			boolean stopService = false;
			
			IIdentifier nextItem = mAssetManager.getDownloadQueue().getNextDownload();
			
			if(nextItem!=null)
			{
				// file and segmented items get their file path regenerated
				if(nextItem.getType() == 1)
				{
					IEngVFile torun = (IEngVFile)nextItem;
					CnCLogger.Log.v("updating file path.");
					// The path is regenerated and saved before the item is handed out, so a path
					// cleared after an error is rebuilt.
					torun.regenerateFilePath(mResolver, authority, getApplicationContext());
					mAssetManager.getDownloadQueue().updateFromDownloader(torun, true);
				}
				else if(nextItem.getType() == 4)
				{
					IEngVSegmentedFile segFile = (IEngVSegmentedFile)nextItem;
					CnCLogger.Log.v("updating file path hls.");
					segFile.regenerateFilePath(mResolver, authority, getApplicationContext());
					mAssetManager.getDownloadQueue().updateFromDownloader(segFile, true);
				}

				mStorageInfo.update();				
				
				b = new Bundle();
				b.putAll(getProgressUpdateConfiguration());
				b.putInt("segment_download_progress_rate", mSettings.getProgressUpdatesPerSegment());
				b.putParcelable("download_file_data", nextItem);
				// The cell limit follows the same no-limit rule as getAllowedCellQuota, and the
				// storage limit is the space just refreshed.
				b.putDouble("max_download_size_cellular", mSettings.getCellularDataQuota() < 0 ? Double.MAX_VALUE : CommonUtil.availableCellQuota(mRegistry, mSettings));
				b.putDouble("max_download_size", mStorageInfo.getAvailable());
			}
			else {
				/*
				 * No items to download, so check for errored or denied items
				 * so there is an explanation in the log
				 */
				stopService = true;
				int qSize = mAssetManager.getDownloadQueue().size();
				int qErrorCount = mAssetManager.getDownloadQueue().maxErroredCount();
				int deniedAccount = mAssetManager.getDownloadQueue().deniedAccountCount();
				int deniedAsset = mAssetManager.getDownloadQueue().deniedAssetCount();
				int deniedCopies = mAssetManager.getDownloadQueue().deniedAssetCopiesCount();
				// The flags are set only when errored and denied items make up the whole nonempty
				// queue. Example: 3 queued, 2 max-errored and 1 denied by account sets
				// JUST_MAX_ERRED_ITEMS and its MDA variant.
				if (qSize <= (qErrorCount  + deniedAccount + deniedAsset + deniedCopies) && qSize != 0) {
					/*
					 * Queue contains only max errored or MDA/MAD/MAC denied items
					 */
					CnCLogger.Log.w("no downloads or all errored, qsize: "+qSize+" errored: "+qErrorCount);
					b = new Bundle();
					b.putBoolean("JUST_MAX_ERRED_ITEMS", true);
					if (deniedAccount > 0) {
						b.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MDA", true);
					}
					if (deniedAsset > 0) {
						b.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MAD", true);
					}
					if (deniedCopies > 0) {
						b.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MAC", true);
					}
				}
			}
			CnCLogger.Log.d("-getItemBundle: done " + stopService);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && 
					foregroundNotification != null) {
				CnCLogger.Log.d("-getItemBundle: in foreground check");
				/* 
				 * when no more files to process, we remove the notification
				 */
				if (stopService) {
					// The start-path hold is given back only if it is still held, so repeated
					// empty checks lower the count once.
					if (foregroundStarted.compareAndSet(true, false)) {
						if (foregroundUsers.decrementAndGet() <= 0) {							
							/*
							 * Ensure that the count is not left at -1
							 */
							foregroundUsers.compareAndSet(-1, 0);
							stopForeground(true);
							CnCLogger.Log.d("-getItemBundle: stop foreground");							
						}
					}
				} else {
					// Also needs authentication status 1 and downloads enabled.
					if (backplaneSettings.getAuthenticationStatus() == 1 && backplaneSettings.getDownloadEnabled()
							&& (downloader.status().status() != 2 || !mSettings.getRemoveNotificationOnPause())) {
						/*
						 * Only start the foreground service again if it was 
						 * stopped and we are not paused with 'remove notification on pause' set
						 */
							
						if (foregroundStarted.compareAndSet(false, true)) {
							if (foregroundUsers.getAndIncrement() == 0) {					
								startForeground(101, foregroundNotification);
								CnCLogger.Log.d("-getItemBundle: start foreground");
							}
						}
						
					}
				}
			}
			
			return b;
		}

		public Bundle getProgressUpdateConfiguration() 
		{
			Bundle b = new Bundle();
			b.putLong("virtuososdk.progressupdate.onMillisecond", mSettings.getProgressUpdateByTime());
			b.putInt("virtuososdk.progressupdate.onPercent", mSettings.getProgressUpdateByPercent());
			return b;
		}

		@Override
		public double getAllowedStorageQuota(DownloaderInterfaces.IDownloader downloader) 
		{
			return getAllowedStorageQuota();
		}

		@Override
		public double getAllowedCellQuota(DownloaderInterfaces.IDownloader downloader) 
		{
			return getAllowedCellQuota();
		}

		@Override
		public Bundle getItemBundle(DownloaderInterfaces.IDownloader downloader) 
		{
			return getItemBundle();
		}

		@Override
		public Bundle getProgressUpdateConfiguration(
				DownloaderInterfaces.IDownloader downloader) {
			return getProgressUpdateConfiguration();
		}

		@Override
		public int getMaxSegmentErrors() {
			return mSettings.getMaxPermittedSegmentErrors();
		}
	}
	
	/**
	 * Passes battery, connectivity and Wi-Fi events to the downloader it was built with, updates
	 * the provider name and the clock's connected state, and starts sync retries.
	 * handleSettingChange replaces it with a new instance whenever it rebuilds the engine.
	 */
	class EnvironmentObserver implements BatteryMonitor.IBatteryObserver, ConnectivityMonitor.IOnConnectivityChangeObserver, LocalWifiMonitor.IWifiCheckObserver
	{
		private final Context mContext;
		private final RegistryInstance mRegistry;
		private final DownloaderInterfaces.IDownloader mDownloader;
		
		/**
		 * A positive check replays the current network as a connectivity change, then retries a
		 * failed sync. The retry uses a wake lock if the failure had one and is forced when the
		 * failure bit is set.
		 */
		@Override
		public void isOkay(boolean okay) {
			CnCLogger.Log.v("received is okay from monitor [" + (okay ? "true]" : "false]"));
			if (okay) {
				final ConnectivityManager cm =
						(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm==null)
					return;
				final NetworkInfo netInfo = cm.getActiveNetworkInfo();
				onConnectivityChange(netInfo, netInfo == null || !netInfo.isAvailable());
				if (backplaneSyncFailureFlags > 0) {
					CnCLogger.Log.i("retrying sync due to previous failure");
					startBackplaneSync((backplaneSyncFailureFlags & BACKPLANE_SYNC_WITH_LOCK) == BACKPLANE_SYNC_WITH_LOCK, (backplaneSyncFailureFlags & BACKPLANE_SYNC_FAILURE) == BACKPLANE_SYNC_FAILURE, false);
				}
			}
		}
		
		EnvironmentObserver(Context context, DownloaderInterfaces.IDownloader downloader, RegistryInstance registry)
		{
			mContext = context.getApplicationContext();
			mRegistry = registry;
			mDownloader = downloader;
		}
		
		@Override
		public void onConnectivityChange(NetworkInfo networkInfo, boolean connectionLost)
		{
			CnCLogger.Log.v("sending onConnectivityChange to downloader");
			mDownloader.onConnectivityChange(networkInfo, connectionLost);
			updateNetworkProvider(networkInfo);	
			// The clock is told whether the network is usable, using the same condition as the
			// sync check below.
			mClock(getApplicationContext()).setConnected(!connectionLost && networkInfo!= null && networkInfo.isAvailable());
			
			// A usable connection starts a forced sync only when no failure retry is pending and
			// backplane authentication status is 3.
			if (!connectionLost && networkInfo != null && networkInfo.isAvailable() && backplaneSyncFailureFlags == 0) {					
				if (backplaneSettings.getBackplaneAuthenticationStatus() == 3)
					startBackplaneSync(false, true, false);			
			}
		}

		@Override
		public void onPowerConnected() {
			CnCLogger.Log.d("sending onPowerConnected to downloader");
			mDownloader.onPowerConnected();
		}

		@Override
		public void onPowerDisconnected() {
			CnCLogger.Log.d("sending onPowerDisconnected to downloader");
			mDownloader.onPowerDisconnected();
		}

		@Override
		public void onBatteryLevelChanged(int percentage) {
			CnCLogger.Log.d("sending onBatteryLevelChanged to downloader");
			mDownloader.onBatteryLevelChanged(percentage);
		}
	}
	
	private static class ContentSwitchObserver extends ContentObserver
	{		
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		private VirtuosoService iService;
		
		public ContentSwitchObserver(Context context, DownloaderInterfaces.IDownloader downloader, String aAuthority, VirtuosoService service) 
		{
			super(null);
			iContext = context;
			iDownloader = downloader;
			iAuthority = aAuthority;
			iService = service;
		}		
		 		

		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			BackplaneSettings bps = BackplaneSettings.getInstance(iContext, iAuthority);
			if (bps.getBackplaneAuthenticationStatus() == 3)
			{
				CnCLogger.Log.dev("backplaneSync usingLock: false force: true reminder: false");
				Runnable run = new BackplaneSync(false, true, false, iContext, iAuthority, iService);
				new Thread(run).start();
			}
			
			iDownloader.NewItem();
		}
		 
		@Override
		public void onChange(boolean selfChange)
		{
			onChange(selfChange, null);
		}
		
		void register()
		{
			iContext.getContentResolver().registerContentObserver(Uri.parse("content://" + iAuthority + "/dq/switch"), true, this);
		}
		
		void unregister()
		{
			iContext.getContentResolver().unregisterContentObserver(this);
		}
	}


	/**
	 * Changes under /dq/remoteremoval tell the engine an item was removed remotely, by passing
	 * true.
	 */
	private static class ContentRemoteRemovalObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		
		public ContentRemoteRemovalObserver(Context context, DownloaderInterfaces.IDownloader downloader, String aAuthority) 
		{
			super(null);
			iContext = context;
			iDownloader = downloader;
			iAuthority = aAuthority;
		}		
 		
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			iDownloader.ItemRemoved(true);
		}
		 
		@Override
		public void onChange(boolean selfChange)
		{
			onChange(selfChange, null);
		}
		
		void register()
		{
			iContext.getContentResolver().registerContentObserver(Uri.parse("content://" + iAuthority + "/dq/remoteremoval"), true, this);
		}
		
		void unregister()
		{
			iContext.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	/**
	 * Changes under /dq/removal tell the engine of a local removal, by passing false.
	 */
	private static class ContentRemovalObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		
		public ContentRemovalObserver(Context context, DownloaderInterfaces.IDownloader downloader, String aAuthority) 
		{
			super(null);
			iContext = context;
			iDownloader = downloader;
			iAuthority = aAuthority;
		}		
 		
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			iDownloader.ItemRemoved(false);
		}
		 
		@Override
		public void onChange(boolean selfChange)
		{
			onChange(selfChange, null);
		}
		
		void register()
		{
			iContext.getContentResolver().registerContentObserver(Uri.parse("content://" + iAuthority + "/dq/removal"), true, this);
		}
		
		void unregister()
		{
			iContext.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	/**
	 * Changes under /downloads/flush start a flush in the engine.
	 */
	private static class ContentFlushObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		
		public ContentFlushObserver(Context context, DownloaderInterfaces.IDownloader downloader, String aAuthority) 
		{
			super(null);
			iContext = context;
			iDownloader = downloader;
			iAuthority = aAuthority;
		}		
 		
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			iDownloader.FlushBegin();
		}
		 
		@Override
		public void onChange(boolean selfChange)
		{
			onChange(selfChange, null);
		}
		
		void register()
		{
			iContext.getContentResolver().registerContentObserver(Uri.parse("content://" + iAuthority + "/downloads/flush"), true, this);
		}
		
		void unregister()
		{
			iContext.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	/**
	 * Changes under /downloads/flush_complete end the flush and give back one foreground hold.
	 */
	private static class ContentFlushCompleteObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		private VirtuosoService iService;
		
		public ContentFlushCompleteObserver(Context context, DownloaderInterfaces.IDownloader downloader, String aAuthority, VirtuosoService iService) 
		{
			super(null);
			iContext = context;
			iDownloader = downloader;
			iAuthority = aAuthority;
			this.iService = iService;
		}		
 		
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			iDownloader.FlushEnd();
			iService.stopForegroundIfIdle();
		}
		 
		@Override
		public void onChange(boolean selfChange)
		{
			onChange(selfChange, null);
		}
		
		void register()
		{
			iContext.getContentResolver().registerContentObserver(Uri.parse("content://" + iAuthority + "/downloads/flush_complete"), true, this);
		}
		
		void unregister()
		{
			iContext.getContentResolver().unregisterContentObserver(this);
		}
	}

	/**
	 * Watches both /assets/downloaded and /assets/deletion. Each change resets MAD permissions on
	 * the queue and resumes the engine unless its state is 2. A single unregister call removes
	 * both registrations.
	 */
	private static class PermissionCheckObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		private VirtuosoService iService;
		
		public PermissionCheckObserver(Context context, DownloaderInterfaces.IDownloader downloader, String aAuthority, VirtuosoService iService) 
		{
			super(null);
			iContext = context;
			iDownloader = downloader;
			iAuthority = aAuthority;
			this.iService = iService;
		}		
 		
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			iService.resetMadPermissions();
			iService.resetMadPermissions();
			// if we need to retry we will
			if (iDownloader.state() != 2)
				iDownloader.Resume();
		}
		 
		@Override
		public void onChange(boolean selfChange)
		{
			onChange(selfChange, null);
		}
		
		void register()
		{
			iContext.getContentResolver().registerContentObserver(Uri.parse("content://" + iAuthority + "/assets/downloaded"), true, this);
			iContext.getContentResolver().registerContentObserver(Uri.parse("content://" + iAuthority + "/assets/deletion"), true, this);
		}
		
		void unregister()
		{
			iContext.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	/**
	 * Ignores any what value other than 1 and any message whose obj is not the service.
	 */
	private static class InternalHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what!=1){
				CnCLogger.Log.e("c[] Wrong message " + msg.what);
			}else
			{
				if(msg.obj!=null && msg.obj instanceof VirtuosoService)
				{				
					VirtuosoService service = (VirtuosoService)msg.obj;
					service.handleStorageCheck(msg);
				}
			}
		}
	}
	
	/**
	 * Tells the shared clock when the system time or time zone changes. mClock builds the clock
	 * from the given context if it does not exist yet.
	 */
	public static final class SystemBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();			
			if(action == null){
				CnCLogger.Log.e("VirtuosoService-SystemApiReceiver onReceive(): null action");
				return;
			}
			
			CnCLogger.Log.d("VirtuosoService-SystemApiReceiver got action [" + action + "]");
			
			if(action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED))
			{
				mClock(context).timeChanged();
			}
        }
	}
	
}
