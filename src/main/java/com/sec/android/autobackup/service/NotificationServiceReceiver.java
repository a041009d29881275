/*
 * Listens for the app's media-unmounted action on behalf of NotificationService; when it arrives,
 * the DataManager's asynchronous work is stopped before the service stops itself, and any other
 * action is only logged.
 */
package com.sec.android.autobackup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.autobackup.utils.LogUtil;

class NotificationServiceReceiver extends BroadcastReceiver {
    final NotificationService service;

    NotificationServiceReceiver(NotificationService service){
        this.service = service;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("NotificationService", "onReceive in service "+action);
        if(action.equals("com.sec.android.autobackup.MEDIA_UNMOUNTED")) {
            service.mDataManager.stopAsync();
            service.stopSelf();
        }
    }
}
