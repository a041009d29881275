package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.sec.android.autobackup.ui.FeatureSelectionActivity;

class FeatureSelectionClickListener implements DialogInterface.OnClickListener
{
  final AlertDialogActivity activity;

  FeatureSelectionClickListener(AlertDialogActivity paramAlertDialogActivity)
  {
    this.activity = paramAlertDialogActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Runs before dismissing. If the launching intent has no "autobackup" extra, this receives
    // null.
    this.activity.handleAutoBackup(this.activity.getIntent().getStringExtra("autobackup"));
    paramDialogInterface.dismiss();
    // The feature-selection screen opens only when the activity's flag asks for it. The activity
    // finishes either way.
    if (this.activity.showFeatureSelection)
    {
      Intent localIntent = new Intent(this.activity.context, FeatureSelectionActivity.class);
      // 32768 is FLAG_ACTIVITY_CLEAR_TASK
      localIntent.setFlags(32768);
      this.activity.startActivity(localIntent);
    }
    this.activity.finish();
  }
}
