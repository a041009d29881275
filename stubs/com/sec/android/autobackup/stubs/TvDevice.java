package com.sec.android.autobackup.stubs;

import android.bluetooth.le.ScanRecord;

import com.sec.android.autobackup.tvbackup.TvConst;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TV that the phone backs up to, a device this host lacks. It holds its own
 * state (name, Bluetooth and Wi-Fi Direct addresses, power, USB drives that are folders, the phone
 * paired with it and that phone's backup settings), builds its BLE advertisement as TvConst lays
 * the bytes out, and answers each request of AutoDetectService's serial exchange from that state.
 * A run or test carries the bytes between it and the host's Bluetooth.
 */
public class TvDevice {
    private final String mName;
    private final String mBtAddress;
    private final String mP2pAddress;
    private final List<Drive> mDrives = new ArrayList<>();
    private boolean mPoweredOn = true;
    /** The phone that said hello on the current link. */
    private String mConnectedPhone;
    private String mPairedPhone;
    /** The settings the paired phone sent: drive id, folder name and PIN. */
    private JSONObject mSettings;

    private static class Drive {
        final String mId;
        final String mName;
        final File mFolder;
        final long mTotalSize;

        Drive(String id, String name, File folder, long totalSize) {
            mId = id;
            mName = name;
            mFolder = folder;
            mTotalSize = totalSize;
        }
    }

    public TvDevice(String name, String btAddress, String p2pAddress) {
        mName = name;
        mBtAddress = btAddress;
        mP2pAddress = p2pAddress;
    }

    /** Attaches a USB drive: its files live in folder, and it holds totalSize bytes. */
    public void addDrive(String id, String name, File folder, long totalSize) {
        folder.mkdirs();
        mDrives.add(new Drive(id, name, folder, totalSize));
    }

    public void setPoweredOn(boolean on) {
        mPoweredOn = on;
    }

    public String getName() {
        return mName;
    }

    public String getBtAddress() {
        return mBtAddress;
    }

    public String getP2pAddress() {
        return mP2pAddress;
    }

    public String getPairedPhone() {
        return mPairedPhone;
    }

    /** The folder on the chosen drive that the paired phone backs up into; null before settings. */
    public File getBackupFolder() {
        Drive drive = mSettings == null ? null : findDrive(mSettings.optString("mProfileId"));
        return drive == null ? null : new File(drive.mFolder, mSettings.optString("mFolderName"));
    }

    /**
     * The scan record: the manufacturer data (company id, packet version, service id, device type,
     * status, available services, Bluetooth address, Wi-Fi Direct address, channel, registered
     * devices) followed by the complete local name.
     */
    public byte[] advertisement() {
        byte[] data = new byte[TvConst.ADV_LEN_TOTAL];
        data[TvConst.ADV_IDX_COMPANY_ID] = TvConst.BLE_COMPANY_ID_1;
        data[TvConst.ADV_IDX_COMPANY_ID + 1] = TvConst.BLE_COMPANY_ID_2;
        data[TvConst.ADV_IDX_PACKET_VER] = TvConst.BLE_PACKET_FORMAT_VERSION;
        data[TvConst.ADV_IDX_PACKET_SVC_ID] = TvConst.BLE_SRV_ID_QC_WITH_TV;
        data[TvConst.ADV_IDX_DEVICE_TYPE] = TvConst.DEV_TYPE_TV;
        data[TvConst.ADV_IDX_DEVICE_STATUS] = mPoweredOn ? TvConst.TV_STATUS_POWER_ON : TvConst.TV_STATUS_POWER_OFF;
        data[TvConst.ADV_IDX_AVAILABLE_SVC] = (byte) (TvConst.CON_AVAIL_BIT_WIFI | TvConst.CON_AVAIL_BIT_P2P
                | TvConst.CON_AVAIL_BIT_BT | TvConst.CON_AVAIL_BIT_BLE);
        putAddress(data, TvConst.ADV_IDX_BD_ADDR, mBtAddress);
        putAddress(data, TvConst.ADV_IDX_P2P_MAC, mP2pAddress);
        data[TvConst.ADV_IDX_P2P_CHANNEL] = 6;

        byte[] name = mName.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(data.length + 1);
        record.write(ScanRecord.DATA_TYPE_MANUFACTURER_SPECIFIC_DATA);
        record.write(data, 0, data.length);
        record.write(name.length + 1);
        record.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        record.write(name, 0, name.length);
        return record.toByteArray();
    }

    /** Answers one request of the serial exchange (a UTF-8 JSON object) with one reply. */
    public byte[] answer(byte[] request) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject in = new JSONObject(new String(request, StandardCharsets.UTF_8));
            int state = in.optInt("state", -1);
            boolean ok = state == 0 || mConnectedPhone != null;
            if (state == 0) {
                mConnectedPhone = in.optString("name", null);
                ok = mConnectedPhone != null;
            } else if (ok && state == 1) {
                reply.put("drives", drives());
            } else if (ok && state == 2) {
                JSONObject profile = in.getJSONObject("profile");
                ok = findDrive(profile.optString("mProfileId")) != null;
                if (ok) {
                    mPairedPhone = mConnectedPhone;
                    mSettings = profile;
                }
            } else if (ok && state == 3) {
                ok = mConnectedPhone.equals(mPairedPhone) && mSettings != null
                        && mSettings.optString("mProfileId").equals(in.getJSONObject("profile").optString("mProfileId"));
            } else if (ok && state == 300) {
                if (mConnectedPhone.equals(mPairedPhone)) {
                    mPairedPhone = null;
                    mSettings = null;
                }
            } else {
                ok = false;
            }
            reply.put("result", ok ? "ok" : "refused");
        } catch (JSONException e) {
            try {
                reply.put("result", "refused");
            } catch (JSONException ignored) {
                // a constant key and value cannot fail
            }
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONArray drives() throws JSONException {
        JSONArray list = new JSONArray();
        for (Drive drive : mDrives) {
            JSONObject profile = new JSONObject();
            profile.put("mProfileId", drive.mId);
            profile.put("mDriveName", drive.mName);
            profile.put("mTotalSize", drive.mTotalSize);
            profile.put("mAvailableSize", Math.max(0, drive.mTotalSize - used(drive.mFolder)));
            list.put(profile);
        }
        return list;
    }

    private Drive findDrive(String id) {
        for (Drive drive : mDrives) {
            if (drive.mId.equals(id)) {
                return drive;
            }
        }
        return null;
    }

    private static long used(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += used(child);
        }
        return total;
    }

    private static void putAddress(byte[] data, int index, String address) {
        String[] parts = address.split(":");
        for (int i = 0; i < TvConst.LEN_ADDR_INFO; i++) {
            data[index + i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }
}
