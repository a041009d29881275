/*
 * Logs whether the framework accepted a Wi-Fi P2P group removal, with the reason code on failure;
 * the RemoveGroupInfoListener it holds is never read.
 */
package com.sec.android.autobackup.tvbackup;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class RemoveGroupActionListener implements WifiP2pManager.ActionListener {
    final RemoveGroupInfoListener groupInfoListener;

    RemoveGroupActionListener(RemoveGroupInfoListener g) {
        groupInfoListener = g;
    }

    @Override
    public void onSuccess() {

        Log.d(WifiP2pReceiver.TAG, "removeGroup onSuccess -");
    }

    @Override
    public void onFailure(final int reason) {

        Log.d(WifiP2pReceiver.TAG, "removeGroup onFailure -" + reason);
    }
}
