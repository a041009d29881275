/*
 * Completion callback handed to the media scan in ProcessService.sendBroadcastToMyFiles; it only
 * logs under the service's tag and ignores the scanned path and URI.
 */
package com.sec.android.autobackup.service;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.sec.android.autobackup.utils.LogUtil;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    final ProcessService service;

    MediaScanListener(ProcessService service){
        this.service = service;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtil.i(ProcessService.TAG, "Media Scan Completed");
    }
}
