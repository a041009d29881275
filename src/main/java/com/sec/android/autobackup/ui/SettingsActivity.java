package com.sec.android.autobackup.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ui.dialog.ManagePermissionDialogFragment;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.PermissionsUtil;
import com.sec.android.autobackup.utils.Utils;

/**
 * Hosts SettingsFragment and asks for the runtime permissions its switches need.
 */
public class SettingsActivity extends BaseActivity {
    private static final int PERMISSION_REQUEST_CODE = 1;

    SettingsFragment mFragment;

    private BroadcastReceiver mBackupRemindCancelReceiver = new BackupRemindCancelReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();

        LocalBroadcastManager.getInstance(this).registerReceiver(mBackupRemindCancelReceiver,
                new IntentFilter("com.sec.android.autobackup.CALENDER_NEVERASK_CANCEL"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackupRemindCancelReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A held permission is handled at once. A permission asked before whose rationale is no longer
     * offered was refused for good, so only the settings screen can grant it: the manage-permission
     * dialog is shown instead of a request.
     */
    void checkForPermissions(String permission) {
        LogUtil.d(TAG, "checkForPermissions() " + permission);
        if (Utils.hasPermission(this, permission)) {
            onPermissionResult(permission, true);
        } else if (PermissionsUtil.isPermissionAlreadyRequested(this, permission)
                && !shouldShowRequestPermissionRationale(permission)) {
            ManagePermissionDialogFragment.newInstance(permission).show(getFragmentManager(),
                    ManagePermissionDialogFragment.TAG);
        } else {
            PermissionsUtil.setPermissionRequested(this, permission);
            requestPermissions(new String[] { permission }, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && permissions.length > 0) {
            onPermissionResult(permissions[0], grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The reminder switch was shown on before the request; it is stored on only when the calendar
     * permission is granted, and switched back off when it is refused.
     */
    private void onPermissionResult(String permission, boolean granted) {
        if (Manifest.permission.WRITE_CALENDAR.equals(permission)) {
            if (granted) {
                mFragment.enableBackupRemindPreference();
            } else {
                mFragment.disableBackupRemindPreference();
            }
        }
    }
}
