/*
 * Caches the title and detail text views of one DeviceListAdapter row.
 */
package com.sec.android.autobackup.tvbackup;

import android.widget.TextView;

class DeviceViewHolder {
    final DeviceListAdapter adapter;
    TextView titleView;
    TextView detailView;

    DeviceViewHolder(DeviceListAdapter adapter) {
        this.adapter = adapter;
    }
}
