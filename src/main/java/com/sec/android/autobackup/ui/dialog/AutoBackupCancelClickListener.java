package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;

import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.utils.SaLogging;

/**
 * Cancel-button handler of the auto-backup alert. It only makes and resets the "processBackup"
 * data manager, then closes both the dialog and its activity.
 */
class AutoBackupCancelClickListener implements DialogInterface.OnClickListener {
    final AlertAutoBackupDialogActivity activity;

    AutoBackupCancelClickListener(final AlertAutoBackupDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        SaLogging.sendSAEventLog("001", "1002");
        // The returned instance is discarded. The call is made only for its effect with
        // "processBackup", and the instance is reset right after.
        DataManager.getInstance(this.activity.getApplicationContext(), "processBackup", false);
        DataManager.resetDataManagerInstance();
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
