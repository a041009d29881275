package com.sec.android.autobackup.tvbackup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.UUID;

/** The host's Bluetooth adapter shadow, keeping the serial server socket so a TV can connect to it. */
@Implements(BluetoothAdapter.class)
public class ShadowListeningBluetoothAdapter extends ShadowBluetoothAdapter {
    volatile BluetoothServerSocket mServerSocket;
    /** Set, listening fails as it does when the adapter cannot open the service record. */
    volatile boolean mListenFails;

    @Override
    @Implementation
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        if (mListenFails) {
            throw new IOException("listen failed");
        }
        mServerSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        return mServerSocket;
    }
}
