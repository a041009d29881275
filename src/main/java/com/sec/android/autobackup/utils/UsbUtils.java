/*
 * Static helpers for the USB and SD card backup flow. The mount-check entry point takes a per-SDK
 * route: on M and later it walks the StorageManager volumes, and on older releases it matches
 * fixed path fragments. Either way, a match is stored through Utils.setOTGPath and reported as
 * true. Other helpers build a device id from the first USB mass-storage device and derive the next
 * drive letter from profiles saved as JSON in the UsbBackupService_prefs preferences. The rest
 * post or cancel the backup notifications, two of which share one notification id.
 */
package com.sec.android.autobackup.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.samsung.android.knox.SemPersonaManager;
import com.sec.android.autobackup.BuildType;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.ui.AutoHomeActivity;
import com.sec.android.autobackup.ui.FeatureSelectionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only static methods and no mutable state.
 */
public class UsbUtils {

    private static final String TAG = UsbUtils.class.getSimpleName();

    /**
     * Returns whether path was recognised as mounted storage and stored as the OTG path. On M and
     * later, intentAction must not be null, because equals is called on it.
     */
    public static boolean checkStorageMountStateAndSetPath(Context context, String path, boolean isSdCard, String intentAction) {
        LogUtil.d(TAG, "checkStorageMountStateAndSetPath(): path  " + path);
        boolean isPathChanged = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPathChanged = checkStorageMountStateAndSetPathMOS(context, path, isSdCard);
            // For an unmount broadcast while Utils reports no mounted media, the outcome is
            // inverted: a match becomes false and no match becomes true.
            if (intentAction.equals(Intent.ACTION_MEDIA_UNMOUNTED) && !Utils.isMediaMounted()) {
                if (isPathChanged) {
                    isPathChanged = false;
                } else {
                    isPathChanged = true;
                }
            }
        } else {
            isPathChanged = checkStorageMountStateAndSetPathLOS(context, path, isSdCard);
        }
        return isPathChanged;
    }

    /**
     * Walks every storage volume. It returns true after saving the path when a mounted volume that
     * Knox does not block has a directory equal to path, unless OTG is already connected with that
     * same stored path.
     */
    private static boolean checkStorageMountStateAndSetPathMOS(Context context, String path, boolean isSdCard) {
        Log.d(TAG, "checkStorageMountStateAndSetPathMOS() ");
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumeList;
        volumeList = storageManager.getStorageVolumes();
        boolean result = false;
        String storagePath = null;
        boolean found = false;

        // When this bundle's isBlockExternalSD entry is the string "true", no USB volume is
        // accepted.
        Bundle knoxInfo = SemPersonaManager.getKnoxInfoForApp(context);
        LogUtil.d(TAG, "volumeList.size() = " + volumeList.size());
        for (StorageVolume sv : volumeList) {
            // Only removable, non-primary volumes get a subsystem; every other volume keeps null
            // and is skipped.
            String subSystem = (sv.isRemovable() && !sv.isPrimary()) ? "usb" : null;
            if (subSystem != null) {
                // A volume with no directory gives a null storagePath, which path.equals never
                // matches.
                storagePath = sv.getDirectory() == null ? null : sv.getDirectory().getPath();
                LogUtil.d(TAG, "storagePath " + storagePath);
                LogUtil.d(TAG, "path " + path);
                if (subSystem.equals("usb")) {
                    // "mounted" is the value of Environment.MEDIA_MOUNTED, so volumes that are
                    // unmounted or being ejected are ignored.
                    if ("mounted".equals(sv.getState()) && !"true".equals(knoxInfo.getString("isBlockExternalSD"))) {
                        if (path.equals(storagePath))
                            if (Utils.isOTGConnected() && Utils.getOTGPath(context).equals(storagePath)) {
                                return false;
                            } else {
                                LogUtil.d(TAG, "otg connected");
                                // Otherwise the matched directory becomes the stored OTG path, and
                                // returning here ends the scan.
                                Utils.setOTGPath(context, storagePath);
                                return true;
                            }
                    }
                } else if (isSdCard && sv.isRemovable() && subSystem.equals("sd")) {
                    if (path.equals(storagePath)) {
                        LogUtil.d(TAG, "sdcard connected");
                        found = true;
                        // Stops here so storagePath keeps the matched card's path.
                        break;
                    }
                }
            }
        }
        // getSDCardPath maps the matched card to the app's files directory on that card. A null
        // lookup leaves the result false and stores nothing.
        if (found) {
            path = getSDCardPath(context, storagePath);
            if (path != null) {
                Utils.setOTGPath(context, path);
                result = true;
            }
        }
        return result;
    }

    /**
     * Pre-M variant that matches fixed fragments of path. Any path containing neither fragment, or
     * "extSdCard" while isSdCard is false, returns false and stores nothing.
     */
    private static boolean checkStorageMountStateAndSetPathLOS(Context context, String path, boolean isSdCard) {
        String storagePath;
        boolean mounted = false;
        LogUtil.d(TAG, "checkStorageMountStateAndSetPathLOS()");

        // This check runs first, so a path holding both fragments is treated as USB. Any match is
        // stored as the fixed path: for example, "/storage/UsbDriveB" still yields
        // "/storage/UsbDriveA".
        if (path.contains("Usb")) {
            storagePath = "/storage/UsbDriveA";
            mounted = true;
            Utils.setOTGPath(context, storagePath);
        } else if (isSdCard && path.contains("extSdCard")) {
            // The card path stored is not the volume root but the app's files directory found on
            // it; if none contains "extSdCard", false is returned.
            storagePath = "extSdCard";
            storagePath = getSDCardPath(context, storagePath);
            mounted = true;

            if (storagePath != null)
                Utils.setOTGPath(context, storagePath);
            else
                return false;
        }

        return mounted;
    }

    /**
     * Returns the first app files directory whose path contains storage, or null when none matches
     * or the array is null. The result lies under the app's Android/data folder on that volume,
     * not at the volume root.
     */
    private static String getSDCardPath(Context context, String storage) {
        LogUtil.d(TAG, "getSDCardPath()");
        String sdCardPath = null;
        // An empty type asks for the base app files directory on each external volume, with
        // primary storage first.
        File externalFilesDirs[] = context.getExternalFilesDirs("");
        if (externalFilesDirs != null) {
            // Null entries, for unavailable volumes, are skipped.
            try {
                for (int i = 0; i < externalFilesDirs.length; i++) {
                    if (externalFilesDirs[i] != null && externalFilesDirs[i].getPath().contains(storage)) {
                        sdCardPath = externalFilesDirs[i].getPath();
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.d("Exception", "NullPointerException");
            }
        }
        return sdCardPath;
    }

    /**
     * Returns an id for the first attached device that exposes a USB mass-storage interface,
     * formed by concatenating its serial number, product id and vendor id as text. For example,
     * serial "X1", product 4096 and vendor 2385 give "X140962385". With no such device,
     * engineering builds get a fixed debug id and other builds get null.
     */
    public static String getUsbDeviceId(Context context) {
        LogUtil.d(TAG, "getUsbDeviceId()");
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        UsbDevice usbDevice = null;
        String deviceId = null;
        boolean isDeviceDetected = false;
        // The outer loop stops as soon as one interface of the current device is mass storage,
        // leaving usbDevice on that device.
        while (iterator.hasNext() && isDeviceDetected == false) {
            usbDevice = iterator.next();
            int interfaceCount = usbDevice.getInterfaceCount();
            for (int i = 0; i < interfaceCount; i++) {
                LogUtil.d(TAG, "getUsbDeviceId : Class " + usbDevice.getInterface(i).getInterfaceClass());
                if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    isDeviceDetected = true;
                    break;
                }
            }
        }

        if (isDeviceDetected || BuildType.IS_ENG_BUILD) {
            // usbDevice can hold the last device scanned even when nothing matched, so the
            // detection flag decides which id is used.
            if (isDeviceDetected && usbDevice != null) {
                deviceId = usbDevice.getSerialNumber() + usbDevice.getProductId() + usbDevice.getVendorId();
                LogUtil.d(TAG, "getUsbDeviceId : SerialNumber" + usbDevice.getSerialNumber());
                LogUtil.d(TAG, "getUsbDeviceId : ProductId" + usbDevice.getProductId());
                LogUtil.d(TAG, "getUsbDeviceId : VendorId" + usbDevice.getVendorId());
            } else {
                deviceId = "DeviceDebugID01";
            }
        }
        return deviceId;
    }

    /**
     * Proposes a name for a new drive: the letter after the highest last character among saved
     * profile locations. It returns "Drive A" when there is no profile list, the list is empty, or
     * no entry parses.
     */
    public static String getDriveName(Context context) {
        String driveName = "Drive " + "A";
        // A space sorts below letters and digits, so it marks that no location has been seen yet.
        char maxLocationIndex = ' ';
        char currentIndex;

        Set<String> profileIdList;
        SharedPreferences prefs = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
        profileIdList = prefs.getStringSet("ProfileList", null);
        if (profileIdList != null) {
            Iterator profileIterator = profileIdList.iterator();
            String profileId = null;
            Gson gson = new Gson();
            String jsonStrProfile;
            StorageProfile profile;
            while (profileIterator.hasNext()) {
                profileId = (String) profileIterator.next();
                // Each profile is stored as JSON under its own id key. A missing key gives "",
                // which Gson parses to null, so that id is skipped.
                jsonStrProfile = prefs.getString(profileId, "");
                profile = gson.fromJson(jsonStrProfile, StorageProfile.class);
                if (profile != null) {
                    driveName = profile.getLocation();
                    currentIndex = driveName.charAt(driveName.length() - 1);
                } else {
                    continue;
                }

                if (currentIndex > maxLocationIndex) {
                    maxLocationIndex = currentIndex;
                }
            }

            // Example: locations "Drive A" and "Drive C" give 'C', so the result is "Drive D". The
            // prefix comes from whichever location was parsed last, because driveName is
            // overwritten for each profile. A lowercase maximum such as 'b' becomes 'C' after the
            // increment and toUpperCase.
            if (maxLocationIndex != ' ') {
                currentIndex = (char) Character.toUpperCase(maxLocationIndex + 1);
                driveName = driveName.substring(0, driveName.length() - 1);
                driveName = driveName + currentIndex;
            }
        }
        return driveName;
    }

    /**
     * Posts the USB-connected backup notification, whose tap opens FeatureSelectionActivity with
     * IsFromUSBconnectedNotification set. It uses R.drawable.data_backup_icon as the notification
     * id, the same id as the initial-config notification, so either replaces the other and
     * cancelNotification removes both.
     */
    public static void displayAppNotification(Context context) {
        LogUtil.d(TAG, "displayAppNotification()");

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        Intent activityIntent = new Intent(context, FeatureSelectionActivity.class);
        activityIntent.putExtra("IsFromUSBconnectedNotification", true);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these extras instead
        // of keeping its old ones.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true).setTicker(context.getResources().getString(R.string.backup_notification_title))
                .setSmallIcon(R.drawable.data_backup_icon1).setShowWhen(false);
        builder.setContentTitle(context.getResources().getString(R.string.backup_notification_title))
                .setContentText(context.getResources().getString(R.string.backup_notification_content));
        builder.setContentIntent(pIntent);
        Notification bNotification = builder.build();
        bNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.drawable.data_backup_icon, bNotification);
    }

    /**
     * Posts the notification that opens AutoHomeActivity, passing the given list as a Serializable
     * extra. If the notification service is unavailable, the activity is started directly instead.
     */
    public static void displayAutoDataBackupInitialConfigNotification(Context context, ArrayList devicesList) {
        LogUtil.d(TAG, "AutoDetectService : inside displayAppNotification()");
        NotificationManager nManager;
        nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context);
        Intent activityIntent = new Intent(context, AutoHomeActivity.class);

        // The Utils auto-home flag is set before either route runs, so it holds whether the
        // notification is shown or the activity is launched.
        Utils.setAutoHomeActivity(true);

        activityIntent.putExtra("DevicesList", devicesList);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        builder.setAutoCancel(true).setTicker(context.getResources().getString(R.string.backup_notification_title))
                .setSmallIcon(R.drawable.data_backup_icon1).setShowWhen(false);
        builder.setContentTitle(context.getResources().getString(R.string.tvbackup_notification_title))
                .setContentText(context.getResources().getString(R.string.tvbackup_notification_content));
        builder.setContentIntent(pIntent);
        Notification bNotification = builder.build();
        bNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (nManager != null) {
            Log.d(TAG, "AutoDetectService: notification manager was fine");
            nManager.notify(R.drawable.data_backup_icon, bNotification);
        } else {
            // NEW_TASK is needed when context is not an Activity. It is added after the
            // PendingIntent was built, so only this direct launch carries it.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
            Log.d(TAG, "AutoDetectService: notification manager was NULL! launching activity instead");
        }
    }

    /**
     * Cancels the notifications with ids data_backup_icon and phonestorage_img_bg, then broadcasts
     * CANCEL_POPUP to any registered receiver.
     */
    public static void cancelNotification(Context context) {
        LogUtil.d(TAG, "cancelNotification()");
        Utils.cancelNotification(context, R.drawable.data_backup_icon);
        Utils.cancelNotification(context, R.drawable.phonestorage_img_bg);
        Intent intent = new Intent("com.sec.android.autobackup.CANCEL_POPUP");
        context.sendBroadcast(intent);
    }

    /**
     * Posts the low-storage reminder at maximum priority, with the full text shown when expanded.
     * Both a tap on the body and its single action open FeatureSelectionActivity with
     * isFromReminder set, and SINGLE_TOP with CLEAR_TOP reuses an existing instance of that
     * screen.
     */
    public static void displayStorageNotification(Context context) {
        LogUtil.d(TAG, "displayStorageNotification()");
        Intent activityIntent = new Intent(context, FeatureSelectionActivity.class);
        activityIntent.putExtra("isFromReminder", true);
        activityIntent.putExtra("notificationID", Utils.NOTIFICATION_ID_EMPTY);
        activityIntent.setAction(Intent.ACTION_MAIN);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nmanager;
        nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setStyle(new Notification.BigTextStyle(builder). bigText(context.getResources().getString(R.string.low_storage_content)))
                .setContentTitle(context.getResources().getString(R.string.empty_phone))
                .setContentText(context.getResources().getString(R.string.low_storage_content))
                .setSmallIcon(R.drawable.data_backup_icon1).setShowWhen(false)
                .setVibrate(new long[0])
                .setPriority(Notification.PRIORITY_MAX)
                .addAction(0, context.getResources().getString(R.string.empty_phone), pIntent)
                .setContentIntent(pIntent);
        Notification bNotification = builder.build();
        bNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Utils.NOTIFICATION_ID_EMPTY is both the posted id and the notificationID extra in the
        // intent, so the opened screen receives the id of this notification.
        nmanager.notify(Utils.NOTIFICATION_ID_EMPTY, bNotification);
    }

    /**
     * Returns true when nothing non-empty is stored under the current profile's name in the
     * UsbBackupService_prefs preferences. StorageProfileManager.getProfile must return a non-null
     * profile, since its name is read directly.
     */
    public static boolean isNewProfile(Context context) {
        LogUtil.d(TAG, "isNewProfile");
        StorageProfile currentProfile = StorageProfileManager.getProfile(context);
        SharedPreferences prefs = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
        if (prefs != null && TextUtils.isEmpty(prefs.getString(currentProfile.getProfileName(), "")))
            return true;

        return false;
    }
}
