/*
 * Runs a cache action for a ThumbnailLoader on an AsyncTask background thread. params[0] picks the
 * action: 0 clears the cache's contents and 3 drops the loader's reference to it.
 */
package com.sec.android.autobackup;

import android.os.AsyncTask;

public class ThumbnailActionTask extends AsyncTask {

    final ThumbnailLoader loader;

    protected ThumbnailActionTask(ThumbnailLoader loader) {
        this.loader = loader;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runAction(params);
    }

    protected Void runAction(Object... params) {
        // Unboxes the Integer passed to execute. Any other action code does nothing and the task
        // returns null.
        int action = (int) params[0];

        switch (action) {
            case ACTION_FLUSH_CACHE:
                loader.flushCache();
                break;
            case ACTION_RELEASE_CACHE:
                loader.releaseCache();
                break;
        }
        return null;
    }

    public static final int ACTION_FLUSH_CACHE = 0;
    public static final int ACTION_RELEASE_CACHE = 3;
}
