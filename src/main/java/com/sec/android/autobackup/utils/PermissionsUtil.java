/*
 * Remembers which permissions were already requested by storing true under each permission name in
 * the private "UsbBackupService_prefs" file; a name never stored reads as false.
 */
package com.sec.android.autobackup.utils;

import android.content.Context;

public class PermissionsUtil {
	
	public static void setPermissionRequested(Context context, String permission) {
        context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
    }

    public static boolean isPermissionAlreadyRequested(Context context, String permission) {
        return context.getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE).getBoolean(permission, false);
    }
}
