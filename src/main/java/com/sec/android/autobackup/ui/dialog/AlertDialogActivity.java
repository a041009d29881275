/*
 * Shows a single-button alert for a low-battery, low-memory or maximum-profile condition named by
 * the autobackup intent extra. onCreate maps that value to a title and message, or finishes at
 * once for an unknown value; the dialog's button, dismissal and key events go to
 * FeatureSelectionClickListener, FinishOnDismissListener and BackKeyListener.
 * AlertCancelPopupReceiver listens for CANCEL_POPUP only between onResume and onPause.
 * sendLowResourceLog maps the low-resource names to SaLogging event codes.
 */
package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.SaLogging;

public class AlertDialogActivity extends Activity {
    final String TAG = AlertDialogActivity.class.getSimpleName();

    /**
     * Static and replaced by each showAlertDialog call.
     */
    static AlertDialog dialog;
    Context context;

    private BroadcastReceiver cancelReceiver = new AlertCancelPopupReceiver(this);
    /**
     * Taken from the isFromNotification extra and false when that extra is absent.
     */
    boolean showFeatureSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context holds this activity; onResume registers the receiver through its application
        // context and onPause unregisters it.
        this.context = this;
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        Intent intent = getIntent();

        if (intent == null || !intent.hasExtra("autobackup")) {

        } else {
            String alertType = intent.getStringExtra("autobackup");
            if (intent.hasExtra("isFromNotification")) {
                showFeatureSelection = intent.getBooleanExtra("isFromNotification", false);
            } else {
                showFeatureSelection = false;
            }
            // Titles name the failed operation and messages name the cause. Example:
            // low_memory_restore gives failed_restore_text with low_memory_restore; both
            // max-profile values share max_user_reached_msg, and export failures use
            // failed_empty_text.
            if (alertType.equals("low_battery_backup")) {
                showAlertDialog(getString(R.string.failed_backup_text), getString(R.string.low_battery_popup));
            } else if (alertType.equals("low_battery_export")) {
                showAlertDialog(getString(R.string.failed_empty_text), getString(R.string.low_battery_popup));
            } else if (alertType.equals("low_battery_restore")) {
                showAlertDialog(getString(R.string.failed_restore_text), getString(R.string.low_battery_popup));
            } else if (alertType.equals("low_memory_backup")) {
                showAlertDialog(getString(R.string.failed_backup_text), getString(R.string.low_memory_backup));
            } else if (alertType.equals("low_memory_restore")) {
                showAlertDialog(getString(R.string.failed_restore_text), getString(R.string.low_memory_restore));
            } else if (alertType.equals("low_memory_empty")) {
                showAlertDialog(getString(R.string.failed_empty_text), getString(R.string.low_memory_empty));
            } else if (alertType.equals("max profile reached backup")) {
                showAlertDialog(getString(R.string.backup_phone), getString(R.string.max_user_reached_msg));
            } else if (alertType.equals("max profile reached export")) {
                showAlertDialog(getString(R.string.empty_phone), getString(R.string.max_user_reached_msg));
            } else {
                // An unrecognised alert type closes the activity without showing any dialog.
                finish();
                return;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.android.autobackup.CANCEL_POPUP");
        // Registered on the application context, so onPause must unregister on that same context;
        // each resume and pause pair registers and unregisters once.
        context.getApplicationContext().registerReceiver(cancelReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        context.getApplicationContext().unregisterReceiver(cancelReceiver);
    }

    private void showAlertDialog(String title, String message) {
        Log.d(TAG, "createDialog()");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so back and outside taps do not dismiss it; key events are left to
        // BackKeyListener instead.
        dialogBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.ok_text),
                        new FeatureSelectionClickListener(this))
                .setOnDismissListener(new FinishOnDismissListener(this))
                .setOnKeyListener(new BackKeyListener(this));

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The strings must match those handled in onCreate exactly; the max-profile values and any
     * other value send no event.
     */
    final void sendLowResourceLog(String alertType) {
        switch (alertType) {
            case "low_battery_backup":
                SaLogging.sendSAEventLog("105", "1001");
                break;
            case "low_battery_restore":
                SaLogging.sendSAEventLog("106", "1001");
                break;
            case "low_battery_export":
                SaLogging.sendSAEventLog("107", "1003");
                break;
            case "low_memory_backup":
                SaLogging.sendSAEventLog("105", "1002");
                break;
            case "low_memory_restore":
                SaLogging.sendSAEventLog("106", "1002");
                break;
            case "low_memory_empty":
                SaLogging.sendSAEventLog("107", "1004");
                break;
        }
    }

}
