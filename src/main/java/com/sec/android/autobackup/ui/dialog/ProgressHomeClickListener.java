/*
 * Handles the alert's home button: when a backup is already running it opens HomeActivity and
 * closes the dialog; otherwise it asks the activity to start the backup service.
 */
package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.sec.android.autobackup.ui.HomeActivity;
import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

class ProgressHomeClickListener implements DialogInterface.OnClickListener
{
  final AlertAutoBackupDialogActivity activity;

  ProgressHomeClickListener(AlertAutoBackupDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    SaLogging.sendSAEventLog("001", "1003");
    if (Utils.isProgressRunning())
    {
      Intent intent = new Intent();
      intent.setClass(this.activity, HomeActivity.class);
      this.activity.startActivity(intent);
      dialog.dismiss();
    }
    else
    {
      this.activity.startBackupService();
    }
    // Both branches end here, so the alert activity always closes after the click.
    this.activity.finish();
  }
}
