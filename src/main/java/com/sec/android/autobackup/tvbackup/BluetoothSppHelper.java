package com.sec.android.autobackup.tvbackup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * One Bluetooth serial (RFCOMM) link with a TV, either listened for (AcceptThread) or opened
 * (ConnectThread), then carried by a ConnectedThread. States: 0 none, 1 connecting, 2 connected,
 * 3 disconnecting, 4 listening. The listener hears (state, 2) when the link is up and (state, 0)
 * when a connect fails (1), the link is lost (2) or it was closed on request (3).
 */
class BluetoothSppHelper {

    interface IBluetoothSppListener {
        void onConnectionStateChanged(int state, int result);

        void onDataSent(int byteCount);

        void onDataReceived(byte[] data);
    }

    /** The serial port service, listened on by the phone and offered by the TV. */
    static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    final BluetoothAdapter mAdapter;
    final UUID connect_uuid = MY_UUID_SECURE;
    final IBluetoothSppListener mListener;
    int mState = 0;
    ConnectThread mConnectThread;
    AcceptThread mAcceptThread;
    ConnectedThread mConnectedThread;

    BluetoothSppHelper(IBluetoothSppListener listener) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mListener = listener;
    }

    /** Waits for the TV to connect (server side). */
    synchronized void listen() {
        cancelThreads();
        mAcceptThread = new AcceptThread(this, true);
        mAcceptThread.start();
    }

    /** Connects to the TV (client side). */
    synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        mState = 1;
        mConnectThread = new ConnectThread(this, device);
        mConnectThread.start();
    }

    synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Log.d("BluetoothHelper", "connected to " + device.getAddress());
        cancelThreads();
        mConnectedThread = new ConnectedThread(this, socket);
        mState = 2;
        mConnectedThread.start();
        mListener.onConnectionStateChanged(mState, 2);
    }

    void write(byte[] data) {
        ConnectedThread thread;
        synchronized (this) {
            if (mState != 2) {
                Log.e("BluetoothHelper", "write: not connected, state " + mState);
                return;
            }
            thread = mConnectedThread;
        }
        try {
            thread.write(data);
        } catch (IOException e) {
            Log.e("BluetoothHelper", "write failed", e);
        }
    }

    /** Closes whatever link or wait there is; with none, nothing is reported. */
    synchronized void disconnect() {
        if (mState == 0) {
            return;
        }
        mState = 3;
        cancelThreads();
        mState = 0;
        mListener.onConnectionStateChanged(3, 0);
    }

    synchronized void connectionFailed(String address) {
        Log.e("BluetoothHelper", "connection to " + address + " failed");
        // A connect cancelled by disconnect() was already reported there.
        if (mState != 1) {
            return;
        }
        mState = 0;
        mListener.onConnectionStateChanged(1, 0);
    }

    synchronized void connectionLost() {
        // A link closed by disconnect() was already reported there.
        if (mState != 2) {
            return;
        }
        mState = 0;
        cancelThreads();
        mListener.onConnectionStateChanged(2, 0);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }
}
