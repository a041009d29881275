package com.sec.android.autobackup.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Editor listener for folder name edittext
 *
 */
class FolderNameEditorActionListener implements TextView.OnEditorActionListener {
    final AutoHomeActivity activity;

    FolderNameEditorActionListener(final AutoHomeActivity a) {
        activity = a;
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            int result = activity.checkValidity(activity.newfoldername.getText().toString());
            if (result != 0) {
                String message = activity.STRING_FOLDER_NAME_INVALID_CHARACTER;
                if (result == 2) {
                    message = activity.STRING_FOLDER_NAME_INVALID_ENDING;
                } else if (result == 3) {
                    message = activity.newfoldername.getText().toString()
                            + activity.STRING_FOLDER_NAME_RESERVED_WORD;
                } else if (result == 4) {
                    message = "Foldername cannot be empty";
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }
}
