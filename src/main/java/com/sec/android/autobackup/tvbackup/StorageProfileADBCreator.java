/*
 * Parcelable creator for StorageProfileADB. createFromParcel passes the parcel to the
 * StorageProfileADB constructor, which reads it, and newArray returns an array of the requested
 * size with every entry null.
 */
package com.sec.android.autobackup.tvbackup;

import android.os.Parcel;
import android.os.Parcelable;

final class StorageProfileADBCreator implements Parcelable.Creator<StorageProfileADB> {
    StorageProfileADBCreator() {
    }

    public StorageProfileADB createFromParcel(Parcel parcel) {
        return this.readProfile(parcel);
    }

    public StorageProfileADB readProfile(Parcel parcel) {
        return new StorageProfileADB(parcel);
    }

    public StorageProfileADB[] newArray(int size) {
        return this.newProfileArray(size);
    }

    public StorageProfileADB[] newProfileArray(int size) {
        return new StorageProfileADB[size];
    }
}
