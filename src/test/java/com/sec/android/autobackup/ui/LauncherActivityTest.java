/*
 * Checks how the launcher hands off to FeatureSelectionActivity. Either a Continue tap or
 * advancing the main looper by 30 seconds records one launch in the adb_prefs preferences and
 * opens the hub. Once a launch is recorded, a later launcher opens the hub straight away and
 * finishes itself.
 */
package com.sec.android.autobackup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sec.android.autobackup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Returns the launch_count the launcher stores, or 0 if the key was never written. Robolectric
     * gives each test a fresh application, so both tests start at 0.
     */
    private static int launchCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("adb_prefs", Context.MODE_PRIVATE)
                .getInt("launch_count", 0);
    }

    @Test
    public void firstStartWelcomesThenContinueOpensFeatureSelection() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView welcome = launcher.findViewById(R.id.welcome_description);
        assertTrue(welcome.getText().toString().startsWith(launcher.getString(R.string.adb_launcher_description)));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.continue_button).getVisibility());

        // Continue must record exactly one launch and start the hub.
        launcher.findViewById(R.id.continue_button).performClick();

        assertEquals(1, launchCount());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FeatureSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The hub is built from the launcher's own intent, and it must show both the USB and ADB
        // backup entries.
        Activity hub = Robolectric.buildActivity(FeatureSelectionActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.launcher_usb_backup_button).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.launcher_adb_backup_button).getVisibility());
    }

    @Test
    public void theDelayOpensFeatureSelectionAndLaterStartsGoStraightThere() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advancing the main looper 30 seconds fires the launcher's delayed hand-off without any
        // tap.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, launchCount());
        assertEquals(FeatureSelectionActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Within the same test launch_count is already 1, so this second launcher starts the hub
        // at once and finishes.
        Activity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(FeatureSelectionActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
