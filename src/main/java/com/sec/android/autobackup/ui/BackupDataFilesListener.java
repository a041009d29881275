/*
 * Reacts to the end of a DataManager data-file scan by rebuilding BackupFragment's backup data,
 * then refreshing its sizes, layouts, buttons and list adapter, but only while the fragment is
 * attached and resumed.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;

import com.sec.android.autobackup.data.DataManager;

class BackupDataFilesListener implements DataManager.dataFileListener {
    final BackupFragment fragment;

    BackupDataFilesListener(final BackupFragment f) {
        fragment = f;
    }

    @Override
    public void onDataFilesScanFinished(boolean isSuccess) {
        Log.d(BackupFragment.TAG, " backupfragemnt callback for initata completion ");
        // The refresh runs whatever the scan result is, and a detached or paused fragment skips it
        // completely.
        if (fragment.isAdded() && fragment.isResumed()) {
            fragment.initBackupData();
            // Selection info is reloaded only when mReloadSelection is set, or when the screen was
            // opened from settings with a connected device and no unsaved edits, so pending edits
            // are left in place.
            if (fragment.mReloadSelection
                    || (fragment.isFromSettings && fragment.mIsConnected && !fragment.mChangesMadeNotSaved)) {
                fragment.updateBackupContentInfo();
            }
            fragment.updateBackupClickable();
            fragment.updateBackupContentSize();
            fragment.updateEditModeLayout();
            fragment.updateFolderNameLayout();
            fragment.updateButtonEnability();
            fragment.updateSettingsModeLayout();
            fragment.mAdapter.notifyDataSetChanged();
        }
    }
}
