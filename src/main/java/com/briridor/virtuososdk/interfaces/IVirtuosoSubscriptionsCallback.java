/*
 * Declares a Binder callback interface with no methods beyond asBinder, so the one remote request
 * it answers is for its descriptor. A receiver extends Stub, whose constructor registers the
 * descriptor. Stub.asInterface then hands back that same object to in-process callers and wraps
 * any other binder in a proxy that only stores it. onTransact replies to the descriptor query and
 * defers everything else to Binder.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVirtuosoSubscriptionsCallback extends IInterface {
    public static abstract class Stub extends Binder implements IVirtuosoSubscriptionsCallback {


        /**
         * A null binder returns null.
         */
        public static IVirtuosoSubscriptionsCallback asInterface(IBinder obj) {
            if(obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IVirtuosoSubscriptionsCallback");
            if(iInterface != null && (iInterface instanceof IVirtuosoSubscriptionsCallback))
                return (IVirtuosoSubscriptionsCallback)iInterface;
            else
                return new VirtuosoSubscriptionsCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code)
            {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION. The descriptor string is the whole
                // reply.
                case 1598968902:
                    reply.writeString("com.briridor.virtuososdk.interfaces.IVirtuosoSubscriptionsCallback");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Without this registration, queryLocalInterface would not find the Stub, and same-process
         * callers would receive a proxy around it.
         */
        public Stub() {
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IVirtuosoSubscriptionsCallback");
        }

        private static class VirtuosoSubscriptionsCallbackProxy
                implements IVirtuosoSubscriptionsCallback
        {

            /**
             * The proxy's asBinder returns the binder it wraps, while the Stub's returns itself,
             * so either can be sent back across a connection.
             */
            public IBinder asBinder()
            {
                return binder;
            }



            private IBinder binder;

            VirtuosoSubscriptionsCallbackProxy(IBinder iBinder)
            {
                binder = iBinder;
            }
        }
    }
}
