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
    View divider;
    View selectedOverlay;
    final UserFileAdapter adapter;

    public UserFileViewHolder(UserFileAdapter a, final View itemView2) {
        adapter = a;
        itemView = itemView2;
    }
}
