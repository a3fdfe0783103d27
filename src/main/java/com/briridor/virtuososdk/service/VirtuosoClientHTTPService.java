/*
 * Runs a local HTTP server, backed by MockWebServer with a shared dispatcher, for clients that
 * bind to this service. Each start command launches a background thread that binds the server to
 * the local host address, preferring the port stored in shared preferences and recording whichever
 * port it actually gets. The binder hands clients the server URL and waits up to about five
 * seconds for the thread to finish binding. For one particular authority value, a second server is
 * also opened on an external IPv4 address. Both servers are closed in onDestroy.
 */
package com.briridor.virtuososdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import com.briridor.virtuososdk.interfaces.IClientHTTPService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Local HTTP service. Bound clients obtain the address of the
 * local server through the binder.
 */
public class VirtuosoClientHTTPService extends Service
{
	/**
	 * Static, so these dispatchers outlive any single service instance; they receive their
	 * context, port and address only after their server is bound.
	 */
	static final VirtuosoProxyServer serverDispatcher = new VirtuosoProxyServer();
	static final VirtuosoProxyServer publicDispatcher = new VirtuosoProxyServer();
	private MockWebServer server;
	private MockWebServer publicServer;
	private Context appContext;
	/**
	 * Stays 0 until a bind succeeds; getServer treats any value of 0 or less as not started.
	 */
	int port = 0;
	private int publicPort = 0;
    InetAddress localAddress = null;
	InetAddress publicAddress = null;

	public int getPort(){
		return port;
	}

	/**
	 * Lock guarding the server start-up
	 */
	private final Object lock = new Object();

	/**
	 * Binder returning the URL of the local server, waiting briefly for it to start
	 */
	private final IClientHTTPService.Stub binder = new IClientHTTPService.Stub(){
		@Override
		public String getServer() throws RemoteException{
			/* Where there is no way to guarantee we're already started. */
			if( server == null || localAddress == null || port <= 0) {
				// Polls every 100 ms at most 50 times, so a caller blocks for about five seconds
				// at most; an interrupt is ignored and polling goes on. The fields are read
				// without taking the lock.
				int counter = 0;
				while( (server == null || localAddress == null || port <= 0) && counter < 50 ) {
					CnCLogger.Log.d("WAITING FOR SERVICE THREAD TO START");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {}
					counter++;
				}
			}

			if(localAddress!=null && port>0) {
				return "http://"+localAddress.getHostAddress()+":"+port+"/";
			}
			return null;
		}
	};
	
	//----------------------------------------------------------------
	//  Private classes to start thread
	//----------------------------------------------------------------


	private class ServerStartThread extends Thread {
		public void run() {
			// Holding the lock while checking for null means a second start thread finds the
			// server already created and does nothing.
			synchronized (lock) {
				if (server == null) {
					server = (new MockWebServer());
					appContext = getApplicationContext();
					SharedPreferences prefs = appContext.getSharedPreferences("VirtuosoProxy", Context.MODE_PRIVATE);

					// Returns 0 on the first run, which makes the server take an OS-assigned port.
					int desiredPort = prefs.getInt("port", 0);

					String authority = CommonUtil.getAuthority(appContext);
					serverDispatcher.setContext(appContext);
					server.setDispatcher(serverDispatcher);

					IOException exception =null;

					try {
						// If the local host name cannot be resolved, the loopback literal is used
						// instead.
						localAddress = InetAddress.getLocalHost();
					} catch (UnknownHostException e1) {
						try {
							localAddress = InetAddress.getByAddress(new byte[]{(byte) 127, (byte) 0, (byte) 0, (byte) 1});
						} catch (UnknownHostException e) {
							localAddress = null;
						}
					}
					if (localAddress != null) {
						try {
							CnCLogger.Log.d("Trying to bind");
							try {
								server.start(localAddress, desiredPort);
							} catch (IOException e) {
								// When the preferred port fails, a new server with the same
								// dispatcher is bound to port 0, so the OS picks a free port.
								CnCLogger.Log.d("Connection on port " + desiredPort + " failed, trying OS assigned");
								server = new MockWebServer();
								server.setDispatcher(serverDispatcher);
								server.start(localAddress, 0);
							}
							port = server.getPort();
							serverDispatcher.setPort(port);
							serverDispatcher.setProxyAddress(localAddress);
							CnCLogger.Log.d("port " + port + " obtained on " + localAddress.getHostAddress());

							// The actual port is saved whenever it differs from the stored one, so
							// the next start asks for the same port again. For example, desired 0
							// and obtained 45123 stores 45123 but sends no broadcast.
							if (desiredPort != port) {
								prefs.edit().putInt("port", port).apply();
							}

							// Broadcasts only when a previously stored port could not be reused,
							// for example stored 45123 but obtained 45200.
							if (desiredPort != 0 && desiredPort != port) {
								CnCLogger.Log.d("Sending broadcast for changed port");
								CommonUtil.Broadcasts.sendLocalBroadcast(authority + ".PROXY_PORT_UPDATE");
							}

							CnCLogger.Log.d("Ready, Waiting for requests...");
						} catch (IOException ex) {
							exception = ex;
						}
					}
					// Failure is only logged; port stays 0, so getServer returns null once its
					// wait runs out.
					if (exception != null) {
						CnCLogger.Log.e("Exception starting VirtuosoClientHttpService: " + exception.toString());
					}

					/* for the reference app, also start the public interface */
					if (authority.equals("com.briridor.virtuososdk.provider.reference")) {
						startPublicServer();
					}
				}
			}
		}

