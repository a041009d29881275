/*
 * Receives the end of a DataManager data-file scan for NotificationService: it detaches itself
 * from the manager first, runs the service's init-complete step only when the scan reports
 * initialization, and stops the service in every case.
 */
package com.sec.android.autobackup.service;

import android.util.Log;

import com.sec.android.autobackup.data.DataManager;

class NotificationScanListener implements DataManager.dataFileListener {

    final NotificationService service;

    NotificationScanListener(NotificationService service){
        this.service = service;
    }

    @Override
    public void onDataFilesScanFinished(boolean isInitialized) {
        service.mDataManager.setDataFileListener(null);
        Log.d("NotificationService", " NotificationService callback");
        if (isInitialized) {
            service.handleActionInitComplete();
        }
        service.stopSelf();
    }
}
