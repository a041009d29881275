package com.sec.android.autobackup.ui;

import android.graphics.drawable.Drawable;

/**
 * Data holder for a selectable list item
 */
class ListItemData {
    String title = "";

    String packageName;

    String summary = "";

    String subtitle = "";

    String hint = "";

    boolean selected = false;

    Drawable icon = null;

    boolean hidden = false;

    public ListItemData() {
    }

    public String getItemType() {
        return title;
    }

    public void setItemType(String s) {
        title = s;
    }

    public void setItemName(String n) {
        packageName = n;
    }

    public void setIcon(Drawable d) {
        icon = d;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean s) {
        selected = s;
    }

    public void setSizeText(String s) {
        hint = s;
    }

    public void setEnabled(boolean h) {
        hidden = h;
    }

    public void setFileCountText(String s) {
        subtitle = s;
    }
}
