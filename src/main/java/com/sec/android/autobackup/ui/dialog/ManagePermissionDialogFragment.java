/*
 * Shows a non-cancelable dialog asking the user to grant one runtime permission through app
 * settings. newInstance stores the permission name in the arguments, onCreateDialog inflates the
 * layout and wires the Settings and Cancel buttons, and bindPermissionViews fills the body text
 * and a single permission-group row. Each onResume rechecks the permission and dismisses the
 * dialog once it is granted, for example after the user comes back from settings.
 */
package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.Utils;

public class ManagePermissionDialogFragment
  extends DialogFragment
{
  public static final String TAG = ManagePermissionDialogFragment.class.getSimpleName();
  
  public static ManagePermissionDialogFragment newInstance(String permission)
  {
    ManagePermissionDialogFragment fragment = new ManagePermissionDialogFragment();
    Bundle args = new Bundle();
    args.putString("RequiredPermissions", permission);
    fragment.setArguments(args);
    // Back presses and outside touches do not close it, so the user must pick a button or grant
    // the permission.
    fragment.setCancelable(false);
    return fragment;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    dismissIfPermissionGranted();
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Activity activity = getActivity();
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_manage_permissions, null);
    // The same argument is read again in bindPermissionViews and on each resume; the fragment must
    // be built through newInstance, or getArguments returns null.
    String permission = getArguments().getString("RequiredPermissions");
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(view);
    builder.setPositiveButton(R.string.action_more, new OpenSettingsClickListener(this, activity));
    builder.setNegativeButton(R.string.action_cancel, new CancelPermissionClickListener(this, permission, activity));
    AlertDialog dialog = builder.create();
    bindPermissionViews(view, dialog);
    return dialog;
  }
  
  private void bindPermissionViews(View view, AlertDialog dialog)
  {
    String permission = getArguments().getString("RequiredPermissions");
    TextView mainText = (TextView)view.findViewById(R.id.dialog_main_text);
    String featureName;
    // The calendar permission names the reminder feature; any other permission falls back to the
    // drive backup title.
    if (permission.equals("android.permission.WRITE_CALENDAR")) {
      featureName = getResources().getString(R.string.remind_backup_title);
    } else {
      featureName = getResources().getString(R.string.backup_drive_title);
    }
    String body = getResources().getString(R.string.permission_dialog_body, featureName);
    // Show the feature name in bold inside the body text
    SpannableStringBuilder styledBody = new SpannableStringBuilder(body);
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    // Bold covers the first occurrence of the feature name in the formatted body; a name at index
    // 12 with length 6 spans 12 to 18.
    int start = body.indexOf(featureName);
    styledBody.setSpan(boldSpan, start, start + featureName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    mainText.setText(styledBody);
    LinearLayout permissionList = (LinearLayout)view.findViewById(R.id.dialog_permission_manage);
    View itemView = createPermissionItemView(dialog.getContext(), permission);
    // A null row, from a missing package manager or an unknown permission, leaves the list empty
    // while the body text still shows.
    if (itemView != null) {
      permissionList.addView(itemView);
    }
  }
  
  private View createPermissionItemView(Context context, String permission)
  {
    // Because a root is given and attach defaults to true, inflate returns that new LinearLayout
    // with the item inside, and that wrapper is what gets added to the list.
    View view = LayoutInflater.from(context).inflate(R.layout.list_single_permission_item_dialog_manage, new LinearLayout(context));
    TextView nameText = (TextView)view.findViewById(R.id.permission_name);
    ImageView iconView = (ImageView)view.findViewById(R.id.permission_icon);
    String groupLabel;
    Drawable groupIcon;
    try
    {
      PackageManager packageManager = context.getPackageManager();
      if (packageManager == null) {
        return null;
      }
      // Looks up the permission's group, then the group's label and icon; an unknown permission or
      // group throws NameNotFoundException and yields null.
      PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(packageManager.getPermissionInfo(permission, 4096).group, 4096);
      groupLabel = context.getResources().getString(groupInfo.labelRes);
      // An icon id of 0 means the group has no icon, which leaves the ImageView empty.
      if (groupInfo.icon != 0)
      {
        groupIcon = context.getDrawable(groupInfo.icon);
        groupIcon.setTint(context.getColor(R.color.winset_dialog_permission_item_icon));
      }
      else
      {
        groupIcon = null;
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      return null;
    }
    nameText.setText(groupLabel);
    iconView.setImageDrawable(groupIcon);
    return view;
  }
  
  public void openAppSettings(Activity activity)
  {
    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null));
    // Targets this app's own details page by package URI; NEW_TASK starts settings in a separate
    // task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
  
  private void dismissIfPermissionGranted()
  {
    if (Utils.hasPermission(getActivity(), getArguments().getString("RequiredPermissions"))) {
      dismiss();
    }
  }
}
