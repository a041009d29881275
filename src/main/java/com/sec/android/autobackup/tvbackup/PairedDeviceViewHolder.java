/*
 * Caches the name and address text views and the top and bottom layouts of one
 * PairedDeviceListAdapter row.
 */
package com.sec.android.autobackup.tvbackup;

import android.widget.RelativeLayout;
import android.widget.TextView;

class PairedDeviceViewHolder {
    final PairedDeviceListAdapter adapter;
    TextView nameView;
    TextView addressView;
    RelativeLayout topLayout;
    RelativeLayout bottomLayout;

    PairedDeviceViewHolder(PairedDeviceListAdapter adapter) {
        this.adapter = adapter;
    }
}
