/*
 * Receives the current Wi-Fi P2P group and, when a group exists and WifiP2pReceiver's static
 * manager and channel are both set, asks the framework to remove it. RemoveGroupActionListener
 * then logs the outcome, and a null group counts as already disconnected.
 */
package com.sec.android.autobackup.tvbackup;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class RemoveGroupInfoListener implements WifiP2pManager.GroupInfoListener {
    final WifiP2pReceiver receiver;

    RemoveGroupInfoListener(WifiP2pReceiver r) {
        receiver = r;
    }

    @Override
    public void onGroupInfoAvailable(final WifiP2pGroup group) {
        if (group == null || WifiP2pReceiver.mManager == null || WifiP2pReceiver.mChannel == null) {
            Log.d(WifiP2pReceiver.TAG, "RECEIVER_STUFF: it was already disconnected");
            return;
        }
        WifiP2pReceiver.mManager.removeGroup(WifiP2pReceiver.mChannel, new RemoveGroupActionListener(this));

    }
}
