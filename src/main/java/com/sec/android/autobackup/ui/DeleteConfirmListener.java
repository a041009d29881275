package com.sec.android.autobackup.ui;

import android.content.DialogInterface;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Listener reporting the decision to delete a backup.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BackupFragment fragment;

    /**
     * Creates a listener that responds to the delete-confirmation dialog
     * buttons on the specified fragment.
     */
    DeleteConfirmListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Any button wired to this listener starts deletion, since which is ignored: each click logs
     * the event and runs a DeleteProfileTask for the fragment.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SaLogging.sendSAEventLog("103", "1014", 1L);
        new DeleteProfileTask(fragment, fragment.getActivity()).execute();
    }
}
