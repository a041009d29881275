/*
 * Stops ProcessService when the app's media-unmounted action arrives; the service registers it
 * only for that action in onCreate, and its onDestroy then cancels the running task and clears the
 * progress flags.
 */
package com.sec.android.autobackup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.autobackup.utils.LogUtil;

class ProcessServiceReceiver extends BroadcastReceiver {
    final ProcessService service;

    ProcessServiceReceiver(ProcessService service){
        this.service = service;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d(ProcessService.TAG, "onReceive " + action);
        if (action.equals("com.sec.android.autobackup.MEDIA_UNMOUNTED")) {
            service.stopSelf();
        }
    }
}
