/*
 * Submits the password from the keyboard's Done action, but only once exactly four characters have
 * been entered.
 */
package com.sec.android.autobackup.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    final PasswordActivity activity;

    PasswordEditorActionListener(PasswordActivity pa) {
        this.activity = pa;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the default keyboard handling runs for
        // other actions or other lengths.
        if (actionId != EditorInfo.IME_ACTION_DONE || this.activity.passwordField.getText().toString().length() != 4) {
            return false;
        }
        // The continue button is passed so the result matches a tap on that button.
        this.activity.setPassword(this.activity.continueButton);
        return true;
    }
}
