/*
 * Handles the confirm button of the low-resource alert: it logs the event with the activity's
 * "autobackup" extra, closes the dialog, opens feature selection when asked, and always finishes
 * the activity.
 */
package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.sec.android.autobackup.ui.FeatureSelectionActivity;

class FeatureSelectionClickListener implements DialogInterface.OnClickListener
{
  final AlertDialogActivity activity;

  FeatureSelectionClickListener(AlertDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.sendLowResourceLog(this.activity.getIntent().getStringExtra("autobackup"));
    dialog.dismiss();
    if (this.activity.showFeatureSelection)
    {
      Intent intent = new Intent(this.activity.context, FeatureSelectionActivity.class);
      // setFlags replaces all intent flags with clear-task alone.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.activity.startActivity(intent);
    }
    this.activity.finish();
  }
}
