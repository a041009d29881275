/*
 * Result listener for starting Wi-Fi P2P peer discovery: success is only logged, and a failure is
 * ignored along with its reason code.
 */
package com.sec.android.autobackup.tvbackup;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

final class PeerDiscoveryListener implements WifiP2pManager.ActionListener {
	@Override
	public void onSuccess() {
		Log.d(WifiP2pReceiver.TAG, "peers discovered, will get list. In activity.");
	}

	@Override
	public void onFailure(int reason) {
	}

}
