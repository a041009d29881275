/*
 * Makes one outgoing RFCOMM connection to a given remote device for BluetoothSppHelper. The
 * constructor builds the client socket for helper.connect_uuid; if the direct call throws, it
 * looks the same factory method up by reflection. run() stops discovery and blocks in connect().
 * On failure the socket is closed and helper.connectionFailed receives the device address. On
 * success the helper's mConnectThread reference is cleared under its lock and the socket goes to
 * helper.connected.
 */
package com.sec.android.autobackup.tvbackup;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

class ConnectThread extends Thread {
    private final BluetoothDevice device;
    private final BluetoothSocket socket;
    final BluetoothSppHelper helper;

    public ConnectThread(BluetoothSppHelper sppHelper, BluetoothDevice remoteDevice) {
        super();
        BluetoothSocket createdSocket = null;

        helper = sppHelper;
        this.device = remoteDevice;

        try {
            // connect_uuid is read once, at construction, so a later change on the helper does not
            // affect this thread.
            createdSocket = remoteDevice.createRfcommSocketToServiceRecord(helper.connect_uuid);
        } catch (IOException e) {
            Log.e("BluetoothHelper", "ConnectThread create() failed:" + e);
            // Fall back to creating the socket through reflection.
            Method m;
            try {
                m = remoteDevice.getClass().getMethod("createRfcommSocketToServiceRecord", new Class[]{UUID.class});
                createdSocket = (BluetoothSocket)m.invoke(remoteDevice, helper.connect_uuid);
            }catch (Exception x)
            {
                Log.e("BluetoothHelper", "ConnectThread reflection create() failed:" + x);
            }
        }

        // Stays null if both attempts failed; run() then logs and returns without calling
        // connectionFailed.
        this.socket = createdSocket;
    }

    public void run() {
        Log.i("BluetoothHelper", "BEGIN mConnectThread");
        // Discovery is stopped first because an ongoing device inquiry slows down connection
        // attempts.
        helper.mAdapter.cancelDiscovery();

        try {
            if(this.socket == null) {
                Log.e("BluetoothHelper", "ConnectThread run socket is null");
                return;
            }
            Log.e("BluetoothHelper", "ConnectThread run socket " + this.socket.toString());
            this.socket.connect();
        } catch (IOException e) {
            Log.d("BluetoothHelper", "Exception" + e);
            e.printStackTrace();
            try {
                this.socket.close();
            } catch (IOException closeError) {
                Log.e("BluetoothHelper", "ConnectThread run unable to close(). socket during connection failure " + closeError);
            }

            // Called only after the socket is closed, with the target device's MAC address string.
            helper.connectionFailed(device.getAddress());
            return;
        }

        synchronized(helper) {
            // The reference is cleared under the same lock AcceptThread takes, before the socket
            // is handed over.
            helper.mConnectThread = null;
        }

        helper.connected(this.socket, this.device);
    }

    /**
     * Closing the socket from another thread makes a blocked connect() throw, which sends run()
     * down its failure path.
     */
    public void cancel() {
        try {
            Log.e("BluetoothHelper", "cancel close() of connectthread");
            if(this.socket != null)
                this.socket.close();
        } catch (IOException e) {
            Log.e("BluetoothHelper", "cancel close() of connect. socket failed", e);
        }

    }
}
