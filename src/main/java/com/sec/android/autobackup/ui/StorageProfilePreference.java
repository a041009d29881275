package com.sec.android.autobackup.ui;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.utils.Utils;

/**
 * Custom Preference used to display a storage profile with its last backup
 * time. If the profile is currently connected a text indicating that it is
 * connected is shown as well.
 */
class StorageProfilePreference extends Preference {
    final SettingsFragment fragment;

    StorageProfile profile;

    public boolean connected;

    public StorageProfilePreference(final SettingsFragment f, Context context,
            StorageProfile profile, boolean isConnected) {
        super(context);
        fragment = f;
        this.profile = profile;
        connected = isConnected;
        // Set custom preference layout
        setLayoutResource(R.layout.preference_profile_list_item);
    }

    @Override
    protected void onBindView(View view) {
        TextView lastBackup = (TextView) view.findViewById(R.id.last_backup_summary);
        long lastBackupTime = profile.getLastBackupTime();
        lastBackup.setText(profile.getLastBackupTime() == 0 ? fragment.getString(R.string.none_text)
                : Utils.parseTime(fragment.getActivity(), lastBackupTime));

        TextView connectedStatus = (TextView) view.findViewById(R.id.connected_status);
        connectedStatus.setVisibility(connected ? View.VISIBLE : View.GONE);
        super.onBindView(view);
    }
}
