/*
 * Shows one category of files as a list of ThumbnailItem rows, and can open a scanned file in a
 * viewer app. getView builds each row from mFileDataList, passes thumbnail loading to a
 * ThumbnailUtils background thread, and attaches click listeners that carry the row position.
 * Opening a file goes through the media scanner: when the connection reports it is connected,
 * mScanPath is scanned, and the content URI that comes back is sent in an ACTION_VIEW intent
 * before the connection is released. mFileType uses the fragment's mapping of 1 for videos, 2 for
 * audio and 3 for documents.
 */
package com.sec.android.autobackup.ui;

import android.content.ActivityNotFoundException;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.util.SemLog;
import com.sec.android.autobackup.MimeTypes;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ThumbnailItem;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.ThumbnailUtils;
import com.sec.android.autobackup.utils.Utils;

import java.util.ArrayList;

public class FileDetailAdapter extends BaseAdapter implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = FileDetailAdapter.class.getSimpleName();
    /**
     * Raw list of ThumbnailItem objects. setFileDetailList replaces it with the caller's own list
     * object, so later changes the caller makes show up on the next getCount or getView.
     */
    ArrayList mFileDataList = new ArrayList();
    private ThumbnailUtils mThumbnailUtils;
    Context mContext;
    private int mFileType;

    /**
     * Connection for one scan-and-open round. onScanCompleted disconnects it and sets it to null,
     * so each round needs a new connection.
     */
    MediaScannerConnection mScannerConnection;
    /**
     * Must already hold the file path when onMediaScannerConnected runs, because that callback
     * scans exactly this value.
     */
    String mScanPath;

    private boolean mIsHideCheckbox;

    OnItemClickListener mOnItemClickListener;
    FileDetailAdapter(Context context, int fileType,
                             OnItemClickListener listener) {
        super();
        mContext = context;
        mFileType = fileType;
        mOnItemClickListener = listener;
        // The field is always null inside the constructor, so every adapter starts its own loader
        // thread. clearThumbnailCache stops that thread and nulls the field, so getView must not
        // run after that call.
        if (mThumbnailUtils == null) {
            mThumbnailUtils = new ThumbnailUtils(mContext, fileType);
            mThumbnailUtils.startThumbnailLoaderThread();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        SemLog.d("FileDetailAdapter", "onMediaScannerConnected path " + mScanPath);

            // A null MIME type lets the scanner work the type out from the file extension.
            mScannerConnection.scanFile(mScanPath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            // A null uri means the scan gave no media entry, so nothing is launched. The finally
            // block still disconnects in every case.
            if (uri != null) {
                Intent mediaIntent = new Intent();
                mediaIntent.setAction(Intent.ACTION_VIEW);
                mediaIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // For types other than 1, 2 and 3 no data or type is set, yet the intent is still
                // started.
                if (mFileType == 1) {
                    mediaIntent.setDataAndType(uri, "video/*");
                } else if (mFileType == 2) {
                    mediaIntent.setDataAndType(uri, "audio/*");

                } else if (mFileType == 3) {
                    // For documents, a concrete MIME type is looked up from the path's extension.
                    // normalizeMimeType lowercases it and strips any parameters.
                    String mimeType = MimeTypes.getMimeType(MimeTypes
                            .getExtension(path));
                    mediaIntent.setDataAndType(uri,
                            Intent.normalizeMimeType(mimeType));
                }
                try {
                    // The URI is also passed as EXTRA_STREAM with read permission granted, so the
                    // receiving activity can read the content.
                    mediaIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mediaIntent.putExtra("from-usbBackup",true);
                    mContext.startActivity(mediaIntent);
                } catch (ActivityNotFoundException e) {
                    // A missing viewer is only logged. The finally block below still releases the
                    // scanner.
                    LogUtil.d(TAG, "No activity found to play audio/video");
                    e.printStackTrace();
                }
            }
        } finally {
            mScannerConnection.disconnect();
            mScannerConnection = null;
        }
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated on every call and the view argument is not reused. So the checkbox
        // and dividers start from the layout defaults, and only the hide branch below has to
        // change them.
        view = LayoutInflater.from(mContext).inflate(
                R.layout.user_file_detail_list_item_view, null, false);
        holder = createHolder(view);
        ThumbnailItem item = (ThumbnailItem) mFileDataList.get(pos);
        holder.mLabel.setText(item.getTitle());
        holder.mSize.setText(Utils.getGbFormattedSizeString(mContext, item.getSize()));
        holder.mThumbnail.setImageBitmap(item.getThumbnail());
        holder.mCheckBox.setChecked(item.getSelected());
        // The listener gets the fixed position of this row, so it refers to mFileDataList by
        // index.
        holder.mCheckBox.setOnClickListener(new FileDetailItemClickListener(this,pos));

        // Only mFileType 1 counts as video. For example, audio rows (2) pass false to the loader.
        boolean isVideo = (mFileType == 1) ? true : false;
        mThumbnailUtils.fetchDrawableOnThread(item, holder.mThumbnail,holder.mIconOverlay, isVideo);
        // Nothing ever makes these views visible again, because every row is freshly inflated.
        if(mIsHideCheckbox){
            holder.mCheckBox.setVisibility(View.GONE);
            holder.dividerLine.setVisibility(View.GONE);
            holder.dividerNoCheckBox.setVisibility(View.VISIBLE);
        }
        holder.mContentLayout.setOnClickListener(new FileDetailScanClickListener(this,pos));
        return view;
    }

    @Override
    public int getCount() {
        return mFileDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever items are removed or added.
        return position;
    }

    private ViewHolder createHolder(View view) {
        ViewHolder holder;
        holder = new ViewHolder(view);
        holder.mThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        holder.mIconOverlay = (ImageView) view.findViewById(R.id.icon_overlay);
        holder.mLabel = (TextView) view.findViewById(R.id.label);
        holder.mSize = (TextView) view.findViewById(R.id.label_size);
        holder.mContentLayout = (RelativeLayout) view.findViewById(R.id.content);
        holder.mCheckBox = (CheckBox) view.findViewById(R.id.cb);
        holder.dividerLine = view.findViewById(R.id.divider_line_child);
        holder.dividerNoCheckBox = view.findViewById(R.id.divider_line_no_check);
        return holder;
    }

    public void setFileDetailList(ArrayList fileDetailList) {
        mFileDataList = fileDetailList;
    }

    public void setHideCheckBox(boolean hide){
        mIsHideCheckbox = hide;
    }

    /**
     * A second call does nothing, because the first call leaves the field null.
     */
    public void clearThumbnailCache() {
         if(mThumbnailUtils != null) {
             mThumbnailUtils.clearCache();
             mThumbnailUtils.closeCache();
             mThumbnailUtils.stopThumbnailLoaderThread();
             mThumbnailUtils = null;
         }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder {
        ImageView mThumbnail;
        ImageView mIconOverlay;
        TextView  mLabel;
        TextView mSize;
        CheckBox mCheckBox;
        RelativeLayout mContentLayout;
        View dividerLine;
        View dividerNoCheckBox;

        /**
         * The view is not used here. createHolder fills every field by id lookup.
         */
        public ViewHolder(View view){
        }
    }
}
