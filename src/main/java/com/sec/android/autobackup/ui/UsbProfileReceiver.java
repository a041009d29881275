package com.sec.android.autobackup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the home cards when the stored profile changes. The fragment stays registered after
 * it is removed, so the refresh runs only while it is added.
 */
class UsbProfileReceiver extends BroadcastReceiver {
    final HomeFragment fragment;

    UsbProfileReceiver(HomeFragment f) {
        fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.sec.android.autobackup.PROFILE_UPDATED".equals(intent.getAction()) && fragment.isAdded()) {
            fragment.updateProfileUI();
        }
    }
}
