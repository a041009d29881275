/*
 * Keeps the HomeFragment it was built for and, on the profile-updated action only, calls its
 * updateProfileUI; any other action is ignored.
 */
package com.sec.android.autobackup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the home cards when the stored profile changes.
 */
class UsbProfileReceiver extends BroadcastReceiver {
    final HomeFragment fragment;

    UsbProfileReceiver(HomeFragment f) {
        fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The literal comes first, so a null action is ignored.
        if ("com.sec.android.autobackup.PROFILE_UPDATED".equals(intent.getAction())) {
            fragment.updateProfileUI();
        }
    }
}
