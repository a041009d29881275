package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * OnClick listener for Done button in edit mode
 *
 */
class BackupEditDoneClickListener implements View.OnClickListener {
    final BackupFragment fragment;

    BackupEditDoneClickListener(final BackupFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.updateBackupContentInfo();
        fragment.handleEditModeAction();
        fragment.updateBackupContentSize();
        // resetting changesmadenotsavedflag after changes made are applied
        fragment.mChangesMadeNotSaved = false;
        fragment.mAdapter.notifyDataSetChanged();
        // revert back to original folder name if not saved
        fragment.mFolderName.setText(fragment.mUsbProfile.getDeviceName());

        SaLogging.sendSAEventLog("104", "1011");
    }
}
