/*
 * Holds the backup app's shared state in static fields and provides the checks, storage
 * measurements, preference access and display formatting that its screens and services use. The
 * state includes process-wide flags for backup, restore, empty and progress, plus values passed
 * between components. The USB storage path is cached in OTG_Path: getOTGPath loads it lazily from
 * UsbBackupService_prefs, and setOTGPath writes it to both the cache and the preferences.
 * isMediaMounted and the StatFs helpers read that cached field directly, so getOTGPath or
 * setOTGPath must run first in a process, or the helpers report zero for every path, phone storage
 * included. Gatekeeping checks such as isMemoryAndBatteryStateAllowed launch an alert activity
 * themselves when they refuse, so callers only act on the returned boolean. None of the static
 * state is synchronized, and it lasts only as long as the process.
 */
package com.sec.android.autobackup.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.ui.ProgressActivity;
import com.sec.android.autobackup.ui.dialog.AlertAutoBackupDialogActivity;
import com.sec.android.autobackup.ui.dialog.AlertDialogActivity;
import com.sec.android.autobackup.ui.widget.DeviceProgressBar;
import com.sec.android.autobackup.ui.widget.DriveProgressBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Evaluated once, when the class loads.
     */
    public static final String INTERNAL_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * Compared against the raw EXTRA_LEVEL returned by getBatteryLevel; a level of exactly 15 is
     * already refused.
     */
    public final static int MIN_BATTERY_LEVEL = 15;

    /**
     * Notification ids reuse drawable resource ids, so they stay distinct from each other;
     * NOTIFICATION_ID_EMPTY is a plain constant instead. cancelAllNotifications cancels exactly
     * these four.
     */
    public final static int NOTIFICATION_ID = R.drawable.data_backup_icon;

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Preference key in UsbBackupService_prefs under which getOTGPath and setOTGPath keep the USB
     * mount path.
     */
    private static final String USB_BACKUP_OTG_PATH = "usbBackupOTGPath";

    public static final int NOTIFICATION_ID_1 = R.drawable.data_backup_icon1;

    public static final int NOTIFICATION_ID_EMPTY = 1064;

    public static final int NOTIFICATION_ID_2 = R.drawable.phonestorage_img_bg;

    /**
     * parseTime chooses between these two patterns according to the device's 24-hour setting.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";

    public static final String DATE_FORMAT12 = "dd/MM/yyyy hh:mm aa";

    /**
     * All members are static; an instance only produces a log line.
     */
    public Utils() {
        Log.d(TAG, "Utils()");
    }

    /**
     * Null means the path is not known in this process. isOTGConnected and isMediaMounted read
     * this field without loading the preference, so they return false until getOTGPath or
     * setOTGPath has filled it.
     */
    private static String OTG_Path = null;

    /**
     * resetFlags clears isProgressRunning, isBackupRunning, isRestoreRunning, isEmptyRunning and
     * isTaskCompleted. Of the other booleans below, isCancelledByUser, isBackupAndEmpty,
     * isAutobackupMode and isADBBackupRunning, among others, are changed only by their own
     * setters.
     */
    private static boolean isProgressRunning;

    private static boolean isCancelledByUser;

    private static boolean isBackupAndEmpty;

    private static boolean isBackupRunning;

    private static boolean isTaskCompleted;

    private static boolean isADBBackupRunning;

    private static boolean isAutobackupMode;

    private static boolean isRestoreRunning;

    private static boolean isEmptyRunning;

    private static boolean isSettingsActivityLaunched;

    private static boolean isApplicationOpened;

    /**
     * Both start as empty strings rather than null, so getters return "" until a name is set.
     */
    private static String mSelectedFolderNameLayoutString = "";

    private static String selectedRestoreFolderName = "";

    private static boolean passwordFolderChanged;

    private static boolean isFromActivityTrue;

    /**
     * Decimal thresholds choose the unit, while the binary MEMORY_UNIT divisors scale the value.
     * For example, 1,500,000 bytes is at least 10^6, so it takes the MB branch and is divided by
     * 1,048,576.
     */
    private static final long UNIT_10x3 = 1000;

    private static final long UNIT_10x6 = 1000000;

    private static final long UNIT_10x9 = 1000000000;

    /**
     * MEMORY_UNIT_KB is a long, so value / MEMORY_UNIT_KB is integer division. For example,
     * 999,999 / 1024 gives 976, with the fraction dropped.
     */
    private static final long MEMORY_UNIT_KB = 1024;

    /**
     * Doubles, so MB and GB scaling keeps fractions. 1024*1024*1024 = 1,073,741,824 still fits in
     * int before widening.
     */
    private static final double MEMORY_UNIT_MB = 1024 * 1024;

    private static final double MEMORY_UNIT_GB = 1024 * 1024 * 1024;

    /**
     * Only ApplicationPresent writes this, and only ever to true, so once set it stays true for
     * the life of the process.
     */
    private static boolean isMFIApplicationPresent;

    private static boolean isAutoDataBackupServiceRunning;

    /**
     * Values written by the plain setters below and read back by their getters. They are held in
     * memory only, and nothing here persists them.
     */
    private static String profileIdADB;

    private static String folderNameADB;

    private static String pinADB;

    private static String usbNameADB;

    private static String USBSerialIdADB;

    private static String serialIdADB;

    /**
     * Primitive longs default to 0. getTotalUSBSize boxes usbSizeADB into a Long.
     */
    private static long usbSizeADB, usbSizeAvaialbleADB;

    /**
     * A boxed Long, so getBucketSize returns null until setBucketSize is called.
     */
    private static Long bucketSizeADB;

    private static boolean isConnected = false, isConnecting = false;

    private static boolean isSending = false;

    private static boolean isAutoHomeActivity = false;

    private static String phonewifiMacaddress;

    /**
     * Sends an implicit broadcast, so any registered receiver for that action gets the key
     * "usbbackup", the caller's time text unchanged, the localized last_backup label and the
     * locale-changed flag.
     */
    public static void updateYuvaWidget(Context context, String time, boolean localeChanged) {
        Intent intent = new Intent("com.samsung.android.yuva_feature.update_data");
        intent.putExtra("com.samsung.android.yuva_feature.key", "usbbackup");
        intent.putExtra("com.samsung.android.yuva_feature.extra_value", time);
        intent.putExtra("com.samsung.android.yuva_feature.extra_text", context.getString(R.string.last_backup));
        intent.putExtra("com.samsung.android.yuva_feature.extra_locale_changed", localeChanged);
        context.sendBroadcast(intent);
    }

    /**
     * If the package lookup succeeds, isMFIApplicationPresent is set. A missing package prints the
     * exception and leaves the flag as it was, so this call never clears it.
     */
    public static void ApplicationPresent(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            isMFIApplicationPresent = true;
        }
    }

    /**
     * Reports whether the device is currently pinned to a single task.
     */
    public static boolean isInLockTask(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        return am.isInLockTaskMode();
    }

    public static boolean isMFIApplicationPresent() {
        return isMFIApplicationPresent;
    }

    public static String getSelectedRestoreFolderName() {
        return selectedRestoreFolderName;
    }

    public static String getFolderNameLayoutString() {
        return mSelectedFolderNameLayoutString;
    }

    public static void setSelectedRestoreFolderName(String name) {
        selectedRestoreFolderName = name;
    }

    public static void setSelectedFolderNameLayoutString(String name) {
        mSelectedFolderNameLayoutString = name;
    }

    /**
     * Battery is checked first, so a low battery refuses the request whatever the space. Restore
     * compares spaceRequired with phone free memory; every other processType compares it with free
     * space on the USB path. A processType not listed under low battery still returns false, just
     * without a dialog. Example: battery 40, "processExport", 2 GB required and 1 GB free on USB
     * gives the "low_memory_empty" dialog and a false result. Because freeMemory returns 0 when
     * the USB path is not mounted, any positive spaceRequired then fails.
     */
    public static boolean isMemoryAndBatteryStateAllowed(Context context, String processType, long spaceRequired) {
        boolean isMemoryStateAllowed = false;

        // getBatteryLevel returns -1 when the level extra is missing, which also falls into this
        // low-battery branch.
        if (getBatteryLevel(context) <= MIN_BATTERY_LEVEL) {
            if (processType.equals("processBackup")) {
                showAlertDialog(context, "low_battery_backup");
            } else if (processType.equals("processExport")) {
                showAlertDialog(context, "low_battery_export");
            } else if (processType.equals("processRestore")) {
                showAlertDialog(context, "low_battery_restore");
            }
        } else {
            // Backup, export and empty all write to USB storage, so only their space is measured
            // against the OTG path.
            if (!processType.equals("processRestore")) {
                if (spaceRequired > freeMemory(Utils.getOTGPath(context))) {
                    if (processType.equals("processBackup")) {
                        showAlertDialog(context, "low_memory_backup");
                    } else {
                        showAlertDialog(context, "low_memory_empty");
                    }
                } else {
                    isMemoryStateAllowed = true;
                }

            } else if (spaceRequired > Utils.getPhoneFreeMemory()) {
                // getPhoneFreeMemory also depends on isMediaMounted, so with no mounted USB path
                // it returns 0 and any positive restore size is refused.
                showAlertDialog(context, "low_memory_restore");
            } else {
                isMemoryStateAllowed = true;
            }
        }

        return isMemoryStateAllowed;
    }

    public static boolean isApplicationOpened() {
        return isApplicationOpened;
    }

    public static void setApplicationOpened(boolean isRunning) {
        isApplicationOpened = isRunning;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this launch from a service or application context, which Android
     * rejects without it. The "autobackup" extra tells AlertDialogActivity which message to show.
     */
    private static void showAlertDialog(Context context, String fromMethod) {
        Log.d(TAG, "showAlertDialog()");
        Intent intent = new Intent(context, AlertDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("autobackup", fromMethod);
        context.startActivity(intent);
    }

    /**
     * Checks only the in-memory cache, with no preference read and no mount check.
     */
    public static boolean isOTGConnected() {
        return OTG_Path != null;
    }

    /**
     * Only a null cache triggers the preference read. Once a value is loaded, later changes made
     * to the preference outside setOTGPath are not seen, while a stored null makes every call read
     * the preference again.
     */
    public static String getOTGPath(Context context) {
        if (OTG_Path == null) {
            SharedPreferences settings = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
            OTG_Path = settings.getString(Utils.USB_BACKUP_OTG_PATH, null);
        }

        Log.d(TAG, "getOTGPath() " + OTG_Path);
        return OTG_Path;
    }

    /**
     * Writes through to both the cache and the preference. apply() persists asynchronously, and
     * putString with null removes the key, so a null path also clears the stored value.
     */
    public static void setOTGPath(Context context, String path) {
        SharedPreferences sharedPref = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);

        Log.d(TAG, "setOTGPath(): path  " + path);

        OTG_Path = path;
        sharedPref.edit().putString(Utils.USB_BACKUP_OTG_PATH, OTG_Path).apply();
    }

    public static void setSettingsActivityLaunchedState(boolean state) {
        Log.d(TAG, "setSettingsActivityLaunchedState " + state);
        isSettingsActivityLaunched = state;
    }

    public static boolean isSettingsActivityLaunched() {
        Log.d(TAG, "isSettingsActivityLaunched() " + isSettingsActivityLaunched);
        return isSettingsActivityLaunched;
    }

    public static boolean isBackupRunning() {
        Log.d(TAG, "isBackupRunning() " + isBackupRunning);
        return isBackupRunning;
    }

    public static void setBackupRunning(boolean isRunning) {
        Log.d(TAG, "setBackupRunning() " + isRunning);
        isBackupRunning = isRunning;
    }

    /**
     * Kept separate from isBackupRunning, and resetFlags does not clear it.
     */
    public static void setADBBackupRunning(boolean isRunning) {
        Log.d(TAG, "setBackupRunning() " + isRunning);
        isADBBackupRunning = isRunning;
    }

    public static boolean isADBBackupRunning() {
        return isADBBackupRunning;
    }

    public static boolean isRestoreRunning() {
        Log.d(TAG, "isRestoreRunning() " + isRestoreRunning);
        return isRestoreRunning;
    }

    public static void setRestoreRunning(boolean isRunning) {
        Log.d(TAG, "setRestoreRunning() " + isRunning);
        isRestoreRunning = isRunning;
    }

    public static boolean isEmptyRunning() {
        Log.d(TAG, "isEmptyRunning() " + isEmptyRunning);
        return isEmptyRunning;
    }

    public static void setEmptyRunning(boolean isRunning) {
        Log.d(TAG, "setEmptyRunning() " + isRunning);
        isEmptyRunning = isRunning;
    }

    public static boolean isProgressRunning() {
        Log.d(TAG, "isProgressRunning() " + isProgressRunning);
        return isProgressRunning;
    }

    public static void setProgressRunning(boolean isRunning) {
        Log.d(TAG, "setProgressRunning() " + isRunning);
        isProgressRunning = isRunning;
    }

    /**
     * resetFlags leaves this flag alone; only this setter changes it.
     */
    public static void setBackupAndEmpty(boolean enabled) {
        Log.d(TAG, "setBackupAndEmpty() " + enabled);
        isBackupAndEmpty = enabled;
    }

    public static boolean isBackupAndEmpty() {
        Log.d(TAG, "isBackupAndEmpty() " + isBackupAndEmpty);
        return isBackupAndEmpty;
    }

    public static boolean isCancelledByUser() {
        Log.d(TAG, "isCancelledByUser() " + isCancelledByUser);
        return isCancelledByUser;
    }

    /**
     * resetFlags does not clear this flag, so a cancellation stays recorded until set to false
     * here.
     */
    public static void setCancelledByUser(boolean enabled) {
        Log.d(TAG, "setCancelledByUser() " + enabled);
        isCancelledByUser = enabled;
    }

    public static boolean isAutobackupMode() {
        Log.d(TAG, "isAutobackupMode() " + isAutobackupMode);
        return isAutobackupMode;
    }

    public static void setAutobackupMode(boolean enabled) {
        Log.d(TAG, "setAutobackupMode() " + enabled);
        isAutobackupMode = enabled;
    }

    /**
     * getExternalStorageState(File) reports the state of the volume holding that path, and a path
     * on no known volume yields an unknown state, so the result is false. The measuring helpers
     * below use this as their guard.
     */
    public static boolean isMediaMounted() {
        Log.d(TAG, "isMediaMounted() " + OTG_Path);
        return OTG_Path != null && Environment.getExternalStorageState(new File(OTG_Path)).equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean getIsConnected() {
        return isConnected;
    }

    public static void setIsConnected(boolean connected) {
        isConnected = connected;
    }

    public static boolean getIsConnecting() {
        return isConnecting;
    }

    public static void setIsConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    /**
     * Matches only the exact process name, so a secondary process with a suffixed name never
     * counts. A null process list is treated as not in the foreground.
     */
    public static boolean isAppOnForeGround(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals("com.sec.android.autobackup")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes depth-first and stops at the first failure, which leaves the remaining entries in
     * place. A directory whose listing fails returns false without deleting anything. A plain file
     * is deleted directly, and a path that doesn't exist returns false from delete().
     */
    public static boolean deleteDir(File dir) {
        Log.d(TAG, "deleteDir()");

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Despite its name, totalBlocks holds bytes: block count times block size. The guard checks
     * the USB path, whatever path is passed. A path StatFs rejects with IllegalArgumentException,
     * like an unmounted volume, yields 0.
     */
    public static long totalMemory(String path) {
        Log.d(TAG, "totalMemory()");
        long blockSize = 0;
        long totalBlocks = 0;

        if (isMediaMounted()) {
            try {
                StatFs stat = new StatFs(path);
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong() * blockSize;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return totalBlocks;
    }

    /**
     * The profile name itself is the preference key, and a stored empty string counts as absent.
     */
    public static boolean isProfilePresent(Context context, String profileName) {
        SharedPreferences mSettings = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
        return mSettings != null && !TextUtils.isEmpty(mSettings.getString(profileName, ""));
    }

    /**
     * The limit is 10 stored profiles. processType picks the dialog: "processBackup" for backup,
     * anything else for export. No stored list counts as below the limit.
     */
    public static boolean isMaxProfileLimitReached(Context context, String processType) {
        Log.d(TAG, "isMaxProfileLimitReached()");
        boolean isMaxLimitReached = false;

        SharedPreferences mSettings = context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
        // Only the size of the stored set is read; the set is never modified here.
        Set<String> existingProfileList = mSettings.getStringSet("ProfileList", null);

        if (existingProfileList != null && existingProfileList.size() >= 10) {
            isMaxLimitReached = true;
            if (processType.equals("processBackup")) {
                showAlertDialog(context, "max profile reached backup");
            } else {
                showAlertDialog(context, "max profile reached export");
            }
        }
        return isMaxLimitReached;
    }

    /**
     * Uses available blocks, the space usable by apps, not all free blocks. Example: 250,000
     * available blocks of 4096 bytes give 1,024,000,000 bytes.
     */
    public static long freeMemory(String path) {
        Log.d(TAG, "freeMemory()");
        long blockSize = 0;
        long availableBlocks = 0;
        long freeBlocks = 0;

        if (isMediaMounted()) {
            try {
                StatFs stat = new StatFs(path);
                availableBlocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();
                freeBlocks = availableBlocks * blockSize;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return freeBlocks;
    }

    /**
     * Total minus available, so blocks reserved by the file system count as busy. Returns 0 when
     * the USB path is not mounted or StatFs fails.
     */
    public static long busyMemory(String path) {
        Log.d(TAG, "busyMemory()");
        long blockSize = 0;
        long totalBlocks = 0;
        long availableBlocks = 0;
        long freeBlocks = 0;

        if (isMediaMounted()) {
            try {
                StatFs stat = new StatFs(path);
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong() * blockSize;
                availableBlocks = stat.getAvailableBlocksLong();
                freeBlocks = availableBlocks * stat.getBlockSizeLong();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return totalBlocks - freeBlocks;
    }

    /**
     * Adds file lengths recursively. Any entry that is not a plain file is descended into, and a
     * listing that fails, for example on a file or an unreadable folder, contributes 0.
     */
    public static long getFolderSize(File folder) {

        long size = 0;
        File[] filelist = folder.listFiles();
        if (filelist == null) {
            return size;
        }
        for (File file : filelist) {
            if (file.isFile()) {
                size += file.length();
            } else {
                size += getFolderSize(file);
            }
        }

        return size;
    }

    /**
     * Creates a calendar event in calendar 1, one month after backupTime, with start and end at
     * the same instant and the formatted backup time and the number 30 in its description. It
     * stores the new event id under "eventID" for cancelAlarm, then adds an alert reminder.
     * Calendar.add clamps the day, so a backup on the 31st of a month lands on the last day of a
     * shorter next month.
     */
    public static void setAlarm(Context context, long backupTime) {
        Log.d(TAG, "setAlarm()");
        String uriString = "content://com.android.calendar/events";

        Uri dataUri = Uri.parse(uriString);
        ContentResolver cr = context.getContentResolver();

        String strTime = parseTime(context, backupTime);

        String descritpion = context.getResources().getString(R.string.backup_reminder_description,
                30, strTime);
        String title = context.getResources().getString(R.string.backup_drive_title);

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(backupTime);
        cal.add(Calendar.MONTH, 1);
        Long startTime = cal.getTimeInMillis();

        ContentValues event = new ContentValues();
        event.put("calendar_id", 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.ALL_DAY, 0);
        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.DTEND, startTime);
        event.put(CalendarContract.Events.DESCRIPTION, descritpion);
        event.put(CalendarContract.Events.HAS_ALARM, 1);

        // A null URI ends the call before any event id is stored. Only the reminder insert below
        // catches SecurityException; an exception from this insert propagates to the caller.
        Uri eventUri = cr.insert(dataUri, event);

        if (eventUri == null) {
            Log.d(TAG, "ALaram failed");
            return;
        }

        // The provider's URI ends in the numeric row id, which is what cancelAlarm later appends
        // to delete the event.
        long eventID = Long.parseLong(eventUri.getLastPathSegment());
        Log.d(TAG, "setAlarm " + eventID);

        SharedPreferences mSettings = context.getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putLong("eventID", eventID);
        // commit() writes synchronously, so the id is on disk before the reminder is inserted.
        editor.commit();

        ContentValues mValues = new ContentValues();
        mValues.put(CalendarContract.Reminders.EVENT_ID, Long.valueOf(eventID));
        // 0 minutes fires the alert at the event start.
        mValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        mValues.put(CalendarContract.Reminders.MINUTES, 0);
        try {
            cr.insert(CalendarContract.Reminders.CONTENT_URI, mValues);
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "SecurityException: " + e.getMessage());
        }

    }

    /**
     * Stored with commit(), which blocks until written. getRestoreTime returns 0 when no time was
     * ever saved.
     */
    public static void setRestoreTime(Context context, long restoreTime) {
        Log.d(TAG, "setRestoreTime()");
        SharedPreferences mSettings = context.getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putLong("RestoreTime", restoreTime);
        editor.commit();
    }

    public static long getRestoreTime(Context context) {
        Log.d(TAG, "getRestoreTime()");
        SharedPreferences mSettings = context.getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE);

        return mSettings.getLong("RestoreTime", 0);
    }

    /**
     * A null or empty name is ignored, which keeps the previously stored drive name.
     */
    public static void setRestoreDriveName(Context context, String name) {
        Log.d(TAG, "setRestoreDriveName()");
        if (name == null || name.equals("")) {
            return;
        }

        SharedPreferences mSettings = context.getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("RestoreDriveName", name);
        editor.commit();
    }

    public static String getRestoreDriveName(Context context) {
        Log.d(TAG, "getRestoreDriveName()");
        SharedPreferences mSettings = context.getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE);

        return mSettings.getString("RestoreDriveName", "");

    }

    /**
     * Reads OTG_Path/<folder>/.profile as JSON and returns PROFILE.device_name. It uses the cached
     * OTG_Path directly, so getOTGPath must have run first. A missing file returns null. An
     * unreadable file makes readFile return "", which fails to parse, so it also returns null.
     */
    public static String getDeviceNameFromProfile(String mSelectedFolder) {
        Log.d(TAG, "getDeviceNameFromProfile()");

        String mDeviceName = null;

        try {

            String oldProfilepath = OTG_Path + File.separator
                    + mSelectedFolder + "/.profile";
            File oldProfile = new File(oldProfilepath);

            if (oldProfile.exists()) {
                String oldJsonStr = readFile(oldProfile);

                JSONObject json = new JSONObject(oldJsonStr);

                JSONObject profileJson = json.getJSONObject("PROFILE");
                mDeviceName = profileJson.getString("device_name");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mDeviceName;
    }

    /**
     * Lines are concatenated without separators, which leaves JSON intact because line breaks are
     * only whitespace there. Any exception leaves the result as "", because the builder is copied
     * only after the whole file has been read.
     */
    public static String readFile(File file) {

        Log.d(TAG, "readFile()");
        String lines = "";

        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    "UTF8"));
            String line;
            StringBuilder result = new StringBuilder();

            while ((line = in.readLine()) != null) {
                result.append(line);
            }

            lines = result.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return lines;
    }

    /**
     * Deletes the event saved by setAlarm. With no stored id, the default 0 is appended. The key
     * is removed whatever the number of deleted rows.
     */
    public static void cancelAlarm(Context context) {
        Log.d(TAG, "cancelAlarm()");
        String uriString = "content://com.android.calendar/events";

        Uri dataUri = Uri.parse(uriString);
        SharedPreferences mSettings = context.getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE);

        Long eventID = mSettings.getLong("eventID", 0);
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(dataUri, eventID);

        int rows = context.getContentResolver().delete(deleteUri, null, null);
        mSettings.edit().remove("eventID").commit();
        Log.d(TAG, "cancelAlarm deleted " + rows);
    }

    /**
     * Below API 23, permissions are granted at install time, so only later versions check at
     * runtime.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Does not touch isCancelledByUser, isBackupAndEmpty, isAutobackupMode, isADBBackupRunning or
     * the values passed between components.
     */
    public static void resetFlags() {
        Log.d(TAG, "resetFlags()");

        isBackupRunning = false;
        isProgressRunning = false;
        isRestoreRunning = false;
        isEmptyRunning = false;
        isTaskCompleted = false;
    }

    /**
     * A name is rejected only when it differs from the profile's current device name, or there is
     * no profile or name, and a non-file entry already exists at that path on USB. Example:
     * renaming profile "A" to "B" while a folder "B" exists shows the toast and returns false.
     * Keeping "A" returns true even though folder "A" exists.
     */
    public static boolean isFolderNameValid(Context context, String deviceName,
                                            StorageProfile profile) {
        boolean isFolderNameValid = false;

        File newFolder = new File(Utils.getOTGPath(context) + File.separator + deviceName);

        if ((profile == null || profile.getDeviceName() == null ? true : !deviceName.equals(profile.getDeviceName()))
                && !newFolder.isFile() && newFolder.exists()) {

            Toast.makeText(context, context.getString(R.string.folder_exists_toast),
                    Toast.LENGTH_SHORT).show();
        } else {
            isFolderNameValid = true;
        }

        return isFolderNameValid;
    }

    /**
     * Writes obj as UTF-8 JSON. When oldProfile already exists, the text goes to newProfile first
     * and is then swapped in: oldProfile is deleted and newProfile is renamed onto it, but only if
     * newProfile is non-empty. An empty write therefore never replaces the existing file. Returns
     * false when writing throws (the exception is printed and the existing file is kept), or when
     * that rename, or the final removal of newProfile, fails.
     */
    public static boolean writeToJson(String oldProfile, String newProfile, JSONObject obj) {

        Log.d(TAG, "writeToJson()");
        boolean isWriteSucceed = false;
        Writer out = null;
        try {

            Log.d(TAG, "Writing json file " + oldProfile);

            File oldProfileFile = new File(oldProfile);

            // An existing profile is not overwritten directly; the new content goes to newProfile first
            String targetProfile = oldProfile;
            if (oldProfileFile.exists()) {
                targetProfile = newProfile;
            }

            Log.d(TAG, "File: " + targetProfile);

            File file = new File(targetProfile);
            // The return value is ignored; FileOutputStream truncates an existing file anyway.
            file.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            out.write(obj.toString());
            out.flush();
            out.close();
            isWriteSucceed = true;
            Log.d(TAG, "write complete json file " + oldProfile);

        } catch (UnsupportedEncodingException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            // out is non-null only once the output stream has opened, and the swap is tried only
            // after the whole write succeeded, so a failed write never replaces the existing file.
            // Closing an already closed writer has no effect.
            try {
                if (out != null) {
                    out.close();
                    File profileFile = new File(newProfile);
                    File oldProfFile = new File(oldProfile);
                    if (isWriteSucceed && profileFile.exists() && profileFile.length() > 0 && oldProfFile.delete()) {
                        if (!profileFile.renameTo(oldProfFile))
                            isWriteSucceed = false;
                    }
                }
                // Removes a newProfile that is still present when no rename happened. After a
                // successful rename it no longer exists, so nothing is deleted.
                if (isWriteSucceed) {
                    File file = new File(newProfile);
                    if (file.exists()) {
                        if (!file.delete())
                            isWriteSucceed = false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isWriteSucceed;
    }

    /**
     * Uses the default locale. For example, 14:05 prints as 14:05 in 24-hour mode and as 02:05
     * with a locale AM/PM marker otherwise.
     */
    public static String parseTime(Context context, long time) {
        Log.d(TAG, "parseTime()");
        boolean is24hourformat = DateFormat.is24HourFormat(context);
        SimpleDateFormat dt = new SimpleDateFormat(is24hourformat ? DATE_FORMAT : DATE_FORMAT12);
        return dt.format(new Date(time));
    }

    public static void cancelNotification(Context context, int id) {
        Log.d(TAG, "cancelNotification()");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Cancels exactly the four ids defined above; other notifications stay posted.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.cancel(NOTIFICATION_ID_1);
        notificationManager.cancel(NOTIFICATION_ID_2);
        notificationManager.cancel(NOTIFICATION_ID_EMPTY);
    }

    /**
     * Returns the platform's per-device ANDROID_ID string from secure settings.
     */
    public static String getPhoneId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the user-visible device name from global settings, which may be null when it is unset.
     */
    public static String getDeviceName(Context context) {
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    /**
     * Measures primary external storage, but totalMemory gates on the USB mount, so this is 0
     * while no USB path is mounted.
     */
    public static long getPhoneTotalMemory() {
        long totalMemory = totalMemory(Environment.getExternalStorageDirectory().getAbsolutePath());
        LogUtil.d(TAG, "getPhoneTotalMemory: " + totalMemory);
        return totalMemory;
    }

    public static long getPhoneFreeMemory() {
        long freeMemory = freeMemory(Environment.getExternalStorageDirectory().getAbsolutePath());
        LogUtil.d(TAG, "getPhoneFreeMemory: " + freeMemory);
        return freeMemory;
    }

    /**
     * Integer math truncates. Example: 48,000,000,000 used of 64,000,000,000 total gives 75. A
     * zero total returns 0 instead of dividing.
     */
    public static int getPhoneUsedPercent() {
        long total = getPhoneTotalMemory();
        long used = busyMemory(Environment.getExternalStorageDirectory().getAbsolutePath());
        int result = 0;
        if (total != 0) {
            result = (int) (100 * used / total);
        }
        LogUtil.d(TAG, "getPhoneUsedPercent: " + result);
        return result;
    }

    /**
     * 100 * itemCount / usedSize, truncated: itemCount 250 and usedSize 1000 give 25. A null
     * profile or a usedSize of 0 or less gives 0.
     */
    private static int getProfileBackupPercent(Context context) {
        int result = 0;
        StorageProfile profile = StorageProfileManager.getProfile(context);
        if (profile != null) {
            long itemCount = profile.getItemCount();
            long usedSize = profile.getUsedSize();
            if (usedSize > 0)
                result = (int) (100 * itemCount / usedSize);
            LogUtil.d(TAG, "getProfileBackupPercent: " + result);
        }
        return result;
    }

    /**
     * The remainder is usedSize minus (itemCount + totalSize): used 1000, items 250 and total 500
     * leave 250, so 25. A larger sum gives a negative percent; a null profile or zero usedSize
     * gives 0.
     */
    private static int getProfileOtherPercent(Context context) {
        int result = 0;
        StorageProfile profile = StorageProfileManager.getProfile(context);
        if (profile != null) {
            long itemCount = profile.getItemCount();
            long used = profile.getUsedSize();
            long servicefiles = used - (itemCount + profile.getTotalSize());
            if (used > 0)
                result = (int) (100 * servicefiles / used);
            LogUtil.d(TAG, "getProfileOtherPercent: " + result);
        }
        return result;
    }

    /**
     * A null profile leaves every view untouched. On the drive bar, primary progress shows the
     * remainder percent and secondary progress shows the item percent; the device bar shows phone
     * usage.
     */
    public static void displayStorageDeviceInfo(View rootView, Context context) {
        StorageProfile profile = StorageProfileManager.getProfile(context);
        LogUtil.d(TAG, "displayStorageDeviceInfo");
        if (profile != null) {
            TextView deviceAvailableSize = (TextView) rootView.findViewById(R.id.device_available_size);
            TextView usbAvailableSize = (TextView) rootView.findViewById(R.id.usbstorage_available_size);

            DriveProgressBar driveProgressbar = (DriveProgressBar) rootView.findViewById(R.id.progressbar_usbstorage);
            DeviceProgressBar deviceProgressbar = (DeviceProgressBar) rootView.findViewById(R.id.progressbar_phoneid);
            long itemCount = profile.getItemCount();
            int userFilesSize = getProfileBackupPercent(context);

            if (itemCount > 0) {
                // Any nonzero item count shows at least 2%, so a small share that truncates to 0
                // or 1 still appears on the bar.
                userFilesSize = userFilesSize < 2 ? 2 : userFilesSize;
            }
            deviceAvailableSize.setText(context.getString(R.string.available_space, getGbFormattedSizeString(context, getPhoneFreeMemory())));
            // The USB label shows profile.getTotalSize() through the available_space string.
            usbAvailableSize.setText(context.getString(R.string.available_space, getGbFormattedSizeString(context, profile.getTotalSize())));

            driveProgressbar.setProgress(getProfileOtherPercent(context));
            driveProgressbar.setSecondaryProgress(userFilesSize);
            deviceProgressbar.setProgress(getPhoneUsedPercent());
        }
    }

    /**
     * Sets the animation image first, then the sizes; the two steps are independent.
     */
    public static void displayDeviceInfo(Context context, View rootView, String processType) {
        displayProgressAnimationImage(context, rootView, processType);
        displayStorageDeviceInfo(rootView, context);
    }

    /**
     * Only the backup case clears the frame background; restore and other types keep whatever
     * background it already has. Any type other than backup or restore gets the export image.
     */
    public static void displayProgressAnimationImage(Context context, View rootView, String processType) {
        final FrameLayout bg = (FrameLayout) rootView.findViewById(R.id.progress_bgimg);
        final ImageView progressAnimationImage = (ImageView) rootView.findViewById(R.id.progress_img);

        if (processType.equals("processBackup")) {
            progressAnimationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.backup_data_progress));
            bg.setBackground(null);
        } else if (processType.equals("processRestore")) {
            progressAnimationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.restore_data_progress));
        } else {
            progressAnimationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.export_data_progress));
        }
    }

    /**
     * The value 50 is only inserted into the message; nothing here enforces the limit.
     */
    public static void showMaxCharLimitToast(Context context) {
        Toast.makeText(context, context.getString(R.string.max_characters_reached, 50),
                Toast.LENGTH_SHORT).show();

    }

    /**
     * isTaskCompleted is cleared before the screen starts. Unlike showAlertDialog, no
     * FLAG_ACTIVITY_NEW_TASK is added, so this expects an Activity context.
     */
    public static void startProcess(Context context, String processType, boolean isFromAlert) {
        Utils.setTaskCompleted(false);
        Intent intent = new Intent(context, ProgressActivity.class);
        intent.putExtra("processType", processType);
        intent.putExtra("startService", isFromAlert);
        context.startActivity(intent);
    }

    public static void showBackupAlertDialog(Context context) {
        LogUtil.d(TAG, "showBackupAlertDialog()");
        Intent intent = new Intent(context, AlertAutoBackupDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the app is not in the foreground, FLAG_ACTIVITY_CLEAR_TASK together with
        // FLAG_ACTIVITY_NEW_TASK clears the task before the dialog opens.
        if (!isAppOnForeGround(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Pairs the item_type string array with the rows below by position, so entry i gets row i.
     * Column 0 is a string resource and column 1 a drawable. The array must have at most four
     * entries. An itemType not in the array makes get return null, and indexing that throws
     * NullPointerException. The map is rebuilt on every call.
     */
    public static int getItemData(Context context, String itemType, int column) {

        String[] itemTypeList = context.getResources().getStringArray(R.array.item_type);
        Integer[][] item = new Integer[][] {
                { R.string.image_data, R.drawable.images_icon },
                { R.string.movie_data, R.drawable.video_icon },
                { R.string.music_data, R.drawable.audio_icon },
                { R.string.document_data, R.drawable.document_icon } };
        Map<String, Integer[]> itemMap = new HashMap<String, Integer[]>();
        for (int i = 0; i < itemTypeList.length; i++) {
            itemMap.put(itemTypeList[i], item[i]);
        }

        return itemMap.get(itemType)[column];
    }

    /**
     * The tint is chosen by the same position in item_type that getItemData uses, so the tint
     * array must stay in the same order as the rows there.
     */
    public static Drawable getTintedDrawable(Context context, String itemType) {
        Integer[] imageTint = new Integer[] {
                R.color.user_file_list_images_tint,
                R.color.user_file_list_video_tint,
                R.color.user_file_list_music_tint,
                R.color.user_file_list_docs_tint };

        String[] itemTypeList = context.getResources().getStringArray(R.array.item_type);
        int imageRes = getItemData(context, itemType, 1);
        int index = Arrays.asList(itemTypeList).indexOf(itemType);
        Drawable itemIcon = context.getResources().getDrawable(imageRes);
        itemIcon.setTint(context.getResources().getColor(imageTint[index]));

        return itemIcon;
    }

    /**
     * True only when the Java system property is exactly "1"; a missing property reads as "0", so
     * it returns false.
     */
    public static boolean is(String property) {
        return "1".equals(System.getProperty(property, "0"));
    }

    /**
     * Uses the same formulas as getProfileBackupPercent and getProfileOtherPercent, applied to the
     * given profile, which must not be null. Example: used 1000, items 250, total 500 put 25% on
     * both secondary and primary progress. The 2% minimum applies to the item share just as in
     * displayStorageDeviceInfo.
     */
    public static void displayUSBProfileInfo(Context context, View rootView, StorageProfile profile) {
        LogUtil.d(TAG, "displayUSBProfileInfo");
        DriveProgressBar progressbar = (DriveProgressBar) rootView.findViewById(R.id.progressbar_drive);
        TextView driveName = (TextView) rootView.findViewById(R.id.drive_name);
        TextView userFilesSize = (TextView) rootView.findViewById(R.id.total_size);
        TextView servicefileSize = (TextView) rootView.findViewById(R.id.available_size);
        long itemCount = profile.getItemCount();
        long usedSize = profile.getUsedSize();
        long availableSize = profile.getTotalSize();

        long servicefiles = usedSize - (availableSize + itemCount);
        int userFilesSizePercent = 0;
        int servicefilesizePercent = 0;
        if (usedSize > 0)
            servicefilesizePercent = (int) (servicefiles * 100 / usedSize);
        if (usedSize > 0)
            userFilesSizePercent = (int) (100 * itemCount / usedSize);

        if (itemCount > 0) {
            userFilesSizePercent = userFilesSizePercent < 2 ? 2 : userFilesSizePercent;
        }

        progressbar.setSecondaryProgress(userFilesSizePercent);
        progressbar.setProgress(servicefilesizePercent);
        driveName.setText(profile.getLocation());
        userFilesSize.setText(context.getString(R.string.total_size, getGbFormattedSizeString(context, usedSize)));
        servicefileSize.setText(context.getString(R.string.available_space, getGbFormattedSizeString(context, availableSize)));

    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns its last broadcast
     * without subscribing. The raw EXTRA_LEVEL is returned unscaled, or -1 when missing.
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        LogUtil.d(TAG, " getBatteryLevel " + batteryLevel);
        return batteryLevel;
    }

    public static void setFromActivity(boolean isFromActivity) {
        isFromActivityTrue = isFromActivity;
        Log.d("AutoDetectService", "isFromActivity" + isFromActivityTrue);
    }

    public static boolean getFromActivity() {
        Log.d("AutoDetectService", "isFromActivityTrue" + isFromActivityTrue);
        return isFromActivityTrue;
    }

    /**
     * Stores only the password-folder flag; the log line prints isFromActivityTrue.
     */
    public static void setPasswordFolderChanged(boolean isPassChanged) {
        passwordFolderChanged = isPassChanged;
        Log.d("AutoDetectService", "isFromActivity" + isFromActivityTrue);
    }

    public static boolean getPasswordFolderChanged() {
        Log.d("AutoDetectService", "isFromActivityTrue" + isFromActivityTrue);
        return passwordFolderChanged;
    }

    public static boolean isAutoDataBackupServiceRunning() {
        return isAutoDataBackupServiceRunning;
    }

    public static void setAutoDataBackupServiceRunning(boolean running) {
        isAutoDataBackupServiceRunning = running;
    }

    public static void setProfileId(String id) {
        profileIdADB = id;
    }

    public static String getProfileId() {
        return profileIdADB;

    }

    public static void setTotalUSBSize(long size) {
        usbSizeADB = size;

    }

    /**
     * Boxes the stored primitive, so this never returns null; it returns 0 before any set.
     */
    public static Long getTotalUSBSize() {
        return usbSizeADB;

    }

    public static void setAvailableUSBSize(long size) {
        usbSizeAvaialbleADB = size;

    }

    public static long getAvaiableUSBSize() {
        return usbSizeAvaialbleADB;
    }

    public static void setFolderName(String folderName) {
        folderNameADB = folderName;
    }

    public static void setPhoneWifiMacAddress(String macAddress) {
        phonewifiMacaddress = macAddress;
    }

    public static String getPhoneWifiMacAddress() {
        return phonewifiMacaddress;
    }

    public static String getFolderName() {
        return folderNameADB;
    }

    public static void setUSBName(String usbName) {
        usbNameADB = usbName;

    }

    public static String getUSBName() {
        return usbNameADB;
    }

    public static void setUSBSerialid(String serialId) {
        USBSerialIdADB = serialId;

    }

    public static String getUSBSerialid() {
        return USBSerialIdADB;
    }

    /**
     * The pin is kept in serialIdADB, which getPin reads back.
     */
    public static void setPin(String pin) {
        serialIdADB = pin;

    }

    public static String getPin() {
        return serialIdADB;
    }

    /**
     * The resource string must take two format arguments, the number and then the unit. A resource
     * id of 0 or less returns "". Example: 2,500,000,000 bytes gives "2.3" (2.328 with HALF_UP)
     * and the gigabyte unit.
     */
    public static String getStartButtonText(Context context, int buttonResourceId, long value) {
        return buttonResourceId > 0 ? String.format(context.getString(buttonResourceId),
                getNumberFormattedString(value, RoundingMode.HALF_UP), getUnitFormattedSizeString(context, value)) : ("");
    }

    /**
     * roundingMode matters only in the GB branch; MB always rounds down, and KB is truncated by
     * long division. Examples: 999 prints as "999"; 5,000 is 5000/1024 = 4, so "4"; 15,000,000 is
     * 14.30 MB, which has mbSize 14 and pattern "#0.#", so "14.3"; 150,000,000 is 143.05, so
     * "143". Default DecimalFormat groups digits according to the locale.
     */
    private static String getNumberFormattedString(long value, RoundingMode roundingMode) {
        String formattedString;
        if (value == 0) {
            DecimalFormat df = new DecimalFormat();
            formattedString = df.format((long) 0);
        } else if (value < UNIT_10x3) {
            DecimalFormat df = new DecimalFormat();
            formattedString = df.format(value);
        } else if (value < UNIT_10x6) {
            DecimalFormat df = new DecimalFormat();
            formattedString = df.format(value / MEMORY_UNIT_KB);
        } else if (value < UNIT_10x9) {
            DecimalFormat df;
            final int mbSize = (int) (value / MEMORY_UNIT_MB);
            if (mbSize < 10) {
                df = new DecimalFormat("0.##");
            } else if (mbSize < 100) {
                df = new DecimalFormat("#0.#");
            } else {
                df = new DecimalFormat("##0");
            }
            df.setRoundingMode(RoundingMode.DOWN);
            formattedString = df.format(value / MEMORY_UNIT_MB);
        } else {
            DecimalFormat df = new DecimalFormat("##0.#");
            df.setRoundingMode(roundingMode);
            formattedString = df.format((double) value / MEMORY_UNIT_GB);
        }

        return formattedString;
    }

    public static String getGbFormattedSizeString(Context context, long value) {
        String formattedString = getNumberFormattedString(value, RoundingMode.HALF_UP);

        // Zero uses the MB template, so an empty size reads as 0 in megabytes;
        // getUnitFormattedSizeString makes the same choice.
        if (value == 0) {
            formattedString = context.getString(R.string.string_mb, formattedString);
        } else if (value < UNIT_10x3) {
            formattedString = String.format(context.getString(R.string.string_byte), formattedString);
        } else if (value < UNIT_10x6) {
            formattedString = context.getString(R.string.string_kb, formattedString);
        } else if (value < UNIT_10x9) { //MB
            formattedString = context.getString(R.string.string_mb, formattedString);
        } else {
            //GB
            formattedString = context.getString(R.string.string_gb, formattedString);
        }
        return formattedString;
    }

    /**
     * stringResId must take two arguments, the formatted number and then the unit name from
     * getUnitFormattedSizeString.
     */
    public static String getGbFormattedSizeString(Context context, long size, int stringResId) {
        String formattedString = getNumberFormattedString(size, RoundingMode.HALF_UP);
        return context.getString(stringResId, formattedString, getUnitFormattedSizeString(context, size));
    }

    /**
     * Uses the same thresholds as getNumberFormattedString, so the unit always matches the number
     * it is paired with, including MB for zero.
     */
    public static String getUnitFormattedSizeString(Context context, long size) {
        String formattedString = "";
        if (size == 0) {
            //MB
            formattedString = context.getString(R.string.megabyteShort);
        } else if (size < UNIT_10x3) {
            formattedString = String.format(context.getString(R.string.byteShort));
        } else if (size < UNIT_10x6) {
            //KB
            formattedString = context.getString(R.string.kilobyteShort);
        } else if (size < UNIT_10x9) {
            //MB
            formattedString = context.getString(R.string.megabyteShort);
        } else {
            //GB
            formattedString = context.getString(R.string.gigabyteShort);
        }
        return formattedString;
    }

    /**
     * Compares only the layout-direction bits of screenLayout.
     */
    public static boolean isRTLMode(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK)
                == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL;
    }

    public static boolean isTaskCompleted() {
        Log.d(TAG, "isTaskCompleted() " + isTaskCompleted);
        return isTaskCompleted;
    }

    public static void setTaskCompleted(boolean enabled) {
        Log.d(TAG, "setTaskCompleted() " + enabled);
        isTaskCompleted = enabled;
    }

    /**
     * Opens the store activity named in the intent and passes this app's package name under
     * "GUID". resolveActivity skips the launch when nothing handles the intent; the catch covers
     * the activity disappearing between check and start.
     */
    public static void jumpToSamsungApps(Context context) {

        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps",
                            "com.sec.android.app.samsungapps.Main");
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Returns "0" when the package is not installed or the PackageManager is null.
     */
    public static String getVersionCode(Context context, String packageName) {

        PackageManager pMgr = context.getPackageManager();
        int versionCode = 0;
        if (null != pMgr) {
            try {
                PackageInfo toolInfo = pMgr.getPackageInfo(packageName, 0);
                if (null != toolInfo) {
                    versionCode = toolInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Application Not Found.");
            }
        }
        return String.valueOf(versionCode);
    }

    /**
     * The badge, server and card values live in Auto_Backup_Shared_Preferences, a separate file
     * from UsbBackupService_prefs, and apply() writes them asynchronously.
     */
    public static void setAboutBadgeCount(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("Auto_Backup_Shared_Preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("about_usb_backup", count).apply();
    }

    public static int getAboutBadgeCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Auto_Backup_Shared_Preferences", Context.MODE_PRIVATE);
        return prefs.getInt("about_usb_backup", 0);
    }

    public static void setServerVersionCode(Context context, int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences("Auto_Backup_Shared_Preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("server_version_code", versionCode).apply();
    }

    public static int getServerVersionCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Auto_Backup_Shared_Preferences", Context.MODE_PRIVATE);
        return prefs.getInt("server_version_code", 0);
    }

    public static void setCardVersionCode(Context context, int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences("Auto_Backup_Shared_Preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("preferences_update_card", versionCode).apply();
    }

    /**
     * The caller's latestVersionCode is the default, so a card version never stored reads as the
     * latest.
     */
    public static int getCardVersionCode(Context context, int latestVersionCode) {
        SharedPreferences prefs = context.getSharedPreferences("Auto_Backup_Shared_Preferences", Context.MODE_PRIVATE);
        return prefs.getInt("preferences_update_card", latestVersionCode);
    }

    /**
     * Reads any int key from Auto_Backup_Shared_Preferences, with the caller's default when the
     * key is absent.
     */
    public static int getSharedPreferenceValue(Context context, String key, int defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences("Auto_Backup_Shared_Preferences", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultVal);
    }

    public static void setBucketSize(Long bucketSize) {
        bucketSizeADB = bucketSize;
    }

    public static Long getBucketSize() {
        return bucketSizeADB;
    }

    /**
     * In-memory flag only, read back by getIsSending.
     */
    public static void setIsSending(boolean sending) {
        isSending = sending;
    }

    public static boolean getIsSending() {
        return isSending;
    }

    public static void setAutoHomeActivity(boolean isHome) {
        isAutoHomeActivity = isHome;
    }

    public static boolean getAutoHomeActivity() {
        return isAutoHomeActivity;
    }
}
