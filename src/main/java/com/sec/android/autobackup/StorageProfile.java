/*
 * Parcelable record of a backup storage location: its name, path, sizes, item count, last backup
 * time, quota, free size, device name and a map of named boolean flags. Instances are built
 * directly or rebuilt from a Parcel by CREATOR. writeToParcel and the Parcel constructor must keep
 * exactly the same field order: two strings, six longs, a string, then the property count and the
 * key/value string pairs.
 */
package com.sec.android.autobackup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StorageProfile implements Parcelable {
    public static final Parcelable.Creator CREATOR = new StorageProfileCreator();
    private String deviceName = null;
    private long freeSize = 0;
    private long itemCount = 0;
    private String location;
    private long lastBackupTime = 0;
    /**
     * Property values are written as strings and read back through Boolean.valueOf, so only
     * Boolean values survive a Parcel round trip; any other value comes back as false unless its
     * text is "true" ignoring case.
     */
    private Map properties = new HashMap();
    private String profileName;
    private long quota = 0;
    private long totalSize;
    private long usedSize;

    public StorageProfile() {
    }

    /**
     * Leaves counts, times, quota and free size at 0, the device name null and the property map
     * empty.
     */
    public StorageProfile(String profileName, String location, long usedSize, long totalSize) {
        this.profileName = profileName;
        this.location = location;
        this.usedSize = usedSize;
        this.totalSize = totalSize;
    }

    protected StorageProfile(Parcel in) {
        this.profileName = in.readString();
        this.location = in.readString();
        this.totalSize = in.readLong();
        this.usedSize = in.readLong();
        this.itemCount = in.readLong();
        this.lastBackupTime = in.readLong();
        this.quota = in.readLong();
        this.freeSize = in.readLong();
        this.deviceName = in.readString();
        // n is the entry count written by writeToParcel; each entry is a key string followed by
        // its value as text.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String key = in.readString();
            Boolean value = Boolean.valueOf(in.readString());
            this.properties.put(key, value);
        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }

    public long getUsedSize() {
        return this.usedSize;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }

    public long getItemCount() {
        return this.itemCount;
    }

    public void setLastBackupTime(long time) {
        this.lastBackupTime = time;
    }

    public long getLastBackupTime() {
        return this.lastBackupTime;
    }

    public void setFreeSize(long freeSize) {
        this.freeSize = freeSize;
    }

    public long getFreeSize() {
        return this.freeSize;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public String getLocation() {
        return this.location;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public Map getProperties() {
        return this.properties;
    }

    /**
     * The map is kept by reference, and writeToParcel needs it non-null because it reads its size.
     */
    public void setProperties(Map properties) {
        this.properties = properties;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.profileName);
        dest.writeString(this.location);
        dest.writeLong(this.totalSize);
        dest.writeLong(this.usedSize);
        dest.writeLong(this.itemCount);
        dest.writeLong(this.lastBackupTime);
        dest.writeLong(this.quota);
        dest.writeLong(this.freeSize);
        dest.writeString(this.deviceName);
        // The count goes before the entries so the reading constructor knows how many pairs to
        // read.
        dest.writeInt(this.properties.size());
        for (Map.Entry entry : (Set<Map.Entry>) this.properties.entrySet()) {
            dest.writeString((String) entry.getKey());
            dest.writeString(String.valueOf(entry.getValue()));
        }
    }
}
