package com.sec.android.autobackup.ui;

import static com.sec.android.autobackup.TestDrive.idle;
import static com.sec.android.autobackup.TestDrive.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sec.android.autobackup.FileDataItem;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.ThumbnailItem;
import com.sec.android.autobackup.service.ProcessService;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {
    @After
    public void tearDown() {
        Utils.resetFlags();
        Utils.setOTGPath(TestDrive.context(), null);
    }

    private static File picture(String path) throws Exception {
        File file = TestDrive.file(path, 0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Activity backupScreen() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardViewBackup).performClick();
        Activity backup = open(home);
        idle();
        return backup;
    }

    private static Activity detail(Activity backup, int row) {
        ListView list = backup.findViewById(R.id.user_file_list_layout);
        list.getAdapter().getView(row, null, list).findViewById(R.id.item_detail_layout).performClick();
        Activity detail = open(backup);
        idle();
        return detail;
    }

    /** The row of the named file in a detail screen's list or grid. */
    private static int position(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String path = item instanceof FileDataItem ? ((FileDataItem) item).getPath() : ((ThumbnailItem) item).getPath();
            if (path.endsWith("/" + name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theImagesArrowPicksSingleImagesAndOnlyThoseAreBackedUp() throws Exception {
        TestDrive.phone();
        picture("DCIM/a.png");
        picture("DCIM/b.png");
        picture("DCIM/c.png");
        File drive = TestDrive.attach();
        Activity backup = backupScreen();
        Activity images = detail(backup, 0);
        GridView grid = images.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        ImageView thumb = grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbnail);
        TestDrive.await(() -> thumb.getDrawable() instanceof BitmapDrawable);

        images.getActionBar().getCustomView().findViewById(R.id.cbSelectAll).performClick();
        int b = position(grid, "b.png");
        grid.performItemClick(null, b, b);
        images.getActionBar().getCustomView().findViewById(R.id.btnSaveOption).performClick();
        assertTrue(images.isFinishing());

        ((EditText) backup.findViewById(R.id.folder_name)).setText("MyPhone");
        backup.findViewById(R.id.start_button).performClick();
        open(backup);
        TestDrive.run(ProcessService.class);
        assertTrue(new File(drive, "MyPhone/Images/DCIM/b.png").exists());
        assertFalse(new File(drive, "MyPhone/Images/DCIM/a.png").exists());
        assertFalse(new File(drive, "MyPhone/Images/DCIM/c.png").exists());
    }
}
