/*
 * Holds an in-memory list of paired devices, one per non-empty MAC address, and turns each into a
 * row showing the device name and a last-activity line. Entries are added with addDev and kept in
 * step through removeDevice and modifyDeviceName. getView reads the newest stored update time from
 * PairedDeviceDBHelper to build each row's subtitle. Taps on a row's two layouts go to listener
 * objects that call back into operate or showOptions, which pass them on to the owning
 * MainActivity.
 */
package com.sec.android.autobackup.tvbackup;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PairedDeviceListAdapter extends BaseAdapter {
	String TAG=getClass().getName();
	/**
	 * Raw list of PairedADBDevice objects; an entry's index here is also its item id and the
	 * position handed to the click listeners.
	 */
	ArrayList mLeDevices=new ArrayList();
	Context context;
	MainActivity mActivity ;
	public PairedDeviceListAdapter(Context context, Activity activity){
		super();
		this.context = context;
		// The cast requires the activity to be a MainActivity, because operate and showOptions
		// call methods that exist only on it.
		this.mActivity = (MainActivity)activity;

	}
	/**
	 * Duplicates are judged by PairedADBDevice.equals, which compares MAC addresses only. With
	 * "AA" already listed, addDev("New", "AA", 5L) adds nothing and keeps the old name and
	 * timestamp. A device with a null or empty MAC never equals anything, so every such call
	 * appends another entry.
	 */
	public void addDev(String DevName, String macaddress,Long timestamp) {
		PairedADBDevice device=new PairedADBDevice(DevName,macaddress,timestamp);
		boolean deviceFound = false;

		for (int i = 0; i < mLeDevices.size(); i++){
			
			if(mLeDevices.get(i) != null){
			if ( ( (PairedADBDevice) mLeDevices.get(i)).equals(device)) {
				deviceFound = true;
				break;
			}
		}	
		}

		if (!deviceFound) {
			mLeDevices.add(device);		
		}

	}
	
	  public void removeDevice(String macaddress) {
		  
		  if (mLeDevices != null) {
			  // Only the first entry with a matching MAC is removed, and the break stops the loop
			  // before the indexes shift after the remove.
			  for (int i = 0; i < mLeDevices.size(); i++){
				  if ( ( (PairedADBDevice) mLeDevices.get(i)).mMacAddress.equals(macaddress)) {
					
					  	this.mLeDevices.remove(i);					 				
					  	break;
				  }
			  }
		  }
	  }
	  
	  public boolean containsDevice(String macaddress) {
		  boolean contains = false;
		  for (int i = 0; i < mLeDevices.size(); i++){
			  if ( ( (PairedADBDevice) mLeDevices.get(i)).getmMacAddress().equals(macaddress)){
				  contains = true;  
				  break;
			  }
		  }
		  return contains;
	  }

	public String getDeviceName(String mac) {
		// This fixed text is returned when no entry matches; otherwise the first matching entry's
		// name is returned.
		String name = "Device not found";
		for (int i = 0; i < mLeDevices.size(); i++){
			  if ( ( (PairedADBDevice) mLeDevices.get(i)).getmMacAddress().equals(mac)){
				  name = ( (PairedADBDevice) mLeDevices.get(i)).getmLeDeviceName();
				  break;
			  }
		}

		return name;
	}

	public void modifyDeviceName(String mac, String name) {
		// Unlike the lookups above, this loop renames every entry with the given MAC, not only the
		// first.
		for (int i = 0; i < mLeDevices.size(); i++) {
			if ( ( (PairedADBDevice) mLeDevices.get(i)).getmMacAddress().equals(mac)){
				( (PairedADBDevice) mLeDevices.get(i)).setmLeDeviceName(name);				  
			}
		}
	}

	public PairedADBDevice getDevice(int position) {
		return (PairedADBDevice) mLeDevices.get(position);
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
	}	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PairedDeviceViewHolder holder=null;
		// A recycled row keeps its child views in its tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) { 			
			convertView = inflater.inflate(R.layout.tv_list_paired_item, null); 
			holder = new PairedDeviceViewHolder(this);			
			holder.addressView = (TextView)convertView.findViewById(R.id.paired_item_desc);
			holder.nameView = (TextView)convertView.findViewById(R.id.paired_item_title);
			holder.topLayout = (RelativeLayout)convertView.findViewById(R.id.paired_item_settings);
			holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.paired_item_text_layout);
			convertView.setTag(holder); 			
		} 
		else{ 
			holder = (PairedDeviceViewHolder)convertView.getTag();
		}

		PairedADBDevice device = (PairedADBDevice)mLeDevices.get(position);
		holder.nameView.setText(device.getmLeDeviceName());

		PairedDeviceDBHelper pdh = new PairedDeviceDBHelper(context);		
		// The helper returns the largest lastUpdated value across all stored rows, so every row
		// shows the same time rather than one for its own device.
		Long timestamp = pdh.getLatestUpdateTime();
		Log.d(TAG,"time recvd was : "+timestamp);

		String lastBackupStr = context.getString(R.string.none_text);


		// A timestamp of 1 means no backup has happened yet
		if(timestamp != 1) {
			SimpleDateFormat dateFormat;
			// Follows the system clock setting: 24-hour "HH:mm", or 12-hour "hh:mm" with an am/pm
			// marker.
			if (DateFormat.is24HourFormat(context)) {
				dateFormat  = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			} else {
				dateFormat  = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
			}

			lastBackupStr = context.getString(R.string.autobackup_last_activity,dateFormat.format(new Date(timestamp)) );
		} else {
			lastBackupStr = context.getString(R.string.autobackup_last_activity, lastBackupStr);
		}
		holder.addressView.setText(lastBackupStr);		

		// The listeners capture position, so a recycled view gets new listeners bound to the row
		// it now shows.
		holder.topLayout.setOnClickListener(new PairedDeviceOptionsClickListener(this, position));		  	

		holder.bottomLayout.setOnClickListener(new PairedDeviceOperateClickListener(this, position));
	  	
	  	context.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);



	  	return convertView;

	}

	final void operate(int position, View v) {
		mActivity.operate(position);

	}

	final void showOptions(String mac) {
		mActivity.showoptions(mac);
	}

	public class PairedADBDevice {

		private String mLeDeviceName;
		String mMacAddress;
		Long timestamp;



		public PairedADBDevice() {

		}

		public PairedADBDevice(String LeDeviceName, String macAddress, Long timestamp) {
			this.mLeDeviceName = LeDeviceName;
			this.mMacAddress = macAddress;
			this.timestamp = timestamp;
		}







		public String getmLeDeviceName() {
			return mLeDeviceName;
		}







		public void setmLeDeviceName(String mLeDeviceName) {
			this.mLeDeviceName = mLeDeviceName;
		}







		public String getmMacAddress() {
			return mMacAddress;
		}


		public void setmMacAddress(String mMacAddress) {
			this.mMacAddress = mMacAddress;
		}


		@Override
		public boolean equals(Object obj) {
			// An entry with no MAC compares unequal even to itself.
			if (mMacAddress == null || mMacAddress.equals("")) {
				return false;
			} else {
				if (obj instanceof PairedADBDevice) {
					return mMacAddress.equals( ( (PairedADBDevice) obj).getmMacAddress());
				}

				return false;

			}
		}

	}


}
