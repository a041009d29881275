/*
 * Watches the password field and enables the continue button only while the text is exactly four
 * characters long.
 */
package com.sec.android.autobackup.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.sec.android.autobackup.R;

class PasswordTextWatcher implements TextWatcher {
    final PasswordActivity activity;

    PasswordTextWatcher(PasswordActivity pa) {
        this.activity = pa;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit replaces the error message with the confirm prompt, so the error disappears
        // once the user starts retyping.
        if (this.activity.passwordInstruction.getText().toString().equals(this.activity.getString(R.string.adb_password_error))) {
            this.activity.passwordInstruction.setText(R.string.adb_password_confirm);
        }
        String s = editable.toString();
        // For example, typing the fourth character enables the button, and deleting one disables
        // it again.
        if (s != null && s.length() == 4) {
            this.activity.continueButton.setEnabled(true);
        }
        if (s != null && s.length() != 4) {
            this.activity.continueButton.setEnabled(false);
        }
    }
}
