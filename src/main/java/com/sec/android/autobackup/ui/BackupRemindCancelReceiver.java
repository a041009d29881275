package com.sec.android.autobackup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast listener to handle intent for when back up remainder alarm is canceled by user
 *
 */
class BackupRemindCancelReceiver extends BroadcastReceiver {
    final SettingsActivity activity;

    BackupRemindCancelReceiver(final SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.sec.android.autobackup.CALENDER_NEVERASK_CANCEL".equals(intent.getAction())) {
            activity.mFragment.disableBackupRemindPreference();
        }
    }
}
