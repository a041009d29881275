/*
 * Settings button of the permission dialog: it hands the host activity to the fragment's
 * openAppSettings, which opens this app's details page, and the click does nothing else.
 */
package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class OpenSettingsClickListener implements DialogInterface.OnClickListener
{
  final ManagePermissionDialogFragment fragment;
  final Activity activity;

  OpenSettingsClickListener(ManagePermissionDialogFragment fragment, Activity activity)
  {
    this.fragment = fragment;
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.fragment.openAppSettings(this.activity);
  }
}
