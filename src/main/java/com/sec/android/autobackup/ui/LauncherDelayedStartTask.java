/*
 * Opens feature selection once its delay has passed, doing the same launch_count increment as the
 * Continue button.
 */
package com.sec.android.autobackup.ui;

class LauncherDelayedStartTask implements Runnable {
    final LauncherActivity activity;

    LauncherDelayedStartTask(LauncherActivity la) {
        this.activity = la;
    }

    @Override
    public void run() {
        // launch_count is written before the next screen starts.
        this.activity.sharedPreferences.edit().putInt("launch_count", this.activity.launch_count + 1).apply();
        this.activity.startFeatureSelectionActivity();
    }
}
