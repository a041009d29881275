/*
 * Starts LauncherActivity, taps Continue, then builds FeatureSelectionActivity from the intent
 * that was started and prints each screen's title and visible text. It makes no assertions. The
 * printing walks the decor view tree depth first.
 */
package com.sec.android.autobackup.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher tap does: the Application, then the welcome screen; Continue, then
 * the screen it opens. Prints what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        show(launcher);
        launcher.findViewById(com.sec.android.autobackup.R.id.continue_button).performClick();
        // Robolectric only records the started intent, so the next screen is built from it
        // explicitly.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        show(Robolectric.buildActivity(FeatureSelectionActivity.class, next).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view is skipped with its whole subtree, including children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
