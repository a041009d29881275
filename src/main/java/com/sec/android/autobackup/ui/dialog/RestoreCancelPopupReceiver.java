/*
 * Closes the restore folder list in response to broadcasts; on the cancel-popup action it first
 * dismisses the dialog if it is showing.
 */
package com.sec.android.autobackup.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RestoreCancelPopupReceiver extends BroadcastReceiver
{
  final RestoreFolderListDialog restoreDialog;

  RestoreCancelPopupReceiver(RestoreFolderListDialog restoreDialog)
  {
    this.restoreDialog = restoreDialog;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.d(this.restoreDialog.TAG, "onReceive(): " + intent.getAction());
    if (intent.getAction().equals("com.sec.android.autobackup.CANCEL_POPUP")) {
      if ((this.restoreDialog.dialog != null) && (this.restoreDialog.dialog.isShowing())) {
        this.restoreDialog.dialog.dismiss();
      }
    }
    // Runs for every action delivered, not only cancel-popup, so any broadcast this receiver gets
    // finishes the restore screen.
    this.restoreDialog.finish();
  }
}
