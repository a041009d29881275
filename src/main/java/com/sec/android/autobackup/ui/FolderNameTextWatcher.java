/*
 * Caps the AutoHomeActivity folder-name field at 26 characters, showing a toast and cutting the
 * text whenever it grows past that.
 */
package com.sec.android.autobackup.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.sec.android.autobackup.utils.Utils;

class FolderNameTextWatcher implements TextWatcher {
    final AutoHomeActivity activity;

    FolderNameTextWatcher(final AutoHomeActivity a) {
        activity = a;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String str = s.toString();

        // showToast when 26 char limit is reached
        if (str != null && str.length() > 26) {
            Utils.showMaxCharLimitToast(ABDBaseActivity.getActivity());
            // setText re-enters this watcher with 26 characters, which passes the check, so the
            // text is cut only once; e.g. pasting 30 characters keeps the first 26, with the
            // cursor at the end.
            activity.newfoldername.setText(str.substring(0, 26));
            activity.newfoldername.setSelection(activity.newfoldername.getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
