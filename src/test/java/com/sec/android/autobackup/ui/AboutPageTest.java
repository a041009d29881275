/*
 * Tests the about page's update check against a local UpdateServer at a chosen version code. The
 * page shows the installed version "1.0", and either reports an update or says the app is already
 * installed. It offers a retry when there is no active network. When an update exists, a badge
 * broadcast is sent and the settings screen shows a badge and an update card that can be
 * dismissed. The server's URL goes through a system property that tearDown clears.
 */
package com.sec.android.autobackup.ui;

import static com.sec.android.autobackup.TestDrive.idle;
import static com.sec.android.autobackup.TestDrive.open;
import static com.sec.android.autobackup.ui.SettingsJobTest.click;
import static com.sec.android.autobackup.ui.SettingsJobTest.openSettings;
import static com.sec.android.autobackup.ui.SettingsJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.TestDrive;
import com.sec.android.autobackup.stubs.UpdateServer;
import com.sec.android.autobackup.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {
    /**
     * The app's package name. It is checked in the app-details link and in the store intent's
     * "GUID" extra.
     */
    private static final String APP = "com.sec.android.autobackup";

    @After
    public void tearDown() {
        // The property and the OTG path are cleared so one test's server and attached drive don't
        // leak into another.
        System.clearProperty("update.check.url");
        Utils.setOTGPath(TestDrive.context(), null);
    }

    /** The update server on this machine, knowing the app at this version code. */
    private static UpdateServer server(int versionCode) throws Exception {
        // The server knows this package at the given version code, with version name code + ".0".
        // Its URL goes into the "update.check.url" property before any page is opened.
        UpdateServer server = new UpdateServer(APP, versionCode, versionCode + ".0");
        System.setProperty("update.check.url", server.url());
        return server;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndAnUpdateThatOpensTheStoreAndBadgesSettings() throws Exception {
        TestDrive.phone();
        TestDrive.attach();
        // With version code 2 on the server, the installed "1.0" is older, so an update should be
        // reported. The server is closed when the block ends.
        try (UpdateServer server = server(2)) {
            Activity settings = openSettings();
            // The about row has no badge before the check has run.
            assertEquals(View.GONE, row(settings, "about_usb_backup").findViewById(R.id.badge).getVisibility());
            click(settings, "about_usb_backup");
            Activity about = open(settings);
            idle();
            assertEquals(about.getString(R.string.about_version, "1.0"), text(about, R.id.notice_title));
            assertEquals(about.getString(R.string.about_new_version_exist), text(about, R.id.notice_instruction));
            assertEquals(View.VISIBLE, about.findViewById(R.id.redirect_button).getVisibility());
            List<Intent> sent = shadowOf(TestDrive.context()).getBroadcastIntents();
            // The badge update is the last broadcast sent, with a count of 1.
            Intent badge = sent.get(sent.size() - 1);
            assertEquals("com.sec.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
            assertEquals(1, badge.getIntExtra("badge_count", 0));

            about.findViewById(R.id.app_info).performClick();
            Intent details = shadowOf(about).getNextStartedActivity();
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
            assertEquals("package:" + APP, details.getDataString());
            // This store component is registered with the package manager so the redirect button's
            // intent resolves to it.
            ComponentName store = new ComponentName("com.sec.android.app.samsungapps",
                    "com.sec.android.app.samsungapps.Main");
            shadowOf(TestDrive.context().getPackageManager()).addActivityIfNotPresent(store);
            about.findViewById(R.id.redirect_button).performClick();
            Intent opened = shadowOf(TestDrive.context()).getNextStartedActivity();
            assertEquals(store, opened.getComponent());
            assertEquals(APP, opened.getStringExtra("GUID"));

            // Settings opened again now shows the badge. Closing the update card removes it, and
            // it stays gone on the next open too.
            settings = openSettings();
            assertEquals(View.VISIBLE, row(settings, "about_usb_backup").findViewById(R.id.badge).getVisibility());
            row(settings, "preferences_update_card").findViewById(R.id.update_card_close).performClick();
            idle();
            assertNull(row(settings, "preferences_update_card"));
            assertNull(row(openSettings(), "preferences_update_card"));
        }
    }

    @Test
    public void theCheckSaysUpToDateOrOffersRetryWithoutNetwork() throws Exception {
        TestDrive.phone();
        // The server reports the same version code as the installed app, so the page says it is
        // already installed and hides the redirect button.
        try (UpdateServer server = server(1)) {
            Activity about = Robolectric.buildActivity(UsbBackupAboutPageActivity.class).setup().get();
            idle();
            assertEquals(about.getString(R.string.about_already_installed), text(about, R.id.notice_instruction));
            assertEquals(View.GONE, about.findViewById(R.id.redirect_button).getVisibility());

            ConnectivityManager connectivity = TestDrive.context().getSystemService(ConnectivityManager.class);
            // The current network is kept so it can be restored for the retry.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // With no active network, the page shows the network error and a retry button instead
            // of checking.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            about = Robolectric.buildActivity(UsbBackupAboutPageActivity.class).setup().get();
            idle();
            assertEquals(about.getString(R.string.about_network_err_phone), text(about, R.id.notice_instruction));
            assertEquals(View.VISIBLE, about.findViewById(R.id.retry_button).getVisibility());

            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Retry runs the check again now that the network is back, and hides the retry button
            // once it succeeds.
            about.findViewById(R.id.retry_button).performClick();
            idle();
            assertEquals(about.getString(R.string.about_already_installed), text(about, R.id.notice_instruction));
            assertEquals(View.GONE, about.findViewById(R.id.retry_button).getVisibility());
        }
    }
}
