/*
 * Broadcast receiver that keeps a FeatureSelectionActivity in step with storage and backup events
 * by reaching directly into its fields. Media mounted and unmounted actions toggle the USB backup
 * button's listener and alpha. A FILE_TRANSFER_COMPLETED action calls setCorrectDate. A
 * phone_backup_complete action saves the completion time in the adb_prefs preferences and then
 * calls setCorrectDatePhone.
 */
package com.sec.android.autobackup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FeatureSelectionReceiver extends BroadcastReceiver {

    final FeatureSelectionActivity featureActivity;

    FeatureSelectionReceiver (FeatureSelectionActivity activity) {
        featureActivity = activity;
    }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.sec.android.autobackup.MEDIA_MOUNTED")) {
                featureActivity.launcher_usb_backup_button.setOnClickListener(featureActivity.mUsbOnClickListener);
                featureActivity.launcher_usb_backup_button.setAlpha(1.0f);
            } else if (action.equals("com.sec.android.autobackup.MEDIA_UNMOUNTED")) {
                // Clearing the listener makes the USB button inert while unmounted, and 0.4 alpha
                // draws it as disabled. The mounted branch restores mUsbOnClickListener and full
                // alpha.
                featureActivity.launcher_usb_backup_button.setOnClickListener(null);
                featureActivity.launcher_usb_backup_button.setAlpha(0.4f);
            } else if (intent.getAction().equals("FILE_TRANSFER_COMPLETED")) {
                featureActivity.setCorrectDate();
            } else if(intent.getAction().equals("phone_backup_complete")) {
                // Stays 0 when the intent has no extras or no phone_backup_complete_time long, and
                // that 0 is then saved.
                Long timeStamp = 0L;
                if (intent.getExtras() != null) {
                    timeStamp = intent.getExtras().getLong("phone_backup_complete_time", 0);
                }
                featureActivity.sharedPreferences = featureActivity.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the new time is already stored when
                // setCorrectDatePhone is called on the next line.
                featureActivity.sharedPreferences.edit().putLong("phone_backup_complete_time",timeStamp).commit();
                featureActivity.setCorrectDatePhone();
            }
        }
}
