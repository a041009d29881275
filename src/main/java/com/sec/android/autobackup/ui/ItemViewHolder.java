/*
 * Holds one folder row's name, checkbox, count and icon views for reuse across binds.
 */
package com.sec.android.autobackup.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's child views in the row tag so recycled rows skip findViewById.
 */
class ItemViewHolder {
    final FileListDisplayActivity activity;
    private TextView nameView;
    private CheckBox checkBox;
    private TextView countView;
    private ImageView iconView;

    /**
     * One holder is made per inflated row in FileListAdapter.getView. The getters return the same
     * views on every later bind of that row.
     */
    public ItemViewHolder(FileListDisplayActivity flda, TextView nameView, CheckBox checkBox, TextView countView, ImageView iconView) {
        this.activity = flda;
        this.checkBox = checkBox;
        this.nameView = nameView;
        this.countView = countView;
        this.iconView = iconView;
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
