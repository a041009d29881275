/*
 * Keeps one static StorageProfile for the USB device that is currently attached, keyed by its
 * device id. getProfile returns null when there is no device id. It reuses the cached profile when
 * the ids match, refreshing its storage figures first. Otherwise it loads a profile stored as JSON
 * in the "UsbBackupService_prefs" preferences under that id, or builds a new one from the current
 * drive. reset clears the cache so the next call loads again.
 */
package com.sec.android.autobackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sec.android.autobackup.utils.UsbUtils;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;

public class StorageProfileManager {

    private static StorageProfile cachedProfile = null;

    /**
     * The profile name is the USB device id and the device name is the drive name; both size
     * figures are read from the OTG path.
     */
    private static StorageProfile createProfile(Context context) {
        String deviceName = UsbUtils.getDriveName(context);
        String profileName = UsbUtils.getUsbDeviceId(context);
        return new StorageProfile(profileName, deviceName, Utils.totalMemory(Utils.getOTGPath(context)), Utils.freeMemory(Utils.getOTGPath(context)));
    }

    /**
     * A missing or empty JSON value leads to a new profile built by createProfile. Gson output is
     * returned as null when it parses to null, and otherwise gets fresh size figures. Nothing is
     * written back to preferences here.
     */
    private static StorageProfile loadProfile(Context context, String name) {
        StorageProfile profile = null;
        SharedPreferences prefs = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
        if (prefs != null) {
            String json = prefs.getString(name, "");
            if (TextUtils.isEmpty(json)) {
                profile = createProfile(context);
            } else {
                Gson gson = new Gson();
                profile = gson.fromJson(json, StorageProfile.class);
                if (profile == null)
                    return profile;
                profile.setUsedSize(Utils.totalMemory(Utils.getOTGPath(context)));
                profile.setTotalSize(Utils.freeMemory(Utils.getOTGPath(context)));
            }
        }
        return profile;
    }

    public static StorageProfile getProfile(Context context) {
        StorageProfile profile = null;
        String usbDeviceId = UsbUtils.getUsbDeviceId(context);
        if(usbDeviceId == null) {
            profile = null;
        } else if(cachedProfile != null && cachedProfile.getProfileName() != null && cachedProfile.getProfileName().equals(usbDeviceId)) {
            // While Utils.isProgressRunning() reports true, the cached figures are returned
            // unchanged.
            if(!Utils.isProgressRunning()) {
                refreshStorageInfo(context);
            }
            profile = cachedProfile;
        } else {
            cachedProfile = loadProfile(context, usbDeviceId);
            profile = cachedProfile;
        }

        return profile;
    }

    public static void reset() {
        cachedProfile = null;
    }

    /**
     * Expects cachedProfile to be set, as it is on the getProfile path that calls this. The item
     * count is updated only when the device name is known, and becomes 0 when no entry of that
     * name exists under the OTG path.
     */
    public static void refreshStorageInfo(Context context) {
        String deviceName = cachedProfile.getDeviceName();
        cachedProfile.setTotalSize(Utils.freeMemory(Utils.getOTGPath(context)));
        cachedProfile.setUsedSize(Utils.totalMemory(Utils.getOTGPath(context)));
        if(deviceName != null) {
            File folder = new File(Utils.getOTGPath(context) + File.separator + deviceName);
            if(folder.isFile() || folder.exists()) {
                long storageSize = Utils.getFolderSize(folder);
                cachedProfile.setItemCount(storageSize);
            } else {
                cachedProfile.setItemCount(0);
            }
        }
    }
}
