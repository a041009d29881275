package com.sec.android.autobackup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BackupDeviceProfile objects from a Parcel. newArray returns an array of the given size with
 * every slot null.
 */
final class BackupDeviceProfileCreator implements Parcelable.Creator {
    BackupDeviceProfileCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public Object[] newArray(int size) {
        return newProfileArray(size);
    }

    @Override // android.os.Parcelable.Creator
    public Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    public BackupDeviceProfile fromParcel(Parcel in) {
        return new BackupDeviceProfile(in);
    }

    public BackupDeviceProfile[] newProfileArray(int size) {
        return new BackupDeviceProfile[size];
    }
}
