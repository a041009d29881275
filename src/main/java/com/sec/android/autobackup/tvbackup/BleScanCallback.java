/*
 * Handles BLE scan results for AutoDetectService by reading a state flag from the advertised
 * manufacturer-specific data. A device whose address is in the stored deregister set drives
 * deregistration. A device matching the stored bt_address gets the state passed to
 * connectDirectlyOverBT. Batch results and scan failures are only logged.
 */
package com.sec.android.autobackup.tvbackup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Set;

class BleScanCallback extends android.bluetooth.le.ScanCallback {
    final AutoDetectService service;

    BleScanCallback(AutoDetectService s) {
        service = s;
    }

    @Override
    public void onScanResult(final int callbackType, final ScanResult result) {

        // The reads below depend on this field, so it is reloaded from adb_prefs on every result
        // rather than assumed to be set already.
        service.sharedPreferences = service.getApplicationContext().getSharedPreferences("adb_prefs",
                Context.MODE_PRIVATE);
        final BluetoothDevice foundBluetoothDevice = result.getDevice();
        if (result != null && result.getDevice() != null & result.getScanRecord() != null) {
            // state stays 0 unless byte 3 equals one of the two TvConst status values; any other
            // byte, or any exception while reading, leaves 0.
            int state = 0;
            try {
                ScanRecord scanRecord = result.getScanRecord();
                // byte 3 of the manufacturer data (id 0x75) carries the advertised state flag
                byte[] manufacturerData = scanRecord.getManufacturerSpecificData(TvConst.SAMSUNG_BLE_MANUFACTURE_ID);
                if (scanRecord != null) {
                    Log.d("AutoDetectService", "srecord" + manufacturerData[3]);
                    byte value = manufacturerData[3];
                    Log.d("AutoDetectService", "value " + value);
                    if (TvConst.DEV_STATUS_POWER_OFF == value) {
                        state = TvConst.DEV_STATUS_POWER_OFF;
                    } else if (TvConst.DEV_STATUS_SETUP_REQ == value) {
                        state = TvConst.DEV_STATUS_SETUP_REQ;
                    } else {
                        state = 0;
                    }
                }

            } catch (Exception e) {
                // A missing manufacturer record (null array) or one shorter than four bytes throws
                // on the index above and ends up here, so the device is handled as state 0.
                state = 0;
            }

            // The deregister set wins: an address found in it never reaches the backup branch
            // below, even when it also equals the stored bt_address.
            Set<String> deregisterTvAddressList = service.sharedPreferences.getStringSet(TvConst.DEREGISTER_LIST, null);
            if (deregisterTvAddressList != null && deregisterTvAddressList.contains(foundBluetoothDevice.getAddress())) {
                Log.d("AutoDetectService", "onScanResult: Deregistering this device..."
                        + foundBluetoothDevice.getAddress());
                // service.dev is rebuilt from the default adapter with the address upper-cased,
                // and powerOnTv below reads its address from there.
                service.dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                        foundBluetoothDevice.getAddress().toUpperCase());

                // With the adapter off, it only asks the service to switch Bluetooth on and starts
                // no connection for this result; a later result for the same device tries again.
                if (service.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    Log.d("AutoDetectService", "BT SPP on, starting deregistering");

                    // -128 starts the server side, and 0x20 starts the client side. State 0 starts
                    // nothing.
                    if (state == TvConst.DEV_STATUS_POWER_OFF) {
                        // For the power-off state the TV is powered on before the service's server
                        // connection starts; the setup-request state calls startSppConnection
                        // without powering on.
                        AutoDetectService.powerOnTv(service.getApplicationContext(), service.dev.getAddress(),
                                false);
                        service.startSppServerConnection();
                    } else if (state == TvConst.DEV_STATUS_SETUP_REQ) {
                        service.startSppConnection();
                    }
                } else {
                    service.enableBluetoothAdapter();
                    service.enableBluetooth();
                }

            } else {
                String btAddr = service.sharedPreferences.getString("bt_address", null);
                service.sharedPreferences.getString("mac_address", null);

                // Matching ignores case, so a stored address in lower case still matches the
                // scanned one.
                if (btAddr != null && btAddr.equalsIgnoreCase(foundBluetoothDevice.getAddress())) {
                    Log.d("AutoDetectService", "onScanResult: matched, going to connect for backup to " + btAddr);
                    // The state is passed on as read, including 0.
                    service.connectDirectlyOverBT(state);
                }
            }

        }
    }

    @Override
    public void onBatchScanResults(final List<ScanResult> results) {
        // Batch results are only logged, so deregistration and backup start only from single
        // results in onScanResult.
        for (final ScanResult sr : results) {
            Log.i("AutoDetectService", "ScanResult - Results" + sr.toString());
        }
    }

    @Override
    public void onScanFailed(final int errorCode) {
        Log.e("AutoDetectService", "Scan Failed in service Error Code: " + errorCode);
    }

}
