/*
 * Handles the Cancel button of the permission dialog: it clears the backup notification, tells
 * local listeners the service stopped, and closes the dialog, then either signals the calendar
 * case or finishes the host activity.
 */
package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.Utils;

class CancelPermissionClickListener implements DialogInterface.OnClickListener
{
  final ManagePermissionDialogFragment fragment;
  final String requiredPermission;
  final Activity activity;

  CancelPermissionClickListener(ManagePermissionDialogFragment fragment, String requiredPermission, Activity activity)
  {
    this.fragment = fragment;
    this.requiredPermission = requiredPermission;
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Utils.cancelNotification(((Dialog)dialog).getContext(), R.drawable.data_backup_icon);
    // Sent through LocalBroadcastManager, so only receivers registered in this app process see it.
    Intent stoppedIntent = new Intent("com.sec.android.autobackup.SERVICE_STOPPED");
    LocalBroadcastManager.getInstance(((Dialog)dialog).getContext()).sendBroadcast(stoppedIntent);
    dialog.cancel();
    // For the calendar permission the activity stays open and a never-ask-cancel broadcast goes
    // out instead; any other permission ends the activity.
    if (this.requiredPermission.equals("android.permission.WRITE_CALENDAR"))
    {
      Intent neverAskCancelIntent = new Intent("com.sec.android.autobackup.CALENDER_NEVERASK_CANCEL");
      LocalBroadcastManager.getInstance(((Dialog)dialog).getContext()).sendBroadcast(neverAskCancelIntent);
    }
    else
    {
      this.activity.finish();
    }
  }
}
