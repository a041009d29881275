/*
 * Finishes its AlertAutoBackupDialogActivity when a CANCEL_POPUP broadcast arrives, but only while
 * the static prompt dialog exists and is showing.
 */
package com.sec.android.autobackup.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class AutoBackupCancelPopupReceiver extends BroadcastReceiver {
    final AlertAutoBackupDialogActivity activity;

    AutoBackupCancelPopupReceiver(AlertAutoBackupDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(AlertAutoBackupDialogActivity.TAG, "onReceive(): " + intent.getAction());
        if (intent.getAction().equals("com.sec.android.autobackup.CANCEL_POPUP")) {
            // The dialog is static and set to null in onDestroy, so a broadcast arriving after
            // that is ignored.
            if (AlertAutoBackupDialogActivity.dialog != null && AlertAutoBackupDialogActivity.dialog.isShowing()) {
                activity.finish();
            }
        }
    }
}
