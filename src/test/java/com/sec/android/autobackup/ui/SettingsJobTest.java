/*
 * Robolectric tests that open the settings screen from the home screen's menu, on a drive with one
 * backup made through the shared TestDrive helpers. Each test taps preferences by key through
 * position, click and row, then checks three things: what landed in the "UsbBackupService_prefs"
 * shared preferences, the calendar inserts and deletes recorded by the shadow content resolver,
 * and the files left on the drive. tearDown clears the Utils flags and the OTG path after each
 * test, so a drive attached by one test does not carry into the next.
 */
package com.sec.android.autobackup.ui;

import static com.sec.android.autobackup.TestDrive.idle;
import static com.sec.android.autobackup.TestDrive.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.QueuedWork;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.CalendarContract;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.util.XmlUtils;
import com.google.gson.Gson;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.ui.dialog.ManagePermissionDialogFragment;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver.DeleteStatement;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @After
    public void tearDown() {
        Utils.resetFlags();
        Utils.setOTGPath(TestDrive.context(), null);
    }

    /** A drive holding one backup, "MyPhone", of a photo and a document; returns the drive. */
    static File backedUpDrive() throws Exception {
        // Builds the phone's files first, then attaches the drive and backs up under the name
        // "MyPhone", so later tests find the folder "MyPhone/Images/DCIM/a.jpg" on the returned
        // drive.
        TestDrive.phone();
        TestDrive.file("DCIM/a.jpg", 100);
        TestDrive.file("Documents/c.pdf", 50);
        File drive = TestDrive.attach();
        TestDrive.backUp(TestDrive.backupScreen(), "MyPhone");
        return drive;
    }

    /** Home, menu, Settings. */
    static Activity openSettings() {
        // setup() takes the home activity through create, start and resume, so its menu exists
        // before the settings item is clicked.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = open(home);
        idle();
        return settings;
    }

    /**
     * Scans the adapter from the top and returns the first Preference whose key matches, or -1
     * when none does; click makes no such check, so its key must be listed.
     */
    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the preference with this key as the list draws it, or null when there is none. */
    static View row(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        int i = position(list, key);
        // A null convertView makes the adapter build a fresh row, so the view returned is drawn
        // like the on-screen row but is not attached to the list.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /** Taps the preference with this key. */
    static Preference click(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        int i = position(list, key);
        // Passes row, position and id as a real tap would, so the list's item-click listener
        // dispatches the tap to the preference at that position.
        list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        idle();
        // Returns the Preference itself so callers can read its state, such as a switch's checked
        // flag, after the tap.
        return (Preference) adapter.getItem(i);
    }

    private static SharedPreferences prefs() {
        // Must name the same preferences file the app writes; every check in these tests reads its
        // results through here.
        return TestDrive.context().getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
    }

    private static ContentResolver resolver() {
        return TestDrive.context().getContentResolver();
    }

    /** Taps an item of the screen's options menu by its title, as the overflow menu does. */
    private static void menu(Activity activity, int title) {
        // The fake menu is filled by the activity's own onCreatePanelMenu, so the items match what
        // the overflow would list at that moment, edit mode included.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            // Titles are CharSequences, so they are compared by content against the resource
            // string.
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                idle();
                return;
            }
        }
        // A title missing from the menu fails the test here rather than passing silently.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    @Test
    public void settingsSwitchesAreStoredAndTheReminderSetsACalendarEvent() throws Exception {
        backedUpDrive();
        Activity settings = openSettings();
        // The tap flips the switch, so auto backup starts on and ends off; the default of true in
        // the next check fails if the key was never written.
        assertFalse(((SwitchPreference) click(settings, "auto_backup_key")).isChecked());
        assertFalse(prefs().getBoolean("auto_backup_db", true));
        assertTrue(((SwitchPreference) click(settings, "empty_storage_key")).isChecked());
        assertTrue(prefs().getBoolean("empty_device_reminder", false));

        // Turning the reminder on first asks for WRITE_CALENDAR, and the switch is only set after
        // the result arrives as granted.
        SwitchPreference remind = (SwitchPreference) click(settings, "remind_backup_key");
        PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CALENDAR, request.requestedPermissions[0]);
        shadowOf(TestDrive.context()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(remind.isChecked());
        assertTrue(prefs().getBoolean("remind_backup_db", false));
        // The first insert is the reminder event; its start is the last backup time plus one
        // calendar month, and Calendar.add clamps the day, so a backup on January 31 gives a
        // reminder on the last day of February.
        InsertStatement event = shadowOf(resolver()).getInsertStatements().get(0);
        assertEquals("content://com.android.calendar/events", event.getUri().toString());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(new Gson().fromJson(prefs().getString(TestDrive.USB_ID, ""),
                StorageProfile.class).getLastBackupTime());
        due.add(Calendar.MONTH, 1);
        assertEquals(due.getTimeInMillis(), event.getContentValues().getAsLong(CalendarContract.Events.DTSTART).longValue());
        // The stored event id is what the later delete targets; the default of 0 makes the check
        // fail when nothing was stored.
        long eventId = prefs().getLong("eventID", 0);
        assertTrue(eventId > 0);

        // A second tap turns the reminder off and deletes the event by its id URI, which is the
        // newest recorded delete.
        click(settings, "remind_backup_key");
        assertFalse(prefs().getBoolean("remind_backup_db", true));
        List<DeleteStatement> deletes = shadowOf(resolver()).getDeleteStatements();
        assertEquals("content://com.android.calendar/events/" + eventId,
                deletes.get(deletes.size() - 1).getUri().toString());
    }

    @Test
    public void aRefusedReminderStaysOffAndRefusedForGoodOffersThePermissionSettings() throws Exception {
        backedUpDrive();
        // The host's calendar permission group has a label but no label resource, which the
        // permission dialog reads: give it one.
        PermissionGroupInfo calendar = new PermissionGroupInfo();
        calendar.name = Manifest.permission_group.CALENDAR;
        calendar.labelRes = R.string.remind_backup_title;
        shadowOf(TestDrive.context().getPackageManager()).addPermissionGroupInfo(calendar);
        Activity settings = openSettings();
        SwitchPreference remind = (SwitchPreference) click(settings, "remind_backup_key");
        PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // Denied, the reminder stays off and nothing is stored as on.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(remind.isChecked());
        assertFalse(prefs().getBoolean("remind_backup_db", true));

        // A second tap after the denial shows the manage-permission dialog rather than a new
        // request; its negative button leaves everything off, and no calendar event was inserted
        // at any step.
        click(settings, "remind_backup_key");
        idle();
        DialogFragment manage = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag(ManagePermissionDialogFragment.TAG);
        assertTrue(manage.getDialog().isShowing());
        ((AlertDialog) manage.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(remind.isChecked());
        assertFalse(prefs().getBoolean("remind_backup_db", true));
        assertTrue(shadowOf(resolver()).getInsertStatements().isEmpty());
    }

    /** The names in ProfileList as they are stored, that is as the app reads them when it next starts. */
    @SuppressWarnings("unchecked")
    private static Set<String> storedProfileList() throws Exception {
        // Flushes pending asynchronous preference writes to disk, so the XML read below holds
        // every edit made so far, not only those committed.
        QueuedWork.waitToFinish();
        File file = new File(TestDrive.context().getDataDir(), "shared_prefs/UsbBackupService_prefs.xml");
        try (InputStream in = new FileInputStream(file)) {
            // Parses the stored XML into a map; the string set is read back as a Set, showing what
            // the app would load when it next starts.
            return (Set<String>) XmlUtils.readMapXml(in).get("ProfileList");
        }
    }

    @Test
    public void storedDrivesAreListedOpenedEditedAndDeleted() throws Exception {
        File drive = backedUpDrive();
        StorageProfile other = new StorageProfile("OTHER", "Drive B", 0, 0);
        other.setDeviceName("Renamed");
        // Copies the set, since a set returned by getStringSet must not be modified.
        Set<String> names = new HashSet<>(prefs().getStringSet("ProfileList", null));
        names.add("OTHER");
        prefs().edit().putString("OTHER", new Gson().toJson(other)).putStringSet("ProfileList", names).commit();
        // Granting the permission up front lets the reminder tap below create an event without
        // asking, so there is an event id to delete later.
        shadowOf(TestDrive.context()).grantPermissions(Manifest.permission.WRITE_CALENDAR);

        Activity settings = openSettings();
        click(settings, "remind_backup_key");
        View connected = row(settings, "Drive A");
        View stored = row(settings, "Drive B");
        // The attached drive shows its connected status and a last backup time; the stored one,
        // whose profile was built with zeros, shows the none text.
        assertEquals(View.VISIBLE, connected.findViewById(R.id.connected_status).getVisibility());
        assertEquals(View.GONE, stored.findViewById(R.id.connected_status).getVisibility());
        assertFalse(((TextView) connected.findViewById(R.id.last_backup_summary)).getText().toString()
                .equals(settings.getString(R.string.none_text)));
        assertEquals(settings.getString(R.string.none_text),
                ((TextView) stored.findViewById(R.id.last_backup_summary)).getText().toString());

        click(settings, "Drive A");
        Activity backup = open(settings);
        idle();
        assertEquals("Drive A", backup.getActionBar().getTitle().toString());
        // A backup opened from settings hides the start button.
        assertEquals(View.GONE, backup.findViewById(R.id.start_button).getVisibility());
        menu(backup, R.string.action_edit);
        ListView list = backup.findViewById(R.id.user_file_list_layout);
        // Tapping the content of the fourth row of the file list changes the category selection;
        // the checks below show Images kept and Documents dropped.
        list.getAdapter().getView(3, null, list).findViewById(R.id.list_item_content).performClick();
        ((EditText) backup.findViewById(R.id.folder_name)).setText("Renamed");
        backup.getActionBar().getCustomView().findViewById(R.id.action_bar_button_save).performClick();
        assertTrue(backup.isFinishing());
        // Saving the rename moves the backup folder on the drive from "MyPhone" to "Renamed" and
        // keeps its Images/DCIM layout.
        assertFalse(new File(drive, "MyPhone").exists());
        assertEquals(100, new File(drive, "Renamed/Images/DCIM/a.jpg").length());
        StorageProfile edited = new Gson().fromJson(prefs().getString(TestDrive.USB_ID, ""), StorageProfile.class);
        assertEquals("Renamed", edited.getDeviceName());
        assertEquals(Boolean.TRUE, edited.getProperties().get("Images"));
        assertFalse(edited.getProperties().containsKey("Documents"));

        // Drive B, not plugged in, is deleted: Drive A's folder of the same name stays.
        click(settings, "Drive B");
        Activity storedBackup = open(settings);
        idle();
        menu(storedBackup, R.string.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(storedBackup.isFinishing());
        assertEquals(100, new File(drive, "Renamed/Images/DCIM/a.jpg").length());
        // Only the attached drive's id is left in the stored profile list.
        assertEquals(Set.of(TestDrive.USB_ID), storedProfileList());

        // Read before the delete so it can be matched against the delete URI at the end.
        long eventId = prefs().getLong("eventID", 0);
        click(settings, "Drive A");
        backup = open(settings);
        idle();
        menu(backup, R.string.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(backup.isFinishing());
        // Deleting the attached drive removes its folder, its profile and its ProfileList entry,
        // and deletes its reminder event.
        assertFalse(new File(drive, "Renamed").exists());
        assertFalse(prefs().contains(TestDrive.USB_ID));
        assertTrue(storedProfileList().isEmpty());
        List<DeleteStatement> deletes = shadowOf(resolver()).getDeleteStatements();
        assertEquals("content://com.android.calendar/events/" + eventId,
                deletes.get(deletes.size() - 1).getUri().toString());
    }

    @Test
    public void aDriveCannotBeRenamedToAFolderInUse() throws Exception {
        File drive = backedUpDrive();
        // A folder named "Taken" already exists on the drive, so the rename below must be refused.
        new File(drive, "Taken").mkdirs();
        Activity settings = openSettings();
        click(settings, "Drive A");
        Activity backup = open(settings);
        idle();
        menu(backup, R.string.action_edit);
        ((EditText) backup.findViewById(R.id.folder_name)).setText("Taken");
        backup.getActionBar().getCustomView().findViewById(R.id.action_bar_button_save).performClick();
        // The refusal shows a toast and keeps the screen open; the old folder and stored name stay
        // unchanged.
        assertEquals(backup.getString(R.string.folder_exists_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(backup.isFinishing());
        assertTrue(new File(drive, "MyPhone/Images/DCIM/a.jpg").exists());
        assertEquals("MyPhone", new Gson().fromJson(prefs().getString(TestDrive.USB_ID, ""),
                StorageProfile.class).getDeviceName());
    }
}
