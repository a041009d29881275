/*
 * Runs the restore flow. A test backs up to the fake drive, changes the phone, opens Restore from
 * Home and checks the per-category counts. It may then pick a folder, and finally runs
 * ProcessService to copy files back. openRestore keeps the controller in mRestore, so openPicker
 * and choose can pause and resume the restore screen around the RestoreFolderListDialog activity.
 * openPicker fills mPick, mPicker and mDialog, so it must run before choose or any direct use of
 * mDialog. Rows count only what the phone lacks, a file the phone already has is left alone, and a
 * folder another device made can be restored.
 */
package com.sec.android.autobackup.ui;

import static com.sec.android.autobackup.TestDrive.idle;
import static com.sec.android.autobackup.TestDrive.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.service.ProcessService;
import com.sec.android.autobackup.ui.dialog.RestoreFolderListDialog;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RestoreJobTest {

    @After
    public void tearDown() {
        Utils.resetFlags();
    }

    /**
     * Set by openRestore, and used to pause and resume that same restore screen while the picker
     * is open.
     */
    private ActivityController<RestoreActivity> mRestore;

    /** Home, Restore card: the restore screen after its scan. */
    private Activity openRestore() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardViewRestore).performClick();
        // Built from the intent Home started, through a controller rather than open, so the test
        // can drive its lifecycle.
        mRestore = Robolectric.buildActivity(RestoreActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return mRestore.get();
    }

    /** The count and size a row shows. */
    private static String row(Activity restore, int position) {
        ListView list = restore.findViewById(R.id.user_file_list_layout);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_detail)).getText().toString();
    }

    /** What a row shows for the given count and size. */
    private static String shows(Activity restore, int count, long size) {
        // Builds the expected row text from the same strings and size formatter the row uses. For
        // example, count 1 and size 1000 give the files string, " : 1 , ", the size string, " : "
        // and the formatted 1000.
        return restore.getString(R.string.files) + " : " + count + " , " + restore.getString(R.string.size_text)
                + " : " + Utils.getGbFormattedSizeString(restore, size);
    }

    /** Ticks Images, presses Start and runs the restore. */
    private static void restoreImages(Activity restore) {
        ListView list = restore.findViewById(R.id.user_file_list_layout);
        // Ticks only row 0, Images. Start then goes directly to ProgressActivity, with no
        // confirmation dialog in between.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_content).performClick();
        restore.findViewById(R.id.start_button).performClick();
        assertEquals(ProgressActivity.class.getName(), open(restore).getClass().getName());
        TestDrive.run(ProcessService.class);
    }

    /** Folder "Other" made by device "Tablet", holding one photo, with its .profile as the app writes it. */
    private static void otherDeviceFolder(File drive) throws Exception {
        File copy = new File(drive, "Other/Images/DCIM/t.jpg");
        copy.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write(new byte[70]);
        }
        // The PROFILE part gives device name Tablet, folder name Other and synctime 100, and
        // CATEGORY marks Images as selected. The picker shows this synctime as Utils.parseTime of
        // 100000.
        String profile = "{\"PROFILE\":{\"version\":\"0.1A\",\"device_id\":\"X\",\"device_name\":\"Tablet\","
                + "\"PID\":\"P\",\"folder_name\":\"Other\",\"synctime\":100},"
                + "\"CATEGORY\":[{\"type\":\"Images\",\"selection\":\"1\"}]}";
        try (FileOutputStream out = new FileOutputStream(new File(drive, "Other/.profile"))) {
            out.write(profile.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void restoreCopiesBackWhatThePhoneLacksAndHomeShowsWhen() throws Exception {
        TestDrive.phone();
        File photo = TestDrive.file("DCIM/Camera/a.jpg", 1000);
        TestDrive.file("DCIM/Camera/b.jpg", 500);
        TestDrive.file("Documents/c.pdf", 300);
        TestDrive.attach();
        TestDrive.backUp(TestDrive.backupScreen(), "MyPhone");
        // With a.jpg deleted, the phone lacks one image. Images then counts 1 file of 1000 bytes,
        // and Documents counts 0 because c.pdf is still there.
        photo.delete();

        Activity restore = openRestore();
        assertEquals("MyPhone", ((EditText) restore.findViewById(R.id.folder_name)).getText().toString());
        assertEquals(shows(restore, 1, 1000), row(restore, 0));
        assertEquals(shows(restore, 0, 0), row(restore, 3));
        restoreImages(restore);

        // a.jpg is back at 1000 bytes. The Restore card shows getRestoreTime formatted by
        // parseTime, and Home names the drive.
        assertEquals(1000, photo.length());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String time = Utils.parseTime(home, Utils.getRestoreTime(home));
        assertEquals(home.getString(R.string.autobackup_last_activity, time),
                ((TextView) home.findViewById(R.id.cardViewRestore).findViewById(R.id.last_activity)).getText().toString());
        assertEquals("Drive A", ((TextView) home.findViewById(R.id.drive_name)).getText().toString());
    }

    private Intent mPick;
    private Activity mPicker;
    private AlertDialog mDialog;

    /** Taps the folder field: the folder list it opens. */
    private ListView openPicker(Activity restore) {
        restore.findViewById(R.id.folder_name).performClick();
        // The folder field starts the picker for a result. The restore screen is paused as if the
        // picker covers it.
        mRestore.pause();
        // mPick keeps the request, so choose can deliver the answer against it.
        mPick = shadowOf(restore).getNextStartedActivityForResult().intent;
        mPicker = Robolectric.buildActivity(RestoreFolderListDialog.class, mPick).setup().get();
        mDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return mDialog.findViewById(R.id.otherDeviceListView);
    }

    /** Chooses a row, presses OK and hands the answer back to the restore screen. */
    private void choose(Activity restore, ListView folders, int row) {
        folders.getAdapter().getView(row, null, folders).performClick();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mPicker.isFinishing());
        // The picker was built separately, so its result code and data are handed back to the
        // restore screen by hand before it resumes.
        shadowOf(restore).receiveResult(mPick, shadowOf(mPicker).getResultCode(), shadowOf(mPicker).getResultIntent());
        mRestore.resume();
        idle();
    }

    private static String time(ListView folders, int row) {
        return ((TextView) folders.getAdapter().getView(row, null, folders).findViewById(R.id.restore_folder_time))
                .getText().toString();
    }

    @Test
    public void thePickerListsTheDrivesBackupsOwnFirstAndTheChoiceIsRescannedUntilTheDriveIsRemoved() throws Exception {
        TestDrive.phone();
        // Setting the device name to Phone makes the phone's own folder appear as "[Phone]
        // MyPhone".
        Settings.Global.putString(TestDrive.context().getContentResolver(), Settings.Global.DEVICE_NAME, "Phone");
        TestDrive.file("DCIM/a.jpg", 10);
        File drive = TestDrive.attach();
        TestDrive.backUp(TestDrive.backupScreen(), "MyPhone");
        otherDeviceFolder(drive);
        // A newer folder whose .profile has no device name is left out, with its time.
        File unnamed = new File(drive, "Old Tab");
        unnamed.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(unnamed, ".profile"))) {
            out.write("{\"PROFILE\":{\"synctime\":1600000000}}".getBytes(StandardCharsets.UTF_8));
        }
        // Other is dated a minute before Old Tab, so Old Tab is the newer folder, yet it must
        // still be left out.
        new File(drive, "Other").setLastModified(unnamed.lastModified() - 60000);

        Activity restore = openRestore();
        // The phone's own backup already matches the phone, so Images shows 0 files.
        assertEquals(shows(restore, 0, 0), row(restore, 0));
        ListView folders = openPicker(restore);
        // Two rows, the phone's own first, each shown as "[device] folder". The Tablet row's time
        // comes from its synctime.
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals("[Phone] MyPhone", folders.getAdapter().getItem(0));
        assertEquals("[Tablet] Other", folders.getAdapter().getItem(1));
        assertEquals(Utils.parseTime(restore, 100000), time(folders, 1));
        choose(restore, folders, 1);

        assertEquals("[Tablet] Other", ((EditText) restore.findViewById(R.id.folder_name)).getText().toString());
        // Choosing Other changes the field text and recounts Images against that folder, giving 1
        // file of 70 bytes.
        assertEquals(shows(restore, 1, 70), row(restore, 0));

        // Unmounting the drive closes the restore screen. After remounting, a new restore screen
        // is back on MyPhone, so the earlier choice was dropped.
        ShadowEnvironment.setExternalStorageState(drive, Environment.MEDIA_UNMOUNTED);
        TestDrive.send(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(drive)));
        assertTrue(restore.isFinishing());
        ShadowEnvironment.setExternalStorageState(drive, Environment.MEDIA_MOUNTED);
        TestDrive.send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
        assertEquals("MyPhone", ((EditText) openRestore().findViewById(R.id.folder_name)).getText().toString());
    }

    @Test
    public void aFileThePhoneHasIsKept() throws Exception {
        TestDrive.phone();
        File photo = TestDrive.file("DCIM/Camera/a.jpg", 1000);
        File other = TestDrive.file("DCIM/Camera/b.jpg", 500);
        TestDrive.attach();
        TestDrive.backUp(TestDrive.backupScreen(), "MyPhone");
        photo.delete();
        other.delete();

        Activity restore = openRestore();
        // A different 7-byte a.jpg appears after the scan and before the restore. The restore
        // leaves it as it is, while the missing b.jpg comes back at 500 bytes.
        TestDrive.file("DCIM/Camera/a.jpg", 7);
        restoreImages(restore);
        assertEquals(7, photo.length());
        assertEquals(500, other.length());
    }

    @Test
    public void aFolderMadeByAnotherDeviceRestoresToAPhoneWithNoBackupOfItsOwn() throws Exception {
        TestDrive.phone();
        File drive = TestDrive.attach();
        otherDeviceFolder(drive);

        Activity restore = openRestore();
        openPicker(restore);
        // A tap outside closes the list with no choice, and the field opens it again.
        mDialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertTrue(mPicker.isFinishing());
        // A cancelled picker returns RESULT_CANCELED with no data. After resume, the field still
        // opens the picker.
        shadowOf(restore).receiveResult(mPick, Activity.RESULT_CANCELED, null);
        mRestore.resume();
        ListView folders = openPicker(restore);
        // With no backup of the phone's own, row 0 shows the no_backup_folder text where a time
        // would be, so the Tablet folder is row 1.
        assertEquals(restore.getString(R.string.no_backup_folder), time(folders, 0));
        choose(restore, folders, 1);
        restoreImages(restore);
        // The photo lands under INTERNAL_PATH at its path inside the category folder:
        // Other/Images/DCIM/t.jpg becomes DCIM/t.jpg.
        assertEquals(70, new File(Utils.INTERNAL_PATH, "DCIM/t.jpg").length());
    }
}
