/*
 * Forwards a button click to UsbBackupAboutPageActivity's static jump method, passing the
 * activity's mContext rather than the activity itself.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

/**
 * Samsung Apps button click listener
 */
class SamsungAppsClickListener implements View.OnClickListener {
    final UsbBackupAboutPageActivity activity;

    SamsungAppsClickListener(final UsbBackupAboutPageActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        UsbBackupAboutPageActivity.jumpToSamsungApps(activity.mContext);
    }
}
