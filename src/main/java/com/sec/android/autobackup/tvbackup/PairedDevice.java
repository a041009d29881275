/*
 * Holds one paired TV as a device name, a MAC address string and a Long timestamp, each exposed
 * through a getter and a setter with no checks.
 */
package com.sec.android.autobackup.tvbackup;

public class PairedDevice {

	private String mLeDeviceName;
	private String mMacAddress;
	/**
	 * Package-private, unlike the other two fields, so classes in this package can set it
	 * directly.
	 */
	Long timestamp;

	public PairedDevice () {

	}

	public PairedDevice (String mLeDeviceName, String mMacAddress, Long timestamp) {

		super ();
		this.mLeDeviceName = mLeDeviceName;
		this.mMacAddress = mMacAddress;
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

	public Long getTimestamp() {

		return timestamp;
	}

	public void setTimestamp(Long timestamp) {

		this.timestamp = timestamp;
	}
}
