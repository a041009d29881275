/*
 * Turns Bluetooth SPP events into messages on the service's mRegisterTVHandler. With result 0,
 * states 1, 2 and 3 each post 2200 after 500 ms, which MainMessageCallback routes into its
 * disconnect path, while result 2 starts the first info exchange. Each non-empty received buffer
 * is posted under the state following the current one, so every reply advances the
 * request/response chain.
 */
package com.sec.android.autobackup.tvbackup;

import android.os.Message;
import android.util.Log;

class SppConnectionListener implements BluetoothSppHelper.IBluetoothSppListener {
    final AutoDetectService service;

    SppConnectionListener(AutoDetectService s) {
        service = s;
    }

    @Override
    public void onConnectionStateChanged(final int state, final int result) {
        if (result == 0) {
            if (state == 1) {
                Log.d("AutoDetectService", "onConnectionStateChanged: connection failed");

                // A failed connect, a dropped link and a completed disconnect are treated alike,
                // all with the same 500 ms delay.
                Message msg = service.mRegisterTVHandler.obtainMessage(2200);

                service.mRegisterTVHandler.sendMessageDelayed(msg, 500);
            } else if (state == 2) {

                Log.d("AutoDetectService", "onConnectionStateChanged: connection disconnected");

                Message msg = service.mRegisterTVHandler.obtainMessage(2200);

                service.mRegisterTVHandler.sendMessageDelayed(msg, 500);

            } else if (state == 3) {
                Log.d("AutoDetectService", "onConnectionStateChanged: disconnection completed from disconnecting state");

                Message msg = service.mRegisterTVHandler.obtainMessage(2200);

                service.mRegisterTVHandler.sendMessageDelayed(msg, 500);
            }
        } else if (result == 2) {
            service.startFirstInfoExchange();
        }
    }

    /**
     * Sent byte counts are ignored; progress is driven only by received data.
     */
    @Override
    public void onDataSent(final int byteCount) {
    }

    @Override
    public void onDataReceived(final byte[] data) {
        if (data != null && data.length > 0) {
            Log.d("AutoDetectService", "onDataReceived" + data);
            int state = AutoDetectService
                    .getNextState(service.getCurrentState());
            Log.d("AutoDetectService", "onDataReceived" + state);
            Message msg = null;
            // When the next state would be 1, checkForDeregister may supply a different message; a
            // null return falls back to code 1.
            if (state == 1) {
                msg = service.checkForDeregister();

            }
            if (msg == null) {
                msg = service.mRegisterTVHandler.obtainMessage(state);
            }
            // The raw bytes travel in msg.obj, which the response cases in MainMessageCallback
            // cast back to byte[].
            msg.obj = data;
            service.mRegisterTVHandler.sendMessage(msg);
        } else {
            Log.d("AutoDetectService", "onDataReceivedInvalid Data");
        }
    }
};
