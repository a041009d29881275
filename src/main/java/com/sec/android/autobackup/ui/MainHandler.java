/*
 * Starts and stops BLE scanning from messages handled on the looper it is given. Code 1 calls
 * scanLeDevice(true), code 2 calls scanLeDevice(false), and other codes only reach the base
 * handler.
 */
package com.sec.android.autobackup.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class MainHandler extends Handler {
    final MainActivity activity;

    public MainHandler(MainActivity ma, Looper mainLooper) {
        super(mainLooper);
        this.activity = ma;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d("JORDAN", "handle: " + msg.what);
        switch (msg.what) {
            case 1:
                this.activity.scanLeDevice(true);
                Log.d("JORDAN", "scanLedevice: " + msg.what);
                super.handleMessage(msg);
                return;
            case 2:
                // Every other queued code-2 message is removed, so a stop scheduled earlier cannot
                // run again after this one.
                removeMessages(2, null);
                this.activity.scanLeDevice(false);
                super.handleMessage(msg);
                return;
            default:
                super.handleMessage(msg);
                return;
        }
    }
}
