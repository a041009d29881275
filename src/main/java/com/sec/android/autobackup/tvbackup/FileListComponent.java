/*
 * Holds a list of file paths and sums the sizes of those that are existing regular files, skipping
 * missing paths and directories.
 */
package com.sec.android.autobackup.tvbackup;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListComponent {
    private String TAG = this.getClass().getName();
    public List filenames = new ArrayList<>();
    private Long totalFileSize;

    FileListComponent () {
        totalFileSize = Long.valueOf(0);
    }

    /**
     * The total is not reset here, so each call adds the current sizes again; for example, two
     * calls over one 10-byte file give 20.
     */
    public void updateTotalSize() {
        for (int i = 0; i < filenames.size(); i++) {

            String filepath =  (String) filenames.get(i);
            File file = new File(filepath);
            if (file.exists() && !file.isDirectory()) {

                totalFileSize += file.length();

            }
        }
    }

    public Long getTotalFileSize () {
        Log.d (TAG, "getTotalFileSize: returning "+totalFileSize);
        return totalFileSize;
    }
}
