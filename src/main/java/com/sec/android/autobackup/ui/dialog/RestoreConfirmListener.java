package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.sec.android.autobackup.ui.RestoreRadioAdapter;
import com.sec.android.autobackup.utils.SaLogging;

/**
 * Confirm button: stores the chosen position and returns the selected folder as an OK result.
 */
class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final RestoreFolderListDialog restoreDialog;

    RestoreConfirmListener(final RestoreFolderListDialog restoreDialog) {
        this.restoreDialog = restoreDialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        SaLogging.sendSAEventLog("111", "1001");
        RestoreFolderListDialog.selectedPosition = RestoreRadioAdapter.mSelectedVariation;
        this.restoreDialog.folderNameText = null;
        // Position 0 with radioFlag 1 sets no result and leaves folderNameText null.
        if (RestoreFolderListDialog.selectedPosition != 0 || this.restoreDialog.radioFlag != 1) {
            this.restoreDialog.syncTimeText = (String)this.restoreDialog.adapter.getItem(RestoreFolderListDialog.selectedPosition);
            // Folder name follows the "] " separator
            this.restoreDialog.folderNameText = this.restoreDialog.syncTimeText.substring(2 + this.restoreDialog.syncTimeText.indexOf("]"));
            final Intent intent = new Intent();
            intent.putExtra("selectedDeviceFolderName", this.restoreDialog.syncTimeText);
            intent.putExtra("mSelectedFolderName", this.restoreDialog.folderNameText);
            // -1 is RESULT_OK.
            this.restoreDialog.setResult(-1, intent);
        }
        dialogInterface.dismiss();
        this.restoreDialog.finish();
    }
}
