/*
 * When the update card reports a click, removes SettingsFragment's mUpdateCard from the preference
 * screen given at construction; this has an effect only if that screen holds the card.
 */
package com.sec.android.autobackup.ui;

import android.preference.PreferenceScreen;

import com.sec.android.autobackup.utils.UpdateCardPreference;

class UpdateCardRemovedListener implements UpdateCardPreference.OnClickListener {
    final SettingsFragment fragment;

    final PreferenceScreen screen;

    UpdateCardRemovedListener(final SettingsFragment f, final PreferenceScreen s) {
        fragment = f;
        screen = s;
    }

    @Override
    public void onClick() {
        screen.removePreference(fragment.mUpdateCard);
    }
}
