package com.sec.android.autobackup.utils;

import android.view.MenuItem;
import android.view.SemMenuItem;

/**
 * Sets badge text through {@link SemMenuItem#setBadgeText(CharSequence)}.
 */
class SemMenuBadgeSetter implements MenuBadgeSetter {

    /**
     * Sets the badge text on the input menuItem if it is a {@link SemMenuItem}.
     *
     * @param menuItem  Target to set
     * @param badgeText Text to set to the menuItem.
     */
    @Override
    public void setBadgeText(MenuItem menuItem, String badgeText) {
        // Items that are not SemMenuItem are silently ignored, so callers can pass any MenuItem
        // without checking its type.
        if (menuItem instanceof SemMenuItem) {
            ((SemMenuItem) menuItem).setBadgeText(badgeText);
        }
    }
}
