/*
 * Tests that choosing a TV on the device list pairs with it, offers its drives and stores it with
 * the chosen settings, and that a failed connection puts the TV back on the list. Each test builds
 * MainActivity, advertises a TvDevice stub, and clicks the first row of the available list. It
 * then builds AutoDetectService from the start intent that choice recorded. A TvLink drives the
 * TV's side of the exchange, and its `serve` results must come in the asserted order. Both tests
 * share the "adb_prefs" preferences and the static fields cleared after each test.
 */
package com.sec.android.autobackup.tvbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.stubs.TvDevice;
import com.sec.android.autobackup.ui.ABDBaseActivity;
import com.sec.android.autobackup.ui.AutoHomeActivity;
import com.sec.android.autobackup.ui.MainActivity;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TvPairingTest {
    /**
     * A different TV stored as the peer before the first test. Because of it, choosing the new TV
     * needs a confirmation, and this address must then show up in the deregister list.
     */
    private static final String OLD_TV = "AA:BB:CC:00:00:99";

    /**
     * Static fields outlive a single test. They are reset here so the step counter, the
     * home-screen flag and the current activity don't carry into the next test.
     */
    @After
    public void resetStatics() {
        Utils.setAutoHomeActivity(false);
        AutoDetectService.mCurrentStep = 0;
        ABDBaseActivity.mActivity = null;
    }

    @Test
    public void choosingTheTvPairsOverSerialOffersItsDrivesAndStoresItWithTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Both the adapter state and the enabled flag are set, so either check sees Bluetooth as
        // on.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        TvDevice tv = new TvDevice("Living room TV", "AA:BB:CC:00:00:01", "AA:BB:CC:00:00:02");
        // The drive's 8,000,000,000 bytes are checked later as the available size carried in the
        // offer notification.
        tv.addDrive("usb1", "USB drive", new File(app.getFilesDir(), "tv/usb1"), 8000000000L);
        SharedPreferences prefs = app.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString(TvConst.PEER_BT_ADDRESS, OLD_TV).commit();

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the screen's posted start-up work before the TV is advertised, so the
        // advertisement reaches a ready list.
        shadowOf(Looper.getMainLooper()).idle();
        TvLink.advertise(tv);
        ListView available = screen.get().findViewById(R.id.available_device_list);
        // Only one TV is advertised, so it is row 0. Clicking that row is the user's choice of TV.
        available.performItemClick(available.getAdapter().getView(0, null, available), 0, 0);
        // Another TV is stored: the choice is confirmed first, and that TV is unpaired.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The deregister list is read only after the positive button and an idle, because the
        // confirmation is what adds OLD_TV to it.
        assertTrue(prefs.getStringSet(TvConst.DEREGISTER_LIST, null).contains(OLD_TV));
        assertEquals("Pairing...", rowDetail(available));
        // The TV's P2P address, not its Bluetooth address, is what gets stored as
        // PEER_MAC_ADDRESS.
        assertEquals(tv.getP2pAddress(), prefs.getString(TvConst.PEER_MAC_ADDRESS, null));

        // Robolectric records the start intent instead of running the service. The test builds the
        // service from that intent so it starts with the same extras.
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<AutoDetectService> service = Robolectric.buildService(AutoDetectService.class, start)
                .create().startCommand(0, 1);
        TvLink link = new TvLink(tv);
        // The TV side must report 0 and then 1 in this order before the phone shows the drive
        // offer.
        assertEquals(0, link.serve());
        assertEquals(1, link.serve());
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The offer notification is posted by the service after the exchange, so the test waits
        // for it instead of checking at once.
        TvLink.waitFor(() -> notifications.size() == 1);
        // Done, the row shows the TV's address again.
        TvLink.waitFor(() -> tv.getBtAddress().equals(rowDetail(available)));
        Notification offer = notifications.getAllNotifications().get(0);
        Intent configure = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(AutoHomeActivity.class.getName(), configure.getComponent().getClassName());
        // The notification's content intent opens AutoHomeActivity with the TV's drives as a
        // serializable list under "DevicesList". Entry 0 is the stub's usb1 drive.
        ArrayList<StorageProfileADB> drives = (ArrayList<StorageProfileADB>) configure.getSerializableExtra("DevicesList");
        assertEquals("USB drive", drives.get(0).getDriveName());
        assertEquals(8000000000L, drives.get(0).getAvailableSize());

        // The configure screen saves the settings and asks the engine to send them.
        StorageProfileADB chosen = drives.get(0);
        chosen.setFolderName("Phone Backup");
        chosen.setPin("1234");
        // The test doesn't drive the configure screen. It writes the chosen profile as Gson JSON
        // under STORAGE_PROFILE_TEMP itself, then sends SEND_USB_SELECTED as that screen would.
        prefs.edit().putString(TvConst.STORAGE_PROFILE_TEMP, new Gson().toJson(chosen)).commit();
        app.sendBroadcast(new Intent(TvConst.SEND_USB_SELECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // The third message must be state 2. After it, the TV records this phone's model as its
        // paired phone.
        assertEquals(2, link.serve());
        assertEquals(Build.MODEL, tv.getPairedPhone());
        // Stored, the TV is asked to start the backup.
        assertEquals(3, link.next().getInt("state"));
        // The pairing database is keyed by the TV's Bluetooth address. Both the TV's name and the
        // chosen drive's profile id must be stored there.
        PairedDeviceDBHelper db = new PairedDeviceDBHelper(app);
        assertEquals("Living room TV", db.getDeviceName(tv.getBtAddress()));
        assertEquals("usb1", db.getProfile(tv.getBtAddress()).getProfileId());
        assertTrue(prefs.getBoolean(TvConst.PROFILE_SET, false));

        // The service is destroyed before the activity walks through pause, stop and destroy, so
        // neither is left running into the next test.
        service.destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void aPairingWhoseConnectionFailsEndsOnTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TvDevice tv = new TvDevice("Living room TV", "AA:BB:CC:00:00:01", "AA:BB:CC:00:00:02");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TvLink.advertise(tv);
        ListView available = screen.get().findViewById(R.id.available_device_list);
        available.performItemClick(available.getAdapter().getView(0, null, available), 0, 0);
        assertEquals("Pairing...", rowDetail(available));

        // The host fails a connect on a closed socket.
        ShadowBluetoothDevice.newInstance(tv.getBtAddress())
                .createRfcommSocketToServiceRecord(BluetoothSppHelper.MY_UUID_SECURE).close();
        // The service is created only after the socket for the TV's address has been closed. That
        // way its connect attempt fails.
        ServiceController<AutoDetectService> service = Robolectric.buildService(AutoDetectService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The test waits for a helper to exist and reach state 0, which marks the failed
        // connection.
        TvLink.waitFor(() -> service.get().mBluetoothSppHelper != null
                && service.get().mBluetoothSppHelper.mState == 0);
        // Advancing the main looper by one second runs messages posted with delays of up to that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The register handler runs on its own looper, not the main one, so that looper needs a
        // separate idle to run its work.
        shadowOf(service.get().mRegisterTVHandler.getLooper()).idle();
        // The row shows the TV's address again instead of "Pairing...": pairing ended, but the TV
        // stays listed.
        assertEquals(tv.getBtAddress(), rowDetail(available));

        service.destroy();
        screen.pause().stop().destroy();
    }

    /** The first available row's second line, once the screen has taken its broadcasts. */
    private static String rowDetail(ListView available) {
        // The idle lets pending broadcasts update the adapter before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        // `getView` builds a fresh row from the adapter's current data, so no layout pass is
        // needed to see updates.
        View row = available.getAdapter().getView(0, null, available);
        return ((TextView) row.findViewById(R.id.available_item_desc)).getText().toString();
    }
}
