package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.parcel.ParcelHelper;

/**
 * Binder base that checks the interface token of application transactions
 * before handing them to {@link #zaa}.
 */
public class zab extends Binder implements IInterface {

    /**
     * Attaching itself as the owner makes queryLocalInterface return this object to callers in the
     * same process.
     */
    protected zab(String name) {
        this.attachInterface(this, name);
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above the user range go to the system handler first
        if(code > 0xFFFFFF) {
            if(super.onTransact(code, data, reply, flags)) return true;
        } else ParcelHelper.enforceInterface(data, getInterfaceDescriptor());

        return this.zaa(code, data, reply, flags);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    protected boolean zaa(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }
}
