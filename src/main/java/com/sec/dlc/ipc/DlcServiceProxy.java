/*
 * Client-side Binder proxy for IDlcService: each method marshals its arguments into a Parcel,
 * sends a synchronous transaction to the remote IBinder and returns the int the service writes
 * back. All four calls follow one pattern. They obtain request and reply Parcels, then write the
 * interface token and the arguments in declaration order. They transact with a method-specific
 * code, rethrow any exception the service reported, read the result and recycle both Parcels in
 * finally. The remote side must read the same token, codes and argument order, or the data is
 * misread.
 */
package com.sec.dlc.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class DlcServiceProxy implements IDlcService {
    /**
     * The binder every call goes through; asBinder hands back this same object.
     */
    private IBinder remote;

    DlcServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }

    @Override // com.sec.dlc.ipc.IDlcService
    public int registerApp(String packageName, String deviceId, long Timestamp, String deviceCert, String userCert, String timeCert, String packageCert, String sig) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token lets the receiving side check that the request is meant for this interface
            // name.
            _data.writeInterfaceToken("com.sec.spp.push.dlc.api.IDlcService");
            _data.writeString(packageName);
            _data.writeString(deviceId);
            _data.writeLong(Timestamp);
            _data.writeString(deviceCert);
            _data.writeString(userCert);
            _data.writeString(timeCert);
            _data.writeString(packageCert);
            _data.writeString(sig);
            // Flag 0 makes the call block until the reply arrives; code 1 selects registerApp on
            // the receiving side.
            this.remote.transact(1, _data, _reply, 0);
            // Rethrows an exception the service wrote into the reply before the result is read;
            // without it an error reply would be read as an int.
            _reply.readException();
            return _reply.readInt();
        } finally {
            // Recycling in finally returns both Parcels to the pool even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.sec.dlc.ipc.IDlcService
    public int unregisterApp(String packageName, String deviceId, long Timestamp, String deviceCert, String userCert, String timeCert, String packageCert, String sig) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.sec.spp.push.dlc.api.IDlcService");
            _data.writeString(packageName);
            _data.writeString(deviceId);
            _data.writeLong(Timestamp);
            _data.writeString(deviceCert);
            _data.writeString(userCert);
            _data.writeString(timeCert);
            _data.writeString(packageCert);
            _data.writeString(sig);
            // Same payload as registerApp; only code 2 tells the calls apart.
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.sec.dlc.ipc.IDlcService
    public int registerAppWithQuota(String packageName, String deviceId, long Timestamp, String deviceCert, String userCert, String timeCert, String packageCert, String sig, int dev_quota_gigabytes, long user_quota_of_total_gigabytes, long min_app_quota, long max_app_quota, long min_crop_width, long min_crop_height) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.sec.spp.push.dlc.api.IDlcService");
            _data.writeString(packageName);
            _data.writeString(deviceId);
            _data.writeLong(Timestamp);
            _data.writeString(deviceCert);
            _data.writeString(userCert);
            _data.writeString(timeCert);
            _data.writeString(packageCert);
            _data.writeString(sig);
            // The device quota goes as a 32-bit int while the other quota and crop values go as
            // 64-bit longs, so the reader must match each width.
            _data.writeInt(dev_quota_gigabytes);
            _data.writeLong(user_quota_of_total_gigabytes);
            _data.writeLong(min_app_quota);
            _data.writeLong(max_app_quota);
            _data.writeLong(min_crop_width);
            _data.writeLong(min_crop_height);
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.sec.dlc.ipc.IDlcService
    public int registerAppWithId(String packageName, String deviceId, long Timestamp, String deviceCert, String userCert, String timeCert, String packageCert, String sig, String dlcTransactionId, long dlcquotaPerDevice, long dlcquotaPerUser, long dlcquotaPerApp, long dlcMinSuggestedQuotaPerDevice, long dlcMinSuggestedQuotaPerUser) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.sec.spp.push.dlc.api.IDlcService");
            _data.writeString(packageName);
            _data.writeString(deviceId);
            _data.writeLong(Timestamp);
            _data.writeString(deviceCert);
            _data.writeString(userCert);
            _data.writeString(timeCert);
            _data.writeString(packageCert);
            _data.writeString(sig);
            // The transaction id string follows the signature, then five longs; code 4 selects
            // this call.
            _data.writeString(dlcTransactionId);
            _data.writeLong(dlcquotaPerDevice);
            _data.writeLong(dlcquotaPerUser);
            _data.writeLong(dlcquotaPerApp);
            _data.writeLong(dlcMinSuggestedQuotaPerDevice);
            _data.writeLong(dlcMinSuggestedQuotaPerUser);
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
