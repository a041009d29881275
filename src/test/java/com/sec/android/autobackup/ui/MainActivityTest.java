/*
 * Checks the TV list screen. Paired TVs stored through PairedDeviceDBHelper are listed with their
 * last backup day. Adverts fed through TvLink appear as available TVs only when their service id
 * and device type fit. Bluetooth is set on before each test, and ABDBaseActivity's static fields
 * are cleared after it.
 */
package com.sec.android.autobackup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.stubs.TvDevice;
import com.sec.android.autobackup.tvbackup.PairedDeviceDBHelper;
import com.sec.android.autobackup.tvbackup.StorageProfileADB;
import com.sec.android.autobackup.tvbackup.TvConst;
import com.sec.android.autobackup.tvbackup.TvLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One fake TV with a name and two addresses, shared by both tests. Its getBtAddress is what an
     * available row must show.
     */
    private final TvDevice mTv = new TvDevice("Living room TV", "AA:BB:CC:00:00:01", "AA:BB:CC:00:00:02");

    @Before
    public void bluetoothOn() {
        // The shadow default adapter is reported as on before any screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    @After
    public void resetScreens() {
        // ABDBaseActivity holds the current screen and a foreground count in static fields.
        // Resetting them stops one test's activity from leaking into the next.
        ABDBaseActivity.mActivity = null;
        ABDBaseActivity.isForeground = 0;
    }

    private static MainActivity openTvList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs work the screen posted during setup, so the lists are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String rowText(MainActivity main, int listId, int position, int textId) {
        ListView list = main.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void scanListsTheAdvertisingTvAndPairedTvsShowTheirLastBackup() {
        PairedDeviceDBHelper db = new PairedDeviceDBHelper(RuntimeEnvironment.getApplication());
        // A paired TV is stored with a drive profile and stamped by updateTime.
        // getLatestUpdateTime gives that time back, and its day in dd/MM/yyyy form must appear in
        // the row description.
        db.addProfile("Bedroom TV", "AA:BB:CC:00:00:10", "AA:BB:CC:00:00:11",
                new StorageProfileADB("usb9", "Stick", 1000, 500, "Phone Backup", ""));
        db.updateTime("AA:BB:CC:00:00:10");
        String lastBackupDay = new SimpleDateFormat("dd/MM/yyyy").format(new Date(db.getLatestUpdateTime()));

        MainActivity main = openTvList();
        assertEquals("Bedroom TV", rowText(main, R.id.paired_device_list, 0, R.id.paired_item_title));
        assertTrue(rowText(main, R.id.paired_device_list, 0, R.id.paired_item_desc).contains(lastBackupDay));

        // An advert arriving after the screen is open must add exactly one available row, carrying
        // the TV's name and Bluetooth address.
        TvLink.advertise(mTv);
        ListView available = main.findViewById(R.id.available_device_list);
        assertEquals(1, available.getAdapter().getCount());
        assertEquals("Living room TV", rowText(main, R.id.available_device_list, 0, R.id.available_item_title));
        assertEquals(mTv.getBtAddress(), rowText(main, R.id.available_device_list, 0, R.id.available_item_desc));
    }

    @Test
    public void advertsThatAreNotATvAreNotListed() {
        MainActivity main = openTvList();
        // Each advert copies the real TV's bytes with one field changed, at the index computed
        // from TvConst. One copy gets the wearable service id, the other an unknown device type.
        byte[] otherService = mTv.advertisement();
        otherService[2 + TvConst.ADV_IDX_PACKET_SVC_ID] = TvConst.BLE_SRV_ID_WEARABLE;
        TvLink.advertise(otherService, "AA:BB:CC:00:00:21");
        byte[] unknownDevice = mTv.advertisement();
        unknownDevice[2 + TvConst.ADV_IDX_DEVICE_TYPE] = TvConst.DEV_TYPE_UNKNOWN;
        TvLink.advertise(unknownDevice, "AA:BB:CC:00:00:22");

        ListView available = main.findViewById(R.id.available_device_list);
        // Neither changed advert may be listed.
        assertEquals(0, available.getAdapter().getCount());
    }
}
