/*
 * Binds the application context to VirtuosoService and forwards download control and throughput
 * queries over the IVirtuosoService binder. bind only requests the binding; the binder proxy
 * arrives later in the ServiceConnection callback, which stores it, marks the connector bound and
 * tells the observer. Until that callback runs, or after a disconnect, service is null. Each
 * forwarding method turns both RemoteException and the resulting NullPointerException into
 * ServiceException after logging. bind, unbind and getStatus are synchronized, while the other
 * calls read service without locking.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.ServiceException;
import com.briridor.virtuososdk.interfaces.IVirtuosoService;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * Manages Connecting the main Virtuoso service
 */
class ServiceConnector implements IService {

    protected IVirtuosoService service = null;
    private boolean bound;
    private final Context appContext;

    private IConnectionObserver connectionObserver;

    private final ServiceConnection serviceConnection;


    ServiceConnector(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context is invalid");
        // Binding goes through the application context, so the connection is tied to the
        // application rather than to the component passed in.
        appContext = context.getApplicationContext();

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iService) {
                CnCLogger.Log.d("Service Connected: " + name.getClassName());
                // Only a connection whose class name is VirtuosoService is accepted; any other
                // component name leaves the state untouched.
                if ( VirtuosoService.class.getName().equals(name.getClassName())) {
                    service = IVirtuosoService.Stub.asInterface(iService);
                    if (service == null) {
                        CnCLogger.Log.e("service null");
                    } else {
                        // bound is set here only after a non-null proxy is obtained, and only then
                        // is the observer notified.
                        bound = true;
                        if (connectionObserver != null)
                            connectionObserver.connected();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                CnCLogger.Log.d("Service Disconnected: " + name.getClassName());
                // Both the proxy and the flag are cleared before notifying the observer, so later
                // calls report that the service is not connected.
                service = null;
                bound = false;
                if (connectionObserver != null)
                    connectionObserver.disconnected();
            }
        };
    }

    @Override
    public synchronized boolean bind() {
        // A new bind request is made when either the flag is false or no proxy is held.
        // bindService's return value only says whether the request was accepted, so bound can be
        // true while service is still null until onServiceConnected runs.
        if (!bound || service == null) {
            Intent intent = new Intent(appContext, VirtuosoService.class);
            intent.setAction(Common.START_VIRTUOSO_SERVICE);
            bound = appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return bound;
    }

    @Override
    public synchronized void unbind() {
        // Unbinding happens only while a proxy is held; otherwise the call does nothing.
        if (service != null) {
            appContext.unbindService(serviceConnection);
            service = null;
            bound = false;
        }
    }

    @Override
    public boolean isBound() {
        return bound;
    }

    @Override
    public synchronized int getStatus() throws ServiceException {
        try {
            // When not bound, 1 is returned without contacting the service. When bound but the
            // proxy has not arrived yet, the null dereference is reported as ServiceException.
            if (bound)
                return service.state();
            // status reported while not bound
            return 1;
        } catch (RemoteException e) {
            CnCLogger.Log.e("rpc failure", e);
            throw new ServiceException(e.getMessage(), e);
        } catch (NullPointerException e) {
            CnCLogger.Log.e("service null", e);
                throw new ServiceException("Service is not connected" , e);
        }
    }

    @Override
    public void pauseDownloads() throws ServiceException {
        try {
            // A null service raises NullPointerException here, which the catch below reports as a
            // not-connected ServiceException.
            service.pauseDownloads();
        } catch (RemoteException e) {
            CnCLogger.Log.e("rpc failure", e);
            throw new ServiceException(e.getMessage(), e);
        } catch (NullPointerException e) {
            CnCLogger.Log.e("service null", e);
            throw new ServiceException("Service is not connected" , e);
        }
    }

    @Override
    public void resumeDownloads() throws ServiceException {
        try {
            service.resumeDownloads();
        } catch (RemoteException e) {
            CnCLogger.Log.e("rpc failure", e);
            throw new ServiceException(e.getMessage(), e);
        } catch (NullPointerException e) {
            CnCLogger.Log.e("service null", e);
            throw new ServiceException("Service is not connected" , e);
        }
    }

    @Override
    public double getOverallThroughput() throws ServiceException {
        try {
            // This uses the same remote-call pattern as the other forwarding methods: remote
            // failures and a missing proxy both surface as ServiceException.
            return service.getOverallThroughput();
        } catch (RemoteException e) {
            CnCLogger.Log.e("rpc failure", e);
            throw new ServiceException(e.getMessage(), e);
        } catch (NullPointerException e) {
            CnCLogger.Log.e("service null", e);
            throw new ServiceException("Service is not connected" , e);
        }
    }

    @Override
    public double getWindowedThroughput() throws ServiceException {
        try {
            return service.getWindowedThroughput();
        } catch (RemoteException e) {
            CnCLogger.Log.e("rpc failure", e);
            throw new ServiceException(e.getMessage(), e);
        } catch (NullPointerException e) {
            CnCLogger.Log.e("service null", e);
            throw new ServiceException("Service is not connected" , e);
        }
    }

    @Override
    public double getCurrentThroughput() throws ServiceException {
        try {
            return service.getCurrentThroughput();
        } catch (RemoteException e) {
            CnCLogger.Log.e("rpc failure", e);
            throw new ServiceException(e.getMessage(), e);
        } catch (NullPointerException e) {
            CnCLogger.Log.e("service null", e);
            throw new ServiceException("Service is not connected" , e);
        }
    }

    @Override
    public void setConnectionObserver(IConnectionObserver connectionObserver) {
        // Only one observer is kept: a new call replaces the previous one, and null stops the
        // connect and disconnect notifications.
        this.connectionObserver = connectionObserver;
    }

}
