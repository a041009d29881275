/*
 * Handles a click on a row's checkbox in the folder list. It keeps selectedPaths, the select-all
 * box, the Done button and the item's checked flag in step with the new checkbox state.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

class ItemCheckBoxClickListener implements View.OnClickListener {
    final FileListAdapter adapter;

    ItemCheckBoxClickListener(FileListAdapter fa) {
        this.adapter = fa;
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        // The item comes from the tag that getView sets on each bind, so a recycled row resolves
        // to the item it currently shows.
        FileListItem item = (FileListItem) cb.getTag();
        int position = this.adapter.getPosition(item);
        // The checkbox has already toggled when the click is handled, so isChecked gives the new
        // state.
        if (cb.isChecked()) {
            this.adapter.activity.doneButton.setEnabled(true);
            this.adapter.activity.doneButton.setTextColor(FileListDisplayActivity.DARK_TEXT);
            FileListDisplayActivity.selectedPaths.add(item.getPath());
            // The item's flag is still unset here, so one is added. For example, with 4 rows and 3
            // already checked, 3 + 1 = 4 checks select-all.
            int checkedItemCount = this.adapter.activity.getCheckedItemCount() + 1;
            Log.d(this.adapter.activity.TAG, "getView : checkedItemCount = " + checkedItemCount + " and total = " + this.adapter.activity.listAdapter.getCount());
            if (this.adapter.activity.listAdapter.getCount() == checkedItemCount) {
                this.adapter.activity.chkAll.setChecked(true);
                this.adapter.activity.doneButton.setEnabled(true);
                this.adapter.activity.doneButton.setTextColor(FileListDisplayActivity.DARK_TEXT);
            } else {
                this.adapter.activity.chkAll.setChecked(false);
            }
        } else {
            FileListDisplayActivity.selectedPaths.remove(item.getPath());
            this.adapter.activity.chkAll.setChecked(false);
            // A count of 1 means this was the last checked row, so Done is disabled.
            if (this.adapter.activity.getCheckedItemCount() == 1) {
                this.adapter.activity.doneButton.setEnabled(false);
                this.adapter.activity.doneButton.setTextColor(FileListDisplayActivity.LIGHT_TEXT);
            }
        }
        Log.d("FileLists", "str" + FileListDisplayActivity.selectedPaths.toString());
        // The tagged item and the entry at its position are the same object in the shared list;
        // both are updated so every path that reads the flag agrees.
        item.setChecked(cb.isChecked());
        this.adapter.activity.listAdapter.items.get(position).setChecked(cb.isChecked());
        Log.d(this.adapter.activity.TAG, "getView: Setting " + this.adapter.items.get(position).getName() + " to " + cb.isChecked() + " which in array is " + this.adapter.activity.listAdapter.items.get(position).isChecked());
    }
}
