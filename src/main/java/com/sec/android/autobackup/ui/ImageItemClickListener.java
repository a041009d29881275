/*
 * Toggles an image's selected flag when its grid or list item is tapped. It then redraws the
 * adapter and refreshes the select-all box and the count.
 */
package com.sec.android.autobackup.ui;

import android.view.View;
import android.widget.AdapterView;

import com.sec.android.autobackup.FileDataItem;
import com.sec.android.autobackup.utils.LogUtil;

class ImageItemClickListener implements AdapterView.OnItemClickListener {
    final ImageDetailFragment fragment;

    ImageItemClickListener(ImageDetailFragment idf) {
        this.fragment = idf;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        LogUtil.d(this.fragment.TAG, "onItemClick" + position);
        // Negative positions, which do not map to a list entry, are ignored.
        if (position >= 0) {
            boolean selected = ((FileDataItem) this.fragment.mFileDataList.get(position)).isSelected();
            ((FileDataItem) this.fragment.mFileDataList.get(position)).setSelected(!selected);
            // The adapter is redrawn before the count update so both reflect the new flag.
            this.fragment.mAdapter.notifyDataSetChanged();
            this.fragment.updateSelectAllAndCountView();
        }
    }
}
