/*
 * Holds screen codes (SID_) and event codes (EID_) and sends one event per call through four
 * sendSAEventLog overloads. Each overload passes the screen code, event name and, if given, a
 * detail string and a number along a call chain on a new e, then hands the result to the object
 * from g.a(). Any Exception in that chain is caught and written to the debug log, so none reaches
 * the caller. All codes are strings, and several constants share a code, six of them "1001", so a
 * code alone does not name one action; each send also carries a screen code.
 */
package com.sec.android.autobackup.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SaLogging {

    /**
     * Backup-screen controls use 2001 to 2012, while its dialog and alert events use the shared
     * 1xxx range, so the dialog-cancel and low-memory constants both hold "1002".
     */
    public static final String EID_USB_BACKUP_BACKUP_DATA_DIALOUG_CANCEL = "1002";
    public static final String EID_USB_BACKUP_BACKUP_DATA_DIALOUG_START = "1003";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_BACKUP_NOW_BUTTON_CLICKED = "2003";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_BACK_ARROW_CLICKED = "2001";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_CANCEL_BUTTON_CLICKED = "2012";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_FOLDER_NAME_CLICKED = "2002";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_LOW_BATTERY_ALERT = "1001";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_LOW_MEMORY_ALERT = "1002";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_RADIO_BUTTON_AUDIO_CLICKED = "2004";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_RADIO_BUTTON_DOCUMENT_CLICKED = "2005";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_RADIO_BUTTON_IMAGE_CLICKED = "2006";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_RADIO_BUTTON_VIDEO_CLICKED = "2007";

    /**
     * Select-button codes follow the radio-button codes in the same audio, document, image, video
     * order: radio 2004 to 2007, select 2008 to 2011.
     */
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_SELECT_BUTTON_AUDIO_CLICKED = "2008";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_SELECT_BUTTON_DOCUMENT_CLICKED = "2009";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_SELECT_BUTTON_IMAGE_CLICKED = "2010";
    public static final String EID_USB_BACKUP_BACKUP_DATA_SCREEN_SELECT_BUTTON_VIDEO_CLICKED = "2011";
    public static final String EID_USB_BACKUP_CONTINUE_CLICKED = "1001";
    /**
     * Drive codes run on across the drive name and drive edit screens without restarting: edit
     * 1009, delete 1010, edit cancel 1011, save 1012, then delete-dialog cancel 1013 and OK 1014.
     */
    public static final String EID_USB_BACKUP_DRIVE_EDIT_SCREEN_CANCEL_CLICKED = "1011";
    public static final String EID_USB_BACKUP_DRIVE_EDIT_SCREEN_SAVE_CLICKED = "1012";
    public static final String EID_USB_BACKUP_DRIVE_NAME_SCREEN_DELETE_CLICKED = "1010";
    public static final String EID_USB_BACKUP_DRIVE_NAME_SCREEN_DELETE_DIALOUG_CANCEL_CLICKED = "1013";
    public static final String EID_USB_BACKUP_DRIVE_NAME_SCREEN_DELETE_DIALOUG_OK_CLICKED = "1014";
    public static final String EID_USB_BACKUP_DRIVE_NAME_SCREEN_EDIT_CLICKED = "1009";

    /**
     * Export-screen controls mirror the backup screen slot for slot with a leading 4 instead of 2,
     * for example back arrow 4001 against 2001 and cancel 4012 against 2012; its dialog and alert
     * codes are 1001 to 1004.
     */
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_BACK_ARROW_CLICKED = "4001";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_CANCEL_BUTTON_CLICKED = "4012";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_CONFIRMATION_DIALOUG_CANCEL_CLICKED = "1001";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_CONFIRMATION_DIALOUG_START_CLICKED = "1002";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_EXPORT_NOW_BUTTON_CLICKED = "4003";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_FOLDER_NAME_CLICKED = "4002";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_LOW_BATTERY_ALERT = "1003";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_LOW_MEMORY_ALERT = "1004";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_RADIO_BUTTON_AUDIO_CLICKED = "4004";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_RADIO_BUTTON_DOCUMENT_CLICKED = "4005";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_RADIO_BUTTON_IMAGE_CLICKED = "4006";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_RADIO_BUTTON_VIDEO_CLICKED = "4007";

    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_SELECT_BUTTON_AUDIO_CLICKED = "4008";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_SELECT_BUTTON_DOCUMENT_CLICKED = "4009";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_SELECT_BUTTON_IMAGE_CLICKED = "4010";
    public static final String EID_USB_BACKUP_EXPORT_DATA_SCREEN_SELECT_BUTTON_VIDEO_CLICKED = "4011";
    /**
     * Home-screen codes: settings 1001, backup 1002, restore 1003, export 1004.
     */
    public static final String EID_USB_BACKUP_HOME_SCREEN_BACKUP_DATA_OPERATION_CLICKED = "1002";
    public static final String EID_USB_BACKUP_HOME_SCREEN_EXPORT_DATA_OPERATION_CLICKED = "1004";
    public static final String EID_USB_BACKUP_HOME_SCREEN_RESTORE_DATA_OPERATION_CLICKED = "1003";
    public static final String EID_USB_BACKUP_HOME_SCREEN_SETTINGS_CLICKED = "1001";
    public static final String EID_USB_BACKUP_LOW_STORAGE_EXPORT_DATA_NOTIFICATION_START = "1008";
    /**
     * Restore-screen controls use the 3xxx range with the same slot numbers as backup and export,
     * for example restore-now 3003 alongside 2003 and 4003.
     */
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_BACK_ARROW_CLICKED = "3001";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_CANCEL_BUTTON_CLICKED = "3012";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_FOLDER_NAME_CLICKED = "3002";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_LOW_BATTERY_ALERT = "1001";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_LOW_MEMORY_ALERT = "1002";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_RADIO_BUTTON_AUDIO_CLICKED = "3004";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_RADIO_BUTTON_DOCUMENT_CLICKED = "3005";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_RADIO_BUTTON_IMAGE_CLICKED = "3006";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_RADIO_BUTTON_VIDEO_CLICKED = "3007";

    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_RESTORE_NOW_BUTTON_CLICKED = "3003";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_SELECT_BUTTON_AUDIO_CLICKED = "3008";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_SELECT_BUTTON_DOCUMENT_CLICKED = "3009";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_SELECT_BUTTON_IMAGE_CLICKED = "3010";
    public static final String EID_USB_BACKUP_RESTORE_DATA_SCREEN_SELECT_BUTTON_VIDEO_CLICKED = "3011";
    public static final String EID_USB_BACKUP_RESTORE_FROM_BACKUP_FOLDER_POPUP_SCREEN_CANCEL_CLICKED = "1001";
    public static final String EID_USB_BACKUP_RESTORE_FROM_BACKUP_FOLDER_POPUP_SCREEN_OK_CLICKED = "1002";
    /**
     * Settings-screen rows take 1005 to 1008, continuing after the home-screen codes 1001 to 1004.
     */
    public static final String EID_USB_BACKUP_SETTINGS_SCREEN_AUTO_BACKUP_CLICKED = "1005";
    public static final String EID_USB_BACKUP_SETTINGS_SCREEN_BACKUP_REMINDERS_CLICKED = "1006";
    public static final String EID_USB_BACKUP_SETTINGS_SCREEN_DRIVE_NAME_CLICKED = "1008";
    public static final String EID_USB_BACKUP_SETTINGS_SCREEN_LOW_STORAGE_WARNING_CLICKED = "1007";
    public static final String EID_USB_BACKUP_USB_DEVICE_CONNECTED_NOTIFICATION = "1005";
    public static final String LOGS_VERSION = "1.0";
    /**
     * Kept as strings so the launcher and notification codes keep their leading zeros ("001",
     * "003"); the app's own screens fall between 101 and 111.
     */
    public static final String SID_USB_BACKUP_BACKUP_DATA_SCREEN = "105";
    public static final String SID_USB_BACKUP_DRIVE_EDIT_SCREEN = "104";
    public static final String SID_USB_BACKUP_DRIVE_NAME_SCREEN = "103";
    public static final String SID_USB_BACKUP_EXPORT_DATA_SCREEN = "107";
    public static final String SID_USB_BACKUP_HOME_SCREEN = "101";
    public static final String SID_USB_BACKUP_IMAGE_SELECTION_SCREEN = "110";
    public static final String SID_USB_BACKUP_LAUNCHER_SCREEN = "001";
    public static final String SID_USB_BACKUP_QUICK_PANEL_NOTIFICATION = "003";
    public static final String SID_USB_BACKUP_RESTORE_DATA_SCREEN = "106";
    public static final String SID_USB_BACKUP_RESTORE_FROM_BACKUP_FOLDER_POPUP_SCREEN = "111";
    public static final String SID_USB_BACKUP_SETTINGS_SCREEN = "102";

    public static final boolean SUPPORT_SAMSUNG_ANALYTICS = true;
    /**
     * Differs from the "UsbBackup." prefix LogUtil adds, so these lines sit under their own tag
     * when filtering.
     */
    private static final String TAG = "USBBackup";
    public static final String TRACKING_ID = "YOUR_TRACKING_ID";
    private static final Map map;

    /**
     * Logs the pair at debug level before sending, so the attempt shows in the log even when the
     * send throws.
     */
    public static void sendSAEventLog(String screenId, String eventName) {
        Log.d(TAG, "Event Logging : screenId -> " + screenId + ", eventName -> " + eventName);
        // Each overload's catch logs with its own suffix, 1 to 4, which tells from the log which
        // form failed.
        try {
            // On the e instance, c takes the screen code and a the event name; the result of the
            // last b() goes to a() on the object from g.a().
            com.samsung.a.a.a.g.a().a(((com.samsung.a.a.a.e) new com.samsung.a.a.a.e().c(screenId)).a(eventName).b());
        } catch (Exception e) {
            Log.d(TAG, "sendSAEventLog1 : " + e.getMessage());
        }
    }

    /**
     * Same as the two-argument form, with the detail passed through b(detail) before the final
     * b().
     */
    public static void sendSAEventLog(String screenId, String eventName, String detail) {
        Log.d(TAG, "Event Logging : screenId -> " + screenId + ", eventName -> " + eventName + ", detail -> " + detail);
        try {
            com.samsung.a.a.a.g.a().a(((com.samsung.a.a.a.e) new com.samsung.a.a.a.e().c(screenId)).a(eventName).b(detail).b());
        } catch (Exception e) {
            Log.d(TAG, "sendSAEventLog2 : " + e.getMessage());
        }
    }

    /**
     * Adds the number through a(value); unlike the first two overloads it writes no debug line
     * before sending, so only a failure is logged.
     */
    public static void sendSAEventLog(String screenId, String eventName, long value) {
        try {
            com.samsung.a.a.a.g.a().a(((com.samsung.a.a.a.e) new com.samsung.a.a.a.e().c(screenId)).a(eventName).a(value).b());
        } catch (Exception e) {
            Log.d(TAG, "sendSAEventLog3 : " + e.getMessage());
        }
    }

    /**
     * Combines both extras, b(detail) then a(value), before the final b(); like the value-only
     * form it logs only on failure.
     */
    public static void sendSAEventLog(String screenId, String eventName, String detail, long value) {
        try {
            com.samsung.a.a.a.g.a().a(((com.samsung.a.a.a.e) new com.samsung.a.a.a.e().c(screenId)).a(eventName).b(detail).a(value).b());
        } catch (Exception e) {
            Log.d(TAG, "sendSAEventLog4 : " + e.getMessage());
        }
    }

    static {
        map = new HashMap();
    }
}
