/*
 * Defines the interface a client calls after binding: register a package name with its target
 * points, and set or clear the callback that receives location events. The Binder plumbing mirrors
 * IGpsCallback, but every call here is synchronous. Proxy passes a reply parcel and flag 0, so the
 * caller blocks until the service's onTransact returns. writeNoException on the service side,
 * paired with readException here, carries a failure back as an exception in the caller.
 */
package com.talvetix.location.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ITalveTixLocationService extends IInterface {

    abstract class Stub extends Binder implements ITalveTixLocationService{
        private static final java.lang.String DESCRIPTOR = "com.talvetix.location.service.ITalveTixLocationService";
        /**
         * Transaction codes; the Proxy and the onTransact switch must use the same values.
         */
        static final int TRANSACTION_registGpsList = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Callers in the same process get the Stub itself, other callers get a Proxy over the
         * binder, and null stays null.
         */
        public static ITalveTixLocationService asInterface(IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && iin instanceof ITalveTixLocationService)) {
                return ((ITalveTixLocationService)iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registGpsList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    List<GpsPair> _arg1;
                    // GpsPair.CREATOR builds the pairs as fresh objects, so for a remote caller
                    // the service's list is separate from the client's.
                    _arg1 = data.createTypedArrayList(GpsPair.CREATOR);
                    this.registGpsList(_arg0, _arg1);
                    // Writes the no-error marker that readException in Proxy expects at the start
                    // of the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IGpsCallback _arg0;
                    // The callback crosses as a binder and is turned back into an IGpsCallback. A
                    // remote client gets a Proxy, while a caller in the same process gets its own
                    // object back. Example: registerCallback(null) writes a null binder,
                    // asInterface(null) returns null, and the service receives null.
                    _arg0 = IGpsCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITalveTixLocationService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void registGpsList(String pkgName, List<GpsPair> list) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeTypedList(list);
                    mRemote.transact(Stub.TRANSACTION_registGpsList, _data, _reply, 0);
                    // Rethrows in the caller any exception that the service side recorded in the
                    // reply.
                    _reply.readException();
                }
                finally {
                    // Both parcels go back to the pool even if transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCallback(IGpsCallback cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder, or a null binder when cb is null.
                    _data.writeStrongBinder(((cb!=null))?(cb.asBinder()):(null));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void registGpsList(String pkgName, List<GpsPair> list) throws RemoteException;
    public void registerCallback(IGpsCallback cb) throws RemoteException;
    public void unregisterCallback() throws RemoteException;
}
