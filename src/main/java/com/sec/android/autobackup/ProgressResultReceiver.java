/*
 * ResultReceiver that forwards each received state code and Bundle to a listener, on the Handler
 * given to the constructor.
 */
package com.sec.android.autobackup;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ProgressResultReceiver extends ResultReceiver {
    private OnReceiveResultListener listener;

    public ProgressResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(OnReceiveResultListener listener) {
        this.listener = listener;
    }

    @Override // android.os.ResultReceiver
    protected void onReceiveResult(int state, Bundle backupData) {
        // Results that arrive before setListener is called, or after the listener is set to null,
        // are dropped.
        if (this.listener != null) {
            this.listener.onReceiveResult(state, backupData);
        }
    }
}
