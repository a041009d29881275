package com.sec.android.autobackup.tvbackup;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import com.sec.android.autobackup.stubs.TvDevice;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Test glue between the TV stand-in and the host's Bluetooth shadows: delivers its advertisement
 * to the running LE scans, and carries the phone's requests on the serial socket to the TV and
 * the TV's replies back.
 */
public final class TvLink {
    private final TvDevice mTv;
    private final BluetoothSocket mSocket;
    private final InputStream mRequests;
    private final OutputStream mReplies;
    private byte[] mLastRequest;

    /** The serial socket the phone opens to the TV (the host hands out one socket). */
    public TvLink(TvDevice tv) throws IOException {
        this(tv, ShadowBluetoothDevice.newInstance(tv.getBtAddress())
                .createRfcommSocketToServiceRecord(BluetoothSppHelper.MY_UUID_SECURE));
    }

    /** A serial socket between the phone and the TV, e.g. the one the TV opened to the phone. */
    public TvLink(TvDevice tv, BluetoothSocket socket) {
        mTv = tv;
        mSocket = socket;
        ShadowBluetoothSocket shadow = shadowOf(socket);
        mRequests = shadow.getOutputStreamSink();
        mReplies = shadow.getInputStreamFeeder();
    }

    /** Delivers a scan record from this address to every running LE scan. */
    public static void advertise(byte[] record, String address) {
        ScanResult result = new ScanResult(ShadowBluetoothDevice.newInstance(address),
                ScanRecord.parseFromBytes(record), -50, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public static void advertise(TvDevice tv) {
        advertise(tv.advertisement(), tv.getBtAddress());
    }

    /** Waits for the phone's next request and returns it. */
    public JSONObject next() throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            if (mRequests.available() > 0) {
                bytes.write(buffer, 0, mRequests.read(buffer));
                try {
                    JSONObject request = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    mLastRequest = bytes.toByteArray();
                    return request;
                } catch (JSONException partial) {
                    // wait for the rest of the message
                }
            }
            sleep();
        }
        throw new AssertionError("the phone sent no request");
    }

    /** Waits for the phone's next request, lets the TV answer it, and returns the request's state. */
    public int serve() throws IOException, JSONException {
        int state = next().getInt("state");
        mReplies.write(mTv.answer(mLastRequest));
        mReplies.flush();
        return state;
    }

    /** Whether the phone still holds the link open. */
    public boolean isOpen() {
        return mSocket.isConnected();
    }

    /** The TV closes its end of the link. */
    public void hangUp() throws IOException {
        mReplies.close();
    }

    /** Waits (for the engine's own thread) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            sleep();
        }
    }

    /** The broadcasts of one action sent so far. The engine's threads send too, so the list is read under its lock. */
    public static List<Intent> sent(String action) {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        synchronized (all) {
            return all.stream().filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
