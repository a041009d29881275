package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Listener for the export fragment,
 * logging a click event.
 */
class ExportLogClickListener implements View.OnClickListener {
    final ExportFragment fragment;

    ExportLogClickListener(ExportFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only logs the event; the click triggers nothing else.
     */
    @Override
    public void onClick(View v) {
        SaLogging.sendSAEventLog("107", "4002");
    }
}
