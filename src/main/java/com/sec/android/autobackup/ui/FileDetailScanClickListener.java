/*
 * Click listener for one row of a FileDetailAdapter. It stores that row's ThumbnailItem path in
 * the adapter's mScanPath, then creates a MediaScannerConnection with the adapter as client and
 * connects it. mScanPath is set before connect(), so it is in place before the adapter can receive
 * the connected callback.
 */
package com.sec.android.autobackup.ui;

import android.media.MediaScannerConnection;
import android.view.View;

import com.sec.android.autobackup.ThumbnailItem;

class FileDetailScanClickListener implements View.OnClickListener {

    final FileDetailAdapter adapter;
    final int position;

    FileDetailScanClickListener(FileDetailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.mScanPath = ((ThumbnailItem) adapter.mFileDataList.get(position)).getPath();
        adapter.mScannerConnection = new MediaScannerConnection(adapter.mContext, adapter);
        adapter.mScannerConnection.connect();
    }
}
