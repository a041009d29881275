/*
 * Main-thread step of the thumbnail pipeline: it takes requests that ThumbnailLoadHandler has
 * already cached, reads the bitmap back from the ThumbnailUtils cache, shows it, and then notifies
 * the request's callback.
 */
package com.sec.android.autobackup.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ThumbnailDisplayHandler extends Handler {
    final ThumbnailUtils owner;

    public ThumbnailDisplayHandler(ThumbnailUtils owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        ThumbnailRequest request = (ThumbnailRequest) msg.obj;
        if (request == null || owner.mThumbnailCache == null)
            return;

        // The view's tag must still equal this path. A view reused for another image in the
        // meantime is left alone, and a bitmap evicted before this runs shows nothing.
        if (request.imagePath.equals(request.imageView.getTag())) {
            Bitmap thumbnail = owner.getBitmapFromMemCache(request.imagePath);
            if (thumbnail != null) {
                owner.setThumbnail(thumbnail, request.imageView, request.secondaryImageView, (request.secondaryImageView != null));
                // ask the thumbnail requester to do additional work
                // after view has been updated
                request.callback.setThumbnail(thumbnail);
            }
        }
    }
}
