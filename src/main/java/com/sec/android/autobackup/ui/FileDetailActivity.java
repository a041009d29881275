package com.sec.android.autobackup.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.android.autobackup.utils.Utils;

/**
 * Shows FileDetailsFragment for the Videos, Audio or Documents category named by the
 * "user_file_type" extra.
 */
public class FileDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(Utils.getItemData(this, getIntent().getStringExtra("user_file_type"), 0));
        // The fragment reads user_file_type from its arguments, so the extras are handed on.
        if (savedInstanceState == null) {
            FileDetailsFragment fileDetailsFragment = new FileDetailsFragment();
            fileDetailsFragment.setArguments(getIntent().getExtras());
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fileDetailsFragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
