/*
 * Carries one backup item's type, count, byte size, checked flag and two path lists, and can be
 * sent through a Parcel. CREATOR hands reading to ListItemDataCreator, which calls the protected
 * Parcel constructor, so the field order in writeToParcel and in that constructor must stay the
 * same.
 */
package com.sec.android.autobackup.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListItemData implements Parcelable {
    private String mItemType;               //item type (eg., contacts, photo, video file etc..)
    private int mItemCount;                 //number of item count
    private long mItemSize;
    private ArrayList mPathData;
    private ArrayList mPaths;
    private boolean isChecked;

    /**
     * Only the type is stored here; count, size and checked start at zero or false, and both lists
     * stay null until their setters run.
     */
    public ListItemData(String itemName, String itemType) {
        mItemType = itemType;
    }

    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String mItemType) {
        this.mItemType = mItemType;
    }

    public void setItemCount(int mItemCount) {
        this.mItemCount = mItemCount;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void setItemSize(long itemSize) {
        this.mItemSize = itemSize;
    }

    public long getItemSize() {
        return this.mItemSize;
    }

    public void setPaths(ArrayList mPaths) {
        this.mPaths = mPaths;
    }

    public ArrayList getPaths() {
        return this.mPaths;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setIsChecked(boolean checked) {
        this.isChecked = checked;
    }

    public ArrayList getPathsData() {
        return mPathData;
    }

    public void setPathsData(ArrayList arrayData) {
        this.mPathData = arrayData;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // must match the read order of ListItemData(Parcel)
        dest.writeInt(mItemCount);
        dest.writeLong(mItemSize);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(mItemType);
        // Both lists are written untyped with writeList, so each element must itself be a value a
        // Parcel can write, such as a Parcelable or a String.
        dest.writeList(mPathData);
        dest.writeList(mPaths);
    }
    public static final Parcelable.Creator CREATOR = new ListItemDataCreator();

    protected ListItemData(Parcel in) {
        mItemCount = in.readInt();
        mItemSize = in.readLong();
        isChecked = in.readByte() != 0;
        mItemType = in.readString();
        // FilePathData's class loader is passed so that the parcelled FilePathData elements can be
        // found and rebuilt on the receiving side.
        mPathData = in.readArrayList(FilePathData.class.getClassLoader());
        mPaths = in.readArrayList(String.class.getClassLoader());
    }
}
