package com.sec.android.autobackup.tvbackup;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The host's Wi-Fi Direct shadow with the peer discovery calls it lacks, recording what the engine
 * asks for: discovery, the address it connects to, and the removal of the group.
 */
@Implements(WifiP2pManager.class)
public class ShadowTvWifiP2pManager extends ShadowWifiP2pManager {
    volatile int mDiscoveries;
    volatile String mConnectedTo;
    volatile int mGroupsRemoved;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        mDiscoveries++;
        listener.onSuccess();
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        listener.onSuccess();
    }

    @Override
    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        mConnectedTo = config.deviceAddress;
        super.connect(channel, config, listener);
    }

    @Override
    @Implementation
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        mGroupsRemoved++;
        setGroupInfo(channel, null);
        super.removeGroup(channel, listener);
    }
}
