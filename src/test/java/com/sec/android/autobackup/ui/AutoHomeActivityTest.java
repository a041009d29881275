/*
 * Tests AutoHomeActivity, the screen that sets up a backup to a TV drive, and the screens it
 * opens. It is opened from the offer notification with two drives, or with no drive list, or from
 * the paired-TV row. Helpers go through the folder picker, the PIN screen and the start button.
 * The tests check what ends up in the "adb_prefs" preferences and the broadcasts. Files are
 * written under the static storage root that MainActivity and FileListDisplayActivity share;
 * tearDown deletes them and resets the Utils statics.
 */
package com.sec.android.autobackup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.stubs.MediaProvider;
import com.sec.android.autobackup.tvbackup.PairedDeviceDBHelper;
import com.sec.android.autobackup.tvbackup.SizeFormatter;
import com.sec.android.autobackup.tvbackup.StorageProfileADB;
import com.sec.android.autobackup.tvbackup.TvConst;
import com.sec.android.autobackup.ui.widget.ADBDriveProgressBar;
import com.sec.android.autobackup.ui.widget.DeviceProgressBar;
import com.sec.android.autobackup.utils.UsbUtils;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AutoHomeActivityTest {
    /**
     * The permission the folder row asks for before it opens the folder list.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private Application mApp;
    private File mStorage;
    /**
     * Set by `openFolders` and read by `done`, so `openFolders` must come first.
     */
    private ShadowActivity.IntentForResult mFolderRequest;

    @Before
    public void setUp() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        // The screens keep the storage root of their first load (static internalPath): use it.
        mStorage = Files.createDirectories(Paths.get(MainActivity.internalPath)).toFile();
        ShadowEnvironment.setExternalStorageDirectory(mStorage.toPath());
        assertEquals(MainActivity.internalPath, FileListDisplayActivity.internalPath);
        // 1000 total blocks with 250 free and 250 available. The phone's available space then
        // shows as 250 × BLOCK_SIZE.
        ShadowStatFs.registerStats(mStorage, 1000, 250, 250);
        // The MediaProvider stub is registered under the "media" authority so the folder list has
        // media to query.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    @After
    public void tearDown() {
        // These statics persist across tests, and the storage root is shared, so the media folders
        // a test creates are deleted here.
        Utils.setProfileId(null);
        Utils.setUSBName(null);
        Utils.setTotalUSBSize(0);
        Utils.setAvailableUSBSize(0);
        Utils.setAutoHomeActivity(false);
        ABDBaseActivity.isForeground = 0;
        ABDBaseActivity.mActivity = null;
        for (String dir : new String[]{"DCIM", "Movies"}) {
            delete(new File(mStorage, dir));
        }
    }

    private static void delete(File file) {
        // `listFiles` returns null for a file or a missing path. The loop stops at once in that
        // case, and the file itself is still deleted.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private AutoHomeActivity openFromNotification() {
        // Drive one has 2,000,000,000 bytes available and is selected first. Drive two has
        // 16,000,000,000 bytes in total.
        ArrayList<StorageProfileADB> drives = new ArrayList<>(Arrays.asList(
                new StorageProfileADB("usb-1", "Drive one", 8_000_000_000L, 2_000_000_000L, null, null),
                new StorageProfileADB("usb-2", "Drive two", 16_000_000_000L, 4_000_000_000L, null, null)));
        UsbUtils.displayAutoDataBackupInitialConfigNotification(mApp, drives);
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        // The activity is opened with the intent saved in the notification's content intent, the
        // same path a user's tap takes.
        Intent intent = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(AutoHomeActivity.class, intent).setup().get();
    }

    private String media(String path) throws IOException {
        // The file's size is ten bytes per path character, for example "DCIM/Camera/a.jpg" gives
        // 17 × 10 = 170 bytes. The method returns the folder path that the picker reports.
        File file = new File(mStorage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[path.length() * 10]);
        return file.getParent();
    }

    private FileListDisplayActivity openFolders(AutoHomeActivity home) {
        // The started request is kept so `done` can return the list's result to this same request.
        mFolderRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FileListDisplayActivity.class.getName(), mFolderRequest.intent.getComponent().getClassName());
        return Robolectric.buildActivity(FileListDisplayActivity.class, mFolderRequest.intent).setup().get();
    }

    private static void tick(FileListDisplayActivity list, String folderName) {
        ListView rows = list.findViewById(R.id.list);
        // The rows must be populated before an item can be found by its text.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(shadowOf(rows).findIndexOfItemContainingText(folderName));
    }

    private Intent done(AutoHomeActivity home, FileListDisplayActivity list) {
        assertTrue(list.findViewById(R.id.done).isEnabled());
        list.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The list's result is handed back to the home screen by hand, because Robolectric doesn't
        // deliver it.
        shadowOf(home).receiveResult(mFolderRequest.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        return shadowOf(list).getResultIntent();
    }

    private static void enterPin(PasswordActivity pw, String pin) {
        ((EditText) pw.findViewById(R.id.password_field)).setText(pin);
        assertTrue(pw.findViewById(R.id.continue_button).isEnabled());
        pw.findViewById(R.id.continue_button).performClick();
    }

    private static void clickStart(Activity home) {
        // The start button is taken as the last child of the seek bar's parent. This relies on the
        // layout's order.
        ViewGroup form = (ViewGroup) home.findViewById(R.id.limit_seekbar).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        return mApp.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void chooseTheTvDrive() {
        AutoHomeActivity home = openFromNotification();
        // This matches the 250 available blocks registered in setUp.
        assertEquals(home.getString(R.string.available_space, SizeFormatter.format(250L * ShadowStatFs.BLOCK_SIZE)),
                text(home, R.id.adb_device_available_size));
        assertEquals("Drive one", text(home, R.id.adb_selected_usb_name));
        assertEquals(home.getString(R.string.available_space, SizeFormatter.format(2_000_000_000L)),
                text(home, R.id.adb_usbstorage_available_size));

        home.findViewById(R.id.selected_usb).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        SelectUSBActivity select = Robolectric.buildActivity(SelectUSBActivity.class, pick.intent).setup().get();
        ListView drives = select.findViewById(R.id.usb_list);
        shadowOf(drives).populateItems();
        // The second row is Drive two. Choosing it finishes the picker with a result that goes
        // back to the home screen.
        drives.getChildAt(1).findViewById(R.id.usb_item_layout).performClick();
        shadowOf(home).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertEquals("Drive two", text(home, R.id.adb_selected_usb_name));
        assertEquals(home.getString(R.string.total_space, SizeFormatter.format(16_000_000_000L)),
                text(home, R.id.adb_usbstorage_total_size));
    }

    /** The phone and drive pictures draw again when laid out larger, and when made in code. */
    @Test
    public void theStoragePicturesDrawAtANewSizeAndWhenMadeInCode() {
        AutoHomeActivity home = openFromNotification();
        // Both bars inflated from the layout and bars built in code are drawn at 48×80 and at
        // 96×160.
        for (View bar : new View[]{home.findViewById(R.id.adb_progressbar_phoneid), new DeviceProgressBar(home),
                home.findViewById(R.id.adb_progressbar_usbstorage), new ADBDriveProgressBar(home)}) {
            TestDrive.draw(bar, 48, 80);
            TestDrive.draw(bar, 96, 160);
        }
    }

    @Test
    public void driveSizesShowInALocaleWithADecimalComma() {
        Locale locale = Locale.getDefault();
        // Under a German default locale, 2,000,000,000 bytes must still show as "1.86 GB" with a
        // dot, since 2,000,000,000 / 1024³ ≈ 1.8626. The finally block restores the locale even
        // when the assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            AutoHomeActivity home = openFromNotification();
            assertEquals(home.getString(R.string.available_space, "1.86 GB"), text(home, R.id.adb_usbstorage_available_size));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void chooseFolders() throws IOException {
        String camera = media("DCIM/Camera/a.jpg");
        media("DCIM/Camera/bb.jpg");
        media("Movies/c.mp4");
        AutoHomeActivity home = openFromNotification();
        home.findViewById(R.id.layout_folder_select).performClick();
        // Clicking the folder row first asks for READ. The list opens only after the grant is
        // reported back to the activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(READ, asked.requestedPermissions[0]);
        shadowOf(mApp).grantPermissions(READ);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        FileListDisplayActivity list = openFolders(home);
        ListView rows = list.findViewById(R.id.list);
        // The list shows the two folders, Camera and Movies.
        assertEquals(2, rows.getCount());
        shadowOf(rows).populateItems();
        // Camera's count starts with 2 because it holds a.jpg and bb.jpg.
        assertTrue(((TextView) shadowOf(rows).findItemContainingText("Camera").findViewById(R.id.count_text))
                .getText().toString().startsWith("2"));
        tick(list, "Camera");
        Intent result = done(home, list);

        assertEquals(Collections.singletonList(camera), result.getStringArrayListExtra("folders_list"));
        // The total size is 170 + 180 = 350 bytes, from the path lengths 17 and 18.
        assertEquals(170 + 180, result.getLongExtra("total_size", 0));
        assertEquals("Camera", text(home, R.id.folder_select));
    }

    @Test
    public void nameTheFolderSetThePinAndTheSizeLimit() {
        AutoHomeActivity home = openFromNotification();
        EditText name = home.findViewById(R.id.folder_name);
        name.setText("abcdefghijklmnopqrstuvwxyz0123");
        // The 30-character text is cut to its first 26 characters.
        assertEquals("abcdefghijklmnopqrstuvwxyz", name.getText().toString());

        home.findViewById(R.id.password_enable_switch).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class, ask.intent).setup().get();
        // The PIN is entered twice: once to set it and once to confirm it.
        enterPin(pw, "1234");
        enterPin(pw, "1234");
        shadowOf(home).receiveResult(ask.intent, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
        assertEquals("ON", text(home, R.id.password_flag));

        ((SeekBar) home.findViewById(R.id.limit_seekbar)).setProgress(3);
        // Each seek bar step is 200 MB. Progress 3 gives 600 MB here, progress 2 gives 400,000,000
        // bytes, and 800,000,000 bytes gives progress 4.
        assertEquals("600.0MB", text(home, R.id.seek_bar_value));
    }

    @Test
    public void saveStoresTheProfileAndTellsTheServiceAndTheSwitchTurnsBackupOff() throws IOException {
        String camera = media("DCIM/Camera/a.jpg");
        shadowOf(mApp).grantPermissions(READ);
        AutoHomeActivity home = openFromNotification();
        home.findViewById(R.id.layout_folder_select).performClick();
        FileListDisplayActivity list = openFolders(home);
        tick(list, "Camera");
        done(home, list);
        ((EditText) home.findViewById(R.id.folder_name)).setText("Backup");
        ((SeekBar) home.findViewById(R.id.limit_seekbar)).setProgress(2);

        clickStart(home);

        // Saving stores the profile as Gson JSON under "storageProfileTemporary", with the first
        // drive since no other was chosen.
        StorageProfileADB saved = new Gson().fromJson(prefs().getString("storageProfileTemporary", ""),
                StorageProfileADB.class);
        assertEquals("usb-1", saved.getProfileId());
        assertEquals("Backup", saved.getFolderName());
        assertEquals(new HashSet<>(Collections.singletonList(camera)), prefs().getStringSet("filePathSave", null));
        assertEquals(400_000_000L, prefs().getLong(TvConst.BUCKET_SIZE, 0));
        assertTrue(prefs().getBoolean("password_folder_changed", false));
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        // Both the error-map reset and the selected-drive state change must have been broadcast.
        assertTrue(sent.containsAll(Arrays.asList("reset_error_map", "set_current_state_to_selected_usb")));
        assertTrue(home.isFinishing());

        // The folder choice was saved, so reopening the screen shows Camera again.
        AutoHomeActivity again = openFromNotification();
        assertEquals("Camera", text(again, R.id.folder_select));
        // The main looper is idled before the switch is clicked, so the screen has finished
        // setting up.
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.switch1).performClick();
        assertFalse(prefs().getBoolean(TvConst.SERVICE_SWITCH, true));
    }

    @Test
    public void folderNameRules() {
        AutoHomeActivity home = openFromNotification();
        EditText name = home.findViewById(R.id.folder_name);
        // Each pair is an input and the toast it must cause. A reserved word gets the word itself
        // in front of the message.
        String[][] cases = {
                {"a:b", home.STRING_FOLDER_NAME_INVALID_CHARACTER},
                {"a\\b", home.STRING_FOLDER_NAME_INVALID_CHARACTER},
                {" ab", home.STRING_FOLDER_NAME_INVALID_ENDING},
                {"ab ", home.STRING_FOLDER_NAME_INVALID_ENDING},
                {"Lpt3", "Lpt3" + home.STRING_FOLDER_NAME_RESERVED_WORD},
                {"", "Foldername cannot be empty"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            clickStart(home);
            // The input is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(home.isFinishing());
        // No rejected name may finish the screen or save a profile.
        assertFalse(prefs().contains("storageProfileTemporary"));
    }

    @Test
    public void aPinEnteredDifferentlyTheSecondTimeIsRefused() {
        // Started without an intent, the screen takes a PIN and its confirmation.
        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        enterPin(pw, "1234");
        enterPin(pw, "4321");
        assertEquals(pw.getString(R.string.adb_password_error), text(pw, R.id.password_instruction));
        assertFalse(pw.isFinishing());
        // After a mismatch, entering the PIN again completes it, and the result returns the
        // confirmed PIN.
        enterPin(pw, "1234");
        assertEquals("1234", shadowOf(pw).getResultIntent().getStringExtra(TvConst.PASSWORD));
    }

    @Test
    public void untickingAllDropsTheFolders() throws IOException {
        String camera = media("DCIM/Camera/a.jpg");
        media("Movies/c.mp4");
        shadowOf(mApp).grantPermissions(READ);
        AutoHomeActivity home = openFromNotification();
        home.findViewById(R.id.layout_folder_select).performClick();
        FileListDisplayActivity list = openFolders(home);
        CheckBox all = list.findViewById(R.id.checkAll);
        // Clicking twice ticks every folder and then unticks them all. Only Camera, ticked
        // afterwards, is returned.
        all.performClick();
        all.performClick();
        tick(list, "Camera");
        assertEquals(Collections.singletonList(camera), done(home, list).getStringArrayListExtra("folders_list"));
    }

    @Test
    public void opensWithNoDriveListAndNoStoredDrive() {
        // With no drive list and no stored drive, the name is empty, and clicking the drive row
        // starts nothing.
        AutoHomeActivity home = Robolectric.buildActivity(AutoHomeActivity.class).setup().get();
        assertEquals("", text(home, R.id.adb_selected_usb_name));
        home.findViewById(R.id.selected_usb).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void thePairedTvsRowReopensItsSavedConfigurationWhichKeepsItsDriveAndSavesAgain() {
        // The paired TV's saved drive and PIN are stored in the database under its Bluetooth
        // address. That address matches "bt_address" in the preferences.
        new PairedDeviceDBHelper(mApp).addProfile("TV", "00:11:22:33:44:55", "02:11:22:33:44:55",
                new StorageProfileADB("usb-9", "Stored drive", 8_000_000_000L, 1_000_000_000L, "Saved", "1234"));
        // The 800,000,000-byte limit must show as progress 4, and the saved folder path as Camera.
        prefs().edit().putString("bt_address", "00:11:22:33:44:55").putLong(TvConst.BUCKET_SIZE, 800_000_000L)
                .putStringSet("filePathSave", new HashSet<>(Collections.singletonList("/x/DCIM/Camera"))).commit();

        MainActivity tvList = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView paired = tvList.findViewById(R.id.paired_device_list);
        // Clicking the paired row's text opens AutoHomeActivity for that TV's saved configuration.
        paired.getAdapter().getView(0, null, paired).findViewById(R.id.paired_item_text_layout).performClick();
        Intent open = shadowOf(tvList).getNextStartedActivity();
        assertEquals(AutoHomeActivity.class.getName(), open.getComponent().getClassName());
        AutoHomeActivity home = Robolectric.buildActivity(AutoHomeActivity.class, open).setup().get();

        assertEquals("Stored drive", text(home, R.id.adb_selected_usb_name));
        assertEquals("Saved", text(home, R.id.folder_name));
        assertEquals("ON", text(home, R.id.password_flag));
        assertEquals("Camera", text(home, R.id.folder_select));
        assertEquals(4, ((SeekBar) home.findViewById(R.id.limit_seekbar)).getProgress());
        home.findViewById(R.id.selected_usb).performClick();
        // A registered TV's drive can't be changed. A toast is shown and no picker opens.
        assertEquals(home.getString(R.string.device_registered_cannot_change), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) home.findViewById(R.id.folder_name)).setText("Renamed");
        clickStart(home);
        StorageProfileADB saved = new Gson().fromJson(prefs().getString("storageProfileTemporary", ""),
                StorageProfileADB.class);
        // Saving again keeps the stored drive and PIN and changes only the name.
        assertEquals("usb-9", saved.getProfileId());
        assertEquals("Renamed", saved.getFolderName());
        assertEquals("1234", saved.getPin());
        assertTrue(prefs().getBoolean("password_folder_changed", false));
        assertTrue(home.isFinishing());
    }
}
