/*
 * Start-button handler for the restore screen: it sends an event log through SaLogging, then calls
 * RestoreFragment.handleProcessStartAction.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Start touch listener for restore fragment start button
 */
class RestoreStartClickListener implements View.OnClickListener {
    final RestoreFragment fragment;

    RestoreStartClickListener(final RestoreFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        SaLogging.sendSAEventLog("106", "3003");

        fragment.handleProcessStartAction();
    }
}
