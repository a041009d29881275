/*
 * Runs on the Looper it is given and, on message 400, removes the service's Wi-Fi receiver
 * registration after waiting for it has timed out; other codes are only logged.
 */
package com.sec.android.autobackup.tvbackup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class WifiReceiverTimeoutHandler extends Handler {
    final AutoDetectService service;

    public WifiReceiverTimeoutHandler(final AutoDetectService s,
            final Looper looper) {
        super(looper);
        service = s;
    }

    @Override
    public void handleMessage(final Message msg) {
        Log.d("AutoDetectService", "handle: " + msg.what);
        switch (msg.what) {
            case 400:
                Log.d("AutoDetectService", "RECEIVER_STUFF: unregistering wifi receiver, timed out");
                try {
                    // registering first makes the following unregister safe
                    service.registerReceiver(service.mReceiver, service.mIntentFilter);
                    service.unregisterReceiver(service.mReceiver);
                } catch (Exception e) {
                    // A failure in either call is only logged, and the queue below is still
                    // cleared.
                    Log.e("AutoDetectService", "handleMessage: unregister receiver caused error", e);
                    e.printStackTrace();
                }
                // Any other 400 still queued is dropped, so a backlog of timeouts does not repeat
                // the register/unregister pair.
                removeMessages(400);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
};
