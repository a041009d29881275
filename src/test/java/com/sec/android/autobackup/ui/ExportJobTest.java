/*
 * Runs the export flow end to end under Robolectric. Each test sets up a phone with
 * TestDrive.phone, creates its files, then attaches a fake drive with TestDrive.attach before any
 * screen opens. openExport goes from Home through the Export card, waits for the scan and ticks
 * category rows; start presses Start and a button on the confirmation dialog. After a confirmed
 * start, TestDrive.run executes ProcessService, which does the copying. The tests then check the
 * drive, the phone and the Home card.
 */
package com.sec.android.autobackup.ui;

import static com.sec.android.autobackup.TestDrive.idle;
import static com.sec.android.autobackup.TestDrive.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.service.ProcessService;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExportJobTest {
    @After
    public void tearDown() {
        // resetFlags is called statically, so whatever it clears outlives a single test. Clearing
        // it here keeps each test independent of the last.
        Utils.resetFlags();
    }

    /** Home, Export card, the given rows ticked: the export screen once its scan is done. */
    private static Activity openExport(int... tick) {
        // setup() takes Home through create, start and resume, so the Export card is laid out and
        // can be clicked.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardViewExport).performClick();
        // open(home) yields the screen that Home started, used here as the export screen. idle
        // then lets its scan finish before any rows are read.
        Activity export = open(home);
        idle();
        ListView list = export.findViewById(R.id.user_file_list_layout);
        for (int row : tick) {
            // Each row is drawn from the adapter with no recycled view, and clicking
            // list_item_content ticks that category. The indices are adapter positions: the tests
            // below show 0 picks Images and 3 picks Documents.
            list.getAdapter().getView(row, null, list).findViewById(R.id.list_item_content).performClick();
        }
        return export;
    }

    /** Start, then the given button of the confirmation. */
    private static void start(Activity export, int button) {
        export.findViewById(R.id.start_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void exportMovesTheChosenFilesToTheDriveOnceConfirmed() throws Exception {
        TestDrive.phone();
        File photo = TestDrive.file("DCIM/Camera/a.jpg", 200);
        File movie = TestDrive.file("Movies/b.mp4", 100);
        File doc = TestDrive.file("Documents/c.pdf", 300);
        File drive = TestDrive.attach();

        Activity export = openExport(0, 3);
        ListView list = export.findViewById(R.id.user_file_list_layout);
        // The Documents row summarises only c.pdf, which is one file of 300 bytes.
        assertEquals("Files : 1 , Size : 300 B", ((TextView) list.getAdapter().getView(3, null, list)
                .findViewById(R.id.item_detail)).getText().toString());
        ((EditText) export.findViewById(R.id.folder_name)).setText("MyPhone");
        // Cancelling must start no screen and create no folder on the drive.
        start(export, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(export).getNextStartedActivity());
        assertFalse(new File(drive, "MyPhone").exists());

        start(export, DialogInterface.BUTTON_POSITIVE);
        // Confirming closes the export screen. open then raises the screen it started, and only
        // TestDrive.run actually copies anything.
        assertTrue(export.isFinishing());
        open(export);
        TestDrive.run(ProcessService.class);

        // Each copy lands under folder, then category, then its path on the phone. That is why
        // Documents appears twice for c.pdf.
        assertEquals(200, new File(drive, "MyPhone/Images/DCIM/Camera/a.jpg").length());
        assertEquals(300, new File(drive, "MyPhone/Documents/Documents/c.pdf").length());
        // Exported files are removed from the phone. The unticked movie stays, and no Videos
        // folder is created.
        assertFalse(photo.exists());
        assertFalse(doc.exists());
        assertTrue(movie.exists());
        assertFalse(new File(drive, "MyPhone/Videos").exists());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home formats the value from getFreeSize with Utils.parseTime as the card's last-activity
        // text, so it must be positive after an export.
        long exported = StorageProfileManager.getProfile(home).getFreeSize();
        assertTrue(exported > 0);
        assertEquals(home.getString(R.string.autobackup_last_activity, Utils.parseTime(home, exported)),
                ((TextView) home.findViewById(R.id.cardViewExport).findViewById(R.id.last_activity)).getText());
    }

    @Test
    public void anUpToDateFileIsNotCopiedAgainAndAFailedCopyKeepsThePhoneFile() throws Exception {
        TestDrive.phone();
        TestDrive.file("DCIM/a.jpg", 200);
        File drive = TestDrive.attach();
        Activity export = openExport(0);
        ((EditText) export.findViewById(R.id.folder_name)).setText("MyPhone");
        start(export, DialogInterface.BUTTON_POSITIVE);
        open(export);
        TestDrive.run(ProcessService.class);

        File moved = new File(drive, "MyPhone/Images/DCIM/a.jpg");
        // Setting the drive copy's time an hour ahead makes it newer than the phone's new a.jpg.
        // The unchanged lastModified checked at the end proves it was not written again.
        long marked = System.currentTimeMillis() + 3600000;
        moved.setLastModified(marked);
        // a.jpg is created again on the phone, and big.jpg is added next to it.
        File again = TestDrive.file("DCIM/a.jpg", 200);
        File big = TestDrive.file("DCIM/big.jpg", 5000);
        export = openExport(0);
        // The folder name from the previous export is filled in again.
        assertEquals("MyPhone", ((EditText) export.findViewById(R.id.folder_name)).getText().toString());
        start(export, DialogInterface.BUTTON_POSITIVE);
        open(export);
        // The drive is registered with 1 of 100 blocks free, which the test relies on being too
        // little for the 5000-byte big.jpg.
        ShadowStatFs.registerStats(drive, 100, 1, 1);
        TestDrive.run(ProcessService.class);

        // The skipped a.jpg is still removed from the phone. The failed big.jpg stays on the phone
        // and leaves nothing on the drive.
        assertEquals(marked, moved.lastModified());
        assertFalse(again.exists());
        assertTrue(big.exists());
        assertFalse(new File(drive, "MyPhone/Images/DCIM/big.jpg").exists());
    }
}
