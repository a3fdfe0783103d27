/*
 * Binder IPC contract for a single call that sends an IIdentifier, or null, across processes and
 * gets back an IIdentifier or null. Stub is the receiving side: onTransact unpacks the request,
 * calls the implementation and writes the reply. asInterface returns the local object in-process,
 * or wraps a remote binder in Proxy, which writes the same parcel layout and reads the reply. Both
 * sides must agree on the descriptor, the transaction code and the null-flag int placed before
 * each parcelable.
 */
package com.briridor.virtuososdk.subscriptions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.briridor.virtuososdk.client.IIdentifier;

public interface ISubscriptionsService extends IInterface {

    abstract class Stub extends Binder implements ISubscriptionsService {

        /**
         * Attaching the descriptor lets queryLocalInterface in asInterface find this object when
         * caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, "com.briridor.virtuososdk.subscriptions.ISubscriptionsService"); // i.e. descriptor
        }

        public static ISubscriptionsService asInterface(IBinder obj) {
            if ((obj==null)){
                return null;
            }
            // A local match is returned directly, so calls skip parceling. Otherwise the binder
            // lives elsewhere and is wrapped in Proxy.
            IInterface iin = obj.queryLocalInterface("com.briridor.virtuososdk.subscriptions.ISubscriptionsService");
            if (((iin!=null)&&(iin instanceof ISubscriptionsService))){
                return ((ISubscriptionsService)iin);
            }
            return new ISubscriptionsService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch( code )
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString( "com.briridor.virtuososdk.subscriptions.ISubscriptionsService" );
                    return true;
                case TRANSACTION_willIngestIdentifier:
                    // Rejects parcels whose interface token, written by the proxy's
                    // writeInterfaceToken, does not match, before any data is read.
                    data.enforceInterface( "com.briridor.virtuososdk.subscriptions.ISubscriptionsService" );
                    IIdentifier query = null;
                    // The null flag works like this: 0 means the caller passed null and nothing
                    // follows, and any other value means an IIdentifier is parcelled next.
                    if (0!=data.readInt()) {
                        query = IIdentifier.CREATOR.createFromParcel(data);
                    }
                    IIdentifier modifier = willQueueIdentifier(query);
                    // Must come before the result, because the proxy calls readException before
                    // reading the flag.
                    reply.writeNoException();
                    if (modifier != null) {
                        reply.writeInt(1);
                        modifier.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt( 0 );
                    }
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISubscriptionsService {

            private IBinder mRemote;
            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IIdentifier willQueueIdentifier(IIdentifier query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IIdentifier result;
                try {
                    data.writeInterfaceToken("com.briridor.virtuososdk.subscriptions.ISubscriptionsService");
                    if((query!=null)){
                        data.writeInt(1);
                        query.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking two-way call that returns once the remote
                    // onTransact has filled reply.
                    mRemote.transact(Stub.TRANSACTION_willIngestIdentifier, data, reply, 0);
                    reply.readException();
                    if ((0!=reply.readInt())) {
                        result = IIdentifier.CREATOR.createFromParcel(reply);
                    }
                    else {
                        result = null;
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
        /**
         * Codes start at FIRST_CALL_TRANSACTION. Stub and Proxy share this constant, so both sides
         * must be built from the same definition.
         */
        static final int TRANSACTION_willIngestIdentifier = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    IIdentifier willQueueIdentifier(IIdentifier query) throws RemoteException;
}
