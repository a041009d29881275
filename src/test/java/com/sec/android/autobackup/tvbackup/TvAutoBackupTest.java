/*
 * Runs the TV auto-backup engine end to end under Robolectric. AutoDetectService scans over
 * Bluetooth LE and exchanges serial messages with the TV. It then turns on Wi-Fi Direct, connects
 * to the TV's peer and sends files through the file-share service into the TV's backup folder.
 * Setup stores one paired TV, its drive profile and the Camera folder, binds the file-share
 * service in-process and starts the service. backUp then plays the TV's side step by step through
 * TvLink and system broadcasts. Timed work lands on both the main looper and the engine's own
 * handler thread, so the helpers advance both.
 */
package com.sec.android.autobackup.tvbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.samsung.android.a.a.a.a.FileShareService;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.stubs.TvDevice;
import com.sec.android.autobackup.ui.FeatureSelectionActivity;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTvWifiP2pManager.class)
public class TvAutoBackupTest {
    /**
     * This is the free space reported for the TV's drive, and tests expect it to drop by exactly
     * the bytes sent. For example, after a 100-byte and a 200-byte photo it should be 5000 - 300 =
     * 4700.
     */
    private static final long DRIVE_FREE = 5000;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mApp.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
    private final WifiManager mWifi = mApp.getSystemService(WifiManager.class);
    private final PairedDeviceDBHelper mDb = new PairedDeviceDBHelper(mApp);
    /**
     * backUp connects Wi-Fi Direct to the second address, while sent() and the profile lookups key
     * on the Bluetooth address.
     */
    private final TvDevice mTv = new TvDevice("Living room TV", "AA:BB:CC:00:00:01", "AA:BB:CC:00:00:02");
    private File mCamera;
    private ServiceController<AutoDetectService> mService;

