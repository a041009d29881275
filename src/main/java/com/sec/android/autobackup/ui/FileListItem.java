/*
 * Holds one folder's display data and its checked flag; the adapter binds these and the click
 * listeners change the flag.
 */
package com.sec.android.autobackup.ui;

/**
 * One folder row. path is the key into selectedPaths and pathSizes, and toString returns it.
 */
class FileListItem {
    final FileListDisplayActivity activity;
    private int iconId;
    /**
     * Items start unchecked, and the constructor sets this again, so each new item begins
     * unselected.
     */
    private boolean checked = false;
    private Integer fileCount = Integer.valueOf(0);
    private String name = "";
    private String path = "";

    public FileListItem(FileListDisplayActivity flda, String path, String name, Integer fileCount, int iconId) {
        this.activity = flda;
        this.path = path;
        this.name = name;
        this.fileCount = fileCount;
        this.iconId = iconId;
        this.checked = false;
    }

    /**
     * The stored Integer is unboxed here, so a null count passed to the constructor fails on the
     * first bind.
     */
    public int getFileCount() {
        return this.fileCount.intValue();
    }

    public String getPath() {
        return this.path;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return this.path;
    }

    /**
     * The value is a drawable resource ID, resolved with getDrawable when the row is bound.
     */
    public int getIconId() {
        return this.iconId;
    }

    public String getName() {
        return this.name;
    }
}
