/*
 * Binder interface for a registration service with four calls. Each sends a package name, device
 * id, timestamp, certificates and signature and returns an int result. Two variants add quota
 * values, and DlcServiceProxy implements the interface by marshalling these arguments in the
 * declared order.
 */
package com.sec.dlc.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDlcService extends IInterface {
    /**
     * RemoteException reports a failed Binder transaction or an exception rethrown from the
     * service.
     */
    int registerApp(String packageName, String deviceId, long Timestamp, String deviceCert, String userCert, String timeCert, String packageCert, String sig) throws RemoteException;

    int registerAppWithId(String packageName, String deviceId, long Timestamp, String deviceCert, String userCert, String timeCert, String packageCert, String sig, String dlcTransactionId, long dlcquotaPerDevice, long dlcquotaPerUser, long dlcquotaPerApp, long dlcMinSuggestedQuotaPerDevice, long dlcMinSuggestedQuotaPerUser) throws RemoteException;

    int registerAppWithQuota(String packageName, String deviceId, long Timestamp, String deviceCert, String userCert, String timeCert, String packageCert, String sig, int dev_quota_gigabytes, long user_quota_of_total_gigabytes, long min_app_quota, long max_app_quota, long min_crop_width, long min_crop_height) throws RemoteException;

    int unregisterApp(String packageName, String deviceId, long Timestamp, String deviceCert, String userCert, String timeCert, String packageCert, String sig) throws RemoteException;
}
