/*
 * Hosts ImageDetailFragment as the whole screen under the image-data title, and the action bar's
 * up arrow closes it.
 */
package com.sec.android.autobackup.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.android.autobackup.R;

public class ImageDetailActivity extends BaseActivity {
    /**
     * Lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.image_data);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new ImageDetailFragment())
                    .commit();
        }
    }

    // No menu items are added
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
