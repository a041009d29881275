package com.sec.android.autobackup.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.tvbackup.AutoDetectService;
import com.sec.android.autobackup.tvbackup.DeregisterRequestor;
import com.sec.android.autobackup.tvbackup.DeviceListAdapter;
import com.sec.android.autobackup.tvbackup.OsUtil;
import com.sec.android.autobackup.tvbackup.PairedDevice;
import com.sec.android.autobackup.tvbackup.PairedDeviceDBHelper;
import com.sec.android.autobackup.tvbackup.PairedDeviceListAdapter;
import com.sec.android.autobackup.tvbackup.TvConst;
import com.sec.android.autobackup.utils.LogUtil;

import java.util.ArrayList;

/**
 * TV pairing screen: the TVs already paired (from the paired-device database) and the TVs found by
 * a BLE scan while the screen is in front. Choosing an available TV stores it as the peer in
 * "adb_prefs" and starts AutoDetectService to pair with it.
 */
public class MainActivity extends ABDBaseActivity {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_UNPAIR = 1;

    static final String PEER_BT_ADDRESS = TvConst.PEER_BT_ADDRESS;
    static final String PEER_NAME = TvConst.PEER_NAME;
    /**
     * Root of the phone's storage; media paths outside it are not offered for backup.
     */
    static final String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    boolean isBLEscanning = false;
    SharedPreferences sharedPreferences;
    PairedDeviceDBHelper pairedDeviceDBHelper;
    PairedDeviceListAdapter mPairedDeviceListAdapter;
    DeviceListAdapter mAvailableDeviceListAdapter;
    ListView mAvailableDeviceList;
    AdapterView.OnItemClickListener mDeviceListItemClickListener;
    private ListView mPairedDeviceList;
    private MainHandler mHandler;
    private BleScanCallback mBleScanCallback;
    private BluetoothLeScanner mBluetoothLeScanner;
    private DeviceEventReceiver mDeviceEventReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OsUtil.setAppContext(getApplicationContext());
        setContentView(R.layout.activity_main);

        sharedPreferences = getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        pairedDeviceDBHelper = new PairedDeviceDBHelper(this);
        mHandler = new MainHandler(this, Looper.getMainLooper());
        mBleScanCallback = new BleScanCallback(this);

        mPairedDeviceList = (ListView) findViewById(R.id.paired_device_list);

        mAvailableDeviceListAdapter = new DeviceListAdapter(this);
        mDeviceListItemClickListener = new DeviceItemClickListener(this);
        mAvailableDeviceList = (ListView) findViewById(R.id.available_device_list);
        mAvailableDeviceList.setOnItemClickListener(mDeviceListItemClickListener);
        mAvailableDeviceList.setAdapter(mAvailableDeviceListAdapter);

        mDeviceEventReceiver = new DeviceEventReceiver(this);
        IntentFilter filter = new IntentFilter("close_the_activity");
        filter.addAction("update_the_list");
        registerReceiver(mDeviceEventReceiver, filter);
        // Sent only through the local bus when a transfer to the TV ends
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeviceEventReceiver,
                new IntentFilter(TvConst.FILE_TRANSFER_COMPLETED));
    }

    /**
     * The paired list is read from the database each time the screen shows, so a TV renamed or
     * stored meanwhile shows as it now is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPairedDeviceListAdapter = new PairedDeviceListAdapter(this, this);
        ArrayList profiles = pairedDeviceDBHelper.getAllProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            PairedDevice device = (PairedDevice) profiles.get(i);
            mPairedDeviceListAdapter.addDev(device.getmLeDeviceName(), device.getmMacAddress(), device.getTimestamp());
        }
        mPairedDeviceList.setAdapter(mPairedDeviceListAdapter);
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onPause() {
        mHandler.sendEmptyMessage(2);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(1);
        scanLeDevice(false);
        unregisterReceiver(mDeviceEventReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeviceEventReceiver);
        super.onDestroy();
    }

    /**
     * Starts or stops the BLE scan that fills the available list. Nothing is scanned while
     * Bluetooth is off, because the adapter then has no LE scanner.
     */
    void scanLeDevice(boolean enable) {
        if (enable) {
            if (isBLEscanning) {
                return;
            }
            mBluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (mBluetoothLeScanner == null) {
                LogUtil.d(TAG, "scanLeDevice: no LE scanner, Bluetooth is off");
                return;
            }
            mAvailableDeviceListAdapter.refresh();
            mAvailableDeviceListAdapter.notifyDataSetChanged();
            isBLEscanning = true;
            mBluetoothLeScanner.startScan(mBleScanCallback);
            LogUtil.d(TAG, "scanLeDevice: scan started");
        } else if (isBLEscanning) {
            isBLEscanning = false;
            mBluetoothLeScanner.stopScan(mBleScanCallback);
            LogUtil.d(TAG, "scanLeDevice: scan stopped");
        }
    }

    /**
     * Formats six address bytes as "AA:BB:CC:DD:EE:FF".
     */
    String parseMacAddressToString(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i != 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", address[i]));
        }
        return sb.toString();
    }

    /**
     * Makes the TV at this position of the available list the peer: a different TV stored before
     * is unpaired first, then the TV's Bluetooth address, Wi-Fi Direct address and name are
     * stored and AutoDetectService pairs with it. The row shows "Pairing..." meanwhile.
     */
    void chooseNewDevice(View view, int position) {
        DeviceListAdapter.ADBDevice device = mAvailableDeviceListAdapter.getDevice(position);
        String btAddress = device.getmLeDevice().getAddress();
        String existingId = sharedPreferences.getString(PEER_BT_ADDRESS, null);
        if (existingId != null && !existingId.equals(btAddress)) {
            LogUtil.d(TAG, "chooseNewDevice: unpairing " + existingId);
            new DeregisterRequestor(this).deregister(existingId);
            mPairedDeviceListAdapter.removeDevice(existingId);
            mPairedDeviceListAdapter.notifyDataSetChanged();
        }

        mAvailableDeviceListAdapter.setSelectedBTAddress(btAddress);
        mAvailableDeviceListAdapter.setSelectedView(view);
        mAvailableDeviceListAdapter.notifyDataSetChanged();

        sharedPreferences.edit()
                .putString(PEER_BT_ADDRESS, btAddress)
                .putString(TvConst.PEER_MAC_ADDRESS, device.getmMacAddress())
                .putString(PEER_NAME, device.getDeviceName())
                .commit();
        LogUtil.d(TAG, "chooseNewDevice: pairing " + btAddress);
        startService(new Intent(this, AutoDetectService.class));
    }

    /**
     * Opens the backup settings of the paired TV: with no drive list, AutoHomeActivity shows the
     * stored TV's saved settings, to be changed and saved again.
     */
    public void operate(int position) {
        Intent intent = new Intent(this, AutoHomeActivity.class);
        intent.putExtra("isFromActivity", true);
        startActivity(intent);
    }

    /**
     * Opens the rename/unpair screen for the paired TV with this Bluetooth address.
     */
    public void showoptions(String mac) {
        Intent intent = new Intent(this, UnpairActivity.class);
        intent.putExtra(TvConst.DEREGISTER_REQUEST_TV_ADDRESS, mac);
        startActivityForResult(intent, REQUEST_UNPAIR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNPAIR && resultCode == RESULT_OK && data != null) {
            String address = data.getStringExtra("unpair_success");
            if (address != null) {
                mPairedDeviceListAdapter.removeDevice(address);
                mPairedDeviceListAdapter.notifyDataSetChanged();
            }
        }
    }
}
