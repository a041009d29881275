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

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setPackageName(String n) {
        packageName = n;
    }

    public void setIcon(Drawable d) {
        icon = d;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public void setHint(String s) {
        hint = s;
    }

    public void setHidden(boolean h) {
        hidden = h;
    }

    public void setSubtitle(String s) {
        subtitle = s;
    }
}
