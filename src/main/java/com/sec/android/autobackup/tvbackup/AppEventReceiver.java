package com.sec.android.autobackup.tvbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

/**
 * The app's requests to the TV engine: unpair a TV, stop Wi-Fi Direct, drop the serial link (with
 * a clean mode), stop the running BLE scan, clear the error counts, and send the saved backup
 * settings to the TV.
 */
class AppEventReceiver extends BroadcastReceiver {
    final AutoDetectService service;

    AppEventReceiver(AutoDetectService s) {
        service = s;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("AutoDetectService", "AppEventReceiver: " + action);
        if (TvConst.DEREGISTER_SPECIFIC_TV.equals(action)) {
            new DeregisterRequestor(service)
                    .deregister(intent.getStringExtra(TvConst.DEREGISTER_REQUEST_TV_ADDRESS));
            service.mRegisterTVHandler.sendEmptyMessage(-2);
        } else if (TvConst.SHUT_DOWN_WIFI.equals(action)) {
            service.mRegisterTVHandler.sendEmptyMessage(-8);
        } else if (TvConst.DISCONNECT_BT_SPP.equals(action)) {
            Message msg = service.mRegisterTVHandler.obtainMessage(-2);
            msg.arg1 = intent.getIntExtra(TvConst.CLEAN_STUFF, TvConst.CLEAN_NONE_ID);
            service.mRegisterTVHandler.sendMessage(msg);
        } else if (AutoDetectService.ACTION_BLE_SCAN_OFF.equals(action)) {
            service.scanLeDevice(false);
        } else if (TvConst.RESET_ERROR_MAP.equals(action)) {
            service.mRegisterTVHandler.sendEmptyMessage(-12);
        } else if (TvConst.SEND_USB_SELECTED.equals(action)) {
            service.mRegisterTVHandler.sendEmptyMessage(2);
        }
    }
}
