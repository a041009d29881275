/*
 * Orders files for the restore folder list by modification time; compare casts both Objects to
 * File.
 */
package com.sec.android.autobackup.ui.dialog;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator {
    final RestoreFolderListDialog restoreDialog;

    LastModifiedComparator(final RestoreFolderListDialog restoreDialog) {
        this.restoreDialog = restoreDialog;
    }

    @Override
    public int compare(final Object o, final Object o2) {
        return this.compareLastModified((File)o, (File)o2);
    }

    // Newest file first
    public int compareLastModified(final File file, final File file2) {
        // Arguments are swapped: a file at 2000 ms against one at 1000 ms gives -1, so it sorts
        // first.
        return Long.compare(file2.lastModified(), file.lastModified());
    }
}
