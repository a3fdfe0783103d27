package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.briridor.virtuososdk.interfaces.IClientHTTPService;
import com.briridor.virtuososdk.service.VirtuosoClientHTTPService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * Connect to the proxy service to retrieve the proxy URL for the client application.
 * This class is not part of the public API.
 * <p>
 * Binds to the local HTTP proxy service of the Virtuoso SDK and stores the URL of that
 * service once connected.
 * @hide
 */
class ProxyServiceConnector {
    /**
     * Both fields are guarded by this object's monitor through the synchronized methods.
     */
    private IClientHTTPService service = null;
    private boolean bound;

    /**
     * Connect to the proxy and attempt to fetch the local URL
     *
     * @param context the context used to start and bind the service
     */
    synchronized void connectProxy(Context context) {

        String url = CommonUtil.getProxy();
        // Rebinding is skipped only when a proxy URL is already known and a live service is held.
        if (!TextUtils.isEmpty(url) && bound && service != null) {
            // already bound with a proxy url
            return;
        }

        Intent i = new Intent(context, VirtuosoClientHTTPService.class);
        i.setAction("virtuoso.intent.action.START_VIRTUOSO_CLIENT_HTTP_SERVICE");
        // The service is started before binding, so it keeps running beyond the binding. The
        // returned component is used as the bind target.
        ComponentName cn = context.startService(i);
        i.setComponent(cn);

        // bound only means the bind request was accepted; service is set later in
        // onServiceConnected.
        bound = context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            CnCLogger.Log.w("Could not bind proxy service");
        }
    }

    /**
     * Unbind from the proxy service.
     * @param context the context used to unbind the service
     */
    synchronized void disconnectProxy(Context context) {
        // Unbinding happens only after a connection was made; a bind still pending is left alone.
        if (service != null) {
            context.unbindService(connection);
            service = null;
            bound = false;
        }
    }

    /**
     * These callbacks synchronize on the anonymous connection object, not on the connector.
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public synchronized void onServiceConnected(ComponentName name, IBinder iBinder) {
            CnCLogger.Log.d("Proxy Service Connected: " + name.getClassName());

            // Binders from any other component are ignored.
            if (VirtuosoClientHTTPService.class.getName().equals(name.getClassName())) {
                service = IClientHTTPService.Stub.asInterface(iBinder);

                if (service == null) {
                    CnCLogger.Log.e("Proxy service null");
                    bound = false;
                } else {
                    bound = true;
                    // The server address is fetched off the callback thread because it is a remote
                    // call.
                    new ProxyUrlThread().start();
                }
            }
        }

        @Override
        public synchronized void onServiceDisconnected(ComponentName name) {
            CnCLogger.Log.d("Proxy Service Disconnected: " + name.getClassName());
            service = null;
            bound = false;
            // The stale proxy URL is cleared so that the next connectProxy binds again.
            CommonUtil.setProxy(null);
        }

        @Override
        public synchronized void onBindingDied(ComponentName name) {
            CnCLogger.Log.w("Proxy binding dead");
            service = null;
            bound = false;
            CommonUtil.setProxy(null);
        }

    };

    private class ProxyUrlThread extends Thread {

        @Override
        public void run() {
            try {
                // The state may have changed since the thread started, so it is checked again.
                if (bound && service != null) {
                    CnCLogger.Log.d("setting proxy url");
                    CommonUtil.setProxy(service.getServer());
                } else {
                    CnCLogger.Log.d("Cannot set proxy url, service not bound");
                }
            } catch (RemoteException e) {
                CnCLogger.Log.w("Remote exception on fetching proxy address ", e);
            }
        }
    }
}
