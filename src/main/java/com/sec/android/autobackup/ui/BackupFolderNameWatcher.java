/*
 * Keeps BackupFragment's folder-name field at no more than 50 characters and re-evaluates the
 * fragment's button state after every edit.
 */
package com.sec.android.autobackup.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.sec.android.autobackup.utils.Utils;

/**
 * Text Watcher for Backup screen folder name
 *
 */
class BackupFolderNameWatcher implements TextWatcher {
    final BackupFragment fragment;

    BackupFolderNameWatcher(final BackupFragment f) {
        fragment = f;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();

        // showToast when 50 cahr limit is reached
        if (str.length() > 50) {
            Utils.showMaxCharLimitToast(fragment.getActivity());
            // Calling setText fires this watcher again, but the second pass sees exactly 50
            // characters and stops; e.g. a 51-character paste shows one toast and keeps the first
            // 50.
            fragment.mFolderName.setText(str.substring(0, 50));
            // Puts the cursor after the last kept character, since the text was just replaced.
            fragment.mFolderName.setSelection(fragment.mFolderName.getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.updateButtonEnability();
    }
}
