package com.sec.android.autobackup.tvbackup;

import android.content.pm.PackageManager;
import android.util.Log;

import com.sec.android.autobackup.ui.ABDBaseActivity;
import com.sec.android.autobackup.ui.dialog.ManagePermissionDialogFragment;
import com.sec.android.autobackup.utils.PermissionsUtil;

/**
 * Base of the TV screens that need a permission at run time. checkForPermissions answers through
 * onRequestPermission with 1 (granted), 2 (refused) or 3 (refused for good: asked before and the
 * system no longer shows its prompt, so only the app settings can grant it).
 */
public class ADBPermissionActivity extends ABDBaseActivity {
    private static final String TAG = "ADBPermissionActivity";
    private static final int REQUEST_PERMISSION = 1;

    protected void checkForPermissions(String permission) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            onRequestPermission(1, permission);
        } else if (PermissionsUtil.isPermissionAlreadyRequested(this, permission)
                && !shouldShowRequestPermissionRationale(permission)) {
            Log.d(TAG, "checkForPermissions: refused for good " + permission);
            onRequestPermission(3, permission);
        } else {
            PermissionsUtil.setPermissionRequested(this, permission);
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION && permissions.length > 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onRequestPermission(1, permissions[0]);
            } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                onRequestPermission(3, permissions[0]);
            } else {
                onRequestPermission(2, permissions[0]);
            }
        }
    }

    /**
     * Overridden by the screens to act on the answer.
     */
    protected void onRequestPermission(int requestType, String permission) {
    }

    protected void showManagePermissionDialog(String permission) {
        ManagePermissionDialogFragment.newInstance(permission)
                .show(getFragmentManager(), ManagePermissionDialogFragment.TAG);
    }
}
