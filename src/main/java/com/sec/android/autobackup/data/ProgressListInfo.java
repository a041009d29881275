package com.sec.android.autobackup.data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable row model for a progress list: icon, type, text, total and progressed counts,
 * progress value and state.
 */
public class ProgressListInfo implements Parcelable {
    private Drawable mItemIcon;             //small icon used for each list item
    private String mItemType;               //item type (eg., contact, photo, video file etc..)
    private String mItemText;
    private int mItemTotalCount;            //total number of item count
    private int mItemProgressedCount;       //number of progressed count
    private int mProgress;                  //progress value
    private ProgressState mProgressState;   //current progress state


    public ProgressListInfo() {
        mItemIcon = null;
        mItemType = "";
        mItemText = "";
        mItemTotalCount = 0;
        mItemProgressedCount = 0;
        mProgress = 0;
        mProgressState = ProgressState.NOT_STARTED;
    }


    /**
     * Unlike the no-arg constructor, this leaves text, progressed count and progress unset; the
     * state starts as NOT_STARTED, since writeToParcel needs one. itemCount is unboxed, so it must
     * not be null.
     */
    public ProgressListInfo(String itemType, Integer itemCount, Drawable icon) {
        mItemIcon = icon;
        mItemType = itemType;
        mItemTotalCount = itemCount;
        mProgressState = ProgressState.NOT_STARTED;
    }

    public String getItemText() {
        return mItemText;
    }

    public void setItemText(String mItemText) {
        this.mItemText = mItemText;
    }

    public Drawable getItemIcon() {
        return mItemIcon;
    }

    public void setItemIcon(Drawable mItemIcon) {
        this.mItemIcon = mItemIcon;
    }

    public int getItemProgressedCount() {
        return mItemProgressedCount;
    }

    public void setItemProgressedCount(int mItemProgressedCount) {
        this.mItemProgressedCount = mItemProgressedCount;
    }

    public int getItemTotalCount() {
        return mItemTotalCount;
    }

    public void setItemTotalCount(int mItemTotalCount) {
        this.mItemTotalCount = mItemTotalCount;
    }

    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String mItemType) {
        this.mItemType = mItemType;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public ProgressState getProgressState() {
        return mProgressState;
    }

    public void setProgressState(ProgressState mProgressState) {
        this.mProgressState = mProgressState;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The icon is sent as its Bitmap, so mItemIcon must be a BitmapDrawable when this runs.
        dest.writeParcelable(((BitmapDrawable) mItemIcon).getBitmap(), flags);
        dest.writeString(mItemType);
        dest.writeString(mItemText);
        dest.writeInt(mItemTotalCount);
        dest.writeInt(mItemProgressedCount);
        dest.writeInt(mProgress);
        // The state is sent as its enum name and read back with valueOf, so both sides need the
        // same constant names.
        dest.writeString(mProgressState.name());
    }

    public static final Parcelable.Creator CREATOR = new ProgressListInfoCreator();

    /**
     * Reads in the same order writeToParcel writes. The icon comes back as a BitmapDrawable, not
     * the drawable type that was sent.
     */
    protected ProgressListInfo(Parcel in) {
        final Bitmap bitmap = in.readParcelable(getClass().getClassLoader());
        mItemIcon = new BitmapDrawable(bitmap);
        mItemType = in.readString();
        mItemText = in.readString();
        mItemTotalCount = in.readInt();
        mItemProgressedCount = in.readInt();
        mProgress = in.readInt();
        mProgressState = ProgressState.valueOf(in.readString());
    }

    public enum ProgressState {
        NOT_STARTED,
        PROGRESSING,
        COMPLETED
    }
}
