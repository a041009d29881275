/*
 * Opens an image by starting a media scan of its path, with the adapter as the scanner
 * connection's client.
 */
package com.sec.android.autobackup.ui;

import android.media.MediaScannerConnection;
import android.view.View;

import java.io.File;

class ScanFileClickListener implements View.OnClickListener {
    final ImageDetailAdapter adapter;
    final String path;

    ScanFileClickListener(ImageDetailAdapter ida, String p) {
        this.adapter = ida;
        this.path = p;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.isOpenValid()) {
            new File(this.path);
            // mScanPath is set before connecting, so the adapter's scanner callbacks can read
            // which file to scan.
            this.adapter.mScanPath = this.path;
            this.adapter.mScannerConnection = new MediaScannerConnection(this.adapter.mContext, this.adapter);
            // Nothing happens when isOpenValid returns false.
            this.adapter.mScannerConnection.connect();
        }
    }
}
