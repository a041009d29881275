/*
 * Rebuilds a Tv from a Parcel for the Parcelable framework. readTv reads the fields in a fixed
 * order: six ints, eight strings, four ints, then a final byte. A Parcel carries no field names,
 * so the writing side has to write them in exactly this order and type. newArray returns an array
 * of nulls of the requested size.
 */
package com.sec.android.autobackup.tvbackup;

import android.os.Parcel;
import android.os.Parcelable;

final class TvCreator implements Parcelable.Creator<Tv> {
    TvCreator() {
    }

    public Tv createFromParcel(Parcel parcel) {
        return this.readTv(parcel);
    }

    public Tv readTv(Parcel parcel) {
        Tv tv = new Tv();
        // devType is set through its setter, while every other field is assigned directly.
        tv.setDevType(parcel.readInt());
        tv.apConnected = parcel.readInt();
        tv.p2pAvailable = parcel.readInt();
        tv.wfdSinkAvailable = parcel.readInt();
        tv.wfdSrcAvailable = parcel.readInt();
        tv.wiredConnected = parcel.readInt();
        tv.modelName = parcel.readString();
        tv.btMac = parcel.readString();
        tv.bleMac = parcel.readString();
        tv.p2pMac = parcel.readString();
        tv.wifiMac = parcel.readString();
        tv.ethMac = parcel.readString();
        tv.apSsid = parcel.readString();
        tv.apBssid = parcel.readString();
        tv.support4K = parcel.readInt();
        tv.status = parcel.readInt();
        tv.supportedService = parcel.readInt();
        tv.channelNumber = parcel.readInt();
        // The last value is a single byte, not an int, so it is read with readByte.
        tv.mAvailSvc = parcel.readByte();
        return tv;
    }

    public Tv[] newArray(int size) {
        return this.newTvArray(size);
    }

    public Tv[] newTvArray(int size) {
        return new Tv[size];
    }
}
