/*
 * Handles the restore dialog's other button: it writes the stored selectedPosition back into the
 * adapter's shared selection, the reverse of the confirm path, then closes the screen without
 * setting a result.
 */
package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;

import com.sec.android.autobackup.ui.RestoreRadioAdapter;
import com.sec.android.autobackup.utils.SaLogging;

class RestoreVariationSaveListener implements DialogInterface.OnClickListener {
    final RestoreFolderListDialog restoreDialog;

    RestoreVariationSaveListener(final RestoreFolderListDialog restoreDialog) {
        this.restoreDialog = restoreDialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        SaLogging.sendSAEventLog("111", "1002");
        // Both fields are static, so the adapter's pick reverts to the dialog's saved position.
        RestoreRadioAdapter.mSelectedVariation = RestoreFolderListDialog.selectedPosition;
        dialogInterface.dismiss();
        this.restoreDialog.finish();
    }
}
