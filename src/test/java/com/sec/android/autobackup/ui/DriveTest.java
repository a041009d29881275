/*
 * Robolectric tests of what surrounds a job: broadcasts for a drive mounted or unmounted, battery
 * level, low device storage, locale and package updates, and emergency-state changes. They also
 * check the notifications, prompts, alert screens and services these lead to. Helpers write the
 * same shared preferences file the app reads, such as a known profile for the attached drive and
 * on/off settings. They also post a sticky battery broadcast. Tests then send intents and inspect
 * the shadow application for started activities, started services, registered receivers and posted
 * notifications. Dialogs are driven by clicking their buttons and then idling the main looper.
 */
package com.sec.android.autobackup.ui;

import static com.sec.android.autobackup.TestDrive.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.service.NotificationService;
import com.sec.android.autobackup.service.ProcessService;
import com.sec.android.autobackup.ui.dialog.AlertAutoBackupDialogActivity;
import com.sec.android.autobackup.ui.dialog.AlertDialogActivity;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The USB drive attached and removed, the alerts before a job, the low-storage reminder. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    @After
    public void tearDown() {
        // Running flags in Utils outlast a single test, so they are cleared after each test.
        Utils.resetFlags();
    }

    private static Application app() {
        return TestDrive.context();
    }

    /** Profiles stored as a backup stores them: the attached drive's, backing up images to folder. */
    private static void known(String folder) {
        // The profile is stored under the attached drive's id and listed in ProfileList, so the
        // drive counts as one already backed up. Only Images is turned on, so only image files
        // count as new content.
        StorageProfile profile = new StorageProfile(TestDrive.USB_ID, "Drive A", 0, 0);
        profile.setDeviceName(folder);
        Map<String, Boolean> types = new HashMap<>();
        types.put("Images", true);
        profile.setProperties(types);
        // commit writes synchronously, so the profile is in place before the drive is attached and
        // its broadcast handled.
        app().getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE).edit()
                .putString(TestDrive.USB_ID, new Gson().toJson(profile))
                .putStringSet("ProfileList", Collections.singleton(TestDrive.USB_ID)).commit();
    }

    private static void setting(String key, boolean on) {
        app().getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
    }

    private static void battery(int level) {
        // The broadcast is sticky, so a later check of the battery reads this value. The level is
        // over a scale of 100, so battery(15) means 15 percent.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static Notification notification(int id) {
        // Notifications are looked up by id. The app's main notification uses a drawable resource
        // id as its id.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the screen a notification's intent leads to. */
    private static Activity tap(PendingIntent pending) throws ClassNotFoundException {
        // A tap is simulated by reading the intent saved in the PendingIntent and building an
        // activity of its target class with that intent.
        Intent intent = shadowOf(pending).getSavedIntent();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle runs whatever the click posted to the main looper, such as finishing the dialog's
        // activity or starting a service, before the test checks.
        idle();
    }

    private static boolean usbChoiceLive(Activity features) {
        View usb = features.findViewById(R.id.launcher_usb_backup_button);
        // The USB choice counts as live only with both a click listener and full opacity, so a
        // dimmed or inert button reads as off.
        return usb.hasOnClickListeners() && usb.getAlpha() == 1.0f;
    }

    @Test
    public void aKnownDriveWithNewContentAsksAndStartBacksItUp() throws Exception {
        TestDrive.phone();
        TestDrive.file("DCIM/a.jpg", 100);
        known("MyPhone");
        File drive = TestDrive.attach();
        // Attaching a known drive with a new image starts NotificationService. Running it leads to
        // the auto-backup prompt as the next activity.
        TestDrive.run(NotificationService.class);
        Intent ask = next();
        assertEquals(AlertAutoBackupDialogActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(AlertAutoBackupDialogActivity.class, ask).setup();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        TestDrive.run(ProcessService.class);
        assertEquals(100, new File(drive, "MyPhone/Images/DCIM/a.jpg").length());

        // The same prompt is opened again. The negative button must only finish it and start no
        // service.
        Activity again = Robolectric.buildActivity(AlertAutoBackupDialogActivity.class, ask).setup().get();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void aKnownDriveAttachedWhileTheAppIsOpenIsOnlyNotified() throws Exception {
        TestDrive.phone();
        TestDrive.file("DCIM/a.jpg", 100);
        known("MyPhone");
        ActivityController<FeatureSelectionActivity> features =
                Robolectric.buildActivity(FeatureSelectionActivity.class).setup();
        // While the feature screen is alive, attaching the drive posts the notification but starts
        // no service. Once that screen is destroyed, attaching again starts NotificationService.
        TestDrive.attach();
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(app().getString(R.string.backup_notification_title),
                notification(R.drawable.data_backup_icon).extras.getString(Notification.EXTRA_TITLE));

        features.destroy();
        TestDrive.attach();
        assertEquals(NotificationService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aNewDriveIsNotifiedAndTheNotificationOpensItsHome() throws Exception {
        TestDrive.phone();
        Activity features = Robolectric.buildActivity(FeatureSelectionActivity.class).setup().get();
        // Before a drive exists, the USB choice is dimmed. After attaching, the OTG path is the
        // drive's path and the choice becomes live without reopening the screen.
        assertFalse(usbChoiceLive(features));
        File drive = TestDrive.attach();
        assertEquals(drive.getPath(), Utils.getOTGPath(app()));
        assertTrue(usbChoiceLive(features));
        assertNull(shadowOf(app()).getNextStartedService());
        Notification connected = notification(R.drawable.data_backup_icon);
        assertEquals(app().getString(R.string.backup_notification_title),
                connected.extras.getString(Notification.EXTRA_TITLE));
        // The notification opens an activity that then starts HomeActivity.
        Activity opened = tap(connected.contentIntent);
        assertEquals(HomeActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoBackupOffLowBatteryOrNothingNewGiveTheNotificationOnly() throws Exception {
        TestDrive.phone();
        known("MyPhone");
        // The first case has auto backup turned off, so attaching gives only the notification.
        setting("auto_backup_db", false);
        File drive = TestDrive.attach();
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(notification(R.drawable.data_backup_icon) != null);

        // The drive is detached between cases so the next mount counts as a fresh attach.
        // MEDIA_MOUNTED is sent directly to reuse the same drive folder.
        detach(drive);
        setting("auto_backup_db", true);
        // At 15 percent battery, the mount again gives only the notification.
        battery(15);
        TestDrive.send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(notification(R.drawable.data_backup_icon) != null);

        detach(drive);
        battery(80);
        TestDrive.send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
        // At 80 percent, the mount posts no notification at first. NotificationService finds no
        // new files, starts no prompt, and only then posts the notification.
        assertNull(notification(R.drawable.data_backup_icon));
        TestDrive.run(NotificationService.class);
        assertNull(next());
        assertTrue(notification(R.drawable.data_backup_icon) != null);
    }

    private static void detach(File drive) {
        // The state is set to unmounted for the broadcast and then back to mounted, so the next
        // MEDIA_MOUNTED finds the drive readable.
        ShadowEnvironment.setExternalStorageState(drive, Environment.MEDIA_UNMOUNTED);
        TestDrive.send(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(drive)));
        ShadowEnvironment.setExternalStorageState(drive, Environment.MEDIA_MOUNTED);
    }

    @Test
    public void removingTheDriveClosesTheUsbScreensAndPopups() throws Exception {
        TestDrive.phone();
        TestDrive.file("DCIM/a.jpg", 100);
        known("MyPhone");
        File drive = TestDrive.attach();
        TestDrive.run(NotificationService.class);
        Activity ask = Robolectric.buildActivity(AlertAutoBackupDialogActivity.class, next()).setup().get();
        Activity alert = Robolectric.buildActivity(AlertDialogActivity.class,
                new Intent().putExtra("autobackup", "low_battery_backup")).setup().get();
        Activity features = Robolectric.buildActivity(FeatureSelectionActivity.class).setup().get();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Unmounting closes every drive-dependent screen and popup. The feature screen stays open
        // but dims its USB choice, and the OTG path is cleared.
        ShadowEnvironment.setExternalStorageState(drive, Environment.MEDIA_UNMOUNTED);
        TestDrive.send(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(drive)));
        assertTrue(home.isFinishing());
        assertTrue(ask.isFinishing());
        assertTrue(alert.isFinishing());
        assertFalse(usbChoiceLive(features));
        assertFalse(features.isFinishing());
        assertNull(Utils.getOTGPath(app()));
    }

    @Test
    public void lowBatteryOrTenDrivesStopABackupWithAnAlert() throws Exception {
        TestDrive.phone();
        TestDrive.file("DCIM/a.jpg", 100);
        TestDrive.attach();
        // At 15 percent battery, Start opens the low-battery alert instead of a job.
        battery(15);
        Intent alert = startBackup();
        assertEquals("low_battery_backup", alert.getStringExtra("autobackup"));
        ActivityController<AlertDialogActivity> shown =
                Robolectric.buildActivity(AlertDialogActivity.class, alert).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.low_battery_popup),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button only closes the alert and starts nothing else.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(shown.get().isFinishing());
        assertNull(shadowOf(shown.get()).getNextStartedActivity());
        // Once closed, the alert leaves nothing registered for the popup-closing broadcast.
        shown.pause().stop().destroy();
        assertTrue(shadowOf(app()).getReceiversForIntent(
                new Intent("com.sec.android.autobackup.CANCEL_POPUP")).isEmpty());

        battery(80);
        // Ten distinct profile ids are stored in ProfileList at a normal battery level. Start then
        // shows the alert for too many profiles instead.
        Set<String> ten = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            ten.add("drive" + i);
        }
        app().getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE).edit()
                .putStringSet("ProfileList", ten).commit();
        assertEquals("max profile reached backup", startBackup().getStringExtra("autobackup"));
    }

    /** Home, Backup, Start: the alert the backup screen starts instead of the job. */
    private static Intent startBackup() {
        Activity backup = TestDrive.backupScreen();
        ((EditText) backup.findViewById(R.id.folder_name)).setText("MyPhone");
        backup.findViewById(R.id.start_button).performClick();
        Intent alert = shadowOf(backup).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        return alert;
    }

    @Test
    public void lowStorageRemindsToMoveFilesUntilStorageIsBack() throws Exception {
        TestDrive.phone();
        TestDrive.attach();
        TestDrive.send(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        // The reminder is off until empty_device_reminder is set, so the first low-storage
        // broadcast posts nothing.
        assertNull(notification(1064));
        setting("empty_device_reminder", true);
        TestDrive.send(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        Notification reminder = notification(1064);
        assertEquals(app().getString(R.string.empty_phone), reminder.actions[0].title.toString());
        // The reminder's action opens an activity that starts ExportActivity and cancels the
        // reminder.
        Activity opened = tap(reminder.actions[0].actionIntent);
        assertEquals(ExportActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        assertNull(notification(1064));

        TestDrive.send(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        // Storage becoming OK cancels a reminder posted by the low-storage broadcast just before.
        TestDrive.send(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
        assertNull(notification(1064));
        // At boot, the reminder is posted only if low storage is still the sticky state. A plain
        // broadcast leaves no such state, but the sticky one sent next does.
        TestDrive.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(notification(1064));
        app().sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        TestDrive.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(notification(1064) != null);
    }

    @Test
    public void localeUpdateAndPowerSavingBroadcasts() throws Exception {
        TestDrive.phone();
        TestDrive.send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The locale change must make the last broadcast the app sent an update_data broadcast
        // carrying the locale-changed flag.
        Intent widget = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("com.samsung.android.yuva_feature.update_data", widget.getAction());
        assertTrue(widget.getBooleanExtra("com.samsung.android.yuva_feature.extra_locale_changed", false));

        TestDrive.send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Intent badge = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        // After a package update, the last broadcast carries a badge count of -1.
        assertEquals(-1, badge.getIntExtra("badge_count", 0));

        TestDrive.send(new Intent("com.sec.android.autobackup.SHOW_NOTIFICATION"));
        // Once the notification has been shown, an emergency-state change with reason 1 leaves it
        // posted, while reason 2 cancels it.
        TestDrive.send(new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 1));
        assertTrue(notification(R.drawable.data_backup_icon) != null);
        TestDrive.send(new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 2));
        assertNull(notification(R.drawable.data_backup_icon));
    }
}
