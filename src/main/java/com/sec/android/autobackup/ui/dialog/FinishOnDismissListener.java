package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;

/**
 * Ties the activity's life to the dialog. Any dismissal, whatever the cause, finishes the
 * activity.
 */
class FinishOnDismissListener implements DialogInterface.OnDismissListener
{
  final AlertDialogActivity activity;

  FinishOnDismissListener(AlertDialogActivity paramAlertDialogActivity)
  {
    this.activity = paramAlertDialogActivity;
  }
  
  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    this.activity.finish();
  }
}
