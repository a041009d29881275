package com.sec.android.autobackup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.tvbackup.TvConst;
import com.sec.android.autobackup.utils.LogUtil;

/**
 * Asks for a 4-digit PIN twice. The first entry is kept and the user is asked to confirm it; a
 * matching second entry is returned as RESULT_OK with the PIN in TvConst.PASSWORD, a different one
 * shows the error text and waits for another confirmation.
 */
public class PasswordActivity extends ABDBaseActivity {
    private static final String TAG = "PasswordActivity";

    EditText passwordField;
    Button continueButton;
    TextView passwordInstruction;
    private String mFirstPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        passwordInstruction = (TextView) findViewById(R.id.password_instruction);
        passwordField = (EditText) findViewById(R.id.password_field);
        continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setEnabled(false);
        passwordField.addTextChangedListener(new PasswordTextWatcher(this));
        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));
    }

    public void setPassword(View view) {
        String password = passwordField.getText().toString();
        if (mFirstPassword == null) {
            mFirstPassword = password;
            passwordField.setText("");
            passwordInstruction.setText(R.string.adb_password_confirm);
        } else if (mFirstPassword.equals(password)) {
            LogUtil.d(TAG, "setPassword: confirmed");
            Intent result = new Intent();
            result.putExtra(TvConst.PASSWORD, password);
            setResult(RESULT_OK, result);
            finish();
        } else {
            LogUtil.d(TAG, "setPassword: entries differ");
            // Cleared before the error is shown, so the watcher does not replace it at once.
            passwordField.setText("");
            passwordInstruction.setText(R.string.adb_password_error);
        }
    }
}
