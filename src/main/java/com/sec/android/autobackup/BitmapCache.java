/*
 * Holds decoded bitmaps in memory keyed by string, backed by a BitmapLruCache sized from
 * CacheConfig. getInstance builds the shared instance from the first config it sees and ignores
 * later configs. When memCacheEnabled is false no cache is created, so puts are dropped, gets
 * return null and clearCache does nothing.
 */
package com.sec.android.autobackup;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    private static BitmapCache instance = null;
    private LruCache cache;
    private final Object lock = new Object();

    public BitmapCache(CacheConfig cacheConfig) {
        initCache(cacheConfig);
    }

    public static int byteSizeOf(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public static synchronized BitmapCache getInstance(CacheConfig cacheConfig) {
        BitmapCache bitmapCache;
        synchronized (BitmapCache.class) {
            if (instance == null) {
                instance = new BitmapCache(cacheConfig);
            }
            bitmapCache = instance;
        }
        return bitmapCache;
    }

    private void initCache(CacheConfig config) {
        synchronized (this.lock) {
            if (config.memCacheEnabled) {
                this.cache = new BitmapLruCache(this, config.memCacheSize);
            }
        }
    }

    public void putBitmap(String key, Bitmap value) {
        // An entry already stored for the key is kept; the new bitmap is not written over it.
        if (key != null && value != null && this.cache != null && this.cache.get(key) == null) {
            this.cache.put(key, value);
        }
    }

    public Bitmap getBitmap(String key) {
        if (this.cache != null) {
            Bitmap result = (Bitmap) this.cache.get(key);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.evictAll();
        }
    }
}
