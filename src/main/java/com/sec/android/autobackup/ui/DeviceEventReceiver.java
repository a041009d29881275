/*
 * Receives the activity's local broadcast actions. "close_the_activity" finishes the activity, and
 * "FILE_TRANSFER_COMPLETED" redraws the paired device list. "update_the_list" reattaches the click
 * listener and adapter to the available device list, then refreshes the MAC addresses shown in it.
 */
package com.sec.android.autobackup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class DeviceEventReceiver extends BroadcastReceiver {
    final MainActivity activity;

    DeviceEventReceiver(MainActivity ma) {
        this.activity = ma;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JORDAN", "Jordan closeActivity  action " + intent.getAction());
        if (intent.getAction().equals("close_the_activity")) {
            Log.d("JORDAN", "intent");
            this.activity.finish();
        } else if (intent.getAction().equals("FILE_TRANSFER_COMPLETED")) {
            Log.d("JORDAN", "Jordan closeActivity  action");
            // The paired adapter may not exist yet when a transfer completes, so the redraw is
            // skipped in that case.
            if (this.activity.mPairedDeviceListAdapter != null) {
                Log.d("JORDAN", "Jordan closeActivity  adapter not null");
                this.activity.mPairedDeviceListAdapter.notifyDataSetChanged();
            }
        } else if (intent.getAction().equals("update_the_list")) {
            Log.d("JORDAN", "same list");
            // The click listener and adapter are set again before setMacAddressInView, so the list
            // view shows the current adapter's contents.
            this.activity.mAvailableDeviceList.setOnItemClickListener(this.activity.mDeviceListItemClickListener);
            this.activity.mAvailableDeviceList.setAdapter(this.activity.mAvailableDeviceListAdapter);
            this.activity.mAvailableDeviceListAdapter.setMacAddressInView();
        }
    }
}
