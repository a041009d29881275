package com.sec.android.autobackup.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.BadgeUtils;
import com.sec.android.autobackup.utils.MenuItemGlobalCompat;
import com.sec.android.autobackup.utils.MenuUtils;
import com.sec.android.autobackup.utils.SaLogging;

/**
 * Home screen. The hosted fragment offers the Backup, Restore and Export cards.
 */
public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    private Fragment mHomeFragment;

    /*
            Home screen, hosts the fragment with the Backup, Restore and Export options
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usbbackup_home);
        setTitle(R.string.backup_drive_title);
        getActionBar().setTitle(R.string.backup_drive_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment is added on every start and removed on every stop. This way it is rebuilt
        // each time the screen becomes visible. It replaces whatever the container holds, since a
        // removal after the state was saved is not in that state and comes back on recreation.
        showHomeFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showHomeFragment() {
        mHomeFragment = new HomeFragment();
        getFragmentManager().beginTransaction().replace(R.id.home_fragment_container, mHomeFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_usbbackup_home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The badge text is refreshed each time the menu is prepared.
        MenuItem notificationBadgeMenuItem = MenuUtils.getMenuItem(menu, R.id.action_settings);
        if(notificationBadgeMenuItem != null) {
            MenuItemGlobalCompat.setBadgeText(notificationBadgeMenuItem, BadgeUtils.getBadgeCountText(getApplicationContext()));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_settings) {
            SaLogging.sendSAEventLog("101", "1001");
            startActivity(new Intent(this, SettingsActivity.class));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop can run after the activity state is saved. A plain commit() throws
        // IllegalStateException in that case.
        getFragmentManager().beginTransaction().remove(mHomeFragment).commitAllowingStateLoss();
    }
}
