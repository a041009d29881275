/*
 * Listens for the cancel-popup broadcast and closes the alert dialog held in AlertDialogActivity's
 * static field, logging each received action under that activity's tag.
 */
package com.sec.android.autobackup.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class AlertCancelPopupReceiver extends BroadcastReceiver
{
  final AlertDialogActivity activity;

  AlertCancelPopupReceiver(AlertDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.d(this.activity.TAG, "onReceive(): " + intent.getAction());
    if (intent.getAction().equals("com.sec.android.autobackup.CANCEL_POPUP")) {
      // Dismisses only a dialog that exists and is on screen; every other action is just logged.
      if ((AlertDialogActivity.dialog != null) && (AlertDialogActivity.dialog.isShowing())) {
        AlertDialogActivity.dialog.dismiss();
      }
    }
  }
}
