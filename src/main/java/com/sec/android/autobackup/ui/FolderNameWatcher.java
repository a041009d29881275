/*
 * Keeps the export folder name at most 50 characters and refreshes the start button after every
 * edit.
 */
package com.sec.android.autobackup.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.sec.android.autobackup.utils.Utils;

/**
 * Helper class watching a backup-folder entry,
 * cutting the name down to 50 characters.
 */
class FolderNameWatcher implements TextWatcher {
    final ExportFragment fragment;

    FolderNameWatcher(ExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String profileNameText = s.toString();
        if (profileNameText.length() > 50) {
            Utils.showMaxCharLimitToast(this.fragment.getActivity());
            // Example: pasting a 53-character name shows the toast and sets the first 50
            // characters; setText calls this watcher again, but 50 passes the check, so it stops.
            this.fragment.mFolderName.setText(profileNameText.substring(0, 50));
            this.fragment.mFolderName.setSelection(this.fragment.mFolderName.getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Also runs after the trim, so the start button reflects the final name.
        this.fragment.updateStartButtonLayout();
    }
}
