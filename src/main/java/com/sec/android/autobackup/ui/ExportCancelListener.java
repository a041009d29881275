package com.sec.android.autobackup.ui;

import android.content.DialogInterface;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Listener for the export fragment,
 * reporting the action to cancel a pending export
 * in response to a dialog.
 */
class ExportCancelListener implements DialogInterface.OnClickListener {
    final ExportFragment fragment;

    ExportCancelListener(ExportFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Logs the cancel event and closes the dialog; no export state is touched.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SaLogging.sendSAEventLog("107", "1001");
        dialog.dismiss();
    }
}
