package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Click listener for restore fragment content
 */
class RestoreFolderClickListener implements View.OnClickListener {
    final RestoreFragment fragment;

    RestoreFolderClickListener(final RestoreFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        // if click are rapid avoid multiple dialog
        if (!fragment.mRestoreDialogOpen) {
            SaLogging.sendSAEventLog("106", "3002");
            fragment.mRestoreDialogOpen = true;
            fragment.launchRestoreFolderList();
        }
    }
}
