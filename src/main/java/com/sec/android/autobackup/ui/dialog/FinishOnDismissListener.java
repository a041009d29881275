/*
 * Ties the activity to its dialog: any dismissal, by button, back key or code, finishes the host
 * activity.
 */
package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener
{
  final AlertDialogActivity activity;

  FinishOnDismissListener(AlertDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.activity.finish();
  }
}
