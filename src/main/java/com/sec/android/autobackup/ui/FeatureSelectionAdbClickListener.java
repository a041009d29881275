/*
 * Click listener that forwards every click, whatever view it came from, to launchADBHomeActivity
 * on the FeatureSelectionActivity it was built with.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

class FeatureSelectionAdbClickListener implements View.OnClickListener {

    final FeatureSelectionActivity featureActivity;

    FeatureSelectionAdbClickListener(FeatureSelectionActivity activity) {
        featureActivity = activity;
    }

    @Override
    public void onClick(View v) {
       featureActivity.launchADBHomeActivity();
    }
}
