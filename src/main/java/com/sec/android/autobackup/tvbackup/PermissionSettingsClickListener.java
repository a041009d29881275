/*
 * Handles a dialog button by opening the system app-details settings page for this app's own
 * package, then dismisses the dialog; the activity stays open.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    final PermissionActivity activity;

    PermissionSettingsClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The "package:" URI built from getPackageName() selects this app's settings page.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.activity.getPackageName()));
        this.activity.startActivity(intent);
        dialog.dismiss();
    }
}
