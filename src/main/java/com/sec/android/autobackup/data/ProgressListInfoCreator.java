/*
 * Backs ProgressListInfo.CREATOR: createFromParcel and newArray forward to helpers that either
 * call the protected Parcel constructor, which reads the bitmap icon first, or allocate a
 * null-filled array.
 */
package com.sec.android.autobackup.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ProgressListInfoCreator implements Parcelable.Creator {
    @Override
    public ProgressListInfo createFromParcel(Parcel source) {
        return readProgressListInfo(source);
    }

    @Override
    public ProgressListInfo[] newArray(int size) {
        return newProgressListInfoArray(size);
    }

    public ProgressListInfo readProgressListInfo(Parcel in) {
        return new ProgressListInfo(in);
    }
    public ProgressListInfo[] newProgressListInfoArray(int size) {
        return new ProgressListInfo[size];
    }
}
