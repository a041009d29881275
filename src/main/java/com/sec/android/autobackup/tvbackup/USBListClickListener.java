/*
 * Click handler tied to one USBListAdapter row position; a click passes that position and the view
 * to the adapter's operate().
 */
package com.sec.android.autobackup.tvbackup;

import android.view.View;

class USBListClickListener implements View.OnClickListener {
    final USBListAdapter adapter;
    final int position;

    USBListClickListener(USBListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        this.adapter.operate(this.position, view);
    }
}
