/*
 * Logs whether a request to stop Wi-Fi P2P peer discovery was accepted, with the reason code on
 * failure; the held receiver is never read.
 */
package com.sec.android.autobackup.tvbackup;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class StopDiscoveryActionListener implements WifiP2pManager.ActionListener {
    final WifiP2pReceiver receiver;

    StopDiscoveryActionListener(WifiP2pReceiver r) {
        receiver = r;
    }

    @Override
    public void onSuccess() {

        Log.d(WifiP2pReceiver.TAG, "StopPeerDiscovery Success");
    }

    @Override
    public void onFailure(final int reason) {
        Log.d(WifiP2pReceiver.TAG, "StopPeerDiscovery failure" + reason);
    }
}
