/*
 * Supplies the rows of SelectUSBActivity's list of StorageProfileADB storage devices, each showing
 * the drive name plus total and available size. getView reuses recycled row views through a
 * USBViewHolder kept in the view tag. It attaches a USBListClickListener built from this adapter
 * and the row position, and operate passes an index on to the activity.
 */
package com.sec.android.autobackup.tvbackup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ui.SelectUSBActivity;

import java.util.ArrayList;

/**
 * List adapter showing the available USB storage devices.
 */

public class USBListAdapter extends BaseAdapter {
    String TAG = getClass().getName();
    Context context;
    private ArrayList mUSBDevices = new ArrayList<>();
    private SelectUSBActivity mActivity;

    public USBListAdapter(Context context, Activity activity) {
        super();
        this.context = context;
        // The cast throws ClassCastException unless the activity is a SelectUSBActivity.
        mActivity = (SelectUSBActivity) activity;
    }

    /**
     * Changes only the data; the list view shows the new row after BaseAdapter's
     * notifyDataSetChanged.
     */
    public void addDev(StorageProfileADB device) {
        mUSBDevices.add(device);
    }


    /**
     * Keeps the caller's list object itself, so later addDev calls and edits by the caller act on
     * one shared list.
     */
    public void initiatedevices(ArrayList devices) {
        mUSBDevices = devices;
    }

    public StorageProfileADB getDevice(int position) {
        return (StorageProfileADB) mUSBDevices.get(position);
    }

    @Override
    public int getCount() {
        return mUSBDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mUSBDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an item's ID changes if items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        USBViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.usb_list_item, null);

            holder = new USBViewHolder(this);
            holder.addressView = (TextView) convertView.findViewById(R.id.usb_item_desc);
            holder.nameView = (TextView) convertView.findViewById(R.id.usb_item_title);
            holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.usb_item_layout);

            convertView.setTag(holder);
        } else {
            holder = (USBViewHolder) convertView.getTag();
        }
        StorageProfileADB dev = ((StorageProfileADB) mUSBDevices.get(position));

        holder.nameView.setText(dev.getDriveName());

        Long total = dev.getTotalSize();
        Long free = dev.getAvailableSize();


        String size_text = "Total: " + SizeFormatter.format(total) + ", Available: " + SizeFormatter.format(free);
        holder.addressView.setText(size_text);
        // A new listener on every bind ties a recycled row's click to its current position, not to
        // the position it was first inflated for.
        holder.iconLayout.setOnClickListener(new USBListClickListener(this, position));
        return convertView;
    }

    final void operate(int index, View v) {
        this.mActivity.operate(index);
    }


}
