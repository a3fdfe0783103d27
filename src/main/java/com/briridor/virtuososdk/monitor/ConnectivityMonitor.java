package com.briridor.virtuososdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class allows monitoring of network connectivity in your app and offers a number of use cases for this.  Important to be aware that
 * the receipt of a changed connectivity event does not mean you have connectivity.  Your app must still check for this when you
 * handle the event.  
 */
public final class ConnectivityMonitor extends BroadcastReceiver
{
	/**
	 * The instance is only softly reachable from here; once it is collected, getInstance builds a
	 * new one with an empty observer list.
	 */
	private static SoftReference<ConnectivityMonitor> instanceRef;
	private List<IOnConnectivityChangeObserver> observers = null;
	
	/**
	 * Interface for a client to monitor changes in network connectivity
	 *
	 */
	public interface IOnConnectivityChangeObserver
	{
		/**
		 * Method called when the network connection state changes
		 * @param netInfo Network Info object describing the new network state
		 * @param noConnectivity If true then there is no usable network connection
		 */
		public void onConnectivityChange(NetworkInfo netInfo, boolean noConnectivity);
	}
	
	/**
	 * Factory method to return the instance of Connectivity monitor 
	 * @return instance of ConnectivityMonitor
	 */
	public static synchronized ConnectivityMonitor getInstance()
	{
		ConnectivityMonitor instance = null;
		if(instanceRef != null)
			instance = instanceRef.get();
		if(instance == null){
			instance = new ConnectivityMonitor();
			instanceRef = new SoftReference<ConnectivityMonitor>(instance);
		}
		return instance;
	}
	
	
	private ConnectivityMonitor()
	{
		observers = new ArrayList<IOnConnectivityChangeObserver>();
	}
	
	/**
	 * Add a network connectivity observer for the Virtuoso Library.
	 * <p>
	 * This method is also the means to start listening for connectivity changes in the library. Listening will automatically start once you
	 * add your first observer. 
	 * </p>
	 * @param observer Observer to be added.
	 */
	public synchronized void addObserver(IOnConnectivityChangeObserver observer)
	{
		// Checked before the add, so only an add into an empty list registers the receiver with
		// the application context.
		if(observers.isEmpty())
		{
			CommonUtil.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		if(observer != null)
		{
			// Duplicates are ignored, so a single removeObserver call takes an observer out
			// completely.
			if(!observers.contains(observer))
			{
				observers.add(observer);
			}
		}
	}
	
	/**
	 * Remove an observer from the list of observers who will be notified of a connectivity change in the Virtuoso Library.
	 * <p>
	 * When this method is called and your listener list is emptied the library will stop listening for connectivity changes.  This in turn
	 * frees up resources for your app.
	 * </p>
	 * @param observer Client to remove from the observer list
	 */
	public synchronized void removeObserver(IOnConnectivityChangeObserver observer)
	{
		boolean removed = observers.remove(observer);
		// The receiver is unregistered as soon as the last observer leaves, and addObserver
		// registers it again on the next add.
		if(removed && observers.isEmpty())
		{
			CommonUtil.getApplicationContext().unregisterReceiver(this);
		}
	}
	
	/**
	 * Release resources used by ConnectivityMonitor
	 */
	public void release()
	{
		try {
			CommonUtil.Broadcasts.unregisterLocalReceiver(this);
			CommonUtil.Broadcasts.unregisterReceiver(this);
			observers.clear();
		} catch (Exception e) {
			CnCLogger.Log.w("Issue in releasing Connectivity monitor");
		}
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		observers.clear();
		super.finalize();
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			// Defaults to false when the broadcast does not carry this extra.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			CnCLogger.Log.d("Monitor Connectivity "+info.getState().name()+" type: "+info.getType()+" connected: "+info.isConnected()+" available: "+info.isAvailable());
			notifyObservers(info, noConnectivity);
		}
	}
	
	/**
	 * Synchronized with add and remove; the loop walks a copy of the list, so an observer may
	 * remove itself during its callback. Callbacks run while this monitor is held.
	 */
	private synchronized void notifyObservers(NetworkInfo info, boolean noConnectivity)
	{
		for (IOnConnectivityChangeObserver observer : new ArrayList<IOnConnectivityChangeObserver>(observers)) 
		{
			if(observer != null)
				observer.onConnectivityChange(info, noConnectivity);
		}
	}
	
}
