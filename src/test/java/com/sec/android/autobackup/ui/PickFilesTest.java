/*
 * Covers the per-category detail screens opened from the backup screen's row arrows. It checks
 * picking images in a grid and files in a list, what rows show, and that a saved pick decides what
 * TestDrive.backUp copies. It also checks rotation and state restore, opening a file in a viewer,
 * and a read-only view of a stored folder reached from Settings. detail opens the screen for a
 * backup row; position and row find a file by name, and ticked reads its box. The checked drive
 * paths show row 0 is Images, row 1 Videos and row 3 Documents.
 */
package com.sec.android.autobackup.ui;

import static com.sec.android.autobackup.TestDrive.idle;
import static com.sec.android.autobackup.TestDrive.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.FileDataItem;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.ThumbnailItem;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {
    @After
    public void tearDown() {
        Utils.resetFlags();
        // Utils keeps an OTG path. Setting it back to null keeps one test's drive from being seen
        // by the next.
        Utils.setOTGPath(TestDrive.context(), null);
    }

    private static File picture(String path) throws Exception {
        // Creates an empty file, then fills it with a real 400x300 PNG so thumbnail decoding has
        // an image to read. That is why the size passed is 0.
        File file = TestDrive.file(path, 0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Activity detail(Activity backup, int row) {
        ListView list = backup.findViewById(R.id.user_file_list_layout);
        View arrow = list.getAdapter().getView(row, null, list).findViewById(R.id.item_detail_layout);
        // The arrow is asserted enabled before the click, so a disabled one fails here with a
        // clear cause.
        assertTrue(arrow.isEnabled());
        arrow.performClick();
        Activity detail = open(backup);
        idle();
        return detail;
    }

    /** The row of the named file in a detail screen's list or grid. */
    private static int position(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Image grids hold ThumbnailItem and file lists hold FileDataItem. Matching on "/"
            // plus the name keeps, for example, ab.png from matching a search for b.png.
            String path = item instanceof FileDataItem ? ((FileDataItem) item).getPath() : ((ThumbnailItem) item).getPath();
            if (path.endsWith("/" + name)) {
                return i;
            }
        }
        // If no row matches, the error message names the file that was sought.
        throw new AssertionError(name);
    }

    @Test
    public void theImagesArrowPicksSingleImagesAndOnlyThoseAreBackedUp() throws Exception {
        TestDrive.phone();
        picture("DCIM/a.png");
        picture("DCIM/b.png");
        picture("DCIM/c.png");
        File drive = TestDrive.attach();
        Activity backup = TestDrive.backupScreen();
        Activity images = detail(backup, 0);
        GridView grid = images.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        ImageView thumb = grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbnail);
        // Thumbnails are loaded off the main thread, so this waits until a BitmapDrawable has been
        // set.
        TestDrive.await(() -> thumb.getDrawable() instanceof BitmapDrawable);

        // A category opens fully selected, so this click clears every tick. Clicking b.png then
        // ticks only that image.
        images.getActionBar().getCustomView().findViewById(R.id.cbSelectAll).performClick();
        int b = position(grid, "b.png");
        // With a null view, performItemClick acts on the position alone; b serves as both position
        // and id.
        grid.performItemClick(null, b, b);
        // Save keeps the pick and closes the screen.
        images.getActionBar().getCustomView().findViewById(R.id.btnSaveOption).performClick();
        assertTrue(images.isFinishing());

        // Only the picked b.png may reach the drive.
        TestDrive.backUp(backup, "MyPhone");
        assertTrue(new File(drive, "MyPhone/Images/DCIM/b.png").exists());
        assertFalse(new File(drive, "MyPhone/Images/DCIM/a.png").exists());
        assertFalse(new File(drive, "MyPhone/Images/DCIM/c.png").exists());
    }

    /** The named row of a file list, drawn as the list draws it. */
    private static View row(Activity files, String name) {
        ListView list = files.findViewById(R.id.list);
        return list.getAdapter().getView(position(list, name), null, list);
    }

    @Test
    public void theOtherArrowsListNamesSizesAndIconsAndPickFilesTheSameWay() throws Exception {
        TestDrive.phone();
        TestDrive.file("Movies/m.mp4", 2000);
        TestDrive.file("Music/s.mp3", 3000);
        TestDrive.file("Documents/a.pdf", 100);
        TestDrive.file("Documents/b.txt", 200);
        File drive = TestDrive.attach();
        Activity backup = TestDrive.backupScreen();
        String[] names = {"m.mp4", "s.mp3", "a.pdf"};
        int[] sizes = {2000, 3000, 100};
        Activity files = null;
        for (int i = 0; i < names.length; i++) {
            // Rows 1 to 3 each open a file list, matched to names and sizes by i. The label must
            // be the bare name, the size must match Utils formatting, and the icon must be a
            // bitmap even for non-images.
            files = detail(backup, i + 1);
            View row = row(files, names[i]);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.label)).getText().toString());
            assertEquals(Utils.getGbFormattedSizeString(files, sizes[i]),
                    ((TextView) row.findViewById(R.id.label_size)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
        }
        // After the loop, files is the Documents screen. Clearing all and ticking b.txt leaves
        // only b.txt picked.
        files.getActionBar().getCustomView().findViewById(R.id.cbSelectAll).performClick();
        row(files, "b.txt").findViewById(R.id.cb).performClick();
        files.getActionBar().getCustomView().findViewById(R.id.btnSaveOption).performClick();
        assertTrue(files.isFinishing());

        TestDrive.backUp(backup, "MyPhone");
        // Videos was opened but never saved, so it keeps its full selection and m.mp4 is still
        // copied.
        assertEquals(200, new File(drive, "MyPhone/Documents/Documents/b.txt").length());
        assertFalse(new File(drive, "MyPhone/Documents/Documents/a.pdf").exists());
        assertEquals(2000, new File(drive, "MyPhone/Videos/Movies/m.mp4").length());
    }

    private static boolean ticked(Activity files, String name) {
        return ((CheckBox) row(files, name).findViewById(R.id.cb)).isChecked();
    }

    @Test
    public void aSavedChoiceShowsAgainAndLeavingWithoutSaveKeepsIt() throws Exception {
        TestDrive.phone();
        TestDrive.file("Documents/a.pdf", 100);
        TestDrive.file("Documents/b.txt", 200);
        File drive = TestDrive.attach();
        Activity backup = TestDrive.backupScreen();
        Activity files = detail(backup, 3);
        View bar = files.getActionBar().getCustomView();
        CheckBox all = bar.findViewById(R.id.cbSelectAll);
        // A fresh category opens fully selected. Clearing all hides Save until something is
        // ticked.
        assertTrue(all.isChecked());
        all.performClick();
        assertEquals(View.GONE, bar.findViewById(R.id.btnSaveOption).getVisibility());
        row(files, "b.txt").findViewById(R.id.cb).performClick();
        // The count in the bar follows the ticks.
        assertEquals("1 selected", ((TextView) bar.findViewById(R.id.tvSelectCount)).getText().toString());
        bar.findViewById(R.id.btnSaveOption).performClick();

        // Reopening shows the saved pick, and select-all is off because not every file is ticked.
        files = detail(backup, 3);
        assertTrue(ticked(files, "b.txt"));
        assertFalse(ticked(files, "a.pdf"));
        assertFalse(((CheckBox) files.getActionBar().getCustomView().findViewById(R.id.cbSelectAll)).isChecked());
        row(files, "a.pdf").findViewById(R.id.cb).performClick();
        // a.pdf was ticked but Back was pressed without Save, so the change is dropped and a.pdf
        // is still left out of the backup.
        files.onBackPressed();

        TestDrive.backUp(backup, "MyPhone");
        assertTrue(new File(drive, "MyPhone/Documents/Documents/b.txt").exists());
        assertFalse(new File(drive, "MyPhone/Documents/Documents/a.pdf").exists());
    }

    private static long thumbnailThreads() {
        // Counts live threads named thumbnail_load_thread across the whole JVM. It is used as a
        // baseline to compare against, not as an absolute count.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && "thumbnail_load_thread".equals(t.getName())).count();
    }

    @Test
    public void theImageGridKeepsOneLoaderOnRotationAndItsImagesWhenRestored() throws Exception {
        TestDrive.phone();
        picture("DCIM/a.png");
        picture("DCIM/b.png");
        TestDrive.attach();
        Activity backup = TestDrive.backupScreen();
        ListView list = backup.findViewById(R.id.user_file_list_layout);
        // The screen is built through an ActivityController instead of detail(), so the test can
        // rotate it, save its state and destroy it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_detail_layout).performClick();
        Intent intent = shadowOf(backup).getNextStartedActivity();
        ActivityController<ImageDetailActivity> images = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup();
        idle();
        long threads = thumbnailThreads();
        Configuration turned = new Configuration(images.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        images.configurationChange(turned);
        // After turning to landscape, the loader-thread count must settle back to the baseline
        // rather than grow by one.
        TestDrive.await(() -> thumbnailThreads() == threads);

        Bundle state = new Bundle();
        // Follows the usual teardown order and saves state before destroy. A new screen built from
        // that Bundle must show both images with select-all still on.
        images.pause().saveInstanceState(state).stop().destroy();
        Activity restored = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup(state).get();
        idle();
        assertEquals(2, ((GridView) restored.findViewById(R.id.grid)).getCount());
        assertTrue(((CheckBox) restored.getActionBar().getCustomView().findViewById(R.id.cbSelectAll)).isChecked());
    }

    /** The screen a detail screen asked for, once the media scan it waits on has answered. */
    private static Intent viewed(Activity from) throws Exception {
        TestDrive.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The viewer is given a URI whose authority is media, not a plain file path.
        assertEquals("media", intent.getData().getAuthority());
        return intent;
    }

    @Test
    public void theFullImageButtonAndAFileRowOpenTheFileWithItsType() throws Exception {
        TestDrive.phone();
        picture("DCIM/a.png");
        TestDrive.file("Documents/b.pdf", 100);
        TestDrive.attach();
        Activity backup = TestDrive.backupScreen();
        Activity images = detail(backup, 0);
        GridView grid = images.findViewById(R.id.grid);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnFullImage).performClick();
        assertEquals("image/*", viewed(images).getType());

        Activity files = detail(backup, 3);
        // Tapping a file row's content opens it with its own type, here application/pdf.
        row(files, "b.pdf").findViewById(R.id.content).performClick();
        assertEquals("application/pdf", viewed(files).getType());
    }

    @Test
    public void fromSettingsAStoredDrivesRowsListItsFilesReadOnly() throws Exception {
        TestDrive.phone();
        picture("DCIM/a.png");
        TestDrive.file("Documents/b.pdf", 100);
        TestDrive.attach();
        Activity backup = TestDrive.backupScreen();
        // Backing up first puts a MyPhone folder on the drive, so Settings has a stored folder to
        // show.
        TestDrive.backUp(backup, "MyPhone");

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = open(home);
        idle();
        ListView prefs = settings.findViewById(android.R.id.list);
        // Clicks each StorageProfilePreference row. Only one drive is attached, so open then
        // returns that drive's folder screen.
        for (int i = 0; i < prefs.getCount(); i++) {
            if (prefs.getItemAtPosition(i) instanceof StorageProfilePreference) {
                prefs.performItemClick(null, i, i);
            }
        }
        Activity stored = open(settings);
        idle();
        Activity images = detail(stored, 0);
        GridView grid = images.findViewById(R.id.grid);
        // The grid now lists the single copy on the drive, and its cells hide the checkbox.
        assertEquals(1, grid.getCount());
        assertTrue(((FileDataItem) grid.getItemAtPosition(0)).getPath().endsWith("/MyPhone/Images/DCIM/a.png"));
        // The Documents list below likewise hides its tick box and ends its title with the folder
        // name.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkbox).getVisibility());
        Activity files = detail(stored, 3);
        assertEquals(View.GONE, row(files, "b.pdf").findViewById(R.id.cb).getVisibility());
        assertTrue(((TextView) files.findViewById(R.id.categoryTitle)).getText().toString().endsWith("MyPhone"));
    }
}
