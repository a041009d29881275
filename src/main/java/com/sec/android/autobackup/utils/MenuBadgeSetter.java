package com.sec.android.autobackup.utils;

import android.view.MenuItem;

/**
 * Sets badge text on a menu item; implementations decide how.
 */
interface MenuBadgeSetter {

    void setBadgeText2(MenuItem item, String text);
}
