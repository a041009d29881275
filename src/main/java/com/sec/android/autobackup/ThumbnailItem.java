/*
 * Plain holder pairing a thumbnail bitmap with the title, path and size of the item it shows, plus
 * a selection flag.
 */
package com.sec.android.autobackup;

import android.graphics.Bitmap;

/**
 * One thumbnail entry. Only the bitmap and the selection can change after construction; title,
 * path and size stay fixed.
 */
public class ThumbnailItem {
    private String path;
    private boolean selected;
    /**
     * Size as supplied by the caller; no unit or range is enforced here.
     */
    private long size;
    /**
     * Stored as given with no null check, so callers of getThumbnail should allow for null.
     */
    private Bitmap thumbnail;
    private String title;

    public ThumbnailItem(Bitmap bitmap, String title, String path, long size, boolean selected) {
        this.thumbnail = bitmap;
        this.title = title;
        this.path = path;
        this.size = size;
        this.selected = selected;
    }

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(Bitmap bitmap) {
        this.thumbnail = bitmap;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }
}
