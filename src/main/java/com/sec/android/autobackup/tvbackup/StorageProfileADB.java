/*
 * Holds one storage target for backup (profile id, drive name, total and available sizes, folder
 * path, a pin and a map of backed-up items) and moves it through Parcels. writeToParcel and the
 * Parcel constructor must stay in lockstep: the same fields in the same order, then an entry count
 * followed by key/value string pairs. Backup size, the last backup, restore and empty times and
 * the driveName field are not written, so a copy rebuilt from a Parcel holds their defaults.
 */
package com.sec.android.autobackup.tvbackup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StorageProfileADB implements Parcelable {
    private String mProfileId;
    private String mDriveName;
    private long mBackupSize;
    private long mTotalSize;
    private long mAvailableSize;
    private long mLastBackupTime;
    private long mLastRestoreTime;
    private long mLastEmptyTime;
    private String mFolderName;
    /**
     * Raw map: entries are written out as strings and rebuilt with Boolean values.
     */
    private Map mItemsBackedUp = new HashMap();
    private String pin;
    private String driveName;

    public StorageProfileADB()
    {

    }

    /**
     * avlbSize is stored as the available size, and path becomes the folder name.
     */
    public StorageProfileADB(String profileId, String driveName, long totalSize, long avlbSize, String path, String pin)
    {
        mProfileId = profileId;
        mDriveName = driveName;
        mTotalSize = totalSize;
        mAvailableSize = avlbSize;
        mFolderName = path;
        this.pin = pin;
    }

    public void setFolderName(String path)
    {
        mFolderName = path;
    }

    public String getFolderName()
    {
        return mFolderName;
    }

    public void setDriveName(String driveName)
    {
        mDriveName = driveName;
    }

    public String getDriveName()
    {
        return mDriveName;
    }

    public void setAvailableSize(long size)
    {
        mAvailableSize = size;
    }

    public void setTotalSize(long size)
    {
        mTotalSize = size;
    }

    public long getTotalSize()
    {
        return mTotalSize;
    }

    public long getAvailableSize()
    {
        return mAvailableSize;
    }

    public void setProfileId(String profileId)
    {
        mProfileId = profileId;
    }

    public String getProfileId()
    {
        return mProfileId;
    }
    
    public void setPin(String pin)
    {
    	this.pin = pin;
    }
    
    public String getPin()
    {
    	return pin;
    }

    /**
     * The platform looks the creator up through this public static field named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new StorageProfileADBCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProfileId);
        dest.writeString(mDriveName);
        dest.writeLong(mAvailableSize);
        dest.writeLong(mTotalSize);
        dest.writeString(mFolderName);
        dest.writeString(pin);
        // Each value is written through String.valueOf, so whatever its type, only its text
        // survives.
        dest.writeInt(mItemsBackedUp.size());
        Set<Map.Entry<String, String>> set = mItemsBackedUp.entrySet();
        Iterator<Map.Entry<String, String>> iterate  = set.iterator();
        while(iterate.hasNext()) {
            Map.Entry<String, String> mapEntry = iterate.next();
            dest.writeString(mapEntry.getKey());
            dest.writeString(String.valueOf(mapEntry.getValue()));
        }
    }

    /**
     * Reads exactly what writeToParcel writes, in the same order; a change on one side must be
     * mirrored on the other.
     */
    protected StorageProfileADB(Parcel in) {
        mProfileId = in.readString();
        mDriveName = in.readString();
        mAvailableSize = in.readLong();
        mTotalSize = in.readLong();
        mFolderName = in.readString();
        pin = in.readString();
        int mapSize = in.readInt();
        if (mapSize > 0) {
            for (int i = 0; i < mapSize; i++) {
                // Java evaluates arguments left to right, so the key string is read before its
                // value. Boolean.valueOf gives true only for "true", ignoring case, so a value
                // written as "true" comes back TRUE and any other text as FALSE. A count of 0 or
                // less adds nothing.
                mItemsBackedUp.put(in.readString(), Boolean.valueOf(in.readString()));
            }
        }
    }
}
