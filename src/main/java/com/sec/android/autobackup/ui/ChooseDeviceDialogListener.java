/*
 * Handles the OK button of the unpair warning. It goes ahead with choosing the device, using the
 * row view and position captured when the row was tapped.
 */
package com.sec.android.autobackup.ui;

import android.content.DialogInterface;
import android.view.View;

class ChooseDeviceDialogListener implements DialogInterface.OnClickListener {
    final DeviceItemClickListener outer;
    final View view;
    final int position;

    ChooseDeviceDialogListener(DeviceItemClickListener listener, View v, int pos) {
        this.outer = listener;
        this.view = v;
        this.position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The outer listener is used only to reach its activity, and the button index is ignored.
        this.outer.activity.chooseNewDevice(this.view, this.position);
    }
}
