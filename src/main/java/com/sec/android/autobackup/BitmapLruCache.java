/*
 * LruCache that measures bitmaps in kilobytes, so the constructor's size is a kilobyte budget.
 */
package com.sec.android.autobackup;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache {
    final BitmapCache owner;

    BitmapLruCache(BitmapCache owner, int sizeInKbytes) {
        super(sizeInKbytes);
        this.owner = owner;
    }

    @Override // android.util.LruCache
    protected int sizeOf(Object key, Object value) {
        return calculateSizeKb((String) key, (Bitmap) value);
    }

    protected int calculateSizeKb(String path, Bitmap value) {
        int bitmapSize = BitmapCache.byteSizeOf(value) / 1024;
        // Bitmaps under 1024 bytes round down to 0 and are counted as 1, e.g. 500 bytes gives 1
        // KB.
        return bitmapSize == 0 ? 1 : bitmapSize;
    }
}
