/*
 * Click handler bound to one row position of a PairedDeviceListAdapter; a click forwards that
 * position and the clicked view to the adapter's operate().
 */
package com.sec.android.autobackup.tvbackup;

import android.view.View;

class PairedDeviceOperateClickListener implements View.OnClickListener {
    final PairedDeviceListAdapter adapter;
    final int position;

    PairedDeviceOperateClickListener(PairedDeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        this.adapter.operate(this.position, view);
    }
}
