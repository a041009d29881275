/*
 * Lets the app reach MainActivity only once the permission set reported by OsUtil is granted.
 * onCreate asks the system for whatever is missing, or opens MainActivity at once when nothing is
 * missing. The result callback opens MainActivity if everything is now granted. If permissions are
 * still missing and any of them no longer offers a rationale, a dialog lists them with a settings
 * button and a cancel button, each handled by a separate listener class; otherwise the activity
 * just finishes.
 */
package com.sec.android.autobackup.tvbackup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ui.MainActivity;

/**
 * Activity to handle requesting all permissions required for operations
 */

public class PermissionActivity extends Activity {

    private String LOG_TAG = PermissionActivity.class.getSimpleName();

    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; any other code
     * falls through the switch and nothing happens.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1;
    private static final String PACKAGE_URI_PREFIX = "package:";
    private AlertDialog mRequestDialog = null;

    private LinearLayout mPermissionView = null;
    private TextView mPermissionBody = null;
    private ListView mPermissionList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        tryRequestPermission();

        Log.d(LOG_TAG, "tryRequestPermission_onCreate");
    }

    @Override
    protected void onStop() {
        // Finishing on stop keeps this screen out of the back stack once MainActivity or the
        // settings screen covers it.
        finish();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] results) {

        // The missing set is asked for again from OsUtil rather than read from the results array,
        // so it reflects the state after the user's answer.
        String missingPermissions[] = OsUtil.getMissingRequiredPermissions();
        Log.d(LOG_TAG, "missingPermissions.length"+missingPermissions.length);

        String requiredPermission[] = OsUtil.getRequiredPermissionSet();
        Log.d(LOG_TAG, "requiredPermission.length"+requiredPermission.length);

        // Set when a missing permission can no longer be requested through the rationale flow
        boolean showSettingsDialog = false;

        switch (requestCode) {
        case REQUIRED_PERMISSIONS_REQUEST_CODE:
            if (OsUtil.hasRequiredPermissions()) {
                Intent i = new Intent(PermissionActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            } else {
                for (String permission : missingPermissions) {
                    // For a permission that has just been denied, this returns false once the user
                    // has chosen not to be asked again, so asking again cannot help and the
                    // settings route is offered. One such permission is enough to set the flag.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        showSettingsDialog=true;
                    }
                }
                if(showSettingsDialog)
                    showRequestDialog();
                else
                    finish();
            }
            break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void tryRequestPermission() {
        String[] requiredPermissions = OsUtil.getMissingRequiredPermissions();
        // When nothing is missing no request is made and MainActivity opens at once.
        if (requiredPermissions.length != 0) {
            // requestPermissions exists only from API level M, which is why the method carries the
            // TargetApi annotation.
            requestPermissions(requiredPermissions, REQUIRED_PERMISSIONS_REQUEST_CODE);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void showRequestDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));

        String missingPermissions[] = OsUtil.getMissingRequiredPermissions();
        Boolean previousMatch = false;
        int i = 0;
        // Hides CALL_PHONE when READ_PHONE_STATE came earlier in the array, so the pair is listed
        // once: [READ_PHONE_STATE, CALL_PHONE, CAMERA] becomes [READ_PHONE_STATE, null, CAMERA].
        // The flag resets after each hidden entry, and a CALL_PHONE listed before READ_PHONE_STATE
        // is kept. The adapter can therefore receive null entries.
        for (String permission : missingPermissions) {
            if ("android.permission.READ_PHONE_STATE".equals(permission)) {
                previousMatch = true;
            }
            if ("android.permission.CALL_PHONE".equals(permission) && previousMatch) {
                missingPermissions[i] = null;
                previousMatch = false;
            }
            i++;
        }
        PermissionListAdapter adapter = new PermissionListAdapter(this, R.layout.permission_list_item, missingPermissions);

        mPermissionView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.permission_list_body, null);

        mPermissionBody = (TextView) mPermissionView.findViewById(R.id.permission_body);
        mPermissionList = (ListView) mPermissionView.findViewById(R.id.permission_list);

        String settingsDialog = getResources().getString(R.string.settings_dialog);

        mPermissionBody.setText(settingsDialog);
        mPermissionList.setAdapter(adapter);

        builder.setView(mPermissionView);
	    builder.setPositiveButton(getResources().getString(R.string.action_settings),
                        new PermissionSettingsClickListener(PermissionActivity.this));

        builder.setNegativeButton(getResources().getString(R.string.battery_cancel),
                new PermissionDismissClickListener(PermissionActivity.this));

        builder.setOnCancelListener(new PermissionCancelListener(PermissionActivity.this));

        mRequestDialog = builder.create();

        if (mRequestDialog != null && !mRequestDialog.isShowing())
            mRequestDialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
