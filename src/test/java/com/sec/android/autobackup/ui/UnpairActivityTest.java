/*
 * Robolectric tests for the screen that renames and unpairs a paired TV. Before each test, TV is
 * stored through PairedDeviceDBHelper and set as the peer in "adb_prefs". Each test then opens
 * UnpairActivity, either from MainActivity's paired list or by an intent with the TV's address,
 * and drives it through the rename and clickUnpair helpers. The checks cover the database, the
 * preferences and the broadcasts sent. After each test, resetScreens clears ABDBaseActivity's
 * static fields so the next test does not see screens from this one.
 */
package com.sec.android.autobackup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.tvbackup.PairedDeviceDBHelper;
import com.sec.android.autobackup.tvbackup.StorageProfileADB;
import com.sec.android.autobackup.tvbackup.TvConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnpairActivityTest {
    private static final String TV = "AA:BB:CC:00:00:01";
    private static final String OTHER_TV = "AA:BB:CC:00:00:10";
    /**
     * Both helpers work on the test application, so the activities under test read and write the
     * same database and preferences as the checks.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mApp.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
    private final PairedDeviceDBHelper mDb = new PairedDeviceDBHelper(mApp);

    /** TV is paired, stored and set up as the peer. */
    @Before
    public void pairTheTv() {
        // Stores TV in the database and makes it the peer in the preferences, so the screens treat
        // it as the current paired TV.
        mDb.addProfile("Living room TV", TV, "AA:BB:CC:00:00:02",
                new StorageProfileADB("usb1", "USB drive", 1000, 500, "Phone Backup", ""));
        mPrefs.edit().putString(TvConst.PEER_BT_ADDRESS, TV).putString(TvConst.PEER_NAME, "Living room TV")
                .putBoolean(TvConst.PROFILE_SET, true).commit();
    }

    @After
    public void resetScreens() {
        // These static fields outlive an activity, so they are cleared to keep one test's screens
        // from leaking into the next.
        ABDBaseActivity.mActivity = null;
        ABDBaseActivity.isForeground = 0;
    }

    /**
     * Opens the rename dialog, enters the name and confirms, then idles the main looper so posted
     * updates run before the name shown on screen is returned.
     */
    private static String rename(UnpairActivity screen, String name) {
        screen.findViewById(R.id.rename_container).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.rename_input);
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.renameDeviceName)).getText().toString();
    }

    private static void clickUnpair(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.rename_container).getParent()).getChildAt(1).performClick();
    }

    private static Intent openFirstPairedTv(MainActivity main) {
        ListView paired = main.findViewById(R.id.paired_device_list);
        // Taps the settings icon of the first paired row and returns the intent it started, which
        // the test uses to build the screen.
        paired.getAdapter().getView(0, null, paired).findViewById(R.id.paired_item_settings).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void renameShowsTheNewNameInListAndDatabaseAndUnpairForgetsTheTv() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent open = openFirstPairedTv(main.get());
        // MainActivity is paused and stopped to stand behind the new screen, as when a real screen
        // opens over it.
        main.pause().stop();
        ActivityController<UnpairActivity> screen = Robolectric.buildActivity(UnpairActivity.class, open).setup();

        String longName = "Living room TV by the window next to the bookshelf!";
        // The 51-character name loses its final "!" and is kept at 50 characters.
        assertEquals(longName.substring(0, 50), rename(screen.get(), longName));
        // An empty name is refused with a toast and the previous name stays.
        assertEquals(longName.substring(0, 50), rename(screen.get(), ""));
        assertEquals("Device name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(longName.substring(0, 50), mDb.getDeviceName(TV));
        // Renaming the stored peer also updates PEER_NAME.
        assertEquals(longName.substring(0, 50), mPrefs.getString(TvConst.PEER_NAME, null));

        screen.pause().stop().destroy();
        // Brought back to the front, MainActivity lists the new name in its first row.
        main.restart().start().resume();
        assertEquals(longName.substring(0, 50),
                MainActivityTest.rowText(main.get(), R.id.paired_device_list, 0, R.id.paired_item_title));

        open = openFirstPairedTv(main.get());
        main.pause().stop();
        screen = Robolectric.buildActivity(UnpairActivity.class, open).setup();
        // Unpairing removes the database row, adds the address to DEREGISTER_LIST, clears the peer
        // address and broadcasts DISCONNECT_BT_SPP.
        clickUnpair(screen.get());
        assertNull(mDb.getDeviceName(TV));
        assertTrue(mPrefs.getStringSet(TvConst.DEREGISTER_LIST, null).contains(TV));
        assertNull(mPrefs.getString(TvConst.PEER_BT_ADDRESS, null));
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream()
                .anyMatch(sent -> TvConst.DISCONNECT_BT_SPP.equals(sent.getAction())));
        // Hands the screen's result back to MainActivity as the framework would; after resuming,
        // its paired list is empty.
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        main.restart().start().resume();
        assertEquals(0, ((ListView) main.get().findViewById(R.id.paired_device_list)).getAdapter().getCount());
    }

    @Test
    public void aTvThatIsNotTheStoredPeerIsRenamedAndUnpairedByItsOwnAddress() {
        mDb.addProfile("Bedroom TV", OTHER_TV, "AA:BB:CC:00:00:11",
                new StorageProfileADB("usb9", "Stick", 1000, 500, "Phone Backup", ""));
        // The address extra makes the screen work on that TV rather than on the stored peer.
        Intent open = new Intent(mApp, UnpairActivity.class).putExtra(TvConst.DEREGISTER_REQUEST_TV_ADDRESS, OTHER_TV);
        UnpairActivity screen = Robolectric.buildActivity(UnpairActivity.class, open).setup().get();

        // Only that TV's row is renamed; the peer's database name and PEER_NAME stay as they were,
        // and USER_CHANGED_TV_NAME is not set true.
        assertEquals("Kids TV", rename(screen, "Kids TV"));
        assertEquals("Kids TV", mDb.getDeviceName(OTHER_TV));
        assertEquals("Living room TV", mDb.getDeviceName(TV));
        assertEquals("Living room TV", mPrefs.getString(TvConst.PEER_NAME, null));
        assertFalse(mPrefs.getBoolean(TvConst.USER_CHANGED_TV_NAME, false));

        clickUnpair(screen);
        assertNull(mDb.getDeviceName(OTHER_TV));
        assertTrue(mPrefs.getStringSet(TvConst.DEREGISTER_LIST, null).contains(OTHER_TV));
        // The stored peer keeps its settings.
        assertEquals(TV, mPrefs.getString(TvConst.PEER_BT_ADDRESS, null));
        assertTrue(mPrefs.getBoolean(TvConst.PROFILE_SET, false));
    }
}
