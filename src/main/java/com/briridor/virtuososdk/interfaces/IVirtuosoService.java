/*
 * Exposes a download service over Binder: three throughput readings returned as doubles, an int
 * from state(), pause and resume of downloads, and setting or resetting test settings given as a
 * Bundle. The service extends Stub and implements the eight abstract methods. A client passes the
 * IBinder from its connection to Stub.asInterface and calls the result. Each proxy method writes
 * the interface token and any argument, transacts synchronously with a fixed code from 1 to 8,
 * rethrows a reported exception and reads any return value. onTransact dispatches on the same
 * code, enforces the token, calls the implementation and writes a no-exception marker before any
 * result.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVirtuosoService extends IInterface {
    public abstract static class Stub
            extends Binder
            implements IVirtuosoService
    {
        /**
         * A null binder stays null. A binder registered in this process under the descriptor is
         * returned as is, so calls skip marshalling; any other binder is wrapped in a proxy.
         */
        public static IVirtuosoService asInterface(IBinder obj) {
            if(obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
            if(iInterface != null && (iInterface instanceof IVirtuosoService))
                return (IVirtuosoService)iInterface;
            else
                return new VirtuosoServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code)
            {
                // 1598968902 equals IBinder.INTERFACE_TRANSACTION, the descriptor query that the
                // proxy's callers can make of any Binder interface.
                case 1598968902:
                    reply.writeString("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    return true;
                case 1:
                    // enforceInterface throws unless the caller's first item is this descriptor,
                    // which the proxy writes before every call.
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    double d1 = getCurrentThroughput();
                    // writeNoException must precede the double, since the proxy calls
                    // readException before readDouble.
                    reply.writeNoException();
                    reply.writeDouble(d1);
                    return true;
                case 2:
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    double d2 = getOverallThroughput();
                    reply.writeNoException();
                    reply.writeDouble(d2);
                    return true;
                case 3:
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    double d3 = getWindowedThroughput();
                    reply.writeNoException();
                    reply.writeDouble(d3);
                    return true;
                case 4:
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    // The int is passed back unchanged, and its meaning is set by the implementing
                    // class.
                    int i111 = state();
                    reply.writeNoException();
                    reply.writeInt(i111);
                    return true;
                case 5:
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    // Void calls still write the no-exception marker, because the proxy waits for
                    // the reply and reads it.
                    pauseDownloads();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    resumeDownloads();
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    Bundle bundle;
                    // Reads the presence flag the proxy writes. 0 passes null to setTestSettings;
                    // any other value means a Bundle follows and is rebuilt through
                    // Bundle.CREATOR.
                    if(0 != data.readInt())
                        bundle = (Bundle)android.os.Bundle.CREATOR.createFromParcel(data);
                    else
                        bundle = null;
                    setTestSettings(bundle);
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoService");
                    resetTestSettings();
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled above, including any above 8, go to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IVirtuosoService");
        }

        /**
         * The proxy writes DESCRIPTOR as its interface token, while the stub repeats the same
         * literal. The two must stay identical or enforceInterface rejects every call.
         */
        private static final String DESCRIPTOR = "com.briridor.virtuososdk.interfaces.IVirtuosoService";
        /**
         * Codes 1 to 8 must match both the switch cases in onTransact and the literals the proxy
         * passes to transact, since neither side refers to these constants. Changing only one
         * place would route calls to the wrong method or to Binder.onTransact.
         */
        static final int TRANSACTION_getCurrentThroughput = 1;
        static final int TRANSACTION_getOverallThroughput = 2;
        static final int TRANSACTION_getWindowedThroughput = 3;
        static final int TRANSACTION_pauseDownloads = 5;
        static final int TRANSACTION_resetTestSettings = 8;
        static final int TRANSACTION_resumeDownloads = 6;
        static final int TRANSACTION_setTestSettings = 7;
        static final int TRANSACTION_state = 4;

        private static class VirtuosoServiceProxy
                implements IVirtuosoService {

            VirtuosoServiceProxy(IBinder iBinder) {
                binder = iBinder;
            }

            public IBinder asBinder() {
                return binder;
            }

            /**
             * Flags 0 make the call block until the service replies. readException rethrows a
             * failure reported by the service; otherwise the double written by the stub is read.
             * The finally block recycles both parcels on every path.
             */
            public double getCurrentThroughput() throws RemoteException {
                double d = 0.0D;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVirtuosoService.Stub.DESCRIPTOR);
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    d = reply.readDouble();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return d;
            }

            public double getOverallThroughput() throws RemoteException {
                double d = 0.0D;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVirtuosoService.Stub.DESCRIPTOR);
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                    d = reply.readDouble();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return d;
            }

            public double getWindowedThroughput() throws RemoteException {
                double d = 0.0D;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVirtuosoService.Stub.DESCRIPTOR);
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                    d = reply.readDouble();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return d;
            }

            public int state() throws RemoteException {
                // Like the throughput getters, this blocks on transaction 4 and reads back the
                // single int the stub wrote after its marker.
                int r = -1;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVirtuosoService.Stub.DESCRIPTOR);
                    binder.transact(4, data, reply, 0);
                    reply.readException();
                    r = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return r;
            }

            /**
             * Although nothing is returned, the call waits for the reply so that readException can
             * surface an exception thrown by pauseDownloads in the service.
             */
            public void pauseDownloads() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVirtuosoService.Stub.DESCRIPTOR);
                    binder.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void resumeDownloads() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVirtuosoService.Stub.DESCRIPTOR);
                    binder.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setTestSettings(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVirtuosoService.Stub.DESCRIPTOR);
                    // Writes 1 followed by the Bundle, or only 0 for null, matching the flag check
                    // in case 7 of onTransact.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    binder.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void resetTestSettings() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVirtuosoService.Stub.DESCRIPTOR);
                    binder.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder binder;
        }
    }

    /**
     * Implemented by the service behind the Stub. Through the proxy, each call blocks on a Binder
     * transaction and can throw RemoteException.
     */
    public abstract double getCurrentThroughput() throws RemoteException;
    public abstract double getOverallThroughput() throws RemoteException;
    public abstract double getWindowedThroughput() throws RemoteException;
    public abstract int state() throws RemoteException;
    public abstract void pauseDownloads() throws RemoteException;
    public abstract void resumeDownloads() throws RemoteException;
    public abstract void setTestSettings(Bundle bundle) throws RemoteException;
    public abstract void resetTestSettings() throws RemoteException;
}
