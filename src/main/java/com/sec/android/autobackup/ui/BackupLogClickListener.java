/*
 * Click handler that only sends an event log through SaLogging; it does not touch the
 * BackupFragment it holds.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

class BackupLogClickListener implements View.OnClickListener {
    final BackupFragment fragment;

    BackupLogClickListener(final BackupFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        SaLogging.sendSAEventLog("105", "2002");
    }
}
