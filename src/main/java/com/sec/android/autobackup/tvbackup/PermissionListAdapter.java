/*
 * Lists permission names and shows, for each, the label and icon of the permission group it
 * belongs to. getView reuses a recycled row view when one is given, otherwise inflates the layout
 * resource passed to the constructor. It then looks the permission up through the PackageManager
 * and fills the row's text and image.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.autobackup.R;

public class PermissionListAdapter extends ArrayAdapter<String>
{
  private Context mContext;
  private final int mResource;
  private final LayoutInflater mInflater;

  public PermissionListAdapter(Context context, int resource, String[] items)
  {
    super(context, resource, items);

    mContext = context;
    mResource = resource;
    mInflater = LayoutInflater.from(mContext);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    String item = null;
    View v = null;
    Drawable icon = null;
    String label = null;
    TextView txtView = null;
    ImageView imgView = null;
    PackageManager pm = null;
    if (view != null)
    {
      v = view;
    }
    else
    {
      v = mInflater.inflate(mResource, null);
    }
    item = getItem(position);
    txtView = (TextView) v.findViewById(R.id.permission_text);
    imgView = (ImageView) v.findViewById(R.id.permission_icon);

    try
    {
      pm = mContext.getPackageManager();
      // Without a PackageManager no row is built, and null goes back to the list.
      if (pm == null)
      {
        return null;
      }
      int flags = PackageManager.GET_PERMISSIONS;
      // There are two lookups: the permission name gives its group name, then the group gives its
      // label resource and icon. The label is resolved with this adapter's own Context resources,
      // and a group whose icon is 0 gets no image.
      PermissionInfo pInfo = pm.getPermissionInfo(item, flags);
      String permGroupName= pInfo.group;
      PermissionGroupInfo pGroupInfo = pm.getPermissionGroupInfo(permGroupName, flags);
      label = mContext.getResources().getString(pGroupInfo.labelRes);
      icon = (pGroupInfo.icon != 0) ? pGroupInfo.loadIcon(pm) : null;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // If either lookup fails, label and icon stay null, so the row's text and image are cleared
      // rather than left showing a recycled row's values.
      e.printStackTrace();
    }

    txtView.setText(label);
    // The list position is stored in the tags of both the text view and the row.
    txtView.setTag(position);
    imgView.setImageDrawable(icon);
    v.setTag(position);
    return v;
  }
}
