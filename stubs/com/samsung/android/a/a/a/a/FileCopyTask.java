package com.samsung.android.a.a.a.a;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for one send of the file-share system service: copies each file into the target folder
 * and reports STATUS_STARTED, STATUS_PROGRESS after each chunk, then STATUS_COMPLETED; a file that
 * cannot be copied reports STATUS_FAILED and ends the send.
 */
class FileCopyTask implements Runnable {
    private static final String TAG = "FileShareService";

    final FileShareService service;
    final String deviceAddress;
    final List<String> filePaths;

    FileCopyTask(FileShareService s, String address, List<String> paths) {
        service = s;
        deviceAddress = address;
        filePaths = paths;
    }

    @Override
    public void run() {
        File folder = service.getTargetFolder();
        folder.mkdirs();
        int id = 0;
        for (String path : filePaths) {
            String transferId = String.valueOf(++id);
            report(transferId, path, "STATUS_STARTED");
            try {
                copy(transferId, path, new File(folder, new File(path).getName()));
            } catch (IOException e) {
                Log.e(TAG, "copy of " + path + " failed", e);
                report(transferId, path, "STATUS_FAILED");
                return;
            }
            report(transferId, path, "STATUS_COMPLETED");
        }
    }

    private void copy(String transferId, String path, File to) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(to)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                report(transferId, path, "STATUS_PROGRESS");
            }
        }
    }

    private void report(String transferId, String path, String status) {
        Log.d(TAG, transferId + " " + path + " -> " + deviceAddress + ": " + status);
        for (e callback : service.mCallbacks) {
            callback.a(transferId, Build.MODEL, deviceAddress, path, status);
        }
    }
}
