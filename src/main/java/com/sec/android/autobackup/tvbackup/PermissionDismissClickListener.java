/*
 * Handles a dialog button press by dismissing the dialog and finishing PermissionActivity; the
 * button that was pressed is ignored.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.DialogInterface;

class PermissionDismissClickListener implements DialogInterface.OnClickListener {
    final PermissionActivity activity;

    PermissionDismissClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
