/*
 * Scan callback tied to one FileDetailsFragment. When DataManager reports that the file scan has
 * finished, it refreshes the fragment's list and selection count; isSuccess is not read, so this
 * happens on failure too.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;

import com.sec.android.autobackup.data.DataManager;

class FileDetailDataListener implements DataManager.dataFileListener {

    final FileDetailsFragment fragment;

    FileDetailDataListener(FileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Refreshes the file list first, then updates the select-all and count view.
     */
    @Override
    public void onDataFilesScanFinished(boolean isSuccess) {
        Log.d(FileDetailsFragment.TAG, " filedetailfragment callback for initata completion ");
        fragment.refreshFileListInfo();
        fragment.updateSelectAllAndCountView();
    }
}
