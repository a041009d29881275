package com.sec.android.autobackup;

/**
 * One selectable file of the image grid: its path, size and whether it is chosen.
 */
public class FileDataItem {
    private final String path;
    private boolean selected;
    private final long size;

    public FileDataItem(String path, boolean selected, long size) {
        this.path = path;
        this.selected = selected;
        this.size = size;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSize() {
        return this.size;
    }
}
