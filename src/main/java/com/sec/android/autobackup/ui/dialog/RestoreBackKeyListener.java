package com.sec.android.autobackup.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key closes the restore activity without dismissing the dialog first.
 */
class RestoreBackKeyListener implements DialogInterface.OnKeyListener
{
  final RestoreFolderListDialog restoreDialog;

  RestoreBackKeyListener(RestoreFolderListDialog paramRestoreFolderListDialog)
  {
    this.restoreDialog = paramRestoreFolderListDialog;
  }
  
  @Override
  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    // 4 is KEYCODE_BACK
    if (paramInt == 4) {
      this.restoreDialog.finish();
    }
    // Only the back key is consumed; other keys keep the dialog's own handling.
    return paramInt == 4;
  }
}
