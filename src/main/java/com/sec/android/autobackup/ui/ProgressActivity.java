/*
 * Sets the title from the "processType" extra and, on first creation only, adds a ProgressFragment
 * whose arguments carry that same extra.
 */
package com.sec.android.autobackup.ui;

import android.os.Bundle;

import com.sec.android.autobackup.R;

/**
 * Hosts ProgressFragment for the operation named by the "processType" extra.
 */
public class ProgressActivity extends BaseActivity {
    private static final String PROGRESS_FRAGMENT_TAG = "progress_fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is absent; then no title is set and the fragment is given a
        // null type.
        String processType = getIntent().getStringExtra("processType");

        // The literal is compared first, so a null type falls through every branch without
        // throwing, and any other value leaves the default title.
        if ("processBackup".equals(processType)) {
            setTitle(R.string.backup_phone);
        } else if ("processRestore".equals(processType)) {
            setTitle(R.string.restore_to_phone);
        } else if ("processExport".equals(processType)) {
            setTitle(R.string.empty_phone);
        }

        // On recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            ProgressFragment progressFragment = new ProgressFragment();
            Bundle arguments = new Bundle();
            arguments.putString("processType", processType);
            progressFragment.setArguments(arguments);
            // The tag names the fragment in the fragment manager; it fills the activity's whole
            // content area.
            getFragmentManager().beginTransaction().add(android.R.id.content, progressFragment,
                    PROGRESS_FRAGMENT_TAG).commit();
        }
    }
}
