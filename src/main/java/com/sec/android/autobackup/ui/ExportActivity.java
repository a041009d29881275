package com.sec.android.autobackup.ui;

import android.app.ActionBar;
import android.os.Bundle;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.Utils;

/**
 * Hosts the ExportFragment, which moves chosen phone files to the USB drive.
 */
public class ExportActivity extends BaseActivity {
    private static final String EXPORT_FRAGMENT_TAG = "export_fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utils.isMediaMounted()) {
            finish();
        }

        setContentView(R.layout.activity_export);

        setTitle(R.string.empty_phone);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.empty_phone);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setElevation(0);

        if (savedInstanceState == null) {
            ExportFragment exportFragment = new ExportFragment();
            getFragmentManager().beginTransaction().add(R.id.export_fragment_container, exportFragment,
                    EXPORT_FRAGMENT_TAG).commit();
        }
    }
}
