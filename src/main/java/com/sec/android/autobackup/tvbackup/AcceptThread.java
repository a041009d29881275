/*
 * Listens for incoming RFCOMM connections and hands each accepted socket to the shared
 * BluetoothSppHelper. The constructor opens a server socket on the secure service record and sets
 * the helper's mState to 4. run() then accepts connections until the state becomes 2 or accept()
 * fails. Each socket is judged under the helper's lock: in states 1 and 4 it goes to
 * helper.connected, and in states 0 and 2 it is closed.
 */
package com.sec.android.autobackup.tvbackup;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

class AcceptThread extends Thread {
    /**
     * Shared helper: this thread reads its adapter and mState and calls connected() on it, and it
     * is also the lock used when judging an accepted socket.
     */
    final BluetoothSppHelper helper;
    private final BluetoothServerSocket serverSocket;
    private String socketType;

    public AcceptThread(BluetoothSppHelper sppHelper, boolean secure) {
        super();
        BluetoothServerSocket listenSocket = null;
        helper = sppHelper;

        // The flag only selects the label used in log messages; the secure service record is always used.
        this.socketType = secure ? "Secure" : "Insecure";
        try {
            Log.d("BluetoothHelper", "listen");
            // Remote devices must connect with this same UUID to reach the socket; the name string
            // is the label published for the service record.
            listenSocket = helper.mAdapter.listenUsingRfcommWithServiceRecord("BluetoothChatSecure", BluetoothSppHelper.MY_UUID_SECURE);
        } catch (IOException e) {
            Log.e("BluetoothHelper", "Socket Type: " + this.socketType + "listen() failed", e);
        }
        // Null when listen() failed; run() and cancel() both check for this case.
        this.serverSocket = listenSocket;
        // Set after the listen attempt whether or not it succeeded.
        helper.mState = 4;

    }
    public void run() {
        Log.d("BluetoothHelper", "Socket Type:");

        BluetoothSocket socket = null;

        // accept() blocks, so a state change alone does not end the loop; closing the server
        // socket through cancel() makes accept() throw and exits it. Without a server socket
        // (listen() failed) there is nothing to accept on.
        while(helper.mState != 2 && this.serverSocket != null) {
            try {
                socket = this.serverSocket.accept();
            } catch (IOException e) {
                Log.e("BluetoothHelper", "Socket Type: failedaccept() failed", e);
                break;
            }

            if (socket != null) {
                Log.d("BluetoothHelper", "Socket connection accepted");
                // The state is read while holding the helper's lock, the same lock ConnectThread
                // takes when it clears mConnectThread.
                synchronized(helper) {

                    switch(helper.mState) {
                        case 0:
                        case 2:
                            try {
                                socket.close();
                            } catch (IOException e) {
                                Log.e("BluetoothHelper", "Could not close unwanted socket", e);
                            }
                            break;
                        case 1:
                        case 4:
                            // The helper receives the socket together with the remote device it
                            // came from; the loop then goes back to accept() unless the state has
                            // become 2.
                            helper.connected(socket, socket.getRemoteDevice());
                    }
                }
            }
        }

        Log.i("BluetoothHelper", "END mAcceptThread, socket Type: Secure");
    }

    /**
     * Meant to be called from another thread; a failure while closing is only logged.
     */
    public void cancel() {
        Log.d("BluetoothHelper", "Socket Type" + this.socketType + "cancel " + this);

        try {
            if(this.serverSocket != null)
                this.serverSocket.close();
        } catch (IOException e) {
            Log.e("BluetoothHelper", "Socket Type" + this.socketType + "close() of server failed", e);
        }

    }
}
