/*
 * Runs one backup, export or restore task at a time as a foreground service and relays its
 * progress both to the caller's ResultReceiver and to a progress notification. onStartCommand
 * checks the storage profile and backup folder, sets the global progress flags in Utils and starts
 * the task matching processType; the task then calls back through the TaskProgressListener
 * methods. Progress callbacks store the latest index, count and percent in package-visible fields
 * and keep at most one message pending for ProcessHandler, which runs on the service's own
 * HandlerThread. On completion or cancellation the profile or restore info is saved, the receiver
 * gets a final code and the service stops; onDestroy cancels an unfinished task and clears the
 * flags.
 */
package com.sec.android.autobackup.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.TaskProgressListener;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.data.ProgressListInfo;
import com.sec.android.autobackup.task.BackupTask;
import com.sec.android.autobackup.task.ExportTask;
import com.sec.android.autobackup.task.RestoreTask;
import com.sec.android.autobackup.ui.widget.ProgressNotifier;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result codes sent to mReceiver: 0 when there is no profile or the backup folder cannot be
 * created, 1 on task start, 2 per progress update, 3 per finished item, 4 on completion and 5 on
 * cancellation.
 */
public class ProcessService extends Service implements TaskProgressListener {
    static final String TAG = ProcessService.class.getSimpleName();
    private StorageProfile mCurrentStorageProfile;
    private DataManager mDataManager;
    /**
     * True from onStartCommand until onDestroy; the final task callbacks check it so they call
     * stopSelf only while the service has not been destroyed yet.
     */
    private boolean isServiceRunning;
    /**
     * Replaced by a new start of the same type and set to null once the final code 4 or 5 has been
     * sent.
     */
    private ResultReceiver mReceiver;
    /**
     * String resource used as a format by getNotificationMessage, chosen per process type in
     * onStartCommand, e.g. backing_up_message for processBackup.
     */
    private int mNotificationMessageId;
    /**
     * Compared against processBackup, processExport and processRestore to pick the task, the
     * messages and which running flag onDestroy clears.
     */
    private String mProcessType;

    ProgressNotifier mProgressNotification;
    /**
     * Items passed to the task; the progress paths read each entry by index as a ProgressListInfo.
     */
    ArrayList mProgressItemList;
    private Looper mServiceLooper;
    /**
     * Latest progress snapshot, written by the progress callbacks and read by ProcessHandler when
     * it builds the notification, so only the most recent values are ever shown.
     */
    int mIndex;
    int mProgressingCount;
    int mPercent;
    /**
     * Progress callbacks since the last notification update, guarded by this service's monitor;
     * only the call that raises it from 0 to 1 posts a handler message, and ProcessHandler sets it
     * back to 0.
     */
    int mPendingUpdate = 0;

    private BackupTask mBackupTask;
    private RestoreTask mRestoreTask;
    private ExportTask mExportTask;

    private ProcessHandler mHandler;
    private boolean isServiceReceiverRegistered = false;

    /**
     * OTG path plus the profile's device name; set in onStartCommand and measured again by
     * updateStorageProfile.
     */
    private File mCurrentProfileBackupFolder;


    // handle media unmount intent
    private BroadcastReceiver mServiceReceiver = new ProcessServiceReceiver(this);

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate");
        super.onCreate();
        // Progress notifications are built on this background looper instead of the main thread;
        // the looper is quit in onDestroy and in the task's final callbacks.
        final HandlerThread thread = new HandlerThread("ProcessService");
        thread.start();

