package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Listener for the export fragment,
 * reporting clicks on the start button.
 */
class ExportStartClickListener implements View.OnClickListener {
    final ExportFragment fragment;

    ExportStartClickListener(ExportFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Logs the start-button event first, then hands control to the fragment's process-start
     * handling.
     */
    @Override
    public void onClick(View v) {
        SaLogging.sendSAEventLog("107", "4003");
        fragment.handleProcessStartAction();
    }
}
