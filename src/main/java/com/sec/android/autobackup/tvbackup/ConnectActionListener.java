/*
 * Logs the outcome of a Wi-Fi P2P connect request: onSuccess means only that the framework
 * accepted the request, not that the link is up, and the held receiver is never read.
 */
package com.sec.android.autobackup.tvbackup;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class ConnectActionListener implements WifiP2pManager.ActionListener {
    final WifiP2pReceiver receiver;

    ConnectActionListener(WifiP2pReceiver r) {
        receiver = r;
    }

    @Override
    public void onSuccess() {
        Log.d(WifiP2pReceiver.TAG, "connection attempt successful, wait for establishment");
    }

    @Override
    public void onFailure(final int reasonCode) {
        Log.d(WifiP2pReceiver.TAG, "connection attempt failed, code - " + String.valueOf(reasonCode));
    }
}
