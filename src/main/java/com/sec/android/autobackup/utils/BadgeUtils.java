/*
 * Keeps the app's badge count in step: updateBadgeCount stores the number through Utils and then
 * broadcasts it for the launcher icon, while getBadgeCountText reads the stored number back as
 * text.
 */
package com.sec.android.autobackup.utils;

import android.content.Context;
import android.content.Intent;

public class BadgeUtils {
    private static final String ACTION_BADGE_COUNT_UPDATE = "com.sec.intent.action.BADGE_COUNT_UPDATE";
    private static final String BADGE_CLASS_NAME = "com.samsung.android.app.bikemode.BMActivities.BMOFFScreen";
    public static final String PACKAGE_USB_BACKUP = "com.sec.android.autobackup";
    
    public static void updateLauncherBadge(Context context, int counter) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count_package_name", PACKAGE_USB_BACKUP);
		intent.putExtra("badge_count_class_name", BADGE_CLASS_NAME);
		intent.putExtra("badge_count", counter);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(intent);
	}

	public static void updateBadgeCount(Context context, int counter) {
		// Storing before broadcasting means getBadgeCountText already sees the new value even if
		// the broadcast is never received.
		Utils.setAboutBadgeCount(context,counter);
		updateLauncherBadge(context, counter);
	}
	
	public static String getBadgeCountText(Context context) {
		int count = Utils.getAboutBadgeCount(context);
		// Zero or negative stored counts yield null instead of "0"; a stored 3 yields "3".
		return count > 0 ? String.valueOf(count) : null;
	}
}
