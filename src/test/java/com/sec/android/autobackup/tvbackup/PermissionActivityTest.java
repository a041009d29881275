/*
 * Exercises the permission screen between the feature hub and the TV device list. Each test
 * reaches the screen as a user does, through the hub's TV backup button. It then calls
 * onRequestPermissionsResult directly and checks where the screen goes next. If all three
 * permissions are granted it opens MainActivity. After a refusal the system can still ask about,
 * it only finishes. Once the system can no longer ask for one permission, it shows a dialog
 * leading to the app settings.
 */
package com.sec.android.autobackup.tvbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ui.FeatureSelectionActivity;
import com.sec.android.autobackup.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * The order matters: assertArrayEquals compares position by position with what the screen
     * requests, and the result arrays below line up with it index by index.
     */
    private static final String[] NEEDED = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The helper asserts that the click really starts PermissionActivity, so a wrong target fails
     * here. The screen is then built from that same intent, so any extras the hub adds reach it.
     */
    private static PermissionActivity openFromFeatureSelection() {
        FeatureSelectionActivity hub = Robolectric.buildActivity(FeatureSelectionActivity.class).setup().get();
        hub.findViewById(R.id.launcher_adb_backup_button).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
    }

    @Test
    public void tvChoiceAsksLocationAndStorageThenOpensTheTvList() {
        PermissionActivity screen = openFromFeatureSelection();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(NEEDED, request.requestedPermissions);

        Application app = RuntimeEnvironment.getApplication();
        // Granting on the shadow application matters for the second opening below, where the
        // screen finds everything held and requests nothing.
        shadowOf(app).grantPermissions(NEEDED);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
        // The request code comes from the recorded request, so the screen gets back the code it
        // used itself.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Next time everything is held: straight on to the TV list.
        PermissionActivity again = openFromFeatureSelection();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOnceClosesAndRefusedForGoodOffersTheSettings() {
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED};
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With a rationale available for every permission, a denial counts as one the user can
        // still be asked about again.
        for (String permission : NEEDED) {
            shadowOf(pm).setShouldShowRequestPermissionRationale(permission, true);
        }
        PermissionActivity screen = openFromFeatureSelection();
        // Here code 1 and the needed permissions are passed straight in, all denied, without
        // reading a recorded request.
        screen.onRequestPermissionsResult(1, NEEDED, denied);
        assertTrue(screen.isFinishing());
        // A refusal that can still be asked about again only closes the screen, with no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The system no longer asks for storage: only the settings can grant it.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // One permission with no rationale left is enough to bring up the settings dialog, even
        // though the other two still have one.
        screen = openFromFeatureSelection();
        screen.onRequestPermissionsResult(1, NEEDED, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click posts its work to the main looper, so the looper has to be idled before
        // the settings activity is started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        // The intent opens this app's details page through a "package:" URI built from the package
        // name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
    }
}
