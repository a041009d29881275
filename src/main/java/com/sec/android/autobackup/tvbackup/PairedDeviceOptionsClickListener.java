/*
 * Click handler for one PairedDeviceListAdapter row. It takes the row's entry from mLeDevices and
 * asks the adapter to show options for that entry's MAC address.
 */
package com.sec.android.autobackup.tvbackup;

import android.view.View;

class PairedDeviceOptionsClickListener implements View.OnClickListener {
    final PairedDeviceListAdapter adapter;
    final int position;

    PairedDeviceOptionsClickListener(PairedDeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        Object device = this.adapter.mLeDevices.get(this.position);
        // The cast requires mLeDevices to hold PairedADBDevice entries at this position.
        this.adapter.showOptions(((PairedDeviceListAdapter.PairedADBDevice)device).getmMacAddress());
    }
}
