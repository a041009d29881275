/*
 * When AutoHomeActivity has devices, opens SelectUSBActivity for a result, passing the device list
 * and the current device index as extras.
 */
package com.sec.android.autobackup.ui;

import android.content.Intent;
import android.view.View;

/**
 * Click listener for select USB dialog when items are available in the list
 */
class SelectUsbClickListener implements View.OnClickListener {
    final AutoHomeActivity activity;

    SelectUsbClickListener(final AutoHomeActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // With no devices, the click does nothing.
        if (activity.mDevicesExists()) {
            Intent selectDeviceIntent = new Intent(activity, SelectUSBActivity.class);
            selectDeviceIntent.putExtra("DevicesList", activity.mDevices);
            selectDeviceIntent.putExtra("selected_index", activity.mCurrentDeviceIndex);
            // The chosen device comes back to AutoHomeActivity's result handling under the
            // REQUEST_SELECT_USB_ACTIVITY request code.
            activity.startActivityForResult(selectDeviceIntent, AutoHomeActivity.REQUEST_SELECT_USB_ACTIVITY);
        }
    }

}
