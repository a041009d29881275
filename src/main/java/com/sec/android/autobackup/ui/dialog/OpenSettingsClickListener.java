package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "More" button: opens this app's system settings page, where the user can grant the permission.
 */
class OpenSettingsClickListener implements DialogInterface.OnClickListener
{
  final ManagePermissionDialogFragment fragment;
  final Activity activity;

  OpenSettingsClickListener(ManagePermissionDialogFragment paramManagePermissionDialogFragment, Activity paramActivity)
  {
    this.fragment = paramManagePermissionDialogFragment;
    this.activity = paramActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The dialog is not closed here. onResume closes it later if the permission was granted.
    this.fragment.openAppSettings(this.activity);
  }
}
