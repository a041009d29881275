/*
 * Runs on the Looper it is given and calls connectToSelectedDevice on the service for message
 * codes 1 and 2 alike; every other code is only logged before reaching the base Handler.
 */
package com.sec.android.autobackup.tvbackup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ConnectHandler extends Handler {
    final AutoDetectService service;

    public ConnectHandler(final AutoDetectService s, final Looper looper) {
        super(looper);
        service = s;
    }

    @Override
    public void handleMessage(final Message msg) {
        Log.d("AutoDetectService", "handle: " + msg.what);
        switch (msg.what) {
            case 1:
            case 2:
                service.connectToSelectedDevice();
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }
};
