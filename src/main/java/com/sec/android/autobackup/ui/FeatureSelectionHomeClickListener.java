/*
 * Click listener that sends the SA event log ("001", "1001") and then calls launchHomeActivity on
 * its FeatureSelectionActivity, so the event is logged before the launch.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

class FeatureSelectionHomeClickListener implements View.OnClickListener {

    final FeatureSelectionActivity featureActivity;

    FeatureSelectionHomeClickListener(FeatureSelectionActivity activity) {
        featureActivity = activity;
    }

    @Override
    public void onClick(View v) {
        SaLogging.sendSAEventLog("001","1001");
        featureActivity.launchHomeActivity();
    }
}
