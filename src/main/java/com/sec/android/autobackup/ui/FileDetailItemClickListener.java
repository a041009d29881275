/*
 * Click listener that holds one row position and passes that position, not the clicked view, to
 * the adapter's mOnItemClickListener.onItemClick.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

class FileDetailItemClickListener implements View.OnClickListener {

    final FileDetailAdapter adapter;
    final int position;

    FileDetailItemClickListener(FileDetailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
        public void onClick(View v) {
            adapter.mOnItemClickListener.onItemClick(position);
        }
}
