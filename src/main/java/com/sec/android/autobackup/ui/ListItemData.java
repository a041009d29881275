/*
 * Mutable holder for the text, icon and checked and enabled state of one selectable list row,
 * filled through setters; its fields are package-private, so same-package code can reach them
 * directly.
 */
package com.sec.android.autobackup.ui;

import android.graphics.drawable.Drawable;

/**
 * Data holder for a selectable list item
 */
class ListItemData {
    String itemType = "";

    /**
     * itemName has no default, so it stays null until setItemName is called, while the other text
     * fields start empty.
     */
    String itemName;

    String summary = "";

    String fileCountText = "";

    String sizeText = "";

    boolean checked = false;

    Drawable icon = null;

    /**
     * Rows start unchecked and disabled until they are set otherwise.
     */
    boolean enabled = false;

    public ListItemData() {
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setIcon(Drawable d) {
        icon = d;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFileCountText(String fileCountText) {
        this.fileCountText = fileCountText;
    }
}
