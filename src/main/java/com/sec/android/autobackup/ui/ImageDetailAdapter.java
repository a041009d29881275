/*
 * Backs a grid of image files with views that show a thumbnail, a checkbox that mirrors each
 * item's selected flag, and a full-image button. The item list is the caller's own list, held by
 * reference, so changes the caller makes show after notifyDataSetChanged. Each full-image button
 * gets a ScanFileClickListener built with this adapter and the item's path. When the media scanner
 * connects, the path in mScanPath is scanned. When the scan completes, a viewer is opened for the
 * returned URI and the connection is dropped. mIsOpenValid is cleared once a viewer starts, and
 * ImageDetailFragment.onResume sets it again.
 */
package com.sec.android.autobackup.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.samsung.android.util.SemLog;
import com.sec.android.autobackup.FileDataItem;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ThumbnailLoader;

import java.util.ArrayList;

public class ImageDetailAdapter extends BaseAdapter implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String IMAGE_TYPE = "image/*";
    private boolean mIsHideCheckbox;
    private boolean mIsOpenValid;
    private ArrayList mFileDataList = new ArrayList();
    private ThumbnailLoader mImageLoader;
    /**
     * These three fields are package-visible, so other classes in this package can set the path
     * and the connection. Both must be set before the scanner connects, because
     * onMediaScannerConnected reads them.
     */
    String mScanPath;
    Context mContext;
    MediaScannerConnection mScannerConnection;

    public ImageDetailAdapter(Context context, ThumbnailLoader loader) {
        this.mContext = context;
        this.mImageLoader = loader;
    }

    @Override
    public void onMediaScannerConnected() {
        SemLog.d("ImageDetailAdapter", "onMediaScannerConnected path " + this.mScanPath);
        this.mScannerConnection.scanFile(this.mScanPath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Open the scanned image in a viewer, then always release the scanner connection
        try {
            // A null URI opens nothing, but the finally block still disconnects and clears the
            // connection, so a new one is needed for the next scan.
            if (uri != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("from-usbBackup", true);
                this.mContext.startActivity(intent);
                this.setOpenValid(false);
            }
        } finally {
            this.mScannerConnection.disconnect();
            this.mScannerConnection = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_grid_image, null, false);
        ViewHolder holder = this.createHolder(view);
        String imagePath = ((FileDataItem) this.mFileDataList.get(position)).getPath();
        // The checkbox only mirrors the item's selected flag; no listener is set on it here.
        holder.checkBox.setChecked(((FileDataItem) this.mFileDataList.get(position)).isSelected());
        this.mImageLoader.display(imagePath, holder.ivThumbnail);
        holder.btnFullImage.setOnClickListener(new ScanFileClickListener(this, imagePath));
        // The flag is read on every getView call, so a change applies to rows drawn afterwards.
        if (this.mIsHideCheckbox) {
            holder.checkBox.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getCount() {
        return this.mFileDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mFileDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after refreshImageListInfo removes entries, an id can name a
        // different item.
        return position;
    }

    public void setFilesDataList(ArrayList fileDataList) {
        // Keeps the list itself, not a copy; the fragment edits this same list and then calls
        // notifyDataSetChanged.
        this.mFileDataList = fileDataList;
    }

    public void setHideCheckBox(boolean hideCheckbox) {
        this.mIsHideCheckbox = hideCheckbox;
    }

    private ViewHolder createHolder(View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.ivThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        viewHolder.btnFullImage = (ImageView) view.findViewById(R.id.btnFullImage);
        return viewHolder;
    }

    public boolean isOpenValid() {
        return this.mIsOpenValid;
    }

    public void setOpenValid(boolean isOpenValid) {
        this.mIsOpenValid = isOpenValid;
    }

    public class ViewHolder {
        ImageView btnFullImage;
        CheckBox checkBox;
        ImageView ivThumbnail;

        public ViewHolder(View view) {
        }
    }
}
