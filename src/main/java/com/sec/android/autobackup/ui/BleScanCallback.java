/*
 * Parses BLE scan results into the activity's two device lists. Each result must pass a chain of
 * checks: scanning still on, a device and scan record present, the expected manufacturer payload,
 * Tv fields accepted, and a valid BLE MAC. If any check fails, the result is dropped silently. A
 * result that passes is matched by the scanned device's address against the paired and available
 * lists. A known device may get its name refreshed. An unknown device is added to the available
 * list with its advertised P2P MAC.
 */
package com.sec.android.autobackup.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.sec.android.autobackup.tvbackup.Tv;

import java.util.List;
import java.util.Locale;

class BleScanCallback extends ScanCallback {
    final MainActivity activity;

    BleScanCallback(MainActivity ma) {
        this.activity = ma;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        boolean hasScanRecord;
        // The isBLEscanning flag drops results that arrive after the activity has stopped
        // scanning; a null result is ignored.
        if (this.activity.isBLEscanning && result != null) {
            boolean hasDevice;
            if (result.getDevice() != null) {
                hasDevice = true;
            } else {
                hasDevice = false;
            }
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null) {
                hasScanRecord = true;
            } else {
                hasScanRecord = false;
            }
            if (hasDevice & hasScanRecord) {
                try {
                    ScanRecord sr = result.getScanRecord();
                    if (sr != null) {
                        // Layout: [0..1] header, [2] device type, [3] status, [4] services, [5..10] BLE MAC, [11..16] P2P MAC
                        byte[] data = sr.getManufacturerSpecificData(117);
                        // Manufacturer ID 117 is looked up, and the payload is accepted only when
                        // its first two bytes are 66 and 4; any other advert is skipped.
                        if (data != null && data[0] == (byte) 66 && data[1] == (byte) 4) {
                            Tv tv = new Tv();
                            // Both Tv setters return a boolean, and the record is kept only if the
                            // device type and the status are both accepted; the setAvailSvc result
                            // is not checked.
                            if (tv.setDevType(data[2]) && tv.setStatus(data[3])) {
                                tv.setAvailSvc(data[4]);
                                byte[] macBytes = new byte[6];
                                System.arraycopy(data, 5, macBytes, 0, 6);
                                String bleMac = this.activity.parseMacAddressToString(macBytes);
                                // The advertised BLE MAC must parse and must pass
                                // checkBluetoothAddress once uppercased. Otherwise the whole
                                // result is discarded before any list is touched. The P2P MAC read
                                // next gets no such check.
                                if (bleMac == null || !BluetoothAdapter.checkBluetoothAddress(bleMac.toUpperCase(Locale.ENGLISH))) {
                                    return;
                                }
                                macBytes = new byte[6];
                                System.arraycopy(data, 11, macBytes, 0, 6);
                                String p2pMac = this.activity.parseMacAddressToString(macBytes);
                                tv.setP2pMac(p2pMac);
                                String bleName = sr.getDeviceName();
                                // The lists are keyed by the address of the scanned device itself,
                                // not by the MAC decoded from the payload.
                                String bleAddress = result.getDevice().getAddress();
                                if (this.activity.mPairedDeviceListAdapter.containsDevice(bleAddress) || this.activity.mAvailableDeviceListAdapter.containsDevice(bleAddress)) {
                                    if (this.activity.mPairedDeviceListAdapter.containsDevice(bleAddress)) {
                                        // A paired device's name is changed only when the user has
                                        // not renamed the TV, the new name is non-empty, and it
                                        // differs from the stored name. The adapter and the
                                        // database are then updated together.
                                        if (!(this.activity.sharedPreferences.getBoolean("user_changed_tv_name", false) || bleName == null || bleName.equals("") || this.activity.mPairedDeviceListAdapter.getDeviceName(bleAddress).equals(bleName))) {
                                            this.activity.mPairedDeviceListAdapter.modifyDeviceName(bleAddress, bleName);
                                            this.activity.mPairedDeviceListAdapter.notifyDataSetChanged();
                                            this.activity.pairedDeviceDBHelper.updateName(bleAddress, bleName);
                                            Log.d("JORDAN", "onScanResult: updated name in db to " + this.activity.pairedDeviceDBHelper.getDeviceName(bleAddress));
                                            // If this device is the saved peer (case-insensitive
                                            // address match), PEER_NAME is also rewritten, with
                                            // commit so the write finishes before returning.
                                            if (this.activity.sharedPreferences.getString(MainActivity.PEER_BT_ADDRESS, "").equalsIgnoreCase(bleAddress)) {
                                                this.activity.sharedPreferences.edit().putString(MainActivity.PEER_NAME, bleName).commit();
                                            }
                                        }
                                    } else if (this.activity.mAvailableDeviceListAdapter.containsDevice(bleAddress)) {
                                        Log.d("JORDAN", "onScanResult: Available list already contains " + bleAddress + " with name " + bleName);
                                        // For the available list there is no user-rename check and
                                        // no database write; only a non-empty name that differs
                                        // from the stored one is applied.
                                        if (!(bleName == null || bleName.equals(""))) {
                                            String previousName = this.activity.mAvailableDeviceListAdapter.getDeviceName(bleAddress);
                                            Log.d("JORDAN", "onScanResult: The already saved name is " + previousName);
                                            if (previousName == null || previousName.equals("") || !previousName.equals(bleName)) {
                                                Log.d("JORDAN", "onScanResult: found name is different!");
                                                this.activity.mAvailableDeviceListAdapter.modifyDeviceName(bleAddress, bleName);
                                                this.activity.mAvailableDeviceListAdapter.notifyDataSetChanged();
                                                Log.d("JORDAN", "onScanResult: should have been changed by now");
                                            }
                                        }
                                    }
                                } else {
                                    Log.d("JORDAN", "adding MAC as : " + p2pMac);
                                    // An unseen device is added together with its P2P MAC and the
                                    // advertised name, which may be null.
                                    this.activity.mAvailableDeviceListAdapter.addDev(result.getDevice(), p2pMac, bleName);
                                    this.activity.mAvailableDeviceListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batch results are only logged and never reach the device lists.
        for (ScanResult sr : results) {
            Log.i("ScanResult - Results", sr.toString());
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        // A scan failure is only logged; isBLEscanning is not reset here.
        Log.e("Scan Failed", "Error Code: " + errorCode);
    }
}
