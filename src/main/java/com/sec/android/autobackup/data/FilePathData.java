/*
 * Holds one file's size and selection flag, new instances starting with size 0 and selected, and
 * writes both to a Parcel in the same order the Parcel constructor reads them back.
 */
package com.sec.android.autobackup.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FilePathData implements Parcelable {
    private long mSize;
    private boolean mSelected = true;

    public FilePathData() {
        mSize = 0;
        mSelected = true;
    }

    public boolean isPathSelected() {
        return mSelected;
    }

    public void setPathSelected(boolean pathSelected) {
        this.mSelected = pathSelected;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long mSize) {
        this.mSize = mSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSize);
        // Stored as int 1 or 0; on reading, only 1 means selected.
        dest.writeInt(mSelected ? 1 : 0);
    }

    public static final Creator CREATOR = new FilePathDataCreator();

    protected FilePathData(Parcel in) {
        mSize = in.readLong();
        mSelected = in.readInt() == 1;
    }

}
