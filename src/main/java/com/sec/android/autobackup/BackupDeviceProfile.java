/*
 * Holds one stored backup target's fields and passes them between processes as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: the name and ID
 * strings, six longs, the device name, then a count followed by a key and value string for each
 * property. The getters only read fields, though getProperties hands out the live map, so callers
 * can change it.
 */
package com.sec.android.autobackup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The earlier profile format, kept only to be read from the stored JSON and converted to
 * StorageProfile. Its properties use the keys IMAGES, VIDEOS, MUSIC and DOCS.
 */
public class BackupDeviceProfile implements Parcelable {
    public static final Parcelable.Creator CREATOR = new BackupDeviceProfileCreator();
    private String profileName;
    private String deviceId;
    private long storageId;
    private long storageType;
    private long lastBackupTime;
    private long freeSize;
    private long quota;
    private long itemCount;
    /**
     * Starts empty, so a profile built with the no-argument constructor writes a property count of
     * 0.
     */
    private Map<String, Boolean> properties = new HashMap<>();
    private String deviceName;

    public BackupDeviceProfile() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    protected BackupDeviceProfile(Parcel in) {
        this.profileName = in.readString();
        this.deviceId = in.readString();
        this.storageId = in.readLong();
        this.storageType = in.readLong();
        this.lastBackupTime = in.readLong();
        this.freeSize = in.readLong();
        this.quota = in.readLong();
        this.itemCount = in.readLong();
        this.deviceName = in.readString();
        // n is the count written before the pairs. Each value comes back through Boolean.valueOf,
        // so "true" gives true and any other text gives false.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            this.properties.put(in.readString(), Boolean.valueOf(in.readString()));
        }
    }

    public String getProfileName() {
        return this.profileName;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public long getStorageId() {
        return this.storageId;
    }

    public long getStorageType() {
        return this.storageType;
    }

    public long getLastBackupTime() {
        return this.lastBackupTime;
    }

    public long getFreeSize() {
        return this.freeSize;
    }

    public long getQuota() {
        return this.quota;
    }

    public long getItemCount() {
        return this.itemCount;
    }

    public Map<String, Boolean> getProperties() {
        return this.properties;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.profileName);
        dest.writeString(this.deviceId);
        dest.writeLong(this.storageId);
        dest.writeLong(this.storageType);
        dest.writeLong(this.lastBackupTime);
        dest.writeLong(this.freeSize);
        dest.writeLong(this.quota);
        dest.writeLong(this.itemCount);
        dest.writeString(this.deviceName);
        // The count goes first so the reader knows how many key and value pairs follow.
        dest.writeInt(this.properties.size());
        for (Map.Entry<String, Boolean> entry : (Set<Map.Entry<String, Boolean>>) this.properties.entrySet()) {
            dest.writeString(entry.getKey());
            // A null value is written as "null" and reads back as false.
            dest.writeString(String.valueOf(entry.getValue()));
        }
    }
}
