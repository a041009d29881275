/*
 * Contract for applying badge text to a menu item.
 */
package com.sec.android.autobackup.utils;

import android.view.MenuItem;

interface MenuBadgeSetter {

    void setBadgeText(MenuItem item, String text);
}
