/*
 * Reacts to system and app broadcasts about removable storage, device storage, locale, boot,
 * package updates and an emergency-state change. onReceive dispatches each action to one handler.
 * On a valid mount it resets app flags, cancels stale notifications, notifies local listeners and
 * decides whether automatic backup should run, then starts NotificationService or shows the app
 * notification. Unmount clears the stored OTG path and app state. Storage-low handling shows a
 * reminder only when the user enabled it. State lives in the UsbBackupService_prefs preferences
 * and in static Utils settings.
 */
package com.sec.android.autobackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.net.Uri;
import android.util.Log;

import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.service.NotificationService;
import com.sec.android.autobackup.utils.BadgeUtils;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.UsbUtils;
import com.sec.android.autobackup.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UsbBackupReceiver extends BroadcastReceiver {
    private final String tag = UsbBackupReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(this.tag, "onReceive: " + action);
        // A null action would fail the equals calls below, so it returns early.
        if (action == null) {
            return;
        }
        // The system mount broadcast and the custom MEDIA_SCAN action both take the same mount
        // path.
        if (action.equals("android.intent.action.MEDIA_MOUNTED") || action.equals("com.samsung.MEDIA_SCAN")) {
            handleActionMediaMounted(context, intent);
            return;
        }
        if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
            handleActionMediaUnmounted(context, intent);
            return;
        }
        if (action.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
            handleActionDeviceStorageLow(context);
            return;
        }
        if (action.equals("android.intent.action.DEVICE_STORAGE_OK")) {
            handleActionDeviceStorageOk(context);
            return;
        }
        if (action.equals("com.sec.android.autobackup.SHOW_NOTIFICATION")) {
            handleActionShowNotification(context);
            return;
        }
        if (action.equals("com.samsung.intent.action.EMERGENCY_STATE_CHANGED")) {
            handleMaxPSMode(context, intent);
            return;
        }
        if (action.equals("android.intent.action.LOCALE_CHANGED")) {
            handleLocaleChanged(context);
        } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            handleActionBootCompleted(context);
        } else if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            handleAppUpdated(context);
        }
    }

    private void handleAppUpdated(Context ctxt) {
        // The installed version code comes back as a string and is parsed. updateBadgeCount is
        // called with -1 only when the installed version is at least the server's, e.g. 120
        // against 118.
        int currentAppVersion = Integer.parseInt(Utils.getVersionCode(ctxt, ctxt.getPackageName()));
        int latestAppVersion = Utils.getServerVersionCode(ctxt);
        Log.i(this.tag, "version after updating: " + currentAppVersion + "   server version: " + latestAppVersion);
        if (currentAppVersion >= latestAppVersion) {
            BadgeUtils.updateBadgeCount(ctxt, -1);
        }
    }

    private void handleLocaleChanged(Context ctxt) {
        LogUtil.i(this.tag, "handleLocaleChanged");
        StorageProfile profile = StorageProfileManager.getProfile(ctxt);
        long lastBackupTime = 0;
        if (profile != null) {
            lastBackupTime = profile.getLastBackupTime();
        }
        LogUtil.d(this.tag, "lastBackupTime = " + lastBackupTime + "   Date = " + new SimpleDateFormat("dd.MM.yy").format(Long.valueOf(lastBackupTime)));
        // A zero time means no backup is recorded, so the widget gets null instead of a formatted
        // date; the final true argument differs from the mount path, which passes false.
        Utils.updateYuvaWidget(ctxt, lastBackupTime != 0 ? new SimpleDateFormat("dd.MM.yy").format(new Date(lastBackupTime)) : null, true);
    }

    private void handleMaxPSMode(Context context, Intent intent) {
        int status = intent.getIntExtra("reason", 0);
        LogUtil.d(this.tag, "handleMaxPSMode " + status);
        // Only reason value 2 cancels every notification; any other value, including the default 0
        // when the extra is absent, does nothing.
        if (status == 2) {
            Utils.cancelAllNotifications(context);
        }
    }

    private void handleActionMediaMounted(Context context, Intent intent) {
        LogUtil.d(this.tag, "handleActionMediaMounted");
        Uri uri = intent.getData();
        String scheme = uri.getScheme();
        // Only file-scheme URIs carry a filesystem mount path; other schemes are ignored.
        if (scheme.equals("file")) {
            String mountPoint = uri.getPath();
            // The action string tells the helper which transition is being checked; a false result
            // skips all of the mount handling below.
            boolean isValidMountState = UsbUtils.checkStorageMountStateAndSetPath(context, mountPoint, BuildType.IS_ENG_BUILD, "android.intent.action.MEDIA_MOUNTED");
            if (isValidMountState) {
                LogUtil.d(this.tag, "Usb mounted: " + uri.getPath());
                Utils.resetFlags();
                Utils.ApplicationPresent(context, "com.samsung.android.mfi");
                // Drawable resource ids double as the notification ids being cancelled.
                Utils.cancelNotification(context, R.drawable.data_backup_icon);
                Utils.cancelNotification(context, R.drawable.data_backup_icon1);
                Utils.cancelNotification(context, R.drawable.phonestorage_img_bg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sec.android.autobackup.MEDIA_MOUNTED"));
                SharedPreferences settings = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
                int autoBackupDb = 0;
                if (settings != null) {
                    // A missing preference counts as auto backup enabled; only a stored false
                    // disables it.
                    if (!settings.contains("auto_backup_db")) {
                        autoBackupDb = 1;
                    } else if (settings.contains("auto_backup_db")) {
                        autoBackupDb = settings.getBoolean("auto_backup_db", false) ? 1 : 0;
                    }
                }
                int batteryLevel = Utils.getBatteryLevel(context);
                // Auto backup runs only when it is enabled, the profile is not new, the app is not
                // open, the battery is above 15 and write permission is granted; e.g. a battery
                // level of exactly 15 alone forces manual mode.
                if (autoBackupDb != 0 && !UsbUtils.isNewProfile(context) && !Utils.isApplicationOpened() && batteryLevel > 15 && Utils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Utils.setAutobackupMode(true);
                } else {
                    Utils.setAutobackupMode(false);
                }
                // The widget is refreshed only when isMFIApplicationPresent reports true, using
                // the same null-or-date rule as on a locale change.
                if (Utils.isMFIApplicationPresent()) {
                    long lastBackupTime = 0;
                    StorageProfile profile = StorageProfileManager.getProfile(context);
                    if (profile != null) {
                        lastBackupTime = profile.getLastBackupTime();
                    }
                    LogUtil.d(this.tag, "lastBackupTime = " + lastBackupTime + "   Date = " + new SimpleDateFormat("dd.MM.yy").format(Long.valueOf(lastBackupTime)));
                    Utils.updateYuvaWidget(context, lastBackupTime != 0 ? new SimpleDateFormat("dd.MM.yy").format(new Date(lastBackupTime)) : null, false);
                }
                // Auto mode hands off to NotificationService; otherwise only the app notification
                // is shown.
                if (Utils.isAutobackupMode()) {
                    context.startService(new Intent(context, NotificationService.class));
                } else {
                    UsbUtils.displayAppNotification(context);
                }
            }
        }
    }

    private void handleActionMediaUnmounted(Context context, Intent intent) {
        LogUtil.d(this.tag, "handleActionMediaUnmounted");
        Uri uri = intent.getData();
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            String mountPoint = uri.getPath();
            boolean isValidMountState = UsbUtils.checkStorageMountStateAndSetPath(context, mountPoint, BuildType.IS_ENG_BUILD, "android.intent.action.MEDIA_UNMOUNTED");
            if (isValidMountState) {
                LogUtil.d(this.tag, "Media Unmounted");
                UsbUtils.cancelNotification(context);
                // Clearing the OTG path and the opened flag lets the next mount start from a reset
                // state.
                Utils.setOTGPath(context, null);
                Utils.setApplicationOpened(false);
                Intent unmountedIntent = new Intent("com.sec.android.autobackup.MEDIA_UNMOUNTED");
                unmountedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LocalBroadcastManager.getInstance(context).sendBroadcast(unmountedIntent);
                // Drops the shared DataManager instance along with the selected restore folder, so
                // later code starts without either.
                DataManager.resetDataManagerInstance();
                Utils.setSelectedRestoreFolderName(null);
            }
        }
    }

    private void handleActionDeviceStorageLow(Context context) {
        LogUtil.d(this.tag, "handleActionDeviceStorageLow");
        SharedPreferences settings = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
        // The reminder shows only when the key exists and is true; an absent key means off here,
        // unlike auto_backup_db.
        if (settings != null && settings.contains("empty_device_reminder") && settings.getBoolean("empty_device_reminder", false)) {
            UsbUtils.displayStorageNotification(context);
        }
    }

    private void handleActionDeviceStorageOk(Context context) {
        LogUtil.d(this.tag, "handleActionDeviceStorageOk");
        Utils.cancelNotification(context, Utils.NOTIFICATION_ID_EMPTY);
    }

    private void handleActionShowNotification(Context context) {
        LogUtil.d(this.tag, "handleActionShowNotification");
        // Lets other components trigger the app notification through the custom SHOW_NOTIFICATION
        // action.
        UsbUtils.displayAppNotification(context);
    }

    private void handleActionBootCompleted(Context context) {
        LogUtil.d(this.tag, "handleActionBootCompleted");
        // A non-null sticky intent means the device storage is currently low
        Intent currentStorageStatusIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.DEVICE_STORAGE_LOW"));
        // Reuses the storage-low handler, so the reminder preference still decides whether
        // anything is shown.
        if (currentStorageStatusIntent != null) {
            handleActionDeviceStorageLow(context);
        }
    }
}
