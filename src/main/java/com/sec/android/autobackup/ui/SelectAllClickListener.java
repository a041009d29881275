/*
 * Handles the select-all checkbox over the whole folder list, setting each item's flag, the Done
 * button and the visible checkboxes to match it.
 */
package com.sec.android.autobackup.ui;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.sec.android.autobackup.R;

/**
 * Applies the select-all box to every item. selectedPaths is cleared first and refilled only when
 * the box is checked, so unchecking leaves it empty.
 */
class SelectAllClickListener implements View.OnClickListener {
    final FileListDisplayActivity activity;

    SelectAllClickListener(FileListDisplayActivity flda) {
        this.activity = flda;
    }

    @Override
    public void onClick(View v) {
        // The count comes from the list view, which is expected to match the adapter's items.
        int itemCount = this.activity.mainListView.getCount();
        Log.d("Count", "itemCount" + itemCount);
        FileListDisplayActivity.selectedPaths.clear();
        for (int i = 0; i < itemCount; i++) {
            if (this.activity.chkAll.isChecked()) {
                this.activity.listAdapter.getItems().get(i).setChecked(true);
                FileListDisplayActivity.selectedPaths.add(this.activity.listAdapter.getItems().get(i).getPath());
                // Done is enabled only when select-all is checked; with zero items the loop never
                // runs and the button is left as it was.
                this.activity.doneButton.setEnabled(true);
                this.activity.doneButton.setTextColor(FileListDisplayActivity.DARK_TEXT);
            } else {
                this.activity.listAdapter.getItems().get(i).setChecked(false);
                this.activity.doneButton.setEnabled(false);
                this.activity.doneButton.setTextColor(FileListDisplayActivity.LIGHT_TEXT);
            }
            // Only rows that are on screen have a child view. Others pick up the new flag from
            // their item when getView binds them.
            View row = this.activity.mainListView.getChildAt(i);
            if (row != null) {
                ((CheckBox) row.findViewById(R.id.CheckBox01)).setChecked(this.activity.chkAll.isChecked());
            }
        }
    }
}
