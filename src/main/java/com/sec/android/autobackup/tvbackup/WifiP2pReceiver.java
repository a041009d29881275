/*
 * Reacts to Wi-Fi Direct broadcasts on behalf of an AutoDetectService. When P2P becomes enabled it
 * notifies the service and starts peer discovery. On each peer list change, handlePeers looks for
 * the peer whose address matches the MAC saved in adb_prefs and, if a permanent storage profile is
 * set and files are waiting, remembers it and requests a connection; once that connection comes
 * up, the remembered peer is handed to the service to start sending. The manager and channel are
 * static and set only by the three-argument constructor, and handlePeers relies on the preferences
 * and context that onReceive stores first.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.autobackup.ui.MainActivity;
import com.sec.android.autobackup.utils.Utils;

public class WifiP2pReceiver extends BroadcastReceiver {
    /**
     * Last P2P state from EXTRA_WIFI_STATE, shared by all instances; -1 when the extra was absent.
     */
    public static int state = WifiP2pManager.WIFI_P2P_STATE_DISABLED;
    /**
     * Static, so an instance built with the no-argument constructor uses the manager and channel
     * of the last three-argument construction; until one happens both are null.
     */
    static WifiP2pManager mManager;
    static WifiP2pManager.Channel mChannel;
    static String TAG = "WifiP2pReceiver";
    NetworkInfo networkInfo;
    WifiP2pDevice connectedDevice;
    WifiP2pManager.PeerListListener mPeerListListener;
    WifiP2pManager.ConnectionInfoListener connectionListener;
    MainActivity mActivity;
    AutoDetectService mService;
    Context ctx = null;
    boolean flag = false;
    AutoDetectService detectService;
    SharedPreferences sharedPreferences;
    SharedPreferences jsonPreferences;
    private String PEER_BT_ADDRESS = "bt_address";
    private String PEER_NAME = "peer_name";
    private String PEER_MAC_ADDRESS = "mac_address";
    private String PEER_JSON_ADDRESS = "jsonPreferences";
    /**
     * True only while the last this-device broadcast reported CONNECTED.
     */
    private boolean isThisDeviceConnected = false;

    public WifiP2pReceiver() {
        super();
        Log.d(TAG, "Blank Constructor");
    }

    public WifiP2pReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, AutoDetectService autoDetectService) {
        mManager = manager;
        mChannel = channel;
        detectService = autoDetectService;
        Log.d(TAG, "mManager" + mManager);
        Log.d(TAG, "as" + detectService);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "BDCAction" + action + " was sticky - " + isInitialStickyBroadcast());

        // Skips the sticky broadcast replayed at registration, so registering alone does not
        // notify the service or start discovery.
        if (!isInitialStickyBroadcast()) {

            Log.d(TAG, "Intent" + intent.getClass());
            ctx = context;

            if(ctx != null && ctx.getClass() != null){
                Log.d(TAG, "onReceive: calling process = " + ctx.getClass().getName());
            }else{
                Log.d(TAG, "onReceive: calling process has something null");
            }

            Log.d(TAG, "onReceive: as = " + detectService);
            // Stored for handlePeers, which reads this field rather than loading the preferences
            // itself.
            sharedPreferences = context.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra yields -1, which falls to the disabled branch.
                state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    Log.d(TAG, "WifiEnabled");
                    Log.d(TAG, "BDCAction : enable");
                    detectService.handleUI(4400);
                    init();
                } else {
                    Log.d(TAG, "WifiDisabled");
                    Log.d(TAG, "BDCAction : disable");

                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

                Log.d(TAG, "BDCAction : peers changed");

                Bundle bundle = intent.getExtras();

                Log.d(TAG, "daata: PEERS CHANGED, bundle is " + bundle);

                if (bundle.keySet() != null) {
                    for (String key : bundle.keySet()) {
                        Log.d("daata", key + " is a key in the bundle, value is " + bundle.get(key));
                    }
                } else {
                    Log.d(TAG, "daata: keyset was null, empty bundle");
                }

                Log.d(TAG, action);

                WifiP2pDeviceList peerList = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                Log.d(TAG, "Peers changes" + peerList.getDeviceList().size());

                handlePeers(peerList);

            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                Log.d(TAG, action);

                // With no manager yet, meaning no three-argument instance has been built, the
                // connection broadcast is ignored.
                if (mManager == null) {
                    return;
                }

                networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                // The device in the extras is only logged; sending starts only if handlePeers
                // earlier chose connectedDevice, so a connection made any other way sends nothing.
                if (networkInfo != null && networkInfo.isConnected()) {
                    Log.d(TAG, "BDCAction : connected!!!!");

                    WifiP2pDevice device = (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

                    WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);

                    if (device != null) {
                        Log.d(TAG, "BDCAction: device attributes : " + device.deviceName + " , " + device.deviceAddress);
                    }else{
                        Log.d(TAG, "BDCAction: device attributes : device null");
                    }

                    Log.d(TAG, "ConnectedDevice" + connectedDevice);


                    Log.d(TAG, "Starting file sending");
                    if (connectedDevice != null) {
                        Log.d(TAG, "was connected");
                        Log.d(TAG, "ConnectedDevice" + connectedDevice);
                        Log.d(TAG, "Starting file sending");
                        detectService.setDevice(connectedDevice);
                        detectService.startSending();
                    }
                } else {
                    Log.d(TAG, "BDCAction : disconnected...");
                    Log.d(TAG, "Disconnected");


                }

            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

                WifiP2pDevice deviceData = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                Log.d(TAG, "onReceive: THIS DEVICE CHANGED device state = " + deviceData.status);

                // Message 400 is removed only on CONNECTED; any other status just clears
                // isThisDeviceConnected.
                if (deviceData.status == WifiP2pDevice.CONNECTED) {
                    // Connected now, so the pending deregistration is cancelled
                    detectService.mWifiHandler.removeMessages(400);
                    Log.d(TAG, "onReceive: removing unregister part because it got connected");
                    Log.d(TAG, "RECEIVER_STUFF: connected, should not deregister after 60 sec now");
                    isThisDeviceConnected = true;
                } else {
                    isThisDeviceConnected = false;
                }

            }

        }

    }

    /**
     * Returns at once when no permanent storage profile is saved, because getString's default is
     * "" too. For each peer it compares the address, ignoring case, with the saved mac_address. A
     * match with a total file size of zero or less is skipped; otherwise the peer becomes
     * connectedDevice and a connection is requested if its status is AVAILABLE. With several
     * peers, the last qualifying match stays in connectedDevice.
     */
    public void handlePeers(WifiP2pDeviceList peerList) {
        /** Only continue when a storage profile is set **/
        Log.d(TAG, "onPeersAvailable: checking if profile is set");
        String storageProfile = sharedPreferences.getString("storageProfilePermanent", "");
        Log.d(TAG, "onPeersAvailable: sp = " + storageProfile);
        Log.d(TAG, "onPeersAvailable: isConnected = " + Utils.getIsConnected());
        Log.d(TAG, "onPeersAvailable: isConnecting = " + Utils.getIsConnecting());

        if (storageProfile.equals("")) {
            return;
        }


        Log.d(TAG, "Peers Available!");

        Log.d(TAG, "onPeersAvailable: num of devs = " + peerList.getDeviceList().size());

        String deviceNames[] = new String[100];

        String deviceAddresses[] = new String[100];

        for (WifiP2pDevice device : peerList.getDeviceList()) {

            deviceNames[0] = device.deviceName;
            deviceAddresses[0] = device.deviceAddress;


            Log.d(TAG, "address!" + deviceAddresses[0]);


            SharedPreferences sharedPreferences = ctx.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
            String address = sharedPreferences.getString(PEER_MAC_ADDRESS, null);

            if (address != null) {
                address = address.toLowerCase();
            }

            if (address != null && deviceAddresses[0].equalsIgnoreCase(address)) {
                // Only connect when there are files to send
                long totalSize = detectService.FilesAvailable().getTotalFileSize();
                // Nothing to send, so the loop moves on and connectedDevice keeps any earlier
                // value.
                if (totalSize <= 0) {
                    continue;
                }

                connectedDevice = device;

                Log.d(TAG, " ConnectedDevice" + connectedDevice);
                Log.d(TAG, " ConnectedDevice" + Utils.getIsConnecting());
                Log.d(TAG, address);
                Log.d(TAG, "ConnectedDevice status" + connectedDevice.status);

                // A peer whose status is INVITED or CONNECTED is not asked again; only AVAILABLE
                // triggers a connect.
                if (connectedDevice != null && connectedDevice.status == WifiP2pDevice.AVAILABLE) {
                    onPeerSelectUtil(address, device);

                }

            }
        }
    }

    /**
     * Returns 2 while the last connection broadcast reported connected, else 1; Disconnect clears
     * networkInfo, so this returns 1 right after it.
     */
    public int AlreadyConnected() {
        if (networkInfo != null && networkInfo.isConnected())
            return 2;
        else
            return 1;
    }


    /**
     * Static, and it uses the static manager, so it does nothing before a three-argument
     * construction.
     */
    public static void init() {
        Log.d(TAG, "init" + mManager);
        if (mManager != null)
            mManager.discoverPeers(mChannel,
                    new PeerDiscoveryListener());
    }

    public void onPeerSelectUtil(String deviceAddress, WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        // Group owner intent 0 is the lowest on Android's 0 to 15 scale, so this device prefers to
        // be the client and leaves group ownership to the peer.
        config.groupOwnerIntent = 0;
        Log.d(TAG, deviceAddress);
        Log.d(TAG, "Inside onPeerSelectUtil");

        mManager.connect(mChannel, config,
                new ConnectActionListener(this));

    }


    /**
     * Calls mManager without a null check, so the three-argument constructor must have run first.
     */
    public void StopPeerDiscovery() {
        Log.d(TAG, "StopPeerDiscovery");

        mManager.stopPeerDiscovery(mChannel, new StopDiscoveryActionListener(this));

    }


    /**
     * networkInfo is cleared before the asynchronous group info request, so AlreadyConnected
     * reports 1 even before that request completes; the result goes to a RemoveGroupInfoListener
     * built with this receiver.
     */
    public void Disconnect(final DisconnectCallback callback) {
        networkInfo = null;
        if (mManager != null && mChannel != null) {
            mManager.requestGroupInfo(mChannel, new RemoveGroupInfoListener(this));

        }


    }


}
