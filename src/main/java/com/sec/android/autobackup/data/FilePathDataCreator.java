/*
 * Rebuilds FilePathData objects from a Parcel and allocates arrays of them; each
 * Parcelable.Creator method only forwards to a public helper that does the work.
 */
package com.sec.android.autobackup.data;

import android.os.Parcel;
import android.os.Parcelable;

final class FilePathDataCreator implements Parcelable.Creator {
    @Override
    public FilePathData createFromParcel(Parcel source) {
        return readFilePathData(source);
    }

    @Override
    public FilePathData[] newArray(int size) {
        return newFilePathArray(size);
    }
    public FilePathData readFilePathData(Parcel in){
        return new FilePathData(in);
    }

    public FilePathData[] newFilePathArray(int size){
        return new FilePathData[size];
    }
}
