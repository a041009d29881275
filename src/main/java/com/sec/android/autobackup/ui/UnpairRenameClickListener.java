/*
 * Opens the rename dialog through UnpairActivity.showRenameDialog when the rename control is
 * clicked.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

/**
 * Click listener for renaming a pairing
 *
 */
class UnpairRenameClickListener implements View.OnClickListener {
    final UnpairActivity activity;

    UnpairRenameClickListener(final UnpairActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.showRenameDialog();

    }
}
