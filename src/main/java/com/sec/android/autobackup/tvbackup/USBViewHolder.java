/*
 * Caches the name and address text views and the icon layout of one USBListAdapter row.
 */
package com.sec.android.autobackup.tvbackup;

import android.widget.RelativeLayout;
import android.widget.TextView;

class USBViewHolder {
    final USBListAdapter adapter;
    TextView nameView;
    TextView addressView;
    RelativeLayout iconLayout;

    USBViewHolder(USBListAdapter adapter) {
        this.adapter = adapter;
    }
}
