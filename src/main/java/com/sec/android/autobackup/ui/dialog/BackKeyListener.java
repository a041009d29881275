package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key closes the dialog and its activity.
 */
class BackKeyListener implements DialogInterface.OnKeyListener
{
  final AlertDialogActivity activity;

  BackKeyListener(AlertDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      dialog.dismiss();
      this.activity.finish();
    }
    // Only the back key is consumed; other keys keep the dialog's own handling.
    return keyCode == KeyEvent.KEYCODE_BACK;
  }
}
