/*
 * Holds the views of one progress list row for ProgressListAdapter; the constructor sets only the
 * row view and adapter, so the child view fields are null until they are assigned.
 */
package com.sec.android.autobackup.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ProgressViewHolder {
    View itemView;
    ImageView iconView;
    TextView nameText;
    TextView countText;
    TextView statusText;
    ProgressBar progressBar;
    View checkView;
    final ProgressListAdapter adapter;

    public ProgressViewHolder(ProgressListAdapter a, final View view) {
        adapter = a;
        itemView = view;
    }
}
