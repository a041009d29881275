package com.sec.android.autobackup.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's child views in the row tag so recycled rows skip findViewById. In the
 * constructor, tv is the name view and cvm the count view.
 */
class ItemViewHolder {
    final FileListDisplayActivity activity;
    private TextView nameView;
    private CheckBox checkBox;
    private TextView countView;
    private ImageView iconView;

    public ItemViewHolder(FileListDisplayActivity flda, TextView tv, CheckBox cb, TextView cvm, ImageView iv) {
        this.activity = flda;
        this.checkBox = cb;
        this.nameView = tv;
        this.countView = cvm;
        this.iconView = iv;
    }

    public CheckBox getCheckBox() {
        return this.checkBox;
    }

    public TextView getNameView() {
        return this.nameView;
    }

    public TextView getCountView() {
        return this.countView;
    }

    public ImageView getIconView() {
        return this.iconView;
    }
}
