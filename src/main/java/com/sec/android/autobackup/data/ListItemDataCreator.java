/*
 * Rebuilds ListItemData from a Parcel through its protected constructor and allocates ListItemData
 * arrays; the overridden Creator methods only forward to the two public helpers.
 */
package com.sec.android.autobackup.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ListItemDataCreator implements Parcelable.Creator {
    @Override
    public ListItemData createFromParcel(Parcel source) {
        return readListItemData(source);
    }

    @Override
    public ListItemData[] newArray(int size) {
        return newListItemArray(size);
    }

    public ListItemData readListItemData(Parcel in){
        return new ListItemData(in);
    }

    public ListItemData[] newListItemArray(int size){
        return new ListItemData[size];
    }
}