		private void startPublicServer() {
			Exception exception =null;
			try {
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

				while(networkInterfaces.hasMoreElements()){
					NetworkInterface anInterface = networkInterfaces.nextElement();
					// Takes the first IPv4 address on the first interface that is up and is
					// neither loopback nor virtual. The inner break leaves only the address loop,
					// so the check below ends the interface loop.
					if(anInterface.isUp() && !anInterface.isLoopback() && !anInterface.isVirtual()){
						Enumeration<InetAddress> inetAddresses = anInterface.getInetAddresses();
						while(inetAddresses.hasMoreElements()){
							InetAddress address = inetAddresses.nextElement();

							if (address instanceof Inet4Address) {
								// Found the address, store it
								publicAddress = address;
								break;
							}
						}
					}
					if(publicAddress!=null)break;
				}
				if (publicAddress != null) {
					publicServer = (new MockWebServer());
					publicDispatcher.setContext(appContext);
					publicServer.setDispatcher(publicDispatcher);
					try {
						CnCLogger.Log.d("Trying to bind on public");
						try {
							// Tries the main port plus two, for example 45123 becomes 45125, and
							// falls back to an OS-assigned port.
							publicServer.start(publicAddress, port + 2);
						} catch (IOException e) {
							CnCLogger.Log.d("Connection on public port " + (port+2) + " failed, trying OS assigned");
							publicServer = new MockWebServer();
							publicServer.setDispatcher(publicDispatcher);
							publicServer.start(publicAddress, 0);
						}
						publicPort = publicServer.getPort();
						publicDispatcher.setPort(publicPort);
						publicDispatcher.setProxyAddress(publicAddress);
						CnCLogger.Log.d("port " + publicPort + " obtained on " + publicAddress.getHostAddress());
						CnCLogger.Log.d("Ready, Waiting for requests...");
					} catch (IOException ex) {
						exception = ex;
					}
				}
			} catch (Exception ex) {
				// Any failure, including one while listing interfaces, clears the public address.
				publicAddress = null;
				exception = ex;
			}
			if (exception != null) {
				CnCLogger.Log.e("Exception starting VirtuosoClientHttpService public interface: " + exception.toString());
			}
		}
	}


	@Override
	public void onCreate() {
			super.onCreate();
			CnCLogger.Log.v("Entering the onCreate method");
			
			if(CommonUtil.getApplicationContext() == null)
			{
				CommonUtil.setApplicationContext(getApplicationContext());
			}
	}
	
	@Override
	public void onDestroy() 
	{
		CnCLogger.Log.d("Entering the onDestroy method");
		// Errors from closing are ignored so that super.onDestroy is still reached.
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {}
		}
        if(publicServer!=null) {
            try {
                publicServer.close();
            } catch (IOException e) {}
        }

		super.onDestroy();
	}

	
	@Override
	public IBinder onBind(Intent intent) 
	{
		 return binder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		/* Shutdown is controlled manually so no auto shutdown is needed
		 * here. */
		return false;
	}

	@Override
	public void onLowMemory()
	{
		CnCLogger.Log.w("Service: OnLowMemory()");
		super.onLowMemory();
	}
	
	@Override
	public void onRebind(Intent intent) 
	{
		CnCLogger.Log.d("onRebind");
		super.onRebind(intent);

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{   
		startServerThread(intent);
		// START_STICKY asks the system to recreate the service after it is killed; both start
		// callbacks lead to the same guarded start.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		startServerThread(intent);
	}
	
	private void startServerThread(Intent intent)
	{
		CnCLogger.Log.d("onStart(): Entering the onStart method");
		/* Basic precaution to make sure we do not start up a second server. */
		if(server == null) {
			try {
				new ServerStartThread().start();
			} catch (IllegalThreadStateException e) {
				CnCLogger.Log.e("Exception starting http service start thread");
			}
		}
	}

}
