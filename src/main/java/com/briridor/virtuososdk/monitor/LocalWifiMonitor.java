package com.briridor.virtuososdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches whether the device has a usable connection and tells its observers when that changes
 * ({@code isOkay}). After a failed backplane call the service calls {@link #reset()}: the state is
 * forgotten, so that the next connectivity change is reported even if the connection never seemed
 * to go. It is not checked at once: the failed call would be retried straight away, and fail again.
 */
public final class LocalWifiMonitor extends BroadcastReceiver
{
	private static LocalWifiMonitor instance;
	private final List<IWifiCheckObserver> observers = new ArrayList<IWifiCheckObserver>();
	/** The last reported state: null when unknown. */
	private Boolean okay;

	public interface IWifiCheckObserver
	{
		void isOkay(boolean okay);
	}

	public static synchronized LocalWifiMonitor instance()
	{
		if (instance == null)
			instance = new LocalWifiMonitor();
		return instance;
	}

	/** Forgets the last state; the next connectivity change is reported. */
	public static void reset()
	{
		LocalWifiMonitor monitor;
		// The instance is read under the class lock and changed under its own lock, so both are
		// never held together.
		synchronized (LocalWifiMonitor.class) {
			monitor = instance;
		}
		if (monitor != null)
		{
			synchronized (monitor) {
				monitor.okay = null;
			}
		}
	}

	private LocalWifiMonitor()
	{
	}

	public synchronized void addObserver(IWifiCheckObserver observer)
	{
		if (observers.isEmpty())
			CommonUtil.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (observer != null && !observers.contains(observer))
			observers.add(observer);
	}

	public synchronized void removeObserver(IWifiCheckObserver observer)
	{
		if (observers.remove(observer) && observers.isEmpty())
			CommonUtil.getApplicationContext().unregisterReceiver(this);
	}

	public synchronized void release()
	{
		try {
			if (!observers.isEmpty())
				CommonUtil.getApplicationContext().unregisterReceiver(this);
		} catch (Exception e) {
			CnCLogger.Log.w("Issue in releasing wifi monitor");
		}
		observers.clear();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Not synchronized; check() holds the lock only while it compares and stores the state.
		check(context);
	}

	private void check(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one not connected, counts as not okay.
		boolean now = info != null && info.isConnected();
		List<IWifiCheckObserver> toTell;
		synchronized (this)
		{
			// With okay null, at start or after reset(), any state is reported, even one equal to
			// the last.
			if (okay != null && okay == now)
				return;
			okay = now;
			// Observers are copied and told outside the lock, so callbacks run without holding
			// this monitor.
			toTell = new ArrayList<IWifiCheckObserver>(observers);
		}
		for (IWifiCheckObserver observer : toTell)
			observer.isOkay(now);
	}
}
