/*
 * Passes a click on its view to the activity's selectFolders, along with the clicked view.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

class SelectFoldersClickListener implements View.OnClickListener {
    final AutoHomeActivity activity;

    SelectFoldersClickListener(AutoHomeActivity aha) {
        this.activity = aha;
    }

    @Override
    public void onClick(View v) {
        this.activity.selectFolders(v);
    }
}
