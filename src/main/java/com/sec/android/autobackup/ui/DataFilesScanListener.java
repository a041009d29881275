/*
 * Runs when DataManager reports that its data file scan is finished. It reloads the fragment's
 * image list, then refreshes the select-all box and the count.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;

import com.sec.android.autobackup.data.DataManager;

class DataFilesScanListener implements DataManager.dataFileListener {
    final ImageDetailFragment fragment;

    DataFilesScanListener(ImageDetailFragment idf) {
        this.fragment = idf;
    }

    @Override
    public void onDataFilesScanFinished(boolean result) {
        Log.d(this.fragment.TAG, " imagedetailfragment callback for initata completion ");
        // The list is refreshed first so the select-all and count update reads the new items; the
        // result flag is ignored.
        this.fragment.refreshImageListInfo();
        this.fragment.updateSelectAllAndCountView();
    }
}
