/*
 * Start-button handler for the backup screen: it logs an event through SaLogging, then starts the
 * process through BackupFragment.handleProcessStartAction.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Touch listener for start button in backup screen
 */
class BackupStartClickListener implements View.OnClickListener {
    final BackupFragment fragment;

    BackupStartClickListener(final BackupFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        SaLogging.sendSAEventLog("105", "2003");

        fragment.handleProcessStartAction();
    }
}
