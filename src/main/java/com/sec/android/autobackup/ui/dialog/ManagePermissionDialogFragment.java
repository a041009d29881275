package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.Utils;

/**
 * Explains why a permission is needed, and offers app settings or cancel. It closes on its own
 * once the permission is granted.
 */
public class ManagePermissionDialogFragment
  extends DialogFragment
{
  public static final String TAG = ManagePermissionDialogFragment.class.getSimpleName();
  
  /**
   * The permission name is kept in arguments, so it survives fragment re-creation.
   */
  public static ManagePermissionDialogFragment newInstance(String paramString)
  {
    ManagePermissionDialogFragment localManagePermissionDialogFragment = new ManagePermissionDialogFragment();
    Bundle localBundle = new Bundle();
    localBundle.putString("RequiredPermissions", paramString);
    localManagePermissionDialogFragment.setArguments(localBundle);
    // Back and outside taps do nothing. Only the buttons or a granted permission close the dialog.
    localManagePermissionDialogFragment.setCancelable(false);
    return localManagePermissionDialogFragment;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Rechecks on every resume, so coming back from the settings screen with the permission
    // granted closes the dialog.
    dismissIfPermissionGranted();
  }
  
  @Override
  public Dialog onCreateDialog(Bundle paramBundle)
  {
    Activity localActivity = getActivity();
    View localView = LayoutInflater.from(localActivity).inflate(R.layout.dialog_manage_permissions, null);
    String str = getArguments().getString("RequiredPermissions");
    android.app.AlertDialog.Builder localBuilder = new android.app.AlertDialog.Builder(localActivity);
    localBuilder.setView(localView);
    localBuilder.setPositiveButton(R.string.action_more, new OpenSettingsClickListener(this, localActivity));
    localBuilder.setNegativeButton(R.string.action_cancel, new CancelPermissionClickListener(this, str, localActivity));
    AlertDialog localAlertDialog = localBuilder.create();
    bindPermissionViews(localView, localAlertDialog);
    return localAlertDialog;
  }
  
  private void bindPermissionViews(View paramView, AlertDialog paramAlertDialog)
  {
    String str1 = getArguments().getString("RequiredPermissions");
    TextView localTextView = (TextView)paramView.findViewById(R.id.dialog_main_text);
    String str2;
    // Only WRITE_CALENDAR gets the reminder title. Every other permission gets the drive title.
    if (str1.equals("android.permission.WRITE_CALENDAR")) {
      str2 = getResources().getString(R.string.remind_backup_title);
    } else {
      str2 = getResources().getString(R.string.backup_drive_title);
    }
    String str3 = getResources().getString(R.string.permission_dialog_body, new Object[] { str2 });
    // Show the feature name in bold inside the body text
    SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(str3);
    // 1 is Typeface.BOLD, and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
    StyleSpan localStyleSpan = new StyleSpan(1);
    int i = str3.indexOf(str2);
    int j = str3.indexOf(str2);
    localSpannableStringBuilder.setSpan(localStyleSpan, i, j + str2.length(), 33);
    localTextView.setText(localSpannableStringBuilder);
    LinearLayout localLinearLayout = (LinearLayout)paramView.findViewById(R.id.dialog_permission_manage);
    View localView = createPermissionItemView(paramAlertDialog.getContext(), str1);
    // A null view means the permission group could not be resolved, so the list is left empty.
    if (localView != null) {
      localLinearLayout.addView(localView);
    }
  }
  
  private View createPermissionItemView(Context paramContext, String paramString)
  {
    // With a non-null root, inflate attaches the item and returns the root. The fresh LinearLayout
    // wrapper is what gets added to the dialog.
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.list_single_permission_item_dialog_manage, new LinearLayout(paramContext));
    TextView localTextView = (TextView)localView.findViewById(R.id.permission_name);
    ImageView localImageView = (ImageView)localView.findViewById(R.id.permission_icon);
    String str;
    Drawable localDrawable;
    try
    {
      PackageManager localPackageManager = paramContext.getPackageManager();
      // Returning null here leaves the list without a row instead of failing.
      if (localPackageManager == null) {
        return null;
      }
      PermissionGroupInfo localPermissionGroupInfo = localPackageManager.getPermissionGroupInfo(localPackageManager.getPermissionInfo(paramString, 4096).group, 4096);
      str = paramContext.getResources().getString(localPermissionGroupInfo.labelRes);
      // An icon of 0 means the group has no icon resource, so the image is cleared.
      if (localPermissionGroupInfo.icon != 0)
      {
        localDrawable = paramContext.getDrawable(localPermissionGroupInfo.icon);
        localDrawable.setTint(paramContext.getColor(R.color.winset_dialog_permission_item_icon));
      }
      else
      {
        localDrawable = null;
      }
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      // An unknown permission or group name shows no row. The dialog still opens.
      localNameNotFoundException.printStackTrace();
      return null;
    }
    localTextView.setText(str);
    localImageView.setImageDrawable(localDrawable);
    return localView;
  }
  
  public void openAppSettings(Activity paramActivity)
  {
    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", paramActivity.getPackageName(), null));
    // 268435456 is FLAG_ACTIVITY_NEW_TASK.
    localIntent.addFlags(268435456);
    startActivity(localIntent);
  }
  
  private void dismissIfPermissionGranted()
  {
    boolean bool = Utils.hasPermission(getActivity(), getArguments().getString("RequiredPermissions"));
    if (bool) {
      dismiss();
    }
  }
}
