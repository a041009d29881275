/*
 * Limits UnpairActivity's rename input to 50 characters, showing a toast and trimming the text
 * when it grows longer.
 */
package com.sec.android.autobackup.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.sec.android.autobackup.utils.Utils;

/**
 * Text watcher for rename dialog
 */
class RenameTextWatcher implements TextWatcher {
    final UnpairActivity activity;

    RenameTextWatcher(final UnpairActivity a) {
        activity = a;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int beforeCount, int afterCount) {
        String str = s.toString();

        // showToast when 50 cahr limit is reached
        if (str != null && str.length() > 50) {
            Utils.showMaxCharLimitToast(ABDBaseActivity.getActivity());
            // This setText call fires the watcher again, but the trimmed text is exactly 50
            // characters and passes; e.g. a 55-character paste gives one toast and keeps the first
            // 50 characters, with the cursor at the end.
            activity.renameInput.setText(str.substring(0, 50));
            activity.renameInput.setSelection(activity.renameInput.getText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

}
