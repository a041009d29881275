package com.sec.android.autobackup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

/**
 * Receiver closing an activity when media is unmounted,
 * leaving lock task mode first if the app is in the foreground.
 */
class MediaUnmountReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    /**
     * Creates a receiver that exits a specific activity.
     */
    MediaUnmountReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the MEDIA_UNMOUNTED action is handled. Lock task is left only while the app is in the
     * foreground; a SecurityException from stopLockTask is logged, and the activity finishes
     * either way.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.sec.android.autobackup.MEDIA_UNMOUNTED")) {
            boolean isForeground = activity.isAppOnForeground(context);
            LogUtil.d(activity.TAG, "Media unmount received" + " isAppOnForeground " + isForeground);
            if (Utils.isInLockTask(context) && isForeground) {
                try {
                    activity.stopLockTask();
                } catch (SecurityException e) {
                    LogUtil.d(activity.TAG, "BroadcastReceiver() - stopLockTask");
                    e.printStackTrace();
                }
            }
            activity.finish();
        }
    }
}
