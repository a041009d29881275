package com.sec.android.autobackup.ui;

import android.content.DialogInterface;

/**
 * Listener which dismisses the dialog it is attached to.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final BackupFragment fragment;

    /**
     * Create a listener reacting to the dialog buttons
     * of the specified fragment.
     */
    DismissClickListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only dismisses the dialog; unlike the delete and cancel listeners, no event is logged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
