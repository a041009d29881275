/*
 * LRU bitmap cache for ThumbnailUtils that sizes each entry by the bitmap's byte count, so maxSize
 * is a byte budget; a 100x100 ARGB_8888 bitmap counts 40,000.
 */
package com.sec.android.autobackup.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {

    final ThumbnailUtils owner;

    BitmapLruCache(ThumbnailUtils owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return measureBitmap(key, value);
    }

    protected int measureBitmap(String key, Bitmap value) {
        return value.getByteCount();
    }
}
