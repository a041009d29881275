package com.sec.android.autobackup.ui;

import android.content.DialogInterface;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Listener reporting the action to dismiss a dialog.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final BackupFragment fragment;

    /**
     * Creates a listener for a popup dialog, responding to
     * the dialog buttons of the specified fragment.
     */
    CancelDialogListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Logs the event with value 0, then dismisses the dialog, whichever button was pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SaLogging.sendSAEventLog("103", "1013", 0L);
        dialog.dismiss();
    }
}
