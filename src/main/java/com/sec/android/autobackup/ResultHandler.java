/*
 * Runs on the main looper, so the view is changed only on the UI thread. It shows the bitmap that
 * the load thread cached for a LoadRequest.
 */
package com.sec.android.autobackup;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ResultHandler extends Handler {
    final ThumbnailLoader loader;

    public ResultHandler(ThumbnailLoader loader) {
        super(Looper.getMainLooper());
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        LoadRequest r = (LoadRequest) msg.obj;
        BitmapCache cache = loader.cache;
        if (r == null || cache == null)
            return;

        // display tags each view with its latest path, so a view that has since been bound to
        // another path ignores this stale result.
        if(!r.path.equals(r.view.getTag()))
            return;

        Bitmap bitmap = cache.getBitmap(r.path);
        if (bitmap != null)
            loader.showBitmap(r.view, bitmap);
    }

}
