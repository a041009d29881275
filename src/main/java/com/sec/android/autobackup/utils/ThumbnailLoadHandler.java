/*
 * Background step of the thumbnail pipeline: on the looper passed in, it loads a request's bitmap
 * through ThumbnailUtils.fetchDrawable, caches it, then hands the request to the main-thread
 * handler.
 */
package com.sec.android.autobackup.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ThumbnailLoadHandler extends Handler {

    final ThumbnailUtils owner;

    public ThumbnailLoadHandler(ThumbnailUtils owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // fetch the new thumbnail for load request and put into cache
        ThumbnailRequest request = (ThumbnailRequest) msg.obj;
        if (request == null)
            return;

        Bitmap thumbnail = owner.fetchDrawable(request.imagePath);
        if (thumbnail == null || owner.mThumbnailCache == null)
            return;

        owner.addBitmapToCache(request.imagePath, thumbnail);

        // ask the main thread to set thumbnail
        Message message = owner.mUiUpdateHandler.obtainMessage(0, request);
        // Sent to the front of the queue so the finished thumbnail is shown ahead of other pending
        // UI messages.
        owner.mUiUpdateHandler.sendMessageAtFrontOfQueue(message);
    }

}
