/*
 * When DataManager finishes scanning data files, rebuilds RestoreFragment's restore data and
 * refreshes its clickability, content size, start button and list; all of this is skipped unless
 * the fragment is both added and resumed.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;

import com.sec.android.autobackup.data.DataManager;

class RestoreDataFilesListener implements DataManager.dataFileListener {
    final RestoreFragment fragment;

    RestoreDataFilesListener(final RestoreFragment f) {
        fragment = f;
    }

    @Override
    public void onDataFilesScanFinished(boolean isSuccess) {
        Log.d(fragment.TAG, " Restore fragment callback for initata completion ");
        if (fragment.isAdded() && fragment.isResumed()) {
            fragment.initRestoreData();
            fragment.updateRestoreClickable();
            fragment.updateRestoreContentSize();
            fragment.updateStartButtonLayout();
            fragment.mAdapter.notifyDataSetChanged();
        }
    }
}
