/*
 * Broadcast receiver bound to one AutoHomeActivity. On the action_close_home_activity action it
 * shows the deregistered toast, finishes that activity and starts FeatureSelectionActivity in its
 * place. Other actions are only logged.
 */
package com.sec.android.autobackup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.autobackup.R;

class AutoHomeReceiver extends BroadcastReceiver {

    final AutoHomeActivity homeActivity;

    AutoHomeReceiver(AutoHomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(homeActivity.TAG, "onReceive: Autohome actovity, action = " + intent.getAction());

        if (intent.getAction().equals("action_close_home_activity")) {
            Log.d(homeActivity.TAG, "intent for closing = " + intent);
            Toast.makeText(context,  homeActivity.getString(R.string.notify_deregistered), Toast.LENGTH_SHORT).show();
            homeActivity.finish();

            // The start comes after finish(), which only marks the activity to close, so
            // homeActivity is still usable as the Context for this intent.
            Intent featureIntent = new Intent(homeActivity, FeatureSelectionActivity.class);
            homeActivity.startActivity(featureIntent);
        }
    }
}
