/*
 * Runs the about page's update check off the UI thread and shows the outcome. onPreExecute shows
 * the progress bar, doInBackground asks UsbBackupAboutPageActivity.check about this app's package,
 * and onPostExecute hides the bar, stores the code in mNeedUpdate and sets the help text and
 * buttons. An AsyncTask runs only once, so CheckUpdateClickListener builds a new one for each
 * check.
 */
package com.sec.android.autobackup.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.BadgeUtils;
import com.sec.android.autobackup.utils.Utils;

class CheckUpdateTask extends AsyncTask<Void, Void, Integer> {
    ProgressBar progressBar;

    final UsbBackupAboutPageActivity activity;

    CheckUpdateTask(final UsbBackupAboutPageActivity a) {
        activity = a;
        // The bar is looked up once, when the task is built, so the activity's layout must already
        // be set.
        progressBar = (ProgressBar) activity.findViewById(R.id.progreess_bar);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return checkForUpdate(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showUpdateResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected Integer checkForUpdate(Void... params) {
        return activity.check(activity.getPackageName(), true);
    }

    protected void showUpdateResult(Integer result) {

        progressBar.setVisibility(View.GONE);
        activity.mNeedUpdate = result;

        // Not-necessary and not-available codes are shown the same way: the app is reported as
        // installed, and both buttons are hidden.
        if (result == UsbBackupAboutPageActivity.RESULT_CODE_NOT_NECESSARY_TO_UPDATE
                || result == UsbBackupAboutPageActivity.RESULT_CODE_NOT_AVAILABLE) {
            activity.mHelpText
                    .setText(activity.getString(R.string.about_already_installed));

            activity.mUpdateButton.setVisibility(View.GONE);

            activity.mRetryButton.setVisibility(View.GONE);
        } else if (result == UsbBackupAboutPageActivity.RESULT_CODE_UPDATE_AVAILABLE) {
            activity.mHelpText
                    .setText(activity.getString(R.string.about_new_version_exist));
            activity.mUpdateButton.setText(activity.getString(R.string.about_update));

            activity.mUpdateButton.setVisibility(View.VISIBLE);

            // Sets the app badge count to 1 to flag the available update.
            BadgeUtils.updateBadgeCount(activity.getApplicationContext(), 1);

            // disable update button when phone is in auto backup mode
            if (Utils.isAutobackupMode()) {
                // In auto backup mode the update button stays visible but is disabled and half
                // transparent.
                activity.mUpdateButton.setEnabled(false);
                activity.mUpdateButton.setAlpha(0.5f);
            }

            activity.mRetryButton.setVisibility(View.GONE);
        } else {
            // Any other code is shown as a network error, with the retry button offered.
            activity.mHelpText.setText(activity
                    .getString(R.string.about_network_err_phone));

            activity.mRetryButton.setText(activity.getString(R.string.about_retry));

            activity.mRetryButton.setVisibility(View.VISIBLE);

            activity.mUpdateButton.setVisibility(View.GONE);
        }

    }
}
