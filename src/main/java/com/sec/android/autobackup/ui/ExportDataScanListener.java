/*
 * Callback that DataManager fires when the export data scan ends; it reloads the fragment's export
 * data and refreshes its clickable state, content info, size, start button and list.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;

import com.sec.android.autobackup.data.DataManager;

/**
 * Helper class waiting for the export data scan to finish.
 */
class ExportDataScanListener implements DataManager.dataFileListener {
    final ExportFragment fragment;

    ExportDataScanListener(ExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataFilesScanFinished(boolean scanFinished) {
        Log.d(this.fragment.TAG, " Exportfragment callback for initata completion ");
        // The refresh runs only while the fragment is attached and resumed, since the scan can end
        // after it has left the screen; scanFinished itself is not checked.
        if (this.fragment.isAdded() && this.fragment.isResumed()) {
            this.fragment.initExportData();
            this.fragment.updateExportClickable();
            this.fragment.updateExportContentInfo();
            this.fragment.updateExportContentSize();
            this.fragment.updateStartButtonLayout();
            this.fragment.mAdapter.notifyDataSetChanged();
        }
    }
}
