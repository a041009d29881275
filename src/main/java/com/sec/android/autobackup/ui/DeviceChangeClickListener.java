/*
 * Answers a click on the device-change control with a short toast saying that the registered
 * device cannot be changed; nothing else is altered.
 */
package com.sec.android.autobackup.ui;

import android.view.View;
import android.widget.Toast;

import com.sec.android.autobackup.R;

class DeviceChangeClickListener implements View.OnClickListener {
    final AutoHomeActivity activity;

    DeviceChangeClickListener(final AutoHomeActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(
                activity,
                activity.getString(R.string.device_registered_cannot_change),
                Toast.LENGTH_SHORT).show();
    }
}
