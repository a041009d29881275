/*
 * Restarts the update check on the about page: it cancels any running CheckUpdateTask, hides the
 * update and retry buttons, then launches a fresh task and stores it on the activity.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

/**
 * Click listener for check update button
 *
 */
class CheckUpdateClickListener implements View.OnClickListener {
    final UsbBackupAboutPageActivity activity;

    CheckUpdateClickListener(final UsbBackupAboutPageActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the new task
        // writes its result to the views.
        if (!(activity.mCheckUpdateTask == null)) {
            activity.mCheckUpdateTask.cancel(true);
            activity.mCheckUpdateTask = null;
        }
        activity.mUpdateButton.setVisibility(View.GONE);

        activity.mRetryButton.setVisibility(View.GONE);

        // check for update
        activity.mCheckUpdateTask = new CheckUpdateTask(activity);
        activity.mCheckUpdateTask.execute();
    }
}
