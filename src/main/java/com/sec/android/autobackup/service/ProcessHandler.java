/*
 * Runs on ProcessService's background looper and turns the service's latest progress snapshot into
 * a notification update. Message 1 reads the item at mIndex for its type and total count, formats
 * the text, posts the update, then resets mPendingUpdate under the service's lock so the next
 * progress callback posts a fresh message; any other code is ignored.
 */
package com.sec.android.autobackup.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.autobackup.data.ProgressListInfo;

final class ProcessHandler extends Handler {

    final ProcessService service;

    public ProcessHandler(ProcessService service, Looper looper){
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                String fileType = ((ProgressListInfo)service.mProgressItemList.get(service.mIndex)).getItemType();
                String notificationMessage = service.getNotificationMessage(fileType);
                service.mProgressNotification.notifyProgressUpdate(notificationMessage,
                        service.mProgressingCount, ((ProgressListInfo)service.mProgressItemList.get(service.mIndex)).getItemTotalCount(), service.mPercent);
                synchronized(service) {
                    service.mPendingUpdate = 0;
                }
            break;

            default:
            break;
        }
    }
}
