package com.sec.android.autobackup;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the loader thread: it decodes, stores in the cache, then notifies the main thread.
 */
class ThumbnailLoadHandler extends Handler {
    final ThumbnailLoader loader;

    public ThumbnailLoadHandler(ThumbnailLoader loader, Looper looper) {
        super(looper);
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        LoadRequest r = (LoadRequest) msg.obj;
        if (r == null)
            return;

        Bitmap bitmap = loader.loadThumbnail(r.path);
        if (bitmap == null)
            return;

        // Without a cache the decoded bitmap is dropped and nothing is posted, since ResultHandler
        // reads only from the cache. The field is read once, since releaseCacheAsync may clear it
        // meanwhile.
        BitmapCache cache = loader.cache;
        if (cache != null) {
            cache.putBitmap(r.path, bitmap);
            loader.resultHandler.sendMessageAtFrontOfQueue(loader.resultHandler.obtainMessage(0, r));
        }
    }

}
