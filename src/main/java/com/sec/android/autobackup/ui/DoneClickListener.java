/*
 * Finishes the folder picker with RESULT_OK. The result intent carries the shared selected path
 * list under "folders_list" and the summed size of the checked items under "total_size".
 */
package com.sec.android.autobackup.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class DoneClickListener implements View.OnClickListener {
    final FileListDisplayActivity activity;

    DoneClickListener(FileListDisplayActivity flda) {
        this.activity = flda;
    }

    @Override
    public void onClick(View v) {
        int itemCount;
        ArrayList<FileListItem> items;
        Log.d("FileListsActivity", "itemCount");
        // With select-all ticked, selectedPaths is rebuilt from every item so it lists each path
        // exactly once.
        if (this.activity.chkAll.isChecked()) {
            Log.d("FileListsActivity", "itemCount" + this.activity.chkAll.isChecked());
            itemCount = this.activity.listAdapter.getCount();
            items = this.activity.listAdapter.getItems();
            FileListDisplayActivity.selectedPaths.clear();
            for (int i = 0; i < itemCount; i++) {
                FileListDisplayActivity.selectedPaths.add(items.get(i).getPath());
            }
        }
        // Only checked items count toward the total; for example, checked folders of sizes 100 and
        // 250 give 350. Each checked path needs an entry in pathSizes, because the looked-up value
        // is unboxed.
        Long total = Long.valueOf(0);
        itemCount = this.activity.listAdapter.getCount();
        items = this.activity.listAdapter.getItems();
        for (int i = 0; i < itemCount; i++) {
            FileListItem item = items.get(i);
            if (item.isChecked()) {
                total = Long.valueOf(((Long) this.activity.pathSizes.get(item.getPath())).longValue() + total.longValue());
            }
        }
        Intent intent = new Intent();
        // The static selectedPaths list itself is placed in the intent.
        intent.putExtra("folders_list", FileListDisplayActivity.selectedPaths);
        intent.putExtra("total_size", total);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
