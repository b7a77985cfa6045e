/*
 * Defines the callback interface that a client exposes to receive location events, with the Binder
 * plumbing written out in the usual AIDL layout. Proxy turns each call into a parcel holding the
 * interface token and the arguments, and sends it with a transaction code. Stub.onTransact on the
 * receiving side checks the token, reads the arguments back in the same order and calls the
 * matching abstract method. Every Proxy call is one-way: transact returns without waiting for the
 * receiver and uses no reply parcel, so exceptions thrown by the receiver never reach the sender.
 */
package com.talvetix.location.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IGpsCallback extends IInterface{

    abstract class Stub extends Binder implements IGpsCallback{
        /**
         * Every Proxy call writes this token and enforceInterface checks it; both ends must use
         * the identical string or the check throws.
         */
        private static final String DESCRIPTOR = "com.talvetix.location.service.IGpsCallback";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION; Proxy and Stub must agree on each
         * one, since onTransact dispatches only on this number.
         */
        static final int TRANSACTION_proximityAlertIn = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_proximityAlertInMulti = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_positionChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_proximityAlertNone = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, returns the local object itself so that calls
         * skip parceling; otherwise wraps the binder in a Proxy. A null binder gives null.
         */
        public static IGpsCallback asInterface(IBinder obj){
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGpsCallback))) {
                return ((IGpsCallback)iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder(){
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException{
            switch (code)
            {
                // Answers the system's descriptor query with the token string.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_proximityAlertIn:
                {
                    // Arguments must be read in the order Proxy wrote them: the int, then the
                    // string.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.proximityAlertIn(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_proximityAlertInMulti:
                {
                    data.enforceInterface(DESCRIPTOR);
                    List<GpsPair> _arg0;
                    // GpsPair.CREATOR rebuilds the list, so the receiver gets new GpsPair objects
                    // rather than the sender's.
                    _arg0 = data.createTypedArrayList(GpsPair.CREATOR);
                    this.proximityAlertInMulti(_arg0);
                    return true;
                }
                case TRANSACTION_positionChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    double _arg0;
                    _arg0 = data.readDouble();
                    double _arg1;
                    _arg1 = data.readDouble();
                    this.positionChanged(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_proximityAlertNone:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.proximityAlertNone();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGpsCallback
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

            public void proximityAlertIn(int flag, String name) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flag);
                    _data.writeString(name);
                    // A null reply together with FLAG_ONEWAY makes this call return without
                    // waiting for the receiver.
                    mRemote.transact(Stub.TRANSACTION_proximityAlertIn, _data, null, Binder.FLAG_ONEWAY);
                }
                finally {
                    // Returns the parcel to the pool even when transact throws.
                    _data.recycle();
                }
            }

            public void proximityAlertInMulti(List<GpsPair> multi) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(multi);
                    mRemote.transact(Stub.TRANSACTION_proximityAlertInMulti, _data, null, Binder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            public void positionChanged(double latitude, double longitude) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeDouble(latitude);
                    _data.writeDouble(longitude);
                    mRemote.transact(Stub.TRANSACTION_positionChanged, _data, null, Binder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            public void proximityAlertNone() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_proximityAlertNone, _data, null, Binder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * These are the events the service sends: a single entered point by index and name, several
     * points in range at once, the device's new coordinates, and no point in range.
     */
    public void proximityAlertIn(int flag, String name) throws RemoteException;
    public void proximityAlertInMulti(List<GpsPair> multi) throws RemoteException;
    public void positionChanged(double latitude, double longitude) throws RemoteException;
    public void proximityAlertNone() throws RemoteException;
}
