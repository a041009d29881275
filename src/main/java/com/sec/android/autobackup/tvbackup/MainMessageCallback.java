/*
 * Central switch for mRegisterTVHandler that drives the TV pairing and backup exchange. Request
 * codes 2–5 and 300 store the code as the current state and send the matching command, while code
 * 1 first picks which request to send. Response codes 10, 17, 24, 30, 37, 200 and 400 pass the
 * bytes in msg.obj to processResponseData. 0 and 4100 start a connection guarded by a 35 s 2300
 * watchdog, and 2200 and 2300 both lead into -2, which closes the SPP link and cleans data.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.autobackup.utils.Utils;

import org.json.JSONException;

class MainMessageCallback implements Handler.Callback {
    final AutoDetectService service;

    MainMessageCallback(AutoDetectService s) {
        service = s;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        Log.d("AutoDetectService", "handleMessage: " + msg.what);
        switch (msg.what) {
            case -12:
                Log.d("AutoDetectService", "handleMessage: cleared map in service");
                // The map is dropped rather than emptied, so later readers of errorTimeMap get
                // null.
                service.errorTimeMap = null;
                break;

            case -8:
                // Acts only while a backup is flagged running and clears the flag first, so a
                // second -8 does nothing; unlike the file-status teardown it passes no listener
                // and updates neither database nor UI.
                if (Utils.isADBBackupRunning()) {
                    Utils.setADBBackupRunning(false);
                    service.mReceiver.Disconnect(null);
                    service.disableWIFI();
                    try {
                        service.unregisterReceiver(service.mReceiver);
                    } catch (Exception e) {
                        Log.e("AutoDetectService", "handleMessage: unregister receiver error", e);
                        e.printStackTrace();
                    }
                }
                break;

            case -3:
                service.handleError(-3);
                break;

            case -2:

                Log.d("AutoDetectService",
                        "handleMessage: onReceive : " + "procesing disconnect request");

                if (service.mBluetoothSppHelper != null) {
                    // While the auto-home activity is open the SPP disconnect is postponed: the
                    // same -2 is reposted every 35 s until the activity has closed.
                    if (!Utils.getAutoHomeActivity()) {
                        Log.d("AutoDetectService",
                                "handleMessage: onReceive : "
                                        + "called disconnect on spp helper");
                        service.mBluetoothSppHelper.disconnect();
                        AutoDetectService.mCurrentStep = 0;

                    } else {
                        Log.d("AutoDetectService",
                                "handleMessage: Disconnect request came, but activity was opened");
                        // ask again later while the activity is in front
                        service.mRegisterTVHandler.sendMessageDelayed(service.mRegisterTVHandler
                                .obtainMessage(msg.what), 35000L);
                    }
                } else {
                    Log.d("AutoDetectService", "handleMessage: onReceiver : bt helper is null");

                }

                // cleanData runs on every -2, including the postponed case and when no SPP helper
                // exists, so one disconnect can clean data more than once.
                service.cleanData(msg);

                break;

            case 0:

                // backup and deregister including server connection
                if (!Utils.isADBBackupRunning()) {
                    // The watchdog is armed only when connectDevice reports success; removing
                    // pending 2300s first keeps one timeout, so a repeated 0 restarts the 35 s
                    // window instead of stacking them.
                    if (service.connectDevice(true)) {
                        service.mRegisterTVHandler.removeMessages(2300);
                        service.mRegisterTVHandler.sendEmptyMessageDelayed(2300,
                                35000L);
                        // Storing 0 as current state lets the next onDataReceived derive its
                        // message code from it.
                        service.setCurrentState(msg.what);

                    }
                }
                break;

            case 1: {
                // Picks the next request from stored flags: a set profile with no folder change
                // jumps to 3, any folder change goes to 2 whatever the profile flag says, and
                // otherwise code 1 is sent.
                service.sharedPreferences = service.getApplicationContext().getSharedPreferences("adb_prefs",
                        Context.MODE_PRIVATE);
                boolean profileSet = service.sharedPreferences.getBoolean("profile_set", false);
                Log.d("AutoDetectService", "ALEX" + profileSet);
                boolean passwordFolderChanged = service.sharedPreferences.getBoolean("password_folder_changed", false);
                if (profileSet && !passwordFolderChanged) {
                    Log.d("AutoDetectService", "handleMessage: nothing changed sending start_backup");
                    Message startMsg = service.mRegisterTVHandler.obtainMessage(3);
                    service.mRegisterTVHandler.sendMessage(startMsg);
                    break;
                }
                if (passwordFolderChanged) {
                    Message folderMsg = service.mRegisterTVHandler.obtainMessage(2);
                    service.mRegisterTVHandler.sendMessage(folderMsg);
                    break;
                }
                String btAddress = service.sharedPreferences.getString("bt_address", "");
                // If the database already has a profile for this address while profile_set is
                // false, nothing is sent and the exchange waits for another message.
                if (!service.pairedDeviceDBHelper.isProfileExists(btAddress)) {
                    service.setCurrentState(msg.what);
                    service.sendRequestCommand(msg.what);
                }
                break;
            }

            case 2:

                service.setCurrentState(msg.what);
                service.sendRequestCommand(msg.what);
                break;

            case 3:
                service.setCurrentState(msg.what);
                service.sendRequestCommand(msg.what);
                break;

            case 4:
                service.setCurrentState(msg.what);
                service.sendRequestCommand(msg.what);
                break;

            case 5:
                service.setCurrentState(msg.what);
                service.sendRequestCommand(msg.what);
                break;

            case 10:
                service.setCurrentState(msg.what);

                try {
                    // msg.obj must be the byte[] posted by SppConnectionListener.onDataReceived; a
                    // JSONException is only printed, leaving the current state at 10.
                    service.processResponseData(msg.what, (byte[]) msg.obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 17:
                service.setCurrentState(msg.what);
                try {
                    service.processResponseData(msg.what, (byte[]) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 24:
                service.setCurrentState(msg.what);
                try {
                    service.processResponseData(msg.what, (byte[]) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 30:
                service.setCurrentState(msg.what);
                try {
                    service.processResponseData(msg.what, (byte[]) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 37: {
                service.setCurrentState(msg.what);
                try {
                    service.processResponseData(msg.what, (byte[]) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 200:
                try {

                    // Unlike the other response codes, 200 parses without first changing the
                    // current state.
                    service.processResponseData(msg.what, (byte[]) msg.obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 300:
                service.setCurrentState(msg.what);
                service.sendRequestCommand(msg.what);
                break;

            case 400:
                service.setCurrentState(msg.what);
                try {
                    service.processResponseData(msg.what, (byte[]) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2200:
            case 2300: {
                // A failed, lost or closed link (2200) and the watchdog go through the same
                // disconnect path, and end a pairing shown on the TV list.
                service.sendBroadcast(new Intent("update_the_list"));
                Message disconnectMsg = service.mRegisterTVHandler.obtainMessage(-2);
                service.mRegisterTVHandler.sendMessage(disconnectMsg);
                break;
            }

            case 4000:

                // Only an obtained file-share interface triggers the release; the finally block
                // unbinds even when handing back the callback throws, and an
                // IllegalArgumentException from unbinding an unbound connection is caught.
                if (service.mFileShareService != null) {
                    try {
                        Log.d("AutoDetectService", "handleMessage : " + "unregistercallback " + "UNREGISTERING CALLBACK");
                        service.mFileShareService.b(service.mFileShareCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        if (service.mFileShareConnection != null) {
                            try {
                                Log.d("AutoDetectService", "handleMessage: " + "UNBINDING SERVICE");
                                service.unbindService(service.mFileShareConnection);

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            case 4100:
                if (!Utils.isADBBackupRunning()) {
                    // Like 0, this path keeps just one 35 s watchdog pending; unlike 0, it does
                    // not set the current state.
                    if (service.connectDevice(false)) {
                        service.mRegisterTVHandler.removeMessages(2300);
                        service.mRegisterTVHandler.sendEmptyMessageDelayed(2300,
                                35000L);
                    }
                }

                break;

            default:
                break;
        }
        // Returning true for every code, unknown ones included, keeps the Handler's own
        // handleMessage from running.
        return true;
    }
}
