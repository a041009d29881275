package com.sec.android.autobackup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BackupDeviceProfile objects from a Parcel. newArray returns an array of size i with
 * every slot null.
 */
final class BackupDeviceProfileCreator implements Parcelable.Creator {
    BackupDeviceProfileCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public Object[] newArray(int i) {
        return newProfileArray(i);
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
