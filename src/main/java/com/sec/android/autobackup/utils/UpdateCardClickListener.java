/*
 * When a listener is registered, a click records the server version code as the card version
 * through Utils and then calls the listener, so the version is saved before the listener runs.
 */
package com.sec.android.autobackup.utils;

import android.view.View;

class UpdateCardClickListener implements View.OnClickListener {

    final UpdateCardPreference preference;

    UpdateCardClickListener(UpdateCardPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View view) {
        if (preference.mClickListener != null) {
            // store the server version as the card version
            int newVersion = Utils.getServerVersionCode(preference.mContext);
            Utils.setCardVersionCode(preference.mContext, newVersion);
            preference.mClickListener.onClick();
        }
    }
}
