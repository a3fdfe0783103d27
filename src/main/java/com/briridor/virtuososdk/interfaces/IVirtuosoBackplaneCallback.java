/*
 * Defines a Binder interface with no methods of its own, so the only remote exchange it supports
 * is the descriptor query. The Stub answers INTERFACE_TRANSACTION with the descriptor string and
 * hands every other code to Binder.onTransact. asInterface returns the local Stub when the binder
 * is in-process and otherwise wraps it in a proxy that only exposes the binder.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVirtuosoBackplaneCallback extends IInterface {
    public static abstract class Stub extends Binder implements IVirtuosoBackplaneCallback {


        /**
         * A null binder yields null rather than a proxy.
         */
        public static IVirtuosoBackplaneCallback asInterface(IBinder obj) {
            if(obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IVirtuosoBackplaneCallback");
            if(iInterface != null && (iInterface instanceof IVirtuosoBackplaneCallback))
                return (IVirtuosoBackplaneCallback)iInterface;
            else
                return new VirtuosoBackplaneCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.briridor.virtuososdk.interfaces.IVirtuosoBackplaneCallback");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * attachInterface ties the descriptor to this object. Without it, queryLocalInterface
         * would find nothing and in-process callers would get a proxy.
         */
        public Stub() {
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IVirtuosoBackplaneCallback");
        }

        private static class VirtuosoBackplaneCallbackProxy
                implements IVirtuosoBackplaneCallback
        {

            public IBinder asBinder()
            {
                return binder;
            }



            private IBinder binder;

            VirtuosoBackplaneCallbackProxy(IBinder iBinder)
            {
                binder = iBinder;
            }
        }
    }
}