        mServiceLooper = thread.getLooper();
        mHandler = new ProcessHandler(this, mServiceLooper);
        mCurrentStorageProfile = StorageProfileManager.getProfile(this);
        // Without a profile the service stops at once and the unmount receiver is never
        // registered; onStartCommand handles the same null profile by reporting code 0.
        if (mCurrentStorageProfile == null) {
            stopSelf();
        } else {
            // The flag keeps the receiver from being registered twice and tells onDestroy whether
            // it must be unregistered.
            if (!isServiceReceiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.sec.android.autobackup.MEDIA_UNMOUNTED");
                LocalBroadcastManager.getInstance(this).registerReceiver(mServiceReceiver, filter);
                isServiceReceiverRegistered = true;
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand");
        isServiceRunning = true;
        String processType = intent.getStringExtra("processType");
        // A start of another type while a task runs is ignored below, so it keeps the running
        // task's receiver and type; a start of the same type (a reopened progress screen) takes
        // over the results.
        if (!Utils.isProgressRunning() || processType.equals(mProcessType)) {
            mReceiver = intent.getParcelableExtra("receiver");
            mProcessType = processType;
        }
        // Code 0 tells the caller that nothing was started.
        if (mCurrentStorageProfile == null) {
            mReceiver.send(0, new Bundle());
            stopSelf();
        } else {
            mCurrentProfileBackupFolder = new File(Utils.getOTGPath(this) + File.separator
                    + mCurrentStorageProfile.getDeviceName());
            // The folder is created only when the profile has a device name; if creating it fails,
            // a toast is shown, code 0 is reported and the service stops without starting any
            // task.
            if (mCurrentStorageProfile.getDeviceName() != null) {
                if (!mCurrentProfileBackupFolder.exists()) {
                    if (!mCurrentProfileBackupFolder.mkdirs()) {
                        Toast.makeText(this, getString(R.string.failed_to_create_folder), Toast.LENGTH_LONG).show();
                        Bundle resultData = new Bundle();
                        mReceiver.send(0, resultData);
                        stopSelf();
                        return Service.START_NOT_STICKY;
                    }
                }
            }

            // A running task is never restarted; the progress list and the global flags are set
            // only by the start that launches a task.
            if (Utils.isProgressRunning()) {
                //Do nothing
            } else {
                mProgressItemList = intent.getParcelableArrayListExtra("progressList");
                // The flag is set before the task is created, so a following start already sees a
                // task in progress even before onTaskStarted runs.
                Utils.setProgressRunning(true);
                Utils.setCancelledByUser(false);

                if (mProcessType.equals("processBackup")) {
                    Utils.setBackupRunning(true);
                    mNotificationMessageId = R.string.backing_up_message;
                    // startForeground uses the drawable id as the notification id; the first
                    // notification shows the type's message formatted with now_text.
                    startForeground(R.drawable.data_backup_icon, notificationStart(getResources().getString(mNotificationMessageId,
                            getResources().getString(R.string.now_text))));
                    mBackupTask = new BackupTask(this, this, mProcessType, mProgressItemList);
                    mBackupTask.execute();
                } else if (mProcessType.equals("processExport")) {
                    Utils.setEmptyRunning(true);
                    // Export first removes the notification with id NOTIFICATION_ID_EMPTY before
                    // posting its own foreground notification.
                    Utils.cancelNotification(this, Utils.NOTIFICATION_ID_EMPTY);
                    mNotificationMessageId = R.string.emptying_message;
                    startForeground(R.drawable.data_backup_icon, notificationStart(getResources().getString(mNotificationMessageId,
                            getResources().getString(R.string.now_text))));
                    mExportTask = new ExportTask(this, this, mProcessType, mProgressItemList);
                    mExportTask.execute();
                } else if (mProcessType.equals("processRestore")) {
                    Utils.setRestoreRunning(true);
                    mNotificationMessageId = R.string.restoring_message;
                    startForeground(R.drawable.data_backup_icon, notificationStart(getResources().getString(mNotificationMessageId,
                            getResources().getString(R.string.now_text))));
                    mRestoreTask = new RestoreTask(this, this, mProcessType, mProgressItemList);
                    mRestoreTask.execute();
                }
            }
        }
        // Not sticky, so after the process is killed the service is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }


    /**
     * Started-only service; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        isServiceRunning = false;

        // Only the task matching mProcessType is checked; an unfinished one is cancelled with
        // cancel(true), which may interrupt its worker thread, and the type's running flag is
        // cleared even when the task had already finished.
        if (mBackupTask != null && mProcessType.equals("processBackup")) {
            if (mBackupTask.getStatus() != AsyncTask.Status.FINISHED) {
                mBackupTask.cancel(true);
            }
            Utils.setBackupRunning(false);
        } else if (mExportTask != null && mProcessType.equals("processExport")) {
            if (mExportTask.getStatus() != AsyncTask.Status.FINISHED) {
                mExportTask.cancel(true);
            }
            Utils.setEmptyRunning(false);
            // Export also clears the backup-and-empty flag that updateStorageProfile reads.
            Utils.setBackupAndEmpty(false);
        } else if (mRestoreTask != null && mProcessType.equals("processRestore")) {
            if (mRestoreTask.getStatus() != AsyncTask.Status.FINISHED) {
                mRestoreTask.cancel(true);
            }
            Utils.setRestoreRunning(false);
        }
        // Cleared for every type so that the next start launches a new task.
        Utils.setProgressRunning(false);
        sendBroadcastToMyFiles();
        // The profile-updated broadcast is sent only while media is mounted.
        if (Utils.isMediaMounted()) {
            sendBroadcastToUpdateUI();
        }


        if (isServiceReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceReceiver);
            isServiceReceiverRegistered = false;
        }
        // Ends the handler thread also when no task finished, e.g. without a profile.
        mServiceLooper.quitSafely();
        super.onDestroy();
    }

    /**
     * Resets the completion flag, creates the notifier that ProcessHandler and the final callbacks
     * rely on, and zeroes the pending counter before reporting code 1, so this must run before any
     * progress callback.
     */
    @Override
    public void onTaskStarted() {
        LogUtil.d(TAG, "onTaskStarted");
        Utils.setTaskCompleted(false);
        Utils.cancelNotification(this, R.drawable.phonestorage_img_bg);
        mProgressNotification = new ProgressNotifier(getApplicationContext(), mProcessType);
        mPendingUpdate = 0;
        Bundle resultData = new Bundle();
        mReceiver.send(1, resultData);
    }

    /**
     * Sends the raw values to the receiver on every call but throttles notification updates: if
     * three updates arrive before ProcessHandler runs, the counter goes 1, 2, 3, only the first
     * posts a message, and the handler shows the third call's values and then resets the counter
     * to 0.
     */
    @Override
    public void onItemProgressUpdate(int itemIndex, int progressedFileCount, int progressedPercent) {
        LogUtil.d(TAG, "onItemProgressUpdate progressedFileCount " + progressedFileCount + "progressedPercent" + progressedPercent);
        Bundle resultData = new Bundle();
        resultData.putInt("progressUpdatingItemIndex", itemIndex);
        resultData.putInt("progressedItemFileCount", progressedFileCount);
        resultData.putInt("progressedPercent", progressedPercent);
        mReceiver.send(2, resultData);

        mIndex = itemIndex;
        mProgressingCount = progressedFileCount;
        mPercent = progressedPercent;
        // Increment and check share the monitor that ProcessHandler takes when resetting, so at
        // most one message is outstanding at a time.
        synchronized (this) {
            mPendingUpdate++;
            if (mPendingUpdate > 1) {
                return;
            }
        }
        mHandler.obtainMessage(1).sendToTarget();
    }

    /**
     * Same throttling as onItemProgressUpdate, but the snapshot is forced to the item's total
     * count and 100 percent so the notification shows the item as finished.
     */
    @Override
    public void onItemProgressComplete(int index) {
        LogUtil.d(TAG, "onItemProgressComplete");
        Bundle resultData = new Bundle();
        resultData.putInt("progressCompletedItemIndex", index);
        mReceiver.send(3, resultData);

        mIndex = index;
        // index must be a valid position in mProgressItemList.
        mProgressingCount = ((ProgressListInfo) mProgressItemList.get(mIndex)).getItemTotalCount();
        mPercent = 100;
        synchronized (this) {
            mPendingUpdate++;
            if (mPendingUpdate > 1) {
                return;
            }
        }
        mHandler.obtainMessage(1).sendToTarget();
    }


    /**
     * Restore records only when and from which folder it restored; backup and export refresh and
     * persist the storage profile. All of this is saved before code 4 is sent.
     */
    @Override
    public void onTaskCompleted(long copiedByteCount) {
        LogUtil.d(TAG, "onTaskCompleted " + copiedByteCount);
        if (!mProcessType.equals("processRestore")) {
            updateStorageProfile();
            saveStorageProfile();
        } else {
            updateRestoreInfo();
        }
        Bundle resultData = new Bundle();
        mReceiver.send(4, resultData);

        Utils.setTaskCompleted(true);

        showProcessCompletedToast();
        String noticationMessage = getCompleteProgressNotificationMessage();
        String notificationSummary = getNotificationSummary();
        mProgressNotification.notifyProgressComplete(noticationMessage, notificationSummary);
        // Skipped when onDestroy has already run.
        if (isServiceRunning) {
            stopSelf();
        }
        // After this the receiver is dropped and the looper quit; quitSafely still handles
        // messages already due, so a posted progress update can still reach the notifier.
        mReceiver = null;
        mServiceLooper.quitSafely();
        mDataManager = DataManager.getInstance(this, mProcessType, false);
        DataManager.resetDataManagerInstance();
    }

    /**
     * Saves the same state as onTaskCompleted although the task stopped early, then sends code 5.
     */
    @Override
    public void onTaskCancelled(long copiedByteCount) {
        LogUtil.d(TAG, "onTaskCancelled");
        if (!mProcessType.equals("processRestore")) {
            updateStorageProfile();
            saveStorageProfile();
        } else {
            updateRestoreInfo();
        }
        Bundle resultData = new Bundle();
        mReceiver.send(5, resultData);

        String noticationMessage = getCancelledProgressNotificationMessage();
        String notificationSummary = getProgressCancelledNotificationSummary();
        // A cancel not requested by the user goes through the media-unmounted notification with a
        // failure message and the connection_error summary; a user cancel reuses the completion
        // notification with a cancelled message and an empty summary.
        if (!Utils.isCancelledByUser()) {
            mProgressNotification.notifyProgressCancelledOnMediaUnmounted(noticationMessage, notificationSummary);
        } else {
            mProgressNotification.notifyProgressComplete(noticationMessage, notificationSummary);
        }

        if (isServiceRunning) {
            stopSelf();
        }
        mReceiver = null;
        mServiceLooper.quitSafely();
    }

    /**
     * Asks the media scanner to rescan INTERNAL_PATH after a task. On Android N and later a static
     * semScanDirectories method is looked up on MediaScannerConnection by reflection, because the
     * public SDK class does not declare it; when it is absent only a log line is written. Older
     * versions send a scan broadcast with a file URI for the path instead.
     */
    public void sendBroadcastToMyFiles() {
        Log.d(TAG, "sendBroadcastToMyFiles()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m;
                m = MediaScannerConnection.class.getMethod(
                        "semScanDirectories", Context.class, String[].class, MediaScannerConnection.OnScanCompletedListener.class);
                // A null target works only because the method is static; the listener only logs
                // when the scan ends.
                m.invoke(null, getApplicationContext(), new String[]{Utils.INTERNAL_PATH}, new MediaScanListener(this));
            } catch (NoSuchMethodException e) {
                LogUtil.i(TAG, "No such method found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent("com.samsung.MEDIA_SCAN",
                    Uri.parse("file://" + Utils.INTERNAL_PATH))
                    .putExtra("where", "myfiles");
            intent.putExtra("fromsendscan", true);
            sendBroadcast(intent);
        }
    }


    private void sendBroadcastToUpdateUI() {
        Intent intent = new Intent("com.sec.android.autobackup.PROFILE_UPDATED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Stores the restore time and a drive label of the form "[device] folder", e.g. folder F whose
     * profile device name is D gives "[D] F".
     */
    private void updateRestoreInfo() {
        String restoreDeviceName = Utils.getSelectedRestoreFolderName();
        String drivename = "[" + Utils.getDeviceNameFromProfile(restoreDeviceName) + "]" + " " + restoreDeviceName;
        long restoreTime = System.currentTimeMillis();
        Utils.setRestoreTime(this, restoreTime);
        Utils.setRestoreDriveName(this, drivename);
    }

    /**
     * Refreshes the profile before it is saved: the item count from the backup folder size (kept
     * unchanged if the folder is gone), the total size from free space on the OTG path, and the
     * last backup time for backups, or for exports flagged as backup-and-empty. Every call ends
     * with a local phone_backup_complete broadcast.
     */
    private void updateStorageProfile() {
        long availableMemory;
        availableMemory = Utils.freeMemory(Utils.getOTGPath(this));
        Log.d(TAG, "updateStorageProfile availableMemory " + availableMemory);
        if (mCurrentProfileBackupFolder.exists()) {
            mCurrentStorageProfile.setItemCount(Utils.getFolderSize(mCurrentProfileBackupFolder));
        }
        Log.d(TAG, "updateStorageProfile profile backup size " + mCurrentStorageProfile.getItemCount());
        mCurrentStorageProfile.setTotalSize(availableMemory);
        if (mProcessType.equals("processBackup")) {
            mCurrentStorageProfile.setLastBackupTime(System.currentTimeMillis());
            // When the MFI application is present, the widget gets the last backup date formatted
            // as day.month.two-digit year.
            if (Utils.isMFIApplicationPresent()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
                String lastbackupTime = dateFormat.format(new Date(mCurrentStorageProfile.getLastBackupTime()));
                Utils.updateYuvaWidget(getApplicationContext(), lastbackupTime, false);
            }
        } else if (mProcessType.equals("processExport")) {
            mCurrentStorageProfile.setFreeSize(System.currentTimeMillis());
            if (Utils.isBackupAndEmpty()) {
                mCurrentStorageProfile.setLastBackupTime(System.currentTimeMillis());
                if (Utils.isMFIApplicationPresent()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
                    String lastbackupTime = dateFormat.format(new Date(mCurrentStorageProfile.getLastBackupTime()));
                    Utils.updateYuvaWidget(getApplicationContext(), lastbackupTime, false);
                }
            }
        }

        Intent intent = new Intent("phone_backup_complete");
        intent.putExtra("phone_backup_complete_time", System.currentTimeMillis());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Persists the profile in three places: as Gson JSON in the preferences under its profile
     * name, by adding that name to the ProfileList set, and as a .profile JSON file in the device
     * folder via writeProfile. commit writes synchronously, so the preferences are stored before
     * the caller sends its final code.
     */
    private void saveStorageProfile() {
        Gson gson = new Gson();
        String profile = gson.toJson(mCurrentStorageProfile);
        SharedPreferences usbPreferences = getSharedPreferences("UsbBackupService_prefs", MODE_PRIVATE);

        usbPreferences.edit().putString(mCurrentStorageProfile.getProfileName(), profile).commit();

        // A null set means no profile list exists yet, so a new set holding just this name is
        // created.
        Set<String> storageList = usbPreferences.getStringSet("ProfileList", null);

        if (storageList != null) {
            boolean contains = false;
            for (String profileName : storageList) {
                if (mCurrentStorageProfile.getProfileName().equals(profileName)) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                // the set returned by the preferences must not be modified in place
                storageList = new HashSet<>(storageList);
                storageList.add(mCurrentStorageProfile.getProfileName());
            }
        } else {
            storageList = new HashSet<>();
            storageList.add(mCurrentStorageProfile.getProfileName());
        }

        SharedPreferences.Editor editor = usbPreferences.edit();
        editor.putStringSet("ProfileList", storageList);
        editor.commit();
        usbPreferences = getSharedPreferences("UsbBackupService_prefs", MODE_PRIVATE);
        if (usbPreferences != null) {
            // If the backup reminder is enabled, the alarm is rescheduled from the new last backup
            // time.
            if (usbPreferences.contains("remind_backup_db")) {
                if (usbPreferences.getBoolean("remind_backup_db", false)) {
                    Utils.cancelAlarm(this);
                    Utils.setAlarm(this, mCurrentStorageProfile.getLastBackupTime());
                }
            }
        }

        // A failed file write is only logged; the preference state stays saved.
        try {
            writeProfile(mCurrentStorageProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON object with PROFILE and CATEGORY entries and hands it to Utils.writeToJson
     * together with the .profile path and a .profile_temp path in the same folder.
     */
    private void writeProfile(StorageProfile profile) {
        JSONObject jsonContent = new JSONObject();
        JSONObject property = new JSONObject();
        String[] itemArray = getResources().getStringArray(R.array.item_type);
        Map map = profile.getProperties();
        // Matched to the item_type entries by position, so the i-th resource item is stored under
        // the i-th of these four names.
        String[] persistItemArray = {"image", "video", "audio", "doc"};

        try {
            jsonContent.put("version", "0.1A");
            jsonContent.put("device_id", profile.getProfileName());
            jsonContent.put("device_name", Utils.getDeviceName(this));
            jsonContent.put("PID", Utils.getPhoneId(this));
            jsonContent.put("folder_name", profile.getDeviceName());
            // synctime is in seconds: a last backup time of 1,700,000 ms is stored as 1700.
            jsonContent.put("synctime", profile.getLastBackupTime() / 1000);
            JSONArray catgeoryArray = new JSONArray();
            for (int i = 0; i < itemArray.length; i++) {
                JSONObject categoryobj = new JSONObject();
                categoryobj.put("type", persistItemArray[i]);
                // Items absent from the profile map count as not selected; a present value is cast
                // to Boolean and written as "1" or "0".
                if (map.containsKey(itemArray[i])) {
                    categoryobj.put("selection", (Boolean) map.get(itemArray[i]) ? "1" : "0");
                } else {
                    categoryobj.put("selection", "0");
                }
                catgeoryArray.put(categoryobj);
            }

            property.put("PROFILE", jsonContent);
            property.put("CATEGORY", catgeoryArray);


        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "json exception service: " + e.toString());
        }
        String profilePath = Utils.getOTGPath(this) + File.separator + profile.getDeviceName() + File.separator + ".profile_temp";
        if (!(Utils.writeToJson(Utils.getOTGPath(this) + File.separator + profile.getDeviceName() + File.separator + ".profile", profilePath, property))) {
            LogUtil.d(TAG, "Profile updation failed");
        }
    }

    /**
     * Minimal foreground notification carrying only the title, not removed when tapped.
     */
    private Notification notificationStart(String title) {
        Notification.Builder notificationBuilder = new Notification.Builder(this);

        notificationBuilder
                .setContentTitle(title)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.data_backup_icon1);

        Notification notification = notificationBuilder.build();
        return notification;
    }

    /**
     * Called by ProcessHandler; fills the type's message format with a label for Images, Videos,
     * Audio or Documents and returns an empty string for any other type.
     */
    final String getNotificationMessage(String fileType) {
        String itemTypeText = "";
        if (fileType.equals("Images")) {
            itemTypeText = getResources().getString(mNotificationMessageId, getResources().getString(R.string.image_data));
        } else if (fileType.equals("Videos")) {
            itemTypeText = getResources().getString(mNotificationMessageId, getResources().getString(R.string.movie_data));
        } else if (fileType.equals("Audio")) {
            itemTypeText = getResources().getString(mNotificationMessageId, getResources().getString(R.string.music_data));
        } else if (fileType.equals("Documents")) {
            itemTypeText = getResources().getString(mNotificationMessageId, getResources().getString(R.string.document_data));
        }
        return itemTypeText;
    }

    private String getCompleteProgressNotificationMessage() {
        return getResources().getString(R.string.disconnect_cable);
    }

    /**
     * Gives the type's failure text when the user did not cancel, otherwise the type's progress
     * message formatted with cancelled_text; an unknown type gives an empty string.
     */
    private String getCancelledProgressNotificationMessage() {
        String message = "";
        if (!Utils.isCancelledByUser()) {
            if (mProcessType.equals("processBackup")) {
                message = getResources().getString(R.string.failed_backup_text);

            } else if (mProcessType.equals("processRestore")) {
                message = getResources().getString(R.string.failed_restore_text);

            } else if (mProcessType.equals("processExport")) {
                message = getResources().getString(R.string.failed_empty_text);
            }
        } else {
            String cancelledText = getResources().getString(R.string.cancelled_text);
            if (mProcessType.equals("processBackup")) {
                message = getResources().getString(R.string.backing_up_message, cancelledText);

            } else if (mProcessType.equals("processRestore")) {
                message = getResources().getString(R.string.restoring_message, cancelledText);

            } else if (mProcessType.equals("processExport")) {
                message = getResources().getString(R.string.emptying_message, cancelledText);
            }
        }
        return message;
    }

    /**
     * Per-type completion summary; an unknown type gives an empty string.
     */
    private String getNotificationSummary() {
        String notificationSummary = "";
        if (mProcessType.equals("processBackup")) {
            notificationSummary = getResources().getString(R.string.backup_completed);
        } else if (mProcessType.equals("processRestore")) {
            notificationSummary = getResources().getString(R.string.restore_completed);
        } else if (mProcessType.equals("processExport")) {
            notificationSummary = getResources().getString(R.string.export_completed);
        }
        return notificationSummary;
    }

    /**
     * Empty for a user cancel, so only failures carry a summary line.
     */
    private String getProgressCancelledNotificationSummary() {
        String notificationSummary = "";
        if (!Utils.isCancelledByUser()) {
            notificationSummary = getResources().getString(R.string.connection_error);
        }
        return notificationSummary;
    }

    /**
     * One completion toast per known type; any other type shows nothing.
     */
    private void showProcessCompletedToast() {
        if (mProcessType.equals("processBackup")) {
            Toast.makeText(this, getResources().getString(R.string.backup_completed_toast), Toast.LENGTH_LONG).show();
        } else if (mProcessType.equals("processRestore")) {
            Toast.makeText(this, getResources().getString(R.string.restore_completed_toast), Toast.LENGTH_LONG).show();
        } else if (mProcessType.equals("processExport")) {
            Toast.makeText(this, getResources().getString(R.string.export_completed_toast), Toast.LENGTH_LONG).show();
        }
    }

}
