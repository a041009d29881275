/*
 * Caches the views of one user-file row for UserFileAdapter; the constructor keeps only the row
 * view and adapter, so each child view field stays null until it is assigned.
 */
package com.sec.android.autobackup.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class UserFileViewHolder {
    View itemView;
    View itemLayout;
    ImageView iconView;
    TextView nameText;
    TextView sizeText;
    CheckBox checkBox;
    ImageView arrowIcon;
    View detailLayout;
    View dividerLine;
    final UserFileAdapter adapter;

    public UserFileViewHolder(UserFileAdapter a, final View view) {
        adapter = a;
        itemView = view;
    }
}
