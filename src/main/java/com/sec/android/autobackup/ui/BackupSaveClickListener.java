/*
 * Handles the save button on the backup screen: it checks the trimmed folder name, then lets
 * BackupFragment save the profile and leave edit mode, and logs whether the name was accepted.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

class BackupSaveClickListener implements View.OnClickListener {
    final BackupFragment fragment;

    BackupSaveClickListener(final BackupFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        String newProfileName = fragment.mFolderName.getText().toString().trim();
        if (Utils.isFolderNameValid(fragment.getActivity(), newProfileName, fragment.mUsbProfile)) {
            // The profile is saved and edit mode is left only if handleProfileSaveAction returns
            // true, yet a valid name alone still clears the unsaved-changes flag below.
            if (fragment.handleProfileSaveAction()) {
                fragment.saveProfile(fragment.mUsbProfile);
                fragment.handleEditModeAction();
                fragment.updateBackupContentSize();
                fragment.updateButtonEnability();
            }
            // resetting changesmadenotsavedflag after changes made are applied
            fragment.mChangesMadeNotSaved = false;
            SaLogging.sendSAEventLog("104",
                    "1012",
                    "Folder Name Saved");
        } else {
            SaLogging.sendSAEventLog("104",
                    "1012",
                    "Folder Name Invalid");
        }
    }
}
