/*
 * Restore screen: it sets the layout, title and an up-enabled, flat action bar, and adds a
 * RestoreFragment only on first creation. On recreation the fragment manager restores the existing
 * fragment under its tag, so no duplicate is added.
 */
package com.sec.android.autobackup.ui;

import android.app.ActionBar;
import android.os.Bundle;

import com.sec.android.autobackup.R;

public class RestoreActivity extends BaseActivity {

    private static final String RESTORE_FRAGMENT_TAG = "restore_fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restore);
        setTitle(R.string.restore_to_phone);

        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.restore_to_phone);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // An elevation of 0 removes the action bar's shadow.
        actionBar.setElevation(0);

        if (savedInstanceState == null) {
            final RestoreFragment restoreFragment = new RestoreFragment();
            getFragmentManager().beginTransaction().add(R.id.restore_fragment_container, restoreFragment,
                                                        RESTORE_FRAGMENT_TAG).commit();
        }
    }

}
