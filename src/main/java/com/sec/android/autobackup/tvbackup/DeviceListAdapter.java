/*
 * Backs a list of discovered TVs, each kept as an ADBDevice that wraps a BluetoothDevice together
 * with a MAC address string and a display name. addDev ignores a device whose Bluetooth address is
 * already listed, and the lookup methods match on that same address. selectedBTAddress marks the
 * TV being paired: while it is set, refresh keeps the list and getView shows "Pairing..." for that
 * row. setMacAddressInView ends the pairing display by writing the address back into the row
 * registered with setSelectedView, then clears both selection fields.
 */
package com.sec.android.autobackup.tvbackup;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sec.android.autobackup.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

	private String selectedBTAddress = null;
	private View selectedView;
	private String TAG = this.getClass().getSimpleName();

	public void setSelectedView(View selectedView) {
		this.selectedView = selectedView;
	}

	Context context;
	/**
	 * Raw list that holds only ADBDevice entries; every read casts back to ADBDevice.
	 */
	private ArrayList mLeDevices;

	public DeviceListAdapter(Context context) {
		mLeDevices = new ArrayList();
		this.context = context;
		selectedBTAddress = null;
		selectedView = null;
	}

	/**
	 * Does not call notifyDataSetChanged, so an attached list view is not redrawn by this call
	 * alone.
	 */
	public void refresh () {
		if (selectedBTAddress == null) { // remove all TVs
			Log.d(TAG, "refresh: clearing all TVs from list");
			mLeDevices.clear();
		} else {
			Log.d(TAG, "refresh: already clicked on pair, do not remove");
		}
	}

	public void setSelectedBTAddress (String btAddress) {
		selectedBTAddress = btAddress;
	}

	public void addDev(BluetoothDevice device, String macAddress, String name) {
		Boolean contains = false;
		// A temporary wrapper is built so its address-based equals can serve the duplicate check.
		ADBDevice temp = new ADBDevice(this, device, macAddress, name);
		for (int i = 0; i < mLeDevices.size(); i++) {

			if (((ADBDevice) mLeDevices.get(i)).equals(temp)) {
				contains = true;
				break;
			}

		}

		if (contains == false) {
			mLeDevices.add(temp);
		}
	}

	public boolean containsDevice (String address) {
		boolean contains = false;
		for (int i = 0; i < mLeDevices.size(); i++) {

			// Case-sensitive comparison, unlike the case-insensitive match getView uses for the
			// selected address.
			if (((ADBDevice) mLeDevices.get(i)).getmLeDevice().getAddress().equals(address)) {
				contains = true;
				break;
			}

		}
		return contains;
	}

	public ADBDevice getDevice(int position) {
		return (ADBDevice) mLeDevices.get(position);
	}

	@Override
	public int getCount() {
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mLeDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getDeviceName (String address) {
		// This text is returned unchanged when no listed device has the address, so it reads the
		// same as a device actually given this name.
		String name = "Device not found";

		for (int i = 0; i < mLeDevices.size(); i++) {

			if (((ADBDevice) mLeDevices.get(i)).getmLeDevice().getAddress().equals(address)) {

				name = ((ADBDevice) mLeDevices.get(i)).getDeviceName();
				break;
			}

		}
		return name;
	}

	public void modifyDeviceName (String address, String name) {
		// No break: every entry with the address is renamed, though addDev keeps at most one entry
		// per address.
		for (int i = 0; i < mLeDevices.size(); i++) {

			if (((ADBDevice) mLeDevices.get(i)).getmLeDevice().getAddress().equals(address)) {

				((ADBDevice) mLeDevices.get(i)).setDeviceName(name);
			}

		}
	}

	protected static class DeviceViewHolder {
		TextView titleView;
		TextView detailView;

	}

	public static class ADBDevice {
		private BluetoothDevice mLeDevice;
		private String mMacAddress;
		private String mDeviceName;
		final DeviceListAdapter adapter;

		public ADBDevice(DeviceListAdapter adapter) {
			this.adapter = adapter;
		}

		public ADBDevice(final DeviceListAdapter adapter,
						 BluetoothDevice mLeDevice, String mMacAddress, String name) {
			this.adapter = adapter;
			this.mLeDevice = mLeDevice;
			this.mMacAddress = mMacAddress;
			this.mDeviceName = name;
		}

		public BluetoothDevice getmLeDevice() {
			return mLeDevice;
		}

		public String getmMacAddress() {
			return mMacAddress;
		}

		@Override
		public boolean equals(Object other) {
			if (other instanceof ADBDevice) {
				// Equality depends on the Bluetooth address only; the MAC string and the name are
				// ignored.
				return mLeDevice.getAddress().equals(
						((ADBDevice) other).getmLeDevice().getAddress());
			} else {
				return false;
			}
		}

		public String getDeviceName() {
			return mDeviceName;
		}

		public void setDeviceName(String mDeviceName) {
			this.mDeviceName = mDeviceName;
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Row recycling: a new row is inflated, and its two text views are cached in the tag, only
		// when no recycled view is passed in.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.tv_list_available_item, null);
			holder = new DeviceViewHolder();
			holder.detailView = (TextView) convertView
					.findViewById(R.id.available_item_desc);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.available_item_title);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder)convertView.getTag();
		}

		if (selectedBTAddress != null
				&& selectedBTAddress
				.equalsIgnoreCase(((ADBDevice) mLeDevices.get(position))
						.getmLeDevice().getAddress())) {
			holder.detailView.setText("Pairing...");
		} else {
			holder.detailView.setText(((ADBDevice) mLeDevices.get(position))
					.getmLeDevice().getAddress());
		}

		String name = ((ADBDevice) mLeDevices.get(position)).getDeviceName();
		// A null or empty name falls back to the default_tv_name string resource.
		if (name == null || name.equalsIgnoreCase("")) {
			name = context.getString(R.string.default_tv_name);
		}

		holder.titleView.setText(name);
		return convertView;
	}

	public void setMacAddressInView () {

		// Does nothing unless setSelectedView was called since the last run, and in that case the
		// selected address also stays set.
		if (selectedView != null) {

			TextView detailView = (TextView) selectedView
					.findViewById(R.id.available_item_desc);
			detailView.setText(selectedBTAddress);
			selectedBTAddress = null;
			selectedView = null;
		}

	}

}
