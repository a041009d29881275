/*
 * Carries the data of one established Bluetooth socket for BluetoothSppHelper. run() reads into a
 * 1 KB buffer and gives each chunk, copied to its exact length, to helper.mListener. A read error
 * or end of stream calls helper.connectionLost once and ends the thread. write() flushes each
 * block and reports its byte count to the same listener. cancel() closes both streams and then the
 * socket.
 */
package com.sec.android.autobackup.tvbackup;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Owns an established socket. run() reads until the stream fails or ends, and write() sends on the
 * caller's thread.
 */
class ConnectedThread extends Thread {
    private final BluetoothSocket socket;

    private final OutputStream outStream;
    private final InputStream inStream;

    final BluetoothSppHelper helper;


    /**
     * A failure to get the streams is only logged, which leaves inStream and outStream null.
     */
    public ConnectedThread(BluetoothSppHelper sppHelper, BluetoothSocket connectedSocket) {
        super();

        InputStream input = null;
        OutputStream output = null;

        this.helper = sppHelper;

        Log.d("BluetoothHelper", "ConnectedThread");


        this.socket = connectedSocket;

        try {
            input = connectedSocket.getInputStream();
            output = connectedSocket.getOutputStream();
        } catch (IOException e) {
            Log.e("BluetoothHelper", "ConnectedThread temp sockets not created", e);
        }

        this.inStream = input;
        this.outStream = output;
    }

    public void run() {
        Log.i("BluetoothHelper", "BEGIN mConnectedThread");
        // One buffer is reused for every read, so a single callback carries at most 1024 bytes.
        byte[] buffer = new byte[1024];

        while(true) {
            int count;
            try {
                // Blocks until bytes arrive; a read of 300 bytes returns 300.
                count = this.inStream.read(buffer);
                if (count < 0) {
                    // A count of -1 means the remote side closed the stream; throwing here sends
                    // it through the same disconnect handling as a read error.
                    throw new IOException("end of stream");
                }
                // A new array of exactly count bytes, for example 300, so the listener gets only
                // the new bytes and can keep them after the buffer is overwritten.
                byte[] data = new byte[count];
                System.arraycopy(buffer, 0, data, 0, count);
                // The listener is optional; without one the received data is only logged.
                if(helper.mListener != null) {
                    helper.mListener.onDataReceived(data);
                }
                Log.d("BluetoothHelper", "ConnectedThread read data size:" + count + ", data: " + new String(data));
            } catch (IOException e) {
                Log.e("BluetoothHelper", "ConnectedThread disconnected");
                // The helper is told once, and the return ends the thread so it never reads again.
                helper.connectionLost();
                return;
            }
        }
    }

    /**
     * onDataSent receives data.length only after both write and flush succeed. An IOException is
     * logged and rethrown to the caller, and the listener is not told.
     */
    public void write(byte[] data) throws IOException {
        try {
            Log.d("BluetoothHelper", "write data:" + new String(data));
            this.outStream.write(data);
            this.outStream.flush();
            if(helper.mListener != null) {
                helper.mListener.onDataSent(data.length);
            }
        } catch (IOException e) {
            Log.e("BluetoothHelper", "write Exception during write " + e);
            throw e;
        }
    }

    /**
     * Each stream is closed only if it was obtained. If closing a stream throws, the remaining
     * stream close is skipped, but the socket is still closed afterwards.
     */
    public void cancel() {
        try {
            Log.d("BluetoothHelper", "cancel close() of connected thread");
            try {
                if(inStream !=null)
                    this.inStream.close();
                if(outStream !=null)
                    this.outStream.close();

                Log.d("BluetoothHelper", "cancel mmOutStream done");
            } catch (IOException e_in) {
                Log.d("BluetoothHelper", "cancel close() exception");
            }
            this.socket.close();
        } catch (IOException e) {
            Log.e("BluetoothHelper", "cancel close() of connect socket failed " + e);
        }

    }
}
