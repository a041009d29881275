/*
 * Tracks per-file status reports during one backup session, using the service's tempFileList as
 * the set of files still pending. STARTED and PROGRESS mark the backup running; COMPLETED records
 * the file and drops it from the list; FAILED empties the list. When the list reaches empty, the
 * session is torn down. Wi-Fi is disconnected and disabled and the receiver unregistered. The
 * paired device's time and space are then updated, the UI gets 4900 or 4800, a completion
 * broadcast goes out and message 4000 is posted.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.util.ArrayList;

class FileShareStateCallback extends com.samsung.android.a.a.a.a.e {
    final AutoDetectService service;

    FileShareStateCallback(AutoDetectService s) {
        service = s;
    }

    @Override
    public void a(final String transferId, final String sourceName, final String targetDeviceName, final String filePath,
            final String status) {
        Log.d("AutoDetectService", "stateChanged");
        // A status arriving once the list is empty belongs to a session already torn down.
        if (service.tempFileList.isEmpty()) {
            return;
        }
        // Only a FAILED status sets this, and it decides between UI code 4800 and 4900 at the end.
        boolean failed = false;
        if ("STATUS_STARTED".equals(status) || "STATUS_PROGRESS".equals(status)) {

            Log.d("AutoDetectService", "stateChanged for " + filePath + " = " + status);
            service.isCommunicationRunning = false;

            Utils.setADBBackupRunning(true);
        } else if ("STATUS_COMPLETED".equals(status)) {

            Log.d("AutoDetectService", "stateChangedCompleted" + filePath);
            Log.d("AutoDetectService", "filePath" + filePath);
            File fileSent = new File(filePath);
            service.sharedPreferences = service.getApplicationContext().getSharedPreferences("adb_prefs",
                    Context.MODE_PRIVATE);
            // With no stored address the file is still recorded, keyed by an empty string.
            String btAdd = service.sharedPreferences.getString("bt_address", "");

            if (fileSent != null) {
                Log.d("AutoDetectService", "stateChanged: file not null, exists");

                // File.length() and lastModified() return 0 for a path that no longer exists, so
                // such a file is still recorded with size 0.
                Long fileLength = fileSent.length();
                Long fileDateAdded = fileSent.lastModified();

                FileManager fileInfo = new FileManager(fileSent.getAbsolutePath(), fileLength, fileDateAdded);
                if (fileInfo != null) {
                    Log.d("AutoDetectService", "AddFileInfo" + fileInfo.toString());

                    service.dataBase.addSentFile(fileInfo, btAdd);
                    // The total grows across the whole session; files of 2,000 and 3,000 bytes
                    // give 5,000, which the teardown subtracts from the device's available space.
                    service.amountOfDataSent += fileInfo.getFileLength();
                }
            }

            // remove(Object) drops only an entry equal to this path; a path not in the list leaves
            // the size unchanged, so the teardown does not fire for it.
            service.tempFileList.remove(filePath);
            service.handleUI(4700);
        } else if ("STATUS_FAILED".equals(status)) {
            Log.d("AutoDetectService", "stateChangedSTATUS_FAILED");
            failed = true;
            // Replacing the list discards every pending file, so the teardown below runs at once
            // and any later status for this session returns early at the top.
            service.tempFileList = new ArrayList<String>();
        }
        // Only the status that empties the list gets here with it empty, so the teardown runs
        // once.
        if (service.tempFileList.size() == 0) {
            Utils.setADBBackupRunning(false);
            service.mReceiver.Disconnect(service.wifiDisconnectionListener);
            service.disableWIFI();
            try {

                // A failure here is only logged; the finally block runs the bookkeeping whether or
                // not unregistering throws.
                service.unregisterReceiver(service.mReceiver);
            } catch (Exception e) {
                Log.e("AutoDetectService", "stateChanged: unregister reciever error", e);
                e.printStackTrace();
            } finally {

                Log.d("AutoDetectService", "RECEIVER_STUFF : deregistering coz all files sent");

                service.sharedPreferences = service.getApplicationContext().getSharedPreferences("adb_prefs",
                        Context.MODE_PRIVATE);
                // Here the default is null, so the paired-device table is touched only when an
                // address is actually stored.
                String btAdd = service.sharedPreferences.getString("bt_address", null);

                if (btAdd != null) {
                    service.pairedDeviceDBHelper.updateTime(btAdd);
                    service.pairedDeviceDBHelper.decreaseAvailableSpace(btAdd,
                            service.amountOfDataSent);
                }

                if (!failed) {
                    service.handleUI(4900);
                } else {
                    service.handleUI(4800);
                }

                Intent in = new Intent("FILE_TRANSFER_COMPLETED");

                LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(in);

                // Message 4000 makes MainMessageCallback hand the callback back and unbind the
                // file-share connection, so it comes after the UI and broadcast steps.
                service.mRegisterTVHandler.sendMessage(service.mRegisterTVHandler
                        .obtainMessage(4000));

            }

        }
    }
}
