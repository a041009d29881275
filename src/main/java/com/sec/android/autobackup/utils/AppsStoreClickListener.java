/*
 * On click, calls Utils.jumpToSamsungApps with the context of the UpdateCardPreference passed at
 * construction.
 */
package com.sec.android.autobackup.utils;

import android.view.View;

class AppsStoreClickListener implements View.OnClickListener {

    final UpdateCardPreference preference;

    AppsStoreClickListener(UpdateCardPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        Utils.jumpToSamsungApps(preference.mContext);
    }

}
