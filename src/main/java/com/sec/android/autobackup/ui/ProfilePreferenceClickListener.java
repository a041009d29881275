/*
 * Opens BackupActivity in edit mode for the storage profile behind a clicked settings entry, after
 * logging the click and checking that media is mounted.
 */
package com.sec.android.autobackup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;

import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

class ProfilePreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    ProfilePreferenceClickListener(final SettingsFragment f) {
        fragment = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every preference given this listener must be a StorageProfilePreference, since the cast
        // here and in the intent would otherwise throw.
        SaLogging.sendSAEventLog("102",
                "1008",
                ((StorageProfilePreference) preference).connected
                        ? "Currently connected"
                        : "Not connected");

        // When no media is mounted, the settings activity is closed instead of opening the editor.
        if (!Utils.isMediaMounted()) {
            fragment.getActivity().finish();
            return false;
        }

        Intent backupIntent = new Intent(fragment.getActivity(), BackupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("backup_profile",
                (Parcelable) fragment.mSortedMap.get(preference.getKey()));
        backupIntent.putExtras(bundle);
        backupIntent.putExtra("isFromSettings", true);
        backupIntent.putExtra("profile_mode", "edit");
        backupIntent.putExtra("is_connected",
                ((StorageProfilePreference) preference).connected);
        fragment.startActivity(backupIntent);

        // Both paths return false, so the click is not reported as handled.
        return false;
    }
}
