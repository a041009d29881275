/*
 * Forwards menu-item badge text to a single SemMenuBadgeSetter made at class load; the throwing
 * constructor blocks instances.
 */
package com.sec.android.autobackup.utils;

import android.view.MenuItem;

public class MenuItemGlobalCompat {
	private static final MenuBadgeSetter sImpl;
	
	private MenuItemGlobalCompat() {
        throw new AssertionError("No instances");
    }

	static {
		sImpl = new SemMenuBadgeSetter();
	}

	public static void setBadgeText(MenuItem menuItem, String badgeText) {
		sImpl.setBadgeText(menuItem, badgeText);
	}
}
