/*
 * Hosts the backup screen. It asks to finish when media is not mounted, sets the title and a flat
 * action bar with up navigation, and adds a BackupFragment under a fixed tag.
 */
package com.sec.android.autobackup.ui;

import android.app.ActionBar;
import android.os.Bundle;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.Utils;

public class BackupActivity extends BaseActivity {
    private static final String BACKUP_FRAGMENT_TAG = "backup_fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utils.isMediaMounted()) {
            finish();
        }

        setContentView(R.layout.activity_backup);

        setTitle(R.string.backup_phone);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.backup_phone);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setElevation(0);

        // Skipped on recreation because the fragment manager restores the earlier fragment, and
        // adding another would stack a second copy.
        if (savedInstanceState == null) {
            BackupFragment listFragment = new BackupFragment();
            getFragmentManager().beginTransaction().add(R.id.backup_fragment_container, listFragment,
                    BACKUP_FRAGMENT_TAG).commit();
        }
    }
}
