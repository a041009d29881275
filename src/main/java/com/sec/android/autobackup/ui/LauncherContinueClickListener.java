/*
 * Continues past the launcher screen at once: it records one more launch and opens feature
 * selection.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

class LauncherContinueClickListener implements View.OnClickListener {
    final LauncherActivity activity;

    LauncherContinueClickListener(LauncherActivity la) {
        this.activity = la;
    }

    @Override
    public void onClick(View v) {
        // The pending delayed start is removed first; otherwise feature selection would open a
        // second time and the launch would be counted twice.
        this.activity.mHandler.removeCallbacks(this.activity.mRunnable);
        this.activity.sharedPreferences.edit().putInt("launch_count", this.activity.launch_count + 1).apply();
        this.activity.startFeatureSelectionActivity();
    }
}
