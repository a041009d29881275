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

    @Override
    @Implementation
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        mServerSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        return mServerSocket;
    }
}
