/*
 * Cancels a running backup, restore or export. It sends the analytics event for the current
 * process type, resets the DataManager instance, then lets the fragment handle the cancel.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.utils.SaLogging;

class ProgressCancelClickListener implements View.OnClickListener {
    final ProgressFragment fragment;

    ProgressCancelClickListener(ProgressFragment pf) {
        this.fragment = pf;
    }

    @Override
    public void onClick(View v) {
        // mProcessType must be non-null; a type other than the three shown sends no event but
        // still cancels.
        if (this.fragment.mProcessType.equals("processBackup")) {
            SaLogging.sendSAEventLog("105", "2012");
        } else if (this.fragment.mProcessType.equals("processRestore")) {
            SaLogging.sendSAEventLog("106", "3012");
        } else if (this.fragment.mProcessType.equals("processExport")) {
            SaLogging.sendSAEventLog("107", "4012");
        }
        // The DataManager instance is reset before the fragment handles the cancel.
        DataManager.resetDataManagerInstance();
        this.fragment.handleProcessCancelAction();
    }
}
