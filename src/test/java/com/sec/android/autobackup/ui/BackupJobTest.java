/*
 * Robolectric tests that drive the backup flow from the home screen, through the backup screen's
 * category list and Start button, into ProcessService copying files onto a simulated attached
 * drive. Each test sets up the phone and the drive through TestDrive and clicks through the real
 * activities. It then runs or builds the service and checks the files on the drive, the profile
 * saved in shared preferences, notifications, and which activities and services were started or
 * stopped. Running flags live in Utils and outlast a single test, so tearDown clears them after
 * each one. Two tests copy on a real background thread so they can act while a copy is half done.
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
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.service.ProcessService;
import com.sec.android.autobackup.ui.dialog.AlertDialogActivity;
import com.sec.android.autobackup.ui.widget.DriveProgressBar;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {
    /**
     * 512 << 20 is 512 × 1,048,576 = 536,870,912 bytes. That is large enough that the background
     * copy is still partway through when the test checks it.
     */
    private static final long BIG = 512L << 20;

    @After
    public void tearDown() {
        // A backup flag left set by one test would make the next test's home screen show a running
        // job and route its card clicks to the progress screen.
        Utils.resetFlags();
    }

    /**
     * Each card has its own last_activity child, so the text is looked up under the given card's
     * id rather than in the whole screen.
     */
    private static String lastActivity(Activity home, int card) {
        return ((TextView) home.findViewById(card).findViewById(R.id.last_activity)).getText().toString();
    }

    /** Home, Backup card, Start with the given categories unticked: the progress screen. */
    private static Activity startBackup(String folder, int... untick) {
        Activity backup = TestDrive.backupScreen();
        ListView list = backup.findViewById(R.id.user_file_list_layout);
        // Each index is an adapter row position. A fresh row view is built and its content clicked
        // to untick that category. For example, in the copy test, untick 1 turns off Videos, so
        // b.mp4 is never copied.
        for (int row : untick) {
            list.getAdapter().getView(row, null, list).findViewById(R.id.list_item_content).performClick();
        }
        ((EditText) backup.findViewById(R.id.folder_name)).setText(folder);
        backup.findViewById(R.id.start_button).performClick();
        return open(backup);
    }

    @Test
    public void homeShowsTheDriveAndOpensEachFlowOrTheRunningOne() throws Exception {
        TestDrive.phone();
        TestDrive.attach();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // A full hide-and-show cycle first checks that the screen comes back without failing
        // before its state is saved.
        screen.pause().stop().restart().start().resume();
        Bundle state = new Bundle();
        screen.pause().saveInstanceState(state).stop().destroy();
        // The second screen is rebuilt from the saved bundle. Exactly one fragment must exist, so
        // restoring must not add a second fragment beside the one the framework restores.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup(state).get();
        assertEquals(1, home.getFragmentManager().getFragments().size());
        // No job has run on this drive yet, so each card should show the last-activity format
        // filled with the "none" text.
        String none = home.getString(R.string.autobackup_last_activity, home.getString(R.string.none_text));
        assertEquals("Drive A", ((TextView) home.findViewById(R.id.drive_name)).getText().toString());
        assertEquals(none, lastActivity(home, R.id.cardViewBackup));
        assertEquals(none, lastActivity(home, R.id.cardViewRestore));
        assertEquals(none, lastActivity(home, R.id.cardViewExport));

        int[] cards = {R.id.cardViewBackup, R.id.cardViewRestore, R.id.cardViewExport};
        Class<?>[] screens = {BackupActivity.class, RestoreActivity.class, ExportActivity.class};
        // cards and screens are parallel arrays, so each card must open the screen at the same
        // index.
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // The flags mark a backup as running. The broadcast tells the home screen to redraw its
        // cards, and idle delivers it, because LocalBroadcastManager hands broadcasts to the main
        // looper.
        Utils.setProgressRunning(true);
        Utils.setBackupRunning(true);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.sec.android.autobackup.PROFILE_UPDATED"));
        idle();
        assertEquals(home.getString(R.string.backup_in_progress), lastActivity(home, R.id.cardViewBackup));
        // While a backup runs, the restore card is disabled.
        assertFalse(home.findViewById(R.id.cardViewRestore).isEnabled());
        // With a backup running, the Backup card leads to the progress screen for that job, not to
        // the backup screen.
        home.findViewById(R.id.cardViewBackup).performClick();
        Intent progress = shadowOf(home).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("processBackup", progress.getStringExtra("processType"));
    }

    /** The backup screen's phone and drive pictures draw again when laid out larger, and when made in code. */
    @Test
    public void theStoragePicturesDrawAtANewSizeAndWhenMadeInCode() throws Exception {
        TestDrive.phone();
        TestDrive.attach();
        Activity backup = TestDrive.backupScreen();
        for (View bar : new View[]{backup.findViewById(R.id.progressbar_phoneid),
                backup.findViewById(R.id.progressbar_usbstorage), new DriveProgressBar(backup)}) {
            // The second draw doubles both sizes, so each picture must redraw at the new size
            // rather than keep the first one.
            TestDrive.draw(bar, 48, 80);
            TestDrive.draw(bar, 96, 160);
        }
    }

    @Test
    public void backupCopiesTheChosenCategoriesAndLaterOnlyWhatIsNewOrChanged() throws Exception {
        TestDrive.phone();
        File photo = TestDrive.file("DCIM/Camera/a.jpg", 1000);
        TestDrive.file("Movies/b.mp4", 2000);
        TestDrive.file("Documents/c.pdf", 300);
        File drive = TestDrive.attach();

        startBackup("MyPhone", 1);
        TestDrive.run(ProcessService.class);

        // Drive paths are folder / category / the file's path on the phone. For example,
        // DCIM/Camera/a.jpg lands under MyPhone/Images, and Documents/c.pdf under
        // MyPhone/Documents.
        File copiedPhoto = new File(drive, "MyPhone/Images/DCIM/Camera/a.jpg");
        File copiedDoc = new File(drive, "MyPhone/Documents/Documents/c.pdf");
        assertEquals(1000, copiedPhoto.length());
        assertEquals(300, copiedDoc.length());
        assertFalse(new File(drive, "MyPhone/Videos/Movies/b.mp4").exists());
        assertTrue(Utils.readFile(new File(drive, "MyPhone/.profile")).contains("MyPhone"));
        // The same profile is also kept in shared preferences as Gson JSON under the drive's id,
        // with the folder name and the time of the last backup.
        StorageProfile saved = new Gson().fromJson(TestDrive.context().getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE).getString(TestDrive.USB_ID, ""), StorageProfile.class);
        assertEquals("MyPhone", saved.getDeviceName());
        assertTrue(saved.getLastBackupTime() > 0);
        NotificationManager notifications = TestDrive.context().getSystemService(NotificationManager.class);
        // The notification id is a drawable resource id, so it is looked up by that id.
        assertTrue(shadowOf(notifications).getNotification(R.drawable.phonestorage_img_bg) != null);

        // The copied document's time is moved one hour (3,600,000 ms) ahead. If the second run
        // rewrote the unchanged document, this time would be lost, so keeping it proves the file
        // was skipped.
        long marked = System.currentTimeMillis() + 3600000;
        copiedDoc.setLastModified(marked);
        // a.jpg grows from 1000 to 1500 bytes and new.jpg is added. Only these two count as
        // changed or new for the second run.
        TestDrive.file("DCIM/Camera/a.jpg", 1500);
        TestDrive.file("DCIM/Camera/new.jpg", 10);
        startBackup("MyPhone", 1);
        TestDrive.run(ProcessService.class);
        assertEquals(1500, copiedPhoto.length());
        assertEquals(10, new File(drive, "MyPhone/Images/DCIM/Camera/new.jpg").length());
        assertEquals(marked, copiedDoc.lastModified());
    }

    @Test
    public void aBackupThatDoesNotFitTheDriveIsRefused() throws Exception {
        TestDrive.phone();
        TestDrive.file("DCIM/Camera/a.jpg", 10000);
        File drive = TestDrive.attach();
        // The drive reports 100 blocks with 1 free and 1 available, too little for the 10,000-byte
        // photo.
        ShadowStatFs.registerStats(drive, 100, 1, 1);
        Activity backup = TestDrive.backupScreen();
        ((EditText) backup.findViewById(R.id.folder_name)).setText("MyPhone");
        backup.findViewById(R.id.start_button).performClick();
        Intent alert = shadowOf(backup).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("low_memory_backup", alert.getStringExtra("autobackup"));
        // The refusal happens before any job starts, so no service is started.
        assertNull(shadowOf(TestDrive.context()).getNextStartedService());
    }

    /**
     * These fields are set by startLargeBackup and read by the cancel and drive-removal tests.
     */
    private File mDrive;
    private Activity mProgress;
    private ServiceController<ProcessService> mService;

    /** A backup of one large file, copied on a real background thread; returns its partial copy. */
    private File startLargeBackup() throws Exception {
        TestDrive.phone();
        mDrive = TestDrive.attach();
        // setLength makes a 512 MiB file without writing its content, and try-with-resources
        // closes it before the scan reads it.
        try (RandomAccessFile big = new RandomAccessFile(TestDrive.file("Movies/big.mp4", 0), "rw")) {
            big.setLength(BIG);
        }
        mProgress = startBackup("MyPhone");
        ShadowPausedAsyncTask.overrideExecutor(null);
        mService = TestDrive.run(ProcessService.class);
        File partial = new File(mDrive, "MyPhone/Videos/Movies/big.mp4");
        // The test waits until some bytes exist, then requires fewer than BIG. That ensures the
        // copy is truly in progress, so stopping it has a partial file to remove.
        TestDrive.await(() -> partial.length() > 0);
        assertTrue(partial.length() < BIG);
        return partial;
    }

    @Test
    public void cancelStopsTheCopyAndDeletesThePartialFile() throws Exception {
        File partial = startLargeBackup();
        // On the progress screen, start_button is the control that cancels the running job, so
        // clicking it must stop ProcessService.
        mProgress.findViewById(R.id.start_button).performClick();
        assertEquals(ProcessService.class.getName(),
                shadowOf(TestDrive.context()).getNextStoppedService().getComponent().getClassName());
        // Destroying the service runs its teardown. The wait is needed because finishing the
        // screen and deleting the partial file follow from the background thread.
        mService.destroy();
        TestDrive.await(mProgress::isFinishing);
        assertFalse(partial.exists());
    }

    @Test
    public void removingTheDriveStopsTheCopy() throws Exception {
        File partial = startLargeBackup();
        // The storage state is marked unmounted before the broadcast, so the app sees the drive as
        // gone when it reacts.
        ShadowEnvironment.setExternalStorageState(mDrive, Environment.MEDIA_UNMOUNTED);
        TestDrive.send(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(mDrive)));
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        mService.destroy();
        TestDrive.await(() -> !partial.exists());
        assertTrue(mProgress.isFinishing());
        // The running flag must be cleared, or the home screen would keep showing a backup in
        // progress.
        assertFalse(Utils.isBackupRunning());
    }

    @Test
    public void aFileGoneAfterTheScanDoesNotStopTheRestOfItsCategory() throws Exception {
        TestDrive.phone();
        File gone = TestDrive.file("DCIM/a.jpg", 100);
        TestDrive.file("DCIM/b.jpg", 200);
        File drive = TestDrive.attach();
        Activity backup = TestDrive.backupScreen();
        // The file is deleted after the backup screen has been built, so it is still listed but
        // missing when copying starts.
        gone.delete();
        TestDrive.backUp(backup, "MyPhone");
        assertEquals(200, new File(drive, "MyPhone/Images/DCIM/b.jpg").length());
    }

    /** A receiver that keeps the last result code it got in code[0]. */
    private static ResultReceiver receiver(int[] code) {
        // With a null handler, ResultReceiver calls onReceiveResult directly in the sending
        // thread, so code[0] is set by the time send returns.
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
            }
        };
    }

    @Test
    public void withoutAProfileTheServiceAnswersFailedAndStops() throws Exception {
        TestDrive.phone();
        // -1 means no answer yet, because 0 is the code being checked. No drive is attached, so
        // there is no profile to back up to.
        int[] code = {-1};
        ServiceController<ProcessService> service = Robolectric.buildService(ProcessService.class,
                new Intent().putExtra("processType", "processBackup").putExtra("receiver", receiver(code)))
                .create().startCommand(0, 1);
        assertEquals(0, code[0]);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aRestoreStartedDuringABackupLeavesTheBackupItsResultsAndRecords() throws Exception {
        TestDrive.phone();
        TestDrive.file("DCIM/a.jpg", 100);
        TestDrive.attach();
        startBackup("MyPhone");
        Intent backup = shadowOf(TestDrive.context()).getNextStartedService();
        int[] code = {-1};
        // The service first runs the backup intent the Start button sent. A second start command
        // then asks it to restore while that backup is still going.
        ServiceController<ProcessService> service = Robolectric.buildService(ProcessService.class, backup)
                .create().startCommand(0, 1);
        service.withIntent(new Intent().putExtra("processType", "processRestore").putExtra("receiver", receiver(code)))
                .startCommand(0, 2);
        idle();
        service.destroy();
        // code stays -1, so the restore got no answer. The backup still finishes and records its
        // time in the saved profile.
        assertEquals(-1, code[0]);
        assertFalse(Utils.isBackupRunning());
        StorageProfile saved = new Gson().fromJson(TestDrive.context().getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE).getString(TestDrive.USB_ID, ""), StorageProfile.class);
        assertTrue(saved.getLastBackupTime() > 0);
    }
}
