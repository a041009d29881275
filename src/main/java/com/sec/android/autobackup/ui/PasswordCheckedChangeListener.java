/*
 * Logs each change of the password switch and calls AutoHomeActivity.switchPassword; the new
 * checked value is only logged, and switchPassword is given no arguments.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;
import android.widget.CompoundButton;

/**
 * Change listener for password Switch.
 */
class PasswordCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AutoHomeActivity activity;

    PasswordCheckedChangeListener(final AutoHomeActivity a) {
        activity = a;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(activity.TAG, "onCheckedChanged: check changed to " + isChecked);
        activity.switchPassword();
    }
}
