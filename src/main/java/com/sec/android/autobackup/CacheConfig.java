package com.sec.android.autobackup;

import android.content.Context;

/**
 * Memory-cache settings for BitmapCache: whether the cache is on and its size in kilobytes, a
 * share of the memory this process may use.
 */
public class CacheConfig {
    public boolean memCacheEnabled = true;
    public int memCacheSize;

    public CacheConfig(Context context) {
    }

    public void setCacheRatio(float ratio) {
        this.memCacheSize = Math.round(ratio * Runtime.getRuntime().maxMemory() / 1024);
    }
}
