package com.sec.android.autobackup.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Closes the shared static dialog of AlertDialogActivity when the cancel-popup broadcast arrives.
 */
class CancelPopupReceiver2 extends BroadcastReceiver
{
  final AlertDialogActivity activity;

  CancelPopupReceiver2(AlertDialogActivity paramAlertDialogActivity)
  {
    this.activity = paramAlertDialogActivity;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    Log.d(this.activity.TAG, "onReceive(): " + paramIntent.getAction());
    if (paramIntent.getAction().equals("com.sec.android.autobackup.CANCEL_POPUP")) {
      // The dialog is a static field, so it may be null or already hidden when the broadcast
      // lands.
      if ((AlertDialogActivity.dialog != null) && (AlertDialogActivity.dialog.isShowing())) {
        AlertDialogActivity.dialog.dismiss();
      }
    }
  }
}
