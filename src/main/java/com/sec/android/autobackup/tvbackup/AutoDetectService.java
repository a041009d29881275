package com.sec.android.autobackup.tvbackup;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.sec.android.autobackup.utils.UsbUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The background TV engine. It scans for the stored TV over BLE (10 s every 15 min), talks to it
 * over a Bluetooth serial link (pairing, backup settings, start of backup, unpairing), then turns
 * Wi-Fi Direct on and pushes the chosen folders' files to the TV through the file-share service.
 *
 * Serial exchange: one JSON object per write each way; the phone speaks first. Requests carry
 * "state": 0 hello with the phone's "name"; 1 ask for the TV's USB drives; 2 the chosen "profile"
 * (drive, folder name, PIN); 3 start of backup with the stored "profile"; 300 unpair this phone.
 * Replies carry "result" ("ok" or anything else for a refusal); the reply to 1 also carries
 * "drives", a list of profiles. Profiles are StorageProfileADB as Gson JSON.
 */
public class AutoDetectService extends Service {
    private static final String TAG = "AutoDetectService";

    /** Sent by the TV backup settings screen when it is left without saving. */
    static final String ACTION_BLE_SCAN_OFF = "ble_scan_off";
    /** Asks the TV with this Bluetooth address ("bt_address") to power on and connect back. */
    public static final String ACTION_POWER_ON_TV = "com.sec.android.autobackup.power_on_tv";
    /** The file-share service, bound by component. */
    static final String FILE_SHARE_SERVICE = "com.samsung.android.a.a.a.a.FileShareService";

    /** The current step of the serial exchange. */
    static int mCurrentStep = 0;

    SharedPreferences sharedPreferences;
    PairedDeviceDBHelper pairedDeviceDBHelper;
    DataBaseHandler dataBase;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice dev;
    BluetoothSppHelper mBluetoothSppHelper;
    Handler mRegisterTVHandler;
    Handler mScreenHandler;
    Handler mWifiHandler;
    ConnectHandler mConnectHandler;
    BleScanCallback mBleScanCallback;
    WifiP2pReceiver mReceiver;
    IntentFilter mIntentFilter;
    DisconnectCallback wifiDisconnectionListener;
    com.samsung.android.a.a.a.a.a mFileShareService;
    com.samsung.android.a.a.a.a.e mFileShareCallback;
    FileShareServiceConnection mFileShareConnection;
    /** Errors of the exchange per TV Bluetooth address; null once cleared. */
    Map<String, Integer> errorTimeMap;
    boolean isCommunicationRunning;
    long amountOfDataSent;
    List<String> tempFileList;
    private WifiP2pDevice mTargetDevice;
    private HandlerThread mHandlerThread;
    private AppEventReceiver mAppEventReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        sharedPreferences = getApplicationContext().getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        pairedDeviceDBHelper = new PairedDeviceDBHelper(this);
        dataBase = new DataBaseHandler(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        tempFileList = new ArrayList<String>();

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        mRegisterTVHandler = new Handler(looper, new MainMessageCallback(this));
        mConnectHandler = new ConnectHandler(this, looper);
        mWifiHandler = new WifiReceiverTimeoutHandler(this, looper);
        mScreenHandler = new Handler(new ScanScheduleCallback(this));
        mBleScanCallback = new BleScanCallback(this);

        mFileShareConnection = new FileShareServiceConnection(this);
        mFileShareCallback = new FileShareStateCallback(this);
        wifiDisconnectionListener = new DetectServiceHolder(this);

        WifiP2pManager manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pManager.Channel channel = manager.initialize(this, looper, null);
        mReceiver = new WifiP2pReceiver(manager, channel, this);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        mAppEventReceiver = new AppEventReceiver(this);
        IntentFilter appEvents = new IntentFilter();
        appEvents.addAction(TvConst.DEREGISTER_SPECIFIC_TV);
        appEvents.addAction(TvConst.SHUT_DOWN_WIFI);
        appEvents.addAction(TvConst.DISCONNECT_BT_SPP);
        appEvents.addAction(ACTION_BLE_SCAN_OFF);
        appEvents.addAction(TvConst.RESET_ERROR_MAP);
        appEvents.addAction(TvConst.SEND_USB_SELECTED);
        registerReceiver(mAppEventReceiver, appEvents);
    }

