package com.sec.android.autobackup.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's details screen in the system settings.
 */
class AppsInfoClickListener implements View.OnClickListener {
    final UsbBackupAboutPageActivity activity;

    AppsInfoClickListener(UsbBackupAboutPageActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