    /** The TV is paired and set up with its drive; the phone stores it with the Camera folder. */
    @Before
    public void pairAndConfigure() throws Exception {
        // Bluetooth is on so the service can scan from its start. Wi-Fi starts off so the tests
        // can see the engine turn it on for a pass and off afterwards.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        mWifi.setWifiEnabled(false);
        mCamera = new File(mApp.getFilesDir(), "DCIM/Camera");
        mCamera.mkdirs();
        mTv.addDrive("usb1", "USB drive", new File(mApp.getFilesDir(), "tv/usb1"), 8000);
        StorageProfileADB drive = new StorageProfileADB("usb1", "USB drive", 8000, DRIVE_FREE, "Phone Backup", "");
        String profile = new Gson().toJson(drive);
        mTv.answer(("{\"state\":0,\"name\":\"" + Build.MODEL + "\"}").getBytes());
        mTv.answer(("{\"state\":2,\"profile\":" + profile + "}").getBytes());
        mDb.addProfile(mTv.getName(), mTv.getBtAddress(), mTv.getP2pAddress(), drive);
        // A bucket size of 1000 is above the 300 and 350 bytes the first test sends, so the size
        // limit never cuts those passes; one test lowers it to 250.
        mPrefs.edit().putString(TvConst.PEER_BT_ADDRESS, mTv.getBtAddress())
                .putString(TvConst.PEER_MAC_ADDRESS, mTv.getP2pAddress()).putString(TvConst.PEER_NAME, mTv.getName())
                .putBoolean(TvConst.PROFILE_SET, true).putString(TvConst.STORAGE_PROFILE_PERM, profile)
                .putStringSet("filePathSave", new HashSet<>(Collections.singletonList(mCamera.getPath())))
                .putLong(TvConst.BUCKET_SIZE, 1000).commit();
        // Handing the shadow this instance's binder makes a bindService to FileShareService reach
        // it directly. Transfers then write into the folder set here.
        FileShareService.setTargetFolder(mTv.getBackupFolder());
        FileShareService share = Robolectric.buildService(FileShareService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, FileShareService.class), share.onBind(null));
        // Starting the service begins the first LE scan. Idling runs its posted start-up work, so
        // scanning() already holds when a test begins.
        mService = Robolectric.buildService(AutoDetectService.class).create().startCommand(0, 1);
        idle();
    }

    @After
    public void tearDown() {
        // Static fields on FileShareService, Utils and AutoDetectService outlive the test
        // instance. They are reset here so the next test does not inherit a target folder, a
        // running flag or a step.
        mService.destroy();
        FileShareService.setTargetFolder(null);
        Utils.setADBBackupRunning(false);
        AutoDetectService.mCurrentStep = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass, and the engine's thread run what fell due. */
    private void later(Duration time) {
        // Advancing the main looper fires delayed scan starts and stops. Then whatever is now due
        // on the engine's handler looper runs, and Duration.ZERO only flushes both.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        shadowOf(mService.get().mRegisterTVHandler.getLooper()).idle();
    }

    private static boolean scanning() {
        // A scan counts as running while at least one LE scan callback is registered with the
        // shadow scanner.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    private ShadowTvWifiP2pManager p2p() {
        // Shadow.extract returns the ShadowTvWifiP2pManager installed by @Config, whose counters
        // and recorded address the tests read.
        return Shadow.extract(WifiP2pReceiver.mManager);
    }

    private File photo(String name, int size) throws IOException {
        File file = new File(mCamera, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private boolean sent(File file) {
        // A file is identified by its path, length and modification time, and looked up as sent to
        // this TV's Bluetooth address.
        return new DataBaseHandler(mApp).isFileSent(
                new FileManager(file.getPath(), file.length(), file.lastModified()), mTv.getBtAddress());
    }

    /** Waits out the current scan and the pause after it. */
    private void nextScan() {
        // The first loop waits in 1 s steps until the running scan stops. The second waits in 5 s
        // steps until the next one starts, so it can overshoot the pause by up to 5 s.
        while (scanning()) {
            later(Duration.ofSeconds(1));
        }
        while (!scanning()) {
            later(Duration.ofSeconds(5));
        }
    }

    private int broadcasts(String action) {
        return TvLink.sent(action).size();
    }

    /**
     * One backup: the TV is seen, the serial exchange starts the backup, Wi-Fi Direct comes on, the
     * TV's peer is found and connected, and the files go through the file-share service.
     */
    private void backUp() throws Exception {
        // Broadcasts from earlier passes stay in the shadow's list, so the current count is taken
        // first; the final wait looks for one more ending of either kind.
        int ends = broadcasts(TvConst.ACTION_ALL_FILES_SENT) + broadcasts(TvConst.ACTION_FILES_CANCELLED);
        // Fresh shadow Bluetooth devices before each connection keep the link below from reusing
        // socket state from an earlier pass.
        ShadowBluetoothDevice.reset();
        TvLink.advertise(mTv);
        TvLink link = new TvLink(mTv);
        // The phone's requests are expected to open with state 0 and continue with state 3, after
        // which the engine turns Wi-Fi on.
        assertEquals(0, link.serve());
        assertEquals(3, link.serve());
        // The engine enables Wi-Fi from its own thread, so the test polls instead of asserting at
        // once.
        TvLink.waitFor(mWifi::isWifiEnabled);
        int discoveries = p2p().mDiscoveries;
        mApp.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        idle();
        // One Wi-Fi Direct enabled broadcast must start exactly one peer discovery.
        assertEquals(discoveries + 1, p2p().mDiscoveries);
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceAddress = mTv.getP2pAddress();
        peer.status = WifiP2pDevice.AVAILABLE;
        mApp.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(peer)))));
        idle();
        // The engine has to pick the TV's address from the peer list; the address is compared
        // ignoring case.
        assertTrue(mTv.getP2pAddress().equalsIgnoreCase(p2p().mConnectedTo));
        // Group info is set before the connection broadcast so the engine finds a group. The
        // shadow's removeGroup clears it and counts the removal.
        p2p().setGroupInfo(WifiP2pReceiver.mChannel, new WifiP2pGroup());
        mApp.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
        TvLink.waitFor(() -> {
            // Idling inside the condition keeps main-thread work posted during the transfer moving
            // while the test waits.
            idle();
            return broadcasts(TvConst.ACTION_ALL_FILES_SENT) + broadcasts(TvConst.ACTION_FILES_CANCELLED) > ends;
        });
    }

    @Test
    public void theStoredTvIsBackedUpWhenSeenAndASecondPassSendsOnlyNewFiles() throws Exception {
        FeatureSelectionActivity home = Robolectric.buildActivity(FeatureSelectionActivity.class).setup().get();
        TextView date = home.findViewById(R.id.launcher_adb_backup_date);
        // The label text before any backup, so the test can later wait for it to change.
        String none = date.getText().toString();
        File a = photo("a.jpg", 100);
        File b = photo("b.jpg", 200);
        // The scan runs 10 s every 15 minutes.
        assertTrue(scanning());
        // After 10 s the scan stops, and 15 minutes later it runs again.
        later(Duration.ofSeconds(10));
        assertFalse(scanning());
        later(Duration.ofMinutes(15));
        assertTrue(scanning());

        backUp();
        assertEquals(1, broadcasts(TvConst.ACTION_ALL_FILES_SENT));
        // Byte-for-byte equality shows the 200-byte photo arrived intact in the TV's folder.
        assertArrayEquals(Files.readAllBytes(b.toPath()),
                Files.readAllBytes(new File(mTv.getBackupFolder(), "b.jpg").toPath()));
        assertTrue(sent(a));
        assertTrue(sent(b));
        // One group removal and Wi-Fi back off show the pass tore down its link.
        assertEquals(1, p2p().mGroupsRemoved);
        assertFalse(mWifi.isWifiEnabled());
        assertEquals(DRIVE_FREE - 300, mDb.getProfile(mTv.getBtAddress()).getAvailableSize());
        TvLink.waitFor(() -> {
            idle();
            return !date.getText().toString().equals(none);
        });
        // The label is expected to show the database's latest update time, formatted by
        // Utils.parseTime into the autobackup_last_activity string.
        assertEquals(home.getString(R.string.autobackup_last_activity, Utils.parseTime(home, mDb.getLatestUpdateTime())),
                date.getText().toString());

        // The next scan: only the new file goes, and the free space drops by its size only.
        later(Duration.ofMinutes(15).plusSeconds(10));
        assertTrue(scanning());
        // a.jpg is deleted on the TV yet not sent again, so the phone's own sent records decide
        // what is new. The free space then falls by 50 only: 5000 - 300 - 50 = 4650.
        new File(mTv.getBackupFolder(), "a.jpg").delete();
        File c = photo("c.jpg", 50);
        backUp();
        assertTrue(sent(c));
        assertFalse(new File(mTv.getBackupFolder(), "a.jpg").exists());
        assertTrue(new File(mTv.getBackupFolder(), "c.jpg").exists());
        assertEquals(DRIVE_FREE - 350, mDb.getProfile(mTv.getBtAddress()).getAvailableSize());
    }

    @Test
    public void aPassSendsNoMoreThanTheSizeLimit() throws Exception {
        // With a 250-byte limit and three 100-byte photos, two fit (200) and a third would reach
        // 300. So two files arrive and 4800 stays free.
        mPrefs.edit().putLong(TvConst.BUCKET_SIZE, 250).commit();
        photo("a.jpg", 100);
        photo("b.jpg", 100);
        photo("c.jpg", 100);
        backUp();
        assertEquals(2, mTv.getBackupFolder().list().length);
        assertEquals(DRIVE_FREE - 200, mDb.getProfile(mTv.getBtAddress()).getAvailableSize());
    }

    @Test
    public void aFailedTransferEndsThePassAndRecordsNothing() throws Exception {
        File a = photo("a.jpg", 100);
        // The TV's drive cannot be written: where its folder should be there is a file.
        File unplugged = new File(mApp.getFilesDir(), "unplugged");
        Files.write(unplugged.toPath(), new byte[1]);
        // The target folder lies under a regular file, so it cannot be created and the transfer
        // fails.
        FileShareService.setTargetFolder(new File(unplugged, "Phone Backup"));
        backUp();
        // A second failed file reported after the pass ended changes nothing.
        mService.get().mFileShareCallback.a("2", Build.MODEL, mTv.getP2pAddress(), a.getPath(), "STATUS_FAILED");
        // Exactly one cancel broadcast despite the later report, and no all-sent broadcast.
        assertEquals(1, broadcasts(TvConst.ACTION_FILES_CANCELLED));
        assertEquals(0, broadcasts(TvConst.ACTION_ALL_FILES_SENT));
        assertFalse(sent(a));
        // Free space stays at 5000, and the file is not recorded as sent.
        assertEquals(DRIVE_FREE, mDb.getProfile(mTv.getBtAddress()).getAvailableSize());
        assertFalse(mWifi.isWifiEnabled());
    }

    @Test
    public void aFailedConnectionOrASilentTvIsDroppedAndTheNextScanTriesAgain() throws Exception {
        ShadowBluetoothDevice.reset();
        // The host fails a connect on a closed socket.
        ShadowBluetoothDevice.newInstance(mTv.getBtAddress())
                .createRfcommSocketToServiceRecord(BluetoothSppHelper.MY_UUID_SECURE).close();
        TvLink.advertise(mTv);
        later(Duration.ZERO);
        // The test waits for the helper's mState to return to 0 after the failed connect.
        TvLink.waitFor(() -> mService.get().mBluetoothSppHelper.mState == 0);

        nextScan();
        ShadowBluetoothDevice.reset();
        TvLink.advertise(mTv);
        TvLink silent = new TvLink(mTv);
        // The phone's first request carries state 0, and the TV never answers it.
        assertEquals(0, silent.next().getInt("state"));
        // No answer: the watchdog drops the link after 35 s.
        later(Duration.ofSeconds(34));
        // At 34 s the link is still open and at 35 s it closes, which pins the watchdog's limit.
        assertTrue(silent.isOpen());
        later(Duration.ofSeconds(1));
        TvLink.waitFor(() -> !silent.isOpen());

        nextScan();
        ShadowBluetoothDevice.reset();
        TvLink.advertise(mTv);
        // After the next scan the dropped TV is tried again, and a new exchange opens with state
        // 0.
        assertEquals(0, new TvLink(mTv).serve());
    }

    @Test
    @Config(shadows = ShadowListeningBluetoothAdapter.class)
    public void aTvInStandbyThatCannotBeListenedForIsDroppedAndReachedAtTheNextScan() throws Exception {
        // The extra shadow in @Config replaces the adapter's shadow, so
        // listenUsingRfcommWithServiceRecord throws while mListenFails is set.
        ShadowListeningBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.mListenFails = true;
        mTv.setPoweredOn(false);
        TvLink.advertise(mTv);
        // With the TV off and listening failing, 35 s pass before the test waits for the next
        // scan.
        later(Duration.ofSeconds(35));

        nextScan();
        mTv.setPoweredOn(true);
        ShadowBluetoothDevice.reset();
        TvLink.advertise(mTv);
        // With listening still failing but the TV back on, the phone reaches it and opens with
        // state 0.
        assertEquals(0, new TvLink(mTv).serve());
    }

    @Test
    public void aTvThatHangsUpIsDroppedAtOnceAndCanBeReachedAgain() throws Exception {
        ShadowBluetoothDevice.reset();
        TvLink.advertise(mTv);
        TvLink link = new TvLink(mTv);
        assertEquals(0, link.next().getInt("state"));
        // hangUp closes the stream that feeds the phone's reads. No time is advanced here, so the
        // link's close cannot come from the 35 s watchdog.
        link.hangUp();
        TvLink.waitFor(() -> !link.isOpen());

        ShadowBluetoothDevice.reset();
        TvLink.advertise(mTv);
        assertEquals(0, new TvLink(mTv).serve());
    }
}