    /**
     * Pairs with a newly chosen TV (bt_address stored, no backup set) and keeps the BLE scan
     * running while a TV is stored with the service switched on, or an unpairing is pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String btAddress = sharedPreferences.getString(TvConst.PEER_BT_ADDRESS, null);
        Set<String> deregisterList = sharedPreferences.getStringSet(TvConst.DEREGISTER_LIST, null);
        boolean switchedOn = sharedPreferences.getBoolean(TvConst.SERVICE_SWITCH, true);
        Log.d(TAG, "onStartCommand: tv " + btAddress + ", switched on " + switchedOn);

        if (btAddress != null && !sharedPreferences.getBoolean(TvConst.PROFILE_SET, false)) {
            mConnectHandler.sendEmptyMessage(1);
        }
        if ((switchedOn && btAddress != null) || (deregisterList != null && !deregisterList.isEmpty())) {
            if (!mScreenHandler.hasMessages(100) && !mScreenHandler.hasMessages(101)) {
                mScreenHandler.sendEmptyMessage(100);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        unregisterReceiver(mAppEventReceiver);
        mScreenHandler.removeCallbacksAndMessages(null);
        scanLeDevice(false);
        if (mBluetoothSppHelper != null) {
            mBluetoothSppHelper.disconnect();
        }
        mHandlerThread.quitSafely();
        super.onDestroy();
    }

    void scanLeDevice(boolean enable) {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // There is no scanner while Bluetooth is off.
        if (scanner == null) {
            Log.d(TAG, "scanLeDevice: no scanner");
            return;
        }
        Log.d(TAG, "scanLeDevice: " + enable);
        if (enable) {
            scanner.startScan(mBleScanCallback);
        } else {
            scanner.stopScan(mBleScanCallback);
        }
    }

    /** The TV chosen in the pairing screen: connect to it. */
    void connectToSelectedDevice() {
        String btAddress = sharedPreferences.getString(TvConst.PEER_BT_ADDRESS, null);
        if (btAddress == null) {
            return;
        }
        dev = mBluetoothAdapter.getRemoteDevice(btAddress.toUpperCase());
        startSppConnection();
    }

    /**
     * The stored TV was seen: a powered-off TV (-128) is woken and connects back to the phone,
     * any other is connected to. Nothing happens with the service switched off or once the TV
     * has given MAX_ERROR_TOLERANCE_COUNT errors since the last reset of the error counts.
     */
    void connectDirectlyOverBT(int advStatus) {
        if (!sharedPreferences.getBoolean(TvConst.SERVICE_SWITCH, true)) {
            return;
        }
        String btAddress = sharedPreferences.getString(TvConst.PEER_BT_ADDRESS, null);
        if (errorTimeMap != null && errorTimeMap.get(btAddress) != null
                && errorTimeMap.get(btAddress) >= TvConst.MAX_ERROR_TOLERANCE_COUNT) {
            Log.d(TAG, "connectDirectlyOverBT: too many errors with " + btAddress);
            return;
        }
        dev = mBluetoothAdapter.getRemoteDevice(btAddress.toUpperCase());
        if (advStatus == TvConst.DEV_STATUS_POWER_OFF) {
            powerOnTv(getApplicationContext(), dev.getAddress(), true);
            startSppServerConnection();
        } else {
            startSppConnection();
        }
    }

    /** Server side: the TV connects to the phone. */
    void startSppServerConnection() {
        mRegisterTVHandler.sendEmptyMessage(0);
    }

    /** Client side: the phone connects to the TV. */
    void startSppConnection() {
        mRegisterTVHandler.sendEmptyMessage(4100);
    }

    /** Starts listening for (withServer) or connecting to dev; false when that cannot start. */
    boolean connectDevice(boolean withServer) {
        if (dev == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }
        if (mBluetoothSppHelper == null) {
            mBluetoothSppHelper = new BluetoothSppHelper(new SppConnectionListener(this));
        }
        // A link being opened or open is left alone.
        if (mBluetoothSppHelper.mState == 1 || mBluetoothSppHelper.mState == 2) {
            return false;
        }
        Log.d(TAG, "connectDevice: " + dev.getAddress() + (withServer ? " as server" : " as client"));
        if (withServer) {
            mBluetoothSppHelper.listen();
        } else {
            mBluetoothSppHelper.connect(dev);
        }
        return true;
    }

    /** Wakes the TV with this Bluetooth address so that it connects back to the phone. */
    static void powerOnTv(Context context, String btAddress, boolean forBackup) {
        Log.d(TAG, "powerOnTv: " + btAddress + (forBackup ? " for a backup" : " for unpairing"));
        Intent intent = new Intent(ACTION_POWER_ON_TV);
        intent.putExtra(TvConst.PEER_BT_ADDRESS, btAddress);
        context.sendBroadcast(intent);
    }

