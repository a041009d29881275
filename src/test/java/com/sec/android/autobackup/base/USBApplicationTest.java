/*
 * Checks that application start-up rewrites a USB backup profile stored in the older JSON layout
 * into the current StorageProfile form, and does so once. The test seeds the preferences, runs
 * onCreate, decodes the rewritten entry with Gson and compares its fields. It then runs onCreate
 * again and expects the stored string to stay the same, which relies on the "migration_key" flag
 * the first run sets.
 */
package com.sec.android.autobackup.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sec.android.autobackup.StorageProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class USBApplicationTest {

    @Test
    public void firstStartMigratesOldProfilesOnce() {
        USBApplication app = (USBApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
        // Clearing first means no migration flag is left over from earlier runs, and commit writes
        // synchronously so onCreate reads the seeded values.
        prefs.edit().clear()
                .putStringSet("ProfileList", Collections.singleton("usb1"))
                .putString("usb1", "{\"profileName\":\"usb1\",\"deviceId\":\"Drive A\",\"lastBackupTime\":5,"
                        + "\"properties\":{\"IMAGES\":true,\"VIDEOS\":false,\"DOCS\":true},\"deviceName\":\"Phone\"}")
                .commit();

        app.onCreate();

        String migrated = prefs.getString("usb1", "");
        StorageProfile profile = new Gson().fromJson(migrated, StorageProfile.class);
        // Only true entries are expected to survive, under new keys: IMAGES true becomes "Images",
        // DOCS true becomes "Documents", and VIDEOS false is dropped.
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("Images", true);
        expected.put("Documents", true);
        assertEquals(expected, profile.getProperties());
        // The old deviceId value is expected under location.
        assertEquals("Drive A", profile.getLocation());
        assertEquals("Phone", profile.getDeviceName());
        assertEquals(5, profile.getLastBackupTime());
        assertTrue(prefs.getBoolean("migration_key", false));

        app.onCreate();
        // An unchanged string after the second start shows the flag stopped a second rewrite.
        assertEquals(migrated, prefs.getString("usb1", ""));
    }
}
