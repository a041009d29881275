/*
 * On application start, the app context is handed to OsUtil, an initialization call runs, and the
 * private "UsbBackupService_prefs" store is opened. Unless its "migration_key" flag is already
 * true, a one-time migration follows. Each name in the "ProfileList" set is looked up, its JSON is
 * parsed as a BackupDeviceProfile, and the result is converted into a StorageProfile with renamed
 * property keys and written back as JSON. A local "phone_backup_complete" broadcast goes out for
 * each converted profile. The flag is then saved, so later starts skip the migration.
 */
package com.sec.android.autobackup.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.samsung.a.a.a.b;
import com.samsung.a.a.a.g;
import com.sec.android.autobackup.BackupDeviceProfile;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.tvbackup.OsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class USBApplication extends Application {

    private final String TAG = "USBApplication";
    private SharedPreferences mPref;
    private SharedPreferences.Editor mKeyValuesEditor;
    /**
     * Takes the stored flag, which reads as false when the key is absent, so a fresh install also
     * passes through doMigration once.
     */
    private Boolean mIsMigrationDone;

    @Override
    public void onCreate() {
        super.onCreate();
        OsUtil.setAppContext(getApplicationContext());

        initializeSamsungAnalytics(this);

        mPref = this.getSharedPreferences(
                "UsbBackupService_prefs",
                Context.MODE_PRIVATE);


        if (mPref != null) {
            // The editor is kept in a field so doMigration can stage every converted profile and
            // the flag on it and save them together at the end.
            mKeyValuesEditor = mPref.edit();

            mIsMigrationDone = mPref
                    .getBoolean("migration_key", false);

            if (mIsMigrationDone != true) {
                doMigration();
            }
        }


    }

    private void initializeSamsungAnalytics(Application pApplication) {
        Log.d(TAG, "USBApplication - initializeSamsungAnalytics()");

        g.a(pApplication, new b()
                .a("YOUR_TRACKING_ID")
                .c("1.0").c());
    }

    private void doMigration() {
        Log.d(TAG, "doMigration");

        // A null set means no profiles were ever stored; the loop is then skipped, but the
        // migration flag is still written below.
        Set<String> profileNames = mPref.getStringSet("ProfileList",
                null);

        if (profileNames != null) {
            Iterator<String> iter = profileNames.iterator();
            Gson gson = new Gson();

            while (iter.hasNext()) {
                Log.d(TAG, "Found Profile List in shared preferences");
                String profileName = iter.next();

                // Each profile name is also the key of that profile's JSON; a missing key gives an
                // empty string, which Gson parses to null, so the profile is skipped at the null
                // check.
                String jsonProfile = mPref.getString(profileName, "");

                BackupDeviceProfile profileOld = null;

                try {

                    // Any parse exception leaves the whole loop through the break, so names after
                    // it are not converted, yet the flag below is still set.
                    profileOld = gson.fromJson(jsonProfile,
                            BackupDeviceProfile.class);

                } catch (Exception e) {
                    Log.d(TAG,
                            "No BackupDeviceProfile. Fota from N to N");
                    break;
                }

                if (profileOld != null) {
                    StorageProfile profileNew = createNewProfileFromOldProfile(profileOld);
                    Log.d(TAG, "Found BackupDeviceProfile. Fota from M to N");

                    String jsonNewProfile = gson.toJson(profileNew);
                    // The new profile carries the old profile name, so this put replaces the old
                    // JSON under the same key.
                    mKeyValuesEditor.putString(profileNew.getProfileName(),
                            jsonNewProfile);
                }
            }
        }

        Log.d(TAG, "updating migration key");
        // Staged after all profile puts so they persist together; once this is true, onCreate
        // never calls doMigration again.
        mKeyValuesEditor.putBoolean("migration_key", true).apply();
        mKeyValuesEditor.commit();

    }

    /**
     * Copies identity, size and timing fields into a new StorageProfile, keeps only the enabled
     * media types under new keys, and sends a local completion broadcast as a side effect.
     */
    private StorageProfile createNewProfileFromOldProfile(BackupDeviceProfile profileOld) {
        Log.d(TAG, "createNewProfileFromOldProfile");

        StorageProfile profileNew = new StorageProfile(profileOld.getProfileName(),
                profileOld.getDeviceId(), profileOld.getStorageId(), profileOld.getStorageType());

        profileNew.setLastBackupTime(profileOld.getLastBackupTime());
        profileNew.setFreeSize(profileOld.getFreeSize());
        profileNew.setQuota(profileOld.getQuota());
        profileNew.setItemCount(profileOld.getItemCount());

        // Old property keys are mapped to the new key names; only enabled ones are kept
        Map<String, Object> properties = new HashMap<>();
        Map<String, Boolean> oldProperties = profileOld.getProperties();
        boolean enabledImage = false;
        boolean enabledVideo = false;
        boolean enabledMusic = false;
        boolean enabledDocument = false;

        if (oldProperties.containsKey("IMAGES")) {
            // The cast unboxes the stored Boolean, so a key present with a null value throws a
            // NullPointerException here.
            enabledImage = (boolean)oldProperties.get("IMAGES");
        }

        // Mapping trace: old {IMAGES: true, MUSIC: false} yields {Images: true}; MUSIC maps to
        // "Audio" and DOCS to "Documents" further down.
        if (enabledImage == true)
        {
            properties.put("Images", enabledImage);
        }

        if (oldProperties.containsKey("VIDEOS")) {
            enabledVideo = (boolean)oldProperties.get("VIDEOS");
        }

        if (enabledVideo == true)
        {
            properties.put("Videos", enabledVideo);
        }

        if (oldProperties.containsKey("MUSIC")) {
            enabledMusic = (boolean)oldProperties.get("MUSIC");
        }

        if (enabledMusic == true)
        {
            properties.put("Audio", enabledMusic);
        }

        if (oldProperties.containsKey("DOCS")) {
            enabledDocument = (boolean)oldProperties.get("DOCS");
        }

        if (enabledDocument == true)
        {
            properties.put("Documents", enabledDocument);
        }


        profileNew.setProperties(properties);

        profileNew.setDeviceName(profileOld.getDeviceName());

        // Broadcast the latest of the old profile's timestamps as the backup completion time
        Long lBackupTime = profileOld.getLastBackupTime();
        if (lBackupTime < profileOld.getFreeSize())
            lBackupTime = profileOld.getFreeSize();
        if (lBackupTime < profileOld.getQuota())
            lBackupTime = profileOld.getQuota();
        Intent backupCompleteIntent = new Intent("phone_backup_complete");
        backupCompleteIntent.putExtra("phone_backup_complete_time", lBackupTime);
        // LocalBroadcastManager delivers only to receivers registered inside this app, and this
        // runs once per converted profile.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(backupCompleteIntent);

        return profileNew;
        
    }
}
