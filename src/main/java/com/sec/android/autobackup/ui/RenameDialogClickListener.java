/*
 * Handles the rename dialog's OK button: it reads the current input text and passes it, along with
 * the device name captured when the listener was built, to UnpairActivity.perform_rename.
 */
package com.sec.android.autobackup.ui;

import android.content.DialogInterface;

/**
 * Click listener for rename dialog OK button
 *
 */
class RenameDialogClickListener implements DialogInterface.OnClickListener {
    final UnpairActivity activity;

    final String deviceName;

    RenameDialogClickListener(final UnpairActivity a, final String name) {
        activity = a;
        deviceName = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String renamedValue = activity.renameInput.getText().toString();
        activity.perform_rename(renamedValue, deviceName);
    }
}
