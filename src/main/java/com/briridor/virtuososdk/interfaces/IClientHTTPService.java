/*
 * Declares one remote call, getServer, which returns a string across a Binder connection. A
 * service extends the abstract Stub and implements getServer. A client passes the IBinder it
 * received to Stub.asInterface and gets either the Stub itself, when it lives in the same process,
 * or a proxy. The proxy writes the interface token, sends transaction code 1, then reads an
 * exception marker and the string. The Stub's onTransact writes those two items in the same order.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClientHTTPService extends IInterface
{
    abstract class Stub extends Binder implements IClientHTTPService {

        /**
         * Registering this object under the descriptor is what lets queryLocalInterface in
         * asInterface return it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IClientHTTPService");
        }

        /**
         * Returns null for a null binder. Any binder not registered locally under this exact
         * descriptor is wrapped in a new proxy.
         */
        public static IClientHTTPService asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IClientHTTPService");
            if(iInterface != null && (iInterface instanceof IClientHTTPService))
                return (IClientHTTPService)iInterface;
            else
                return new ClientHTTPServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.briridor.virtuososdk.interfaces.IClientHTTPService");
                    return true;
                case 1:
                    // Throws unless the caller wrote this interface's token first, as the proxy
                    // does before every call.
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IClientHTTPService");
                    String s1 = getServer();
                    // The no-exception marker must come before the string, because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(s1);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ClientHTTPServiceProxy
            implements IClientHTTPService
        {

            public IBinder asBinder()
            {
                return binder;
            }

            public String getServer()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                String s;
                Parcel reply = Parcel.obtain();
                s = null;
                // Flags 0 make transact block until the reply arrives. The finally block returns
                // both parcels to the pool even when transact or readException throws.
                try {
                    data.writeInterfaceToken("com.briridor.virtuososdk.interfaces.IClientHTTPService");
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    String s1 = reply.readString();
                    s = s1;

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return s;
            }

            private IBinder binder;

            ClientHTTPServiceProxy(IBinder iBinder)
            {
                binder = iBinder;
            }
        }
    }
    public abstract String getServer() throws RemoteException;
}
