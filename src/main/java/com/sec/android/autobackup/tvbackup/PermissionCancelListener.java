/*
 * When a dialog is cancelled, dismisses it and finishes the owning PermissionActivity, so
 * cancelling also leaves that screen.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnCancelListener {
    final PermissionActivity activity;

    PermissionCancelListener(PermissionActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.activity.finish();
    }
}
