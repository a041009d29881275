/*
 * Raw Parcelable.Creator for StorageProfile. Its untyped overrides delegate to typed helpers that
 * build arrays or call StorageProfile's Parcel constructor.
 */
package com.sec.android.autobackup;

import android.os.Parcel;
import android.os.Parcelable;

final class StorageProfileCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(final int size) {
        return newProfileArray(size);
    }

    public StorageProfile[] newProfileArray(final int size) {
        return new StorageProfile[size];
    }
    @Override
    public Object createFromParcel(final Parcel parcel) {
        return fromParcel(parcel);
    }
    public StorageProfile fromParcel(final Parcel parcel) {
        return new StorageProfile(parcel);
    }
}
