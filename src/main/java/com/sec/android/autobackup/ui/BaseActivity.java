package com.sec.android.autobackup.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sec.android.autobackup.utils.Utils;

/**
 * Base of the USB drive screens: each one closes when the drive is unmounted.
 */
public class BaseActivity extends Activity {

    final String TAG = getClass().getSimpleName();

    private BroadcastReceiver mMediaUnmountReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaUnmountReceiver = new MediaUnmountReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMediaUnmountReceiver,
                new IntentFilter("com.sec.android.autobackup.MEDIA_UNMOUNTED"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMediaUnmountReceiver);
        super.onDestroy();
    }

    boolean isAppOnForeground(Context context) {
        return Utils.isAppOnForeGround(context);
    }
}
