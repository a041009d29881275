/*
 * Runs as a started background service. On creation it takes the shared "processBackup"
 * DataManager, attaches a scan listener and begins loading data. When initialisation completes and
 * auto-backup mode is set, it sums the size of every item selected in the storage profile and
 * compares that with the free space at the OTG path. It then either opens the auto-backup alert
 * activity or posts the app notification. A local receiver for the media-unmounted action is
 * registered on each start and removed in onDestroy, where the listener is also detached and async
 * work is stopped.
 */
package com.sec.android.autobackup.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.ui.dialog.AlertAutoBackupDialogActivity;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.UsbUtils;
import com.sec.android.autobackup.utils.Utils;

import java.util.Map;
import java.util.Set;

public class NotificationService extends Service {
    private final String TAG = "NotificationService"; // for logging
    DataManager mDataManager;
    private BroadcastReceiver mServiceReceiver = new NotificationServiceReceiver(this);
    private DataManager.dataFileListener mDataFileListener = new NotificationScanListener(this);

    @Override
    public void onCreate() {
        Log.d(TAG, "oncreate()");
        // The listener is attached before initData is called, so any callback raised during
        // loading already has a target.
        mDataManager = DataManager.getInstance(this, "processBackup", false);
        mDataManager.setDataFileListener(mDataFileListener);
        mDataManager.initData(this, "processBackup");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.android.autobackup.MEDIA_UNMOUNTED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mServiceReceiver,filter);
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() notification service");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceReceiver);
        mDataManager.setDataFileListener(null);
        if (mDataManager != null) {
            mDataManager.stopAsync();
        }
        super.onDestroy();
    }

    /**
     * Does nothing unless auto-backup mode is on. The dialog is shown only when the selected
     * content fits and new content exists; otherwise only the notification is posted.
     */
    final void handleActionInitComplete() {
        Log.d(TAG, "handleActionInitComplete()");
        boolean isAutoMode = Utils.isAutobackupMode();
        if (isAutoMode) {
            boolean show = checkAutoBackupDialog(NotificationService.this);
            if (show) {
                showBackupAlertDialog(NotificationService.this);
            } else {
                UsbUtils.displayAppNotification(NotificationService.this);
            }
        }
    }

    private boolean checkAutoBackupDialog(Context context) {
        Log.d(TAG, "checkAutoBackupDialog()");
        boolean show = false;
        // The mode flag is cleared before any check, so it is reset even when the profile has no
        // selected items and the method returns early.
        Utils.setAutobackupMode(false);
        DataManager dm = DataManager.getInstance(context, "processBackup", false);
        StorageProfile profile = StorageProfileManager.getProfile(context);
        Map selectedItems = profile.getProperties();
        int keyCount = selectedItems.size();
        if (keyCount == 0) {
            return false;
        }
        long contentSize = 0;
        Set<String> selectedItemKeys = (Set<String>) selectedItems.keySet();
        for (String key : selectedItemKeys) {
            long itemSize = dm.getItemContentSize(key);
            contentSize = contentSize + itemSize;
        }
        String backupPath = Utils.getOTGPath(context);
        long destSize = Utils.freeMemory(backupPath);
        // The comparison is strictly less than: with 500 bytes selected and exactly 500 free, no
        // dialog is offered and handleActionInitComplete falls back to the notification.
        if (contentSize < destSize) {
            show = isNewContentPresent(context);
        }
        return show;
    }

    private void showBackupAlertDialog(Context context) {
        LogUtil.d(TAG, "showBackupAlertDialog()");
        Intent alertIntent = new Intent(context, AlertAutoBackupDialogActivity.class);
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the app is not in the foreground, CLEAR_TASK together with NEW_TASK makes the alert
        // the only activity in its task instead of stacking it on an old one.
        if (!Utils.isAppOnForeGround(context)) {
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(alertIntent);
    }

    private boolean isNewContentPresent(Context context) {
        LogUtil.d(TAG, "isNewContentPresent()");
        boolean newContentPresent = false;
        DataManager dataManager = DataManager.getInstance(context, "processBackup", false);
        StorageProfile profile = StorageProfileManager.getProfile(context);
        Map selectedItems = profile.getProperties();
        Set<String> selectedItemKeys = (Set<String>) selectedItems.keySet();
        for (String key : selectedItemKeys) {
            // An item counts as new only when both its count and its size are positive; for
            // example, count 3 with size 0 is skipped, and the loop stops at the first match.
            if (dataManager.getItemContentCount(key) > 0 && dataManager.getItemContentSize(key) > 0) {
                newContentPresent = true;
                break;
            }
        }
        return newContentPresent;
    }
}
