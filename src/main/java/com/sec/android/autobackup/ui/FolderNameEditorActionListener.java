/*
 * Validates AutoHomeActivity's folder name when the keyboard's Done action fires and, if it fails,
 * shows a toast matching the error code and consumes the action.
 */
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
            if (result != AutoHomeActivity.FOLDER_NAME_SUCCESS) {
                // The invalid-character text is the default, so any failure code not matched below
                // falls back to it.
                String message = activity.STRING_FOLDER_NAME_INVALID_CHARACTER;
                if (result == AutoHomeActivity.FOLDER_NAME_ERROR_END_WITH_SPACE_OR_DOT) {
                    message = activity.STRING_FOLDER_NAME_INVALID_ENDING;
                } else if (result == AutoHomeActivity.FOLDER_NAME_ERROR_RESERVED_WORD) {
                    // For a reserved word, the entered name is placed in front of the message.
                    message = activity.newfoldername.getText().toString()
                            + activity.STRING_FOLDER_NAME_RESERVED_WORD;
                } else if (result == AutoHomeActivity.FOLDER_NAME_ERROR_EMPTY_STRING) {
                    message = "Foldername cannot be empty";
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                // Returning true marks the action as handled, so the default Done behaviour is
                // skipped while the name is invalid.
                return true;
            }
        }
        // Valid names and other editor actions return false, which leaves the default handling in
        // place.
        return false;
    }
}
