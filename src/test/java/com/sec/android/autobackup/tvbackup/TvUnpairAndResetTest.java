/*
 * Tests how the phone tells a TV to forget it, and how leaving the settings unsaved undoes a fresh
 * pairing. The first two tests put a TV in the deregister list and advertise it in standby. The
 * service must then broadcast a power-on request, accept the TV's connection on its listening
 * socket, and finish with state 300, after which the list is empty. The last test opens
 * AutoHomeActivity from the offer notification and presses back, then expects the link to close,
 * the pairing preferences to be cleared and the service to stop. Every test must start the
 * service, because tearDown destroys `mService`.
 */
package com.sec.android.autobackup.tvbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.sec.android.autobackup.stubs.TvDevice;
import com.sec.android.autobackup.ui.ABDBaseActivity;
import com.sec.android.autobackup.ui.AutoHomeActivity;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

/**
 * The custom adapter shadow exposes `mServerSocket`, the socket the service listens on. Through it
 * the test can connect as the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowListeningBluetoothAdapter.class)
public class TvUnpairAndResetTest {
    /**
     * JUnit makes a new instance for each test, so these fields give every test a fresh TV stub
     * and the same preferences file.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mApp.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
    private final TvDevice mTv = new TvDevice("Living room TV", "AA:BB:CC:00:00:01", "AA:BB:CC:00:00:02");
    /**
     * Only `startService` sets this field. Since tearDown calls `destroy` on it, a test that never
     * starts the service would fail there.
     */
    private ServiceController<AutoDetectService> mService;

    @Before
    public void bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        // Each test's TV offers the same 8000-byte usb1 drive.
        mTv.addDrive("usb1", "USB drive", new File(mApp.getFilesDir(), "tv/usb1"), 8000);
    }

    @After
    public void tearDown() {
        mService.destroy();
        Utils.setAutoHomeActivity(false);
        AutoDetectService.mCurrentStep = 0;
        ABDBaseActivity.mActivity = null;
    }

    private void startService() {
        // The service is started with no intent extras. It finds the TV only through the
        // preferences and the advertisement.
        mService = Robolectric.buildService(AutoDetectService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This phone is paired on the TV's side; returns the settings the TV holds for it. */
    private String pairOnTheTvSide() {
        // The profile JSON is returned so a test can store the same settings on the phone's side.
        String profile = new Gson().toJson(new StorageProfileADB("usb1", "USB drive", 8000, 8000, "Phone Backup", ""));
        // The TV stub is given two JSON messages: state 0 with this phone's model, then state 2
        // with the profile.
        mTv.answer(("{\"state\":0,\"name\":\"" + Build.MODEL + "\"}").getBytes());
        mTv.answer(("{\"state\":2,\"profile\":" + profile + "}").getBytes());
        return profile;
    }

    /** Seen in standby, the TV is woken, connects back, is told to forget this phone, and leaves the list. */
    private void tellTheTvInStandby() throws Exception {
        startService();
        // Powering the TV off makes the advertisement a standby sighting. That is what leads the
        // service to broadcast the power-on request.
        mTv.setPoweredOn(false);
        TvLink.advertise(mTv);
        // The first power-on broadcast must name the TV by its Bluetooth address.
        Intent wake = TvLink.sent(AutoDetectService.ACTION_POWER_ON_TV).get(0);
        assertEquals(mTv.getBtAddress(), wake.getStringExtra(TvConst.PEER_BT_ADDRESS));
        ShadowListeningBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        // The TV can connect back only once the service has opened its listening socket.
        TvLink.waitFor(() -> adapter.mServerSocket != null);
        ShadowBluetoothServerSocket server = Shadow.extract(adapter.mServerSocket);
        // `deviceConnected` simulates the TV connecting and returns the socket the TV side uses.
        BluetoothSocket socket = server.deviceConnected(ShadowBluetoothDevice.newInstance(mTv.getBtAddress()));
        TvLink link = new TvLink(mTv, socket);
        assertEquals(0, link.serve());
        // The exchange must end with 300. After it the TV no longer holds a paired phone, and the
        // deregister list drains.
        assertEquals(300, link.serve());
        assertNull(mTv.getPairedPhone());
        TvLink.waitFor(() -> mPrefs.getStringSet(TvConst.DEREGISTER_LIST, null).isEmpty());
    }

    @Test
    public void aTvReplacedOnThePhoneIsToldWhenNextSeenAndTheNewTvKeepsItsSettings() throws Exception {
        String profile = pairOnTheTvSide();
        // The stored peer is a different TV, with its settings marked set. Only the listed TV
        // should be told to forget the phone.
        mPrefs.edit().putString(TvConst.PEER_BT_ADDRESS, "AA:BB:CC:00:00:10").putBoolean(TvConst.PROFILE_SET, true)
                .putString(TvConst.STORAGE_PROFILE_PERM, profile)
                .putStringSet(TvConst.DEREGISTER_LIST, new HashSet<>(Collections.singletonList(mTv.getBtAddress())))
                .commit();
        tellTheTvInStandby();
        // Telling the old TV must not touch the current peer or its settings flag.
        assertEquals("AA:BB:CC:00:00:10", mPrefs.getString(TvConst.PEER_BT_ADDRESS, null));
        assertTrue(mPrefs.getBoolean(TvConst.PROFILE_SET, false));
    }

    @Test
    public void theOnlyTvUnpairedIsToldToo() throws Exception {
        pairOnTheTvSide();
        // No peer is stored here, only the deregister entry. The TV is still told.
        mPrefs.edit().putStringSet(TvConst.DEREGISTER_LIST, new HashSet<>(Collections.singletonList(mTv.getBtAddress())))
                .commit();
        tellTheTvInStandby();
    }

    @Test
    public void leavingTheSettingsUnsavedDropsTheLinkWipesThePairingAndStopsTheService() throws Exception {
        // A TV was just chosen: the phone connects and the TV's drives are offered.
        mPrefs.edit().putString(TvConst.PEER_BT_ADDRESS, mTv.getBtAddress())
                .putString(TvConst.PEER_MAC_ADDRESS, mTv.getP2pAddress()).putString(TvConst.PEER_NAME, mTv.getName())
                .commit();
        startService();
        TvLink link = new TvLink(mTv);
        assertEquals(0, link.serve());
        assertEquals(1, link.serve());
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        TvLink.waitFor(() -> shadowOf(notifications).size() == 1);
        Intent configure = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The external storage stats are registered before AutoHomeActivity opens, since that
        // screen shows the phone's free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        ActivityController<AutoHomeActivity> home = Robolectric.buildActivity(AutoHomeActivity.class, configure).setup();

        // Going back without saving must undo the fresh pairing.
        home.get().onBackPressed();
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The link is expected to close, the stored address and name to be removed, and a stop of
        // AutoDetectService to be recorded.
        TvLink.waitFor(() -> !link.isOpen());
        TvLink.waitFor(() -> mPrefs.getString(TvConst.PEER_BT_ADDRESS, null) == null);
        assertNull(mPrefs.getString(TvConst.PEER_NAME, null));
        assertEquals(AutoDetectService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
    }
}
