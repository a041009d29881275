package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key closes the restore activity without dismissing the dialog first.
 */
class RestoreBackKeyListener implements DialogInterface.OnKeyListener
{
  final RestoreFolderListDialog restoreDialog;

  RestoreBackKeyListener(RestoreFolderListDialog restoreDialog)
  {
    this.restoreDialog = restoreDialog;
  }
  
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.restoreDialog.finish();
    }
    // Only the back key is consumed; other keys keep the dialog's own handling.
    return keyCode == KeyEvent.KEYCODE_BACK;
  }
}