    void enableBluetoothAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    void enableBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "enableBluetooth");
            mBluetoothAdapter.enable();
        }
    }

    /** The link is up: say hello, the first step of every exchange. */
    void startFirstInfoExchange() {
        isCommunicationRunning = true;
        setCurrentState(0);
        sendRequestCommand(0);
    }

    void setCurrentState(int state) {
        mCurrentStep = state;
    }

    int getCurrentState() {
        return mCurrentStep;
    }

    /** The message code for the TV's reply in this state: 0, 1, 2, 3, 300 give 1, 10, 17, 24, 400. */
    static int getNextState(int current) {
        switch (current) {
            case 0:
                return 1;
            case 1:
                return 10;
            case 2:
                return 17;
            case 3:
                return 24;
            case 300:
                return 400;
            default:
                // A reply when none is awaited.
                return 200;
        }
    }

    /** The address of the connected TV is on the unpair list: send the unpair request (300). */
    Message checkForDeregister() {
        Set<String> deregisterList = sharedPreferences.getStringSet(TvConst.DEREGISTER_LIST, null);
        if (dev != null && deregisterList != null && deregisterList.contains(dev.getAddress())) {
            Log.d(TAG, "checkForDeregister: unpairing " + dev.getAddress());
            return mRegisterTVHandler.obtainMessage(300);
        }
        return null;
    }

    void sendRequestCommand(int what) {
        // No link was ever opened; the next one starts over from its own hello.
        if (mBluetoothSppHelper == null) {
            Log.d(TAG, "sendRequestCommand: no link for " + what);
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("state", what);
            if (what == 0) {
                request.put("name", Build.MODEL);
            } else if (what == 2) {
                String profile = sharedPreferences.getString(TvConst.STORAGE_PROFILE_TEMP, "");
                if (profile.equals("")) {
                    profile = sharedPreferences.getString(TvConst.STORAGE_PROFILE_PERM, "");
                }
                request.put("profile", new JSONObject(profile));
            } else if (what == 3) {
                request.put("profile",
                        new JSONObject(sharedPreferences.getString(TvConst.STORAGE_PROFILE_PERM, "")));
            }
            Log.d(TAG, "sendRequestCommand: " + request);
            mBluetoothSppHelper.write(request.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Log.e(TAG, "sendRequestCommand: no profile to send for " + what, e);
        }
    }

    void processResponseData(int what, byte[] reply) throws JSONException {
        JSONObject response = new JSONObject(new String(reply, StandardCharsets.UTF_8));
        Log.d(TAG, "processResponseData " + what + ": " + response);
        if (what == 200) {
            return;
        }
        if (!"ok".equals(response.optString("result"))) {
            mRegisterTVHandler.sendEmptyMessage(-3);
            return;
        }
        switch (what) {
            case 10: {
                // Pairing: offer the TV's drives in the backup settings screen.
                Gson gson = new Gson();
                JSONArray drives = response.getJSONArray("drives");
                ArrayList<StorageProfileADB> devices = new ArrayList<>();
                for (int i = 0; i < drives.length(); i++) {
                    devices.add(gson.fromJson(drives.getJSONObject(i).toString(), StorageProfileADB.class));
                }
                UsbUtils.displayAutoDataBackupInitialConfigNotification(getApplicationContext(), devices);
                // The pairing is done: the TV list shows the TV's address again.
                sendBroadcast(new Intent("update_the_list"));
                break;
            }
            case 17: {
                // The TV took the settings: store the TV with them, then start the backup.
                String profileJson = sharedPreferences.getString(TvConst.STORAGE_PROFILE_TEMP, "");
                if (profileJson.equals("")) {
                    profileJson = sharedPreferences.getString(TvConst.STORAGE_PROFILE_PERM, "");
                }
                StorageProfileADB profile = new Gson().fromJson(profileJson, StorageProfileADB.class);
                String btAddress = sharedPreferences.getString(TvConst.PEER_BT_ADDRESS, null);
                if (pairedDeviceDBHelper.isProfileExists(btAddress)) {
                    pairedDeviceDBHelper.modifyProfile(btAddress, profile);
                } else {
                    pairedDeviceDBHelper.addProfile(sharedPreferences.getString(TvConst.PEER_NAME, null),
                            btAddress, sharedPreferences.getString(TvConst.PEER_MAC_ADDRESS, null), profile);
                }
                sharedPreferences.edit()
                        .putString(TvConst.STORAGE_PROFILE_PERM, profileJson)
                        .putBoolean(TvConst.PROFILE_SET, true)
                        .putBoolean(TvConst.PASS_FOLDER_CHANGED, false)
                        .commit();
                mRegisterTVHandler.sendEmptyMessage(3);
                break;
            }
            case 24: {
                // The TV waits for the files: Wi-Fi Direct on, then WifiP2pReceiver finds the TV
                // and calls startSending. The serial link is no longer needed.
                registerReceiver(mReceiver, mIntentFilter);
                mWifiHandler.sendEmptyMessageDelayed(400, 60000L);
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    WifiP2pReceiver.init();
                } else {
                    wifiManager.setWifiEnabled(true);
                    sharedPreferences.edit().putBoolean(TvConst.WIFI_ENABLED_APP, true).commit();
                }
                mRegisterTVHandler.sendEmptyMessage(-2);
                break;
            }
            case 400: {
                new DeregisterRequestor(getApplicationContext()).notifyDeregistered(dev.getAddress());
                // Drops the link and stops the service when nothing is left to do.
                Message msg = mRegisterTVHandler.obtainMessage(-2);
                msg.arg1 = TvConst.CLEAN_ONLY_MACS;
                mRegisterTVHandler.sendMessage(msg);
                break;
            }
            default:
                break;
        }
    }

    /** The TV refused a step: count it against the TV and drop the link. */
    void handleError(int error) {
        String btAddress = sharedPreferences.getString(TvConst.PEER_BT_ADDRESS, null);
        Log.e(TAG, "handleError: " + error + " with " + btAddress);
        if (btAddress != null) {
            if (errorTimeMap == null) {
                errorTimeMap = new HashMap<>();
            }
            Integer times = errorTimeMap.get(btAddress);
            errorTimeMap.put(btAddress, times == null ? 1 : times + 1);
        }
        mRegisterTVHandler.sendEmptyMessage(-2);
    }

    /** Runs the clean mode carried in arg1 (TvConst.CLEAN_*). */
    void cleanData(Message msg) {
        Log.d(TAG, "cleanData: mode " + msg.arg1);
        if (msg.arg1 == TvConst.CLEAN_ONLY_MACS) {
            DataCleaner.cleanOnlyMACs(getApplicationContext());
        } else if (msg.arg1 == TvConst.CLEAN_PROFILE) {
            DataCleaner.cleanAll(getApplicationContext());
        }
    }

    /** Turns Wi-Fi off again if the backup turned it on. */
    void disableWIFI() {
        if (sharedPreferences.getBoolean(TvConst.WIFI_ENABLED_APP, false)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(false);
            sharedPreferences.edit().putBoolean(TvConst.WIFI_ENABLED_APP, false).commit();
        }
    }

    /** 4400 Wi-Fi Direct on, 4700 a file sent, 4800 the backup failed, 4900 all files sent. */
    void handleUI(int what) {
        Log.d(TAG, "handleUI: " + what);
        if (what == 4700) {
            sendBroadcast(new Intent(TvConst.ACTION_FILE_SENT));
        } else if (what == 4800) {
            sendBroadcast(new Intent(TvConst.ACTION_FILES_CANCELLED));
        } else if (what == 4900) {
            sendBroadcast(new Intent(TvConst.ACTION_ALL_FILES_SENT));
        }
    }

    /**
     * The files of the saved folders (filePathSave) not yet sent to the stored TV, up to the
     * bucket size (bucket_size) in all.
     */
    FileListComponent FilesAvailable() {
        FileListComponent files = new FileListComponent();
        Set<String> folders = sharedPreferences.getStringSet("filePathSave", null);
        long bucketSize = sharedPreferences.getLong(TvConst.BUCKET_SIZE, 0);
        String btAddress = sharedPreferences.getString(TvConst.PEER_BT_ADDRESS, "");
        long total = 0;
        if (folders != null) {
            for (String folder : folders) {
                File[] folderFiles = new File(folder).listFiles();
                if (folderFiles == null) {
                    continue;
                }
                for (File file : folderFiles) {
                    if (!file.isFile() || total + file.length() > bucketSize) {
                        continue;
                    }
                    if (dataBase.isFileSent(new FileManager(file.getAbsolutePath(), file.length(),
                            file.lastModified()), btAddress)) {
                        continue;
                    }
                    total += file.length();
                    files.filenames.add(file.getAbsolutePath());
                }
            }
        }
        files.updateTotalSize();
        return files;
    }

    void setDevice(WifiP2pDevice device) {
        mTargetDevice = device;
    }

    /** Binds the file-share service; once bound, FileShareServiceConnection calls sendFiles. */
    void startSending() {
        tempFileList = new ArrayList<String>(FilesAvailable().filenames);
        amountOfDataSent = 0;
        Log.d(TAG, "startSending: " + tempFileList.size() + " files to " + mTargetDevice.deviceAddress);
        Intent intent = new Intent();
        intent.setClassName(this, FILE_SHARE_SERVICE);
        bindService(intent, mFileShareConnection, Context.BIND_AUTO_CREATE);
    }

    /** Sends each file of tempFileList to the Wi-Fi Direct device set with setDevice. */
    void sendFiles() {
        try {
            mFileShareService.c(mTargetDevice.deviceAddress, tempFileList);
        } catch (RemoteException e) {
            Log.e(TAG, "sendFiles failed", e);
        }
    }
}
