package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;

/**
 * A tap outside cancels the restore dialog; the activity then finishes, as the back key does.
 */
class RestoreFinishOnCancelListener implements DialogInterface.OnCancelListener {
    final RestoreFolderListDialog restoreDialog;

    RestoreFinishOnCancelListener(final RestoreFolderListDialog restoreDialog) {
        this.restoreDialog = restoreDialog;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.restoreDialog.finish();
    }
}
