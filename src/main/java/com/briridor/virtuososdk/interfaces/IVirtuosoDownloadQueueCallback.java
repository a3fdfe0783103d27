/*
 * Carries two segment-completion notifications across a Binder connection. The receiving side
 * extends Stub and implements segmentCompleteMin, which takes a string, two ints and two doubles,
 * and segmentComplete, which takes an IIdentifier or null. The sending side gets a proxy from
 * Stub.asInterface. Each proxy method writes the interface token and its arguments, transacts
 * synchronously with code 1 or 2, and rethrows any exception the receiver reported. onTransact
 * reads the arguments back in exactly the order they were written.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.briridor.virtuososdk.client.IIdentifier;

public interface IVirtuosoDownloadQueueCallback extends IInterface
{
    abstract class Stub extends Binder implements IVirtuosoDownloadQueueCallback {

        public Stub() {
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
        }

        /**
         * Returns the local object for an in-process binder registered under this descriptor and a
         * new proxy otherwise. A null binder stays null.
         */
        public static IVirtuosoDownloadQueueCallback asInterface(android.os.IBinder obj) {
            if(obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
            if(iInterface != null && (iInterface instanceof IVirtuosoDownloadQueueCallback))
                return (IVirtuosoDownloadQueueCallback)iInterface;
            else
                return new VirtuosoDownloadQueueCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    return true;
                case 1:
                    // Throws unless the sender's first item is this interface's token.
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    // These reads must mirror the proxy's writes field for field. For
                    // segmentCompleteMin("a", 2, 1.5, 3.0, 4), the parcel holds the token, then
                    // "a", 2, 1.5, 3.0, 4. Swapping the two double reads would silently pass 3.0
                    // and 1.5 in reverse.
                    String s1 = data.readString();
                    int i2 = data.readInt();
                    double d1 = data.readDouble();
                    double d2 = data.readDouble();
                    int i3 = data.readInt();
                    segmentCompleteMin(s1, i2, d1, d2, i3);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    IIdentifier iidentifier;
                    // A leading int marks presence. 0 means the sender passed null; any other
                    // value means an IIdentifier follows and is rebuilt through its CREATOR.
                    if(0 != data.readInt())
                        iidentifier = (IIdentifier)com.briridor.virtuososdk.client.IIdentifier.CREATOR.createFromParcel(data);
                    else
                        iidentifier = null;
                    segmentComplete(iidentifier);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class VirtuosoDownloadQueueCallbackProxy
            implements IVirtuosoDownloadQueueCallback
        {

            public IBinder asBinder()
            {
                return binder;
            }

            public void segmentCompleteMin(String s, int i, double d, double d1, int j)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Flags 0 make transact block until the receiver has run the method and written
                // its reply, so readException can rethrow a failure from the other side. The
                // finally block recycles both parcels either way.
                try {
                    data.writeInterfaceToken("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    data.writeString(s);
                    data.writeInt(i);
                    data.writeDouble(d);
                    data.writeDouble(d1);
                    data.writeInt(j);
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void segmentComplete(IIdentifier iidentifier)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    // Writes the 1 or 0 presence flag that the stub checks before calling
                    // IIdentifier.CREATOR, so a null identifier arrives as null.
                    if(iidentifier != null)
                    {
                        data.writeInt(1);
                        iidentifier.writeToParcel(data, 0);
                    } else

                    {
                        data.writeInt(0);
                    }
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder binder;

            VirtuosoDownloadQueueCallbackProxy(IBinder iBinder)
            {
                binder = iBinder;
            }
        }
    }
    /**
     * Runs on the Stub side when code 1 arrives. The parameter order here is the order on the
     * wire.
     */
    public abstract void segmentCompleteMin(String s, int i, double d, double d1, int j) throws RemoteException;
    public abstract void segmentComplete(IIdentifier iidentifier) throws RemoteException;
}
