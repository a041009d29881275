package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.Utils;

/**
 * "Cancel" button: stops the pending work signal, then closes or hands off depending on which
 * permission was refused.
 */
class CancelPermissionClickListener implements DialogInterface.OnClickListener
{
  final ManagePermissionDialogFragment fragment;
  final String requiredPermission;
  final Activity activity;

  CancelPermissionClickListener(ManagePermissionDialogFragment paramManagePermissionDialogFragment, String paramString, Activity paramActivity)
  {
    this.fragment = paramManagePermissionDialogFragment;
    this.requiredPermission = paramString;
    this.activity = paramActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Clears the backup notification and broadcasts SERVICE_STOPPED before the dialog goes away.
    Utils.cancelNotification(((Dialog)paramDialogInterface).getContext(), R.drawable.data_backup_icon);
    Intent localIntent = new Intent("com.sec.android.autobackup.SERVICE_STOPPED");
    LocalBroadcastManager.getInstance(((Dialog)paramDialogInterface).getContext()).sendBroadcast(localIntent);
    // cancel(), not dismiss(), so any cancel listener on the dialog also runs.
    paramDialogInterface.cancel();
    // For the calendar permission, the activity stays open and is told through a local broadcast
    // instead. Any other permission finishes the activity.
    if (this.requiredPermission.equals("android.permission.WRITE_CALENDAR"))
    {
      Intent localIntent2 = new Intent("com.sec.android.autobackup.CALENDER_NEVERASK_CANCEL");
      LocalBroadcastManager.getInstance(((Dialog)paramDialogInterface).getContext()).sendBroadcast(localIntent2);
    }
    else
    {
      this.activity.finish();
    }
  }
}
