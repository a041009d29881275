/*
 * Forwards a click on the password layout to AutoHomeActivity.passwordLayoutClicked, using the
 * activity passed at construction.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

class AutoHomePasswordClickListener implements View.OnClickListener {
    final AutoHomeActivity activity;

    AutoHomePasswordClickListener(final AutoHomeActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.passwordLayoutClicked();
    }
}
