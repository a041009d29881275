package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key closes the dialog and its activity.
 */
class BackKeyListener implements DialogInterface.OnKeyListener
{
  final AlertDialogActivity activity;

  BackKeyListener(AlertDialogActivity paramAlertDialogActivity)
  {
    this.activity = paramAlertDialogActivity;
  }
  
  @Override
  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    // 4 is KEYCODE_BACK
    if (paramInt == 4)
    {
      paramDialogInterface.dismiss();
      this.activity.finish();
    }
    // Only the back key is consumed; other keys keep the dialog's own handling.
    return paramInt == 4;
  }
}
