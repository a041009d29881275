package com.sec.android.autobackup.ui;

import android.view.View;
import android.widget.CheckBox;

import com.sec.android.autobackup.R;

/**
 * click listener for user file checkbox
 *
 */
class UserFileCheckClickListener implements View.OnClickListener {
    final UserFileAdapter adapter;

    UserFileCheckClickListener(final UserFileAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View v) {
        // ignore click when checkboxes are hidden
        if (!adapter.isHideCheckBox) {
            CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
            int position = (Integer) v.getTag();
            checkbox.setChecked(!checkbox.isChecked()); // toggle checkbox status
            adapter.mOnItemClickListener.onItemClick(position);
        }
    }
}
