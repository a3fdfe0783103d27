package com.briridor.virtuososdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Monitors the battery level and the charger for the download engine. Listening starts with the
 * first observer and stops when the last one leaves; the level and charging state can be read at
 * any time.
 */
public final class BatteryMonitor extends BroadcastReceiver
{
	/**
	 * Once the reference is cleared, getInstance() builds a fresh monitor with no observers and no
	 * last level.
	 */
	private static SoftReference<BatteryMonitor> instanceRef;
	private final List<IBatteryObserver> observers = new ArrayList<IBatteryObserver>();
	/**
	 * levelOf() never returns -1, so the first battery broadcast is always passed on.
	 */
	private int lastLevel = -1;

	/**
	 * Interface for a client to monitor changes in the power state
	 */
	public interface IBatteryObserver
	{
		void onPowerConnected();

		void onPowerDisconnected();

		/** @param level the battery level in percent */
		void onBatteryLevelChanged(int level);
	}

	public static synchronized BatteryMonitor getInstance()
	{
		BatteryMonitor instance = null;
		if (instanceRef != null)
			instance = instanceRef.get();
		if (instance == null) {
			instance = new BatteryMonitor();
			instanceRef = new SoftReference<BatteryMonitor>(instance);
		}
		return instance;
	}

	private BatteryMonitor()
	{
	}

	public synchronized void addObserver(IBatteryObserver observer)
	{
		// The receiver is registered only when this call starts from an empty list;
		// removeObserver() unregisters once it empties again.
		if (observers.isEmpty())
		{
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			CommonUtil.getApplicationContext().registerReceiver(this, filter);
		}
		if (observer != null && !observers.contains(observer))
			observers.add(observer);
	}

	public synchronized void removeObserver(IBatteryObserver observer)
	{
		// Unregisters only when this removal empties the list; an unknown observer changes
		// nothing.
		if (observers.remove(observer) && observers.isEmpty())
			CommonUtil.getApplicationContext().unregisterReceiver(this);
	}

	/**
	 * Stops listening and drops the observers.
	 */
	public synchronized void release()
	{
		try {
			// An empty list means removeObserver() has already unregistered, so it is not done
			// twice.
			if (!observers.isEmpty())
				CommonUtil.getApplicationContext().unregisterReceiver(this);
		} catch (Exception e) {
			CnCLogger.Log.w("Issue in releasing battery monitor");
		}
		observers.clear();
	}

	/** The battery level in percent, or 100 when the system does not report one. */
	public int getLevel()
	{
		Intent status = batteryStatus();
		return status == null ? 100 : levelOf(status);
	}

	/** Whether the device is charging or full on a charger. */
	public boolean isCharging()
	{
		Intent status = batteryStatus();
		if (status == null)
			return false;
		int state = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Charging if the status says charging or full, or if any plug type is reported.
		return state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL
				|| status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	private static Intent batteryStatus()
	{
		// A null receiver with the sticky battery filter returns the last battery intent without
		// registering anything.
		return CommonUtil.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private static int levelOf(Intent status)
	{
		int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing or invalid extras count as full, the same as having no status.
		if (level < 0 || scale <= 0)
			return 100;
		// e.g. level 37 on scale 50 gives 74; the float avoids integer division.
		return Math.round(100f * level / scale);
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Iterates a copy so a callback can add or remove observers without breaking the loop.
		for (IBatteryObserver observer : new ArrayList<IBatteryObserver>(observers))
		{
			if (Intent.ACTION_POWER_CONNECTED.equals(action))
				observer.onPowerConnected();
			else if (Intent.ACTION_POWER_DISCONNECTED.equals(action))
				observer.onPowerDisconnected();
		}
		if (Intent.ACTION_BATTERY_CHANGED.equals(action))
		{
			int level = levelOf(intent);
			// Only a change is reported; repeated broadcasts with the same level are dropped.
			if (level != lastLevel)
			{
				lastLevel = level;
				for (IBatteryObserver observer : new ArrayList<IBatteryObserver>(observers))
					observer.onBatteryLevelChanged(level);
			}
		}
	}
}
