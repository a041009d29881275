/*
 * Tapping a row flips its checkbox and adds or removes the item's path in the static
 * selectedPaths. It enables or disables Done and checks select-all when every row is checked. The
 * item's flag is updated last, so the checked count read during the tap still reflects the state
 * before it.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.sec.android.autobackup.R;

/**
 * Toggles a row when the row itself is tapped, keeping the shared path list selectedPaths, the
 * select-all box and the Done button in step with the change.
 */
class FileListItemClickListener implements AdapterView.OnItemClickListener {
    final FileListDisplayActivity activity;

    FileListItemClickListener(FileListDisplayActivity flda) {
        this.activity = flda;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Log.d(this.activity.TAG, "onItemclicked");
        CheckBox cb = (CheckBox) view.findViewById(R.id.CheckBox01);
        FileListItem item = this.activity.listAdapter.items.get(position);
        // Unchecking a row always clears select-all, because at least one row is now unchecked.
        if (cb.isChecked()) {
            cb.setChecked(false);
            FileListDisplayActivity.selectedPaths.remove(item.getPath());
            this.activity.chkAll.setChecked(false);
            // A count of 1 means this row was the only checked one, so after unchecking nothing is
            // selected and Done is disabled.
            if (this.activity.getCheckedItemCount() == 1) {
                this.activity.doneButton.setEnabled(false);
                this.activity.doneButton.setTextColor(FileListDisplayActivity.LIGHT_TEXT);
            }
        } else {
            cb.setChecked(true);
            FileListDisplayActivity.selectedPaths.add(item.getPath());
            // One is added because the item's flag is not yet set. For example, with 3 rows and 2
            // already checked, 2 + 1 = 3 matches getCount, so select-all is checked.
            int checkedItemCount = this.activity.getCheckedItemCount() + 1;
            this.activity.doneButton.setEnabled(true);
            this.activity.doneButton.setTextColor(FileListDisplayActivity.DARK_TEXT);
            if (this.activity.listAdapter.getCount() == checkedItemCount) {
                this.activity.chkAll.setChecked(true);
            } else {
                this.activity.chkAll.setChecked(false);
            }
        }
        // The flag is copied from the checkbox after it has been toggled, so the item matches what
        // the row shows.
        this.activity.listAdapter.items.get(position).setChecked(cb.isChecked());
    }
}
