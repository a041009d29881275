/*
 * Handles a tap on an available device. When no peer is saved, or the tapped device is already the
 * peer, it is chosen at once. Otherwise an OK/Cancel warning about unpairing is shown first. OK
 * goes through ChooseDeviceDialogListener to the same chooseNewDevice call.
 */
package com.sec.android.autobackup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.sec.android.autobackup.R;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    DeviceItemClickListener(MainActivity ma) {
        this.activity = ma;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The address comes from the BLE device stored in the available list at the tapped
        // position.
        String newId = this.activity.mAvailableDeviceListAdapter.getDevice(position).getmLeDevice().getAddress();
        // This must be the same preferences file where PEER_BT_ADDRESS is written.
        String existingId = this.activity.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE).getString(MainActivity.PEER_BT_ADDRESS, null);
        if (existingId == null || existingId.equals(newId)) {
            this.activity.chooseNewDevice(view, position);
            return;
        }
        // The dialog is built on the application context rather than the activity, which is why
        // the window type below is changed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.getApplicationContext());
        builder.setPositiveButton("OK", new ChooseDeviceDialogListener(this, view, position));
        // Cancel has no listener, so dismissing the dialog leaves the current peer unchanged.
        builder.setNegativeButton("Cancel", null);
        builder.setTitle(R.string.unpair_warning_title);
        builder.setMessage(R.string.unpair_warning_text);
        AlertDialog alert = builder.create();
        if (alert.getWindow() != null) {
            // System alert window type, needed for a dialog shown from the application context
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alert.show();
    }
}
