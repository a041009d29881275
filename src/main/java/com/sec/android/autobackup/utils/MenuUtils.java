/*
 * Null-safe menu helpers: a null menu or an ID with no matching item makes setMenuVisible do
 * nothing and getMenuItem return null.
 */
package com.sec.android.autobackup.utils;

import android.view.Menu;
import android.view.MenuItem;

public class MenuUtils {
    private MenuUtils() {
    }

    public static void setMenuVisible(Menu menu, int menuId, boolean visible) {
        if (menu != null) {
            MenuItem menuItem = getMenuItem(menu, menuId);
            if (menuItem != null) {
                menuItem.setVisible(visible);
            }
        }
    }

    public static MenuItem getMenuItem(Menu menu, int menuId) {
        return menu == null ? null : menu.findItem(menuId);
    }
}
