/*
 * Restore confirm button: copies the adapter's radio choice into the shared position and, unless
 * that choice is skipped, returns the chosen device folder and its bare folder name as the
 * activity result before closing.
 */
package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.sec.android.autobackup.ui.RestoreRadioAdapter;
import com.sec.android.autobackup.utils.SaLogging;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final RestoreFolderListDialog restoreDialog;

    RestoreConfirmListener(final RestoreFolderListDialog restoreDialog) {
        this.restoreDialog = restoreDialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        SaLogging.sendSAEventLog("111", "1001");
        RestoreFolderListDialog.selectedPosition = RestoreRadioAdapter.mSelectedVariation;
        // Cleared first so that a skipped choice leaves no folder name from an earlier confirm.
        this.restoreDialog.folderNameText = null;
        // Only position 0 with radioFlag 1 sets no result, so the caller gets no RESULT_OK from
        // this click.
        if (RestoreFolderListDialog.selectedPosition != 0 || this.restoreDialog.radioFlag != 1) {
            // The item text is kept whole; for example, "[A] Photos" has ']' at index 2, so the
            // folder name is taken from index 4 as "Photos".
            this.restoreDialog.deviceFolderText = (String)this.restoreDialog.adapter.getItem(RestoreFolderListDialog.selectedPosition);
            // Folder name follows the "] " separator
            this.restoreDialog.folderNameText = this.restoreDialog.deviceFolderText.substring(2 + this.restoreDialog.deviceFolderText.indexOf("]"));
            final Intent intent = new Intent();
            intent.putExtra("selectedDeviceFolderName", this.restoreDialog.deviceFolderText);
            intent.putExtra("mSelectedFolderName", this.restoreDialog.folderNameText);
            this.restoreDialog.setResult(Activity.RESULT_OK, intent);
        }
        dialogInterface.dismiss();
        this.restoreDialog.finish();
    }
}
