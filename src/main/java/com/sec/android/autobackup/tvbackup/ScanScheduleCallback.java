/*
 * Alternates BLE scanning on and off through mScreenHandler: 100 starts a scan and schedules 101,
 * and 101 stops it and schedules 100 fifteen minutes later.
 */
package com.sec.android.autobackup.tvbackup;

import android.os.Handler;
import android.os.Message;

class ScanScheduleCallback implements Handler.Callback {
    final AutoDetectService service;

    ScanScheduleCallback(AutoDetectService s) {
        service = s;
    }

    @Override
    public boolean handleMessage(final Message msg) {

        switch (msg.what) {
            case 100:
                service.scanLeDevice(true);
                // 15 * 60 * 1000 / 90 = 900,000 / 90 = 10,000 ms, so each cycle scans 10 s out of
                // every 15 min 10 s.
                service.mScreenHandler.sendEmptyMessageDelayed(101, 15 * 60 * 1000 / 90);
                break;
            case 101:

                service.scanLeDevice(false);
                service.mScreenHandler.sendEmptyMessageDelayed(100, 15 * 60 * 1000);
                break;
            default:
                break;
        }
        return true;
    }
}
