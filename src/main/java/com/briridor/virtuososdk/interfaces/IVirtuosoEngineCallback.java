/*
 * Declares a Binder callback interface that adds no methods, giving two processes a typed handle
 * whose only remote query asks for its descriptor. Stub.asInterface returns the local Stub for an
 * in-process binder and otherwise a proxy that just holds the binder. onTransact answers only the
 * descriptor request.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVirtuosoEngineCallback extends IInterface {


    public static abstract class Stub extends Binder implements IVirtuosoEngineCallback {


        public static IVirtuosoEngineCallback asInterface(IBinder obj) {
            if(obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IVirtuosoEngineCallback");
            if(iInterface != null && (iInterface instanceof IVirtuosoEngineCallback))
                return (IVirtuosoEngineCallback)iInterface;
            else
                return new VirtuosoEngineCallbackProxy(obj);
        }

        /**
         * Registers the descriptor so that queryLocalInterface finds this object for same-process
         * callers.
         */
        public Stub() {
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IVirtuosoEngineCallback");
        }

        private static class VirtuosoEngineCallbackProxy
                implements IVirtuosoEngineCallback
        {
            @Override
            public IBinder asBinder()
            {
                return binder;
            }

            VirtuosoEngineCallbackProxy(IBinder iBinder)
            {
                binder = iBinder;
            }

            private IBinder binder;

        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code)
            {
                // 1598968902 is the value of IBinder.INTERFACE_TRANSACTION. The reply carries the
                // descriptor string, and any other code falls through to Binder.onTransact.
                case 1598968902:
                    reply.writeString("com.briridor.virtuososdk.interfaces.IVirtuosoEngineCallback");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
