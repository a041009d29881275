/*
 * Describes one discovered TV: its addresses, model, status, device type, a bit mask of supported
 * services, a P2P channel and per-feature availability states. setAvailSvc decodes a raw
 * availability byte into those states, and getProductYear reads the same byte. Two records count
 * as the same TV when any known address kind matches, so hashCode is a constant, and updateTv
 * merges a newer record into an existing one. writeToParcel fixes the field order that the
 * separate creator reads back.
 */
package com.sec.android.autobackup.tvbackup;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Locale;

public class Tv implements Parcelable{
	/**
	 * equals ignores any address equal to this value; it has no letters, so letter case does not
	 * affect that check.
	 */
	private static final String UNKNOWN_MAC="00:00:00:00:00:00";
	private static final String TAG = "Tv";

	// device type
	private static final int DEV_TV_ETC = 1;
	/**
	 * setDevType accepts only these four values.
	 */
	private static final int DEV_TV_4K = 2;
	private static final int DEV_TV_8K = 3;
	private static final int DEV_TV_GAME = 4;

	// spec constant
	private static final int STATE_AVAIL = 1;
	/**
	 * Every state stays UNKNOWN (0) until setAvailSvc, updateTv or the parcel sets it;
	 * getProductYear treats UNKNOWN as no data.
	 */
	private static final int STATE_UNAVAIL = 2;
	private static final int STATE_UNKNOWN = 0;

	private int devType = DEV_TV_ETC;

	int apConnected = STATE_UNKNOWN;
	int p2pAvailable = STATE_UNKNOWN;
	int wfdSinkAvailable = STATE_UNKNOWN;
	int wfdSrcAvailable = STATE_UNKNOWN;
	int wiredConnected = STATE_UNKNOWN;
	int support4K = STATE_UNKNOWN;

	String modelName = null;
	String btMac = null;
	String bleMac = null;
	String p2pMac = null;
	String wifiMac = null;
	String ethMac = null;

	String apSsid = null;
	String apBssid = null;
	
	/**
	 * Stays -1 until setStatus receives a value that isValidTvStatus accepts.
	 */
	int status = -1;
	/**
	 * A bit mask: setSupportedService ORs bits in and never clears them.
	 */
	int supportedService = 0;
	int channelNumber = 0;

	/**
	 * The raw availability byte. Bits 0x01 to 0x20 are decoded by setAvailSvc, and 0x40 is read by
	 * getProductYear.
	 */
	byte mAvailSvc = 0;
	
	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public Tv() {
		
	}
	
	/**
	 * Only exactly one trailing ch value is taken: Tv(..., 6) gives channel 6, while no value or
	 * two values give 0. Addresses are stored as given, without the case change the setters apply.
	 */
	public Tv(String modelName, String btMac, String bleMac, String p2pMac, String wifiMac,
				String ethMac, String apSsid, String apBssid, int supportedService, int...ch) {
		devType = DEV_TV_ETC;

		this.modelName = modelName;
		this.btMac = btMac;
		this.bleMac = bleMac;
		this.p2pMac = p2pMac;
		this.wifiMac = wifiMac;
		this.ethMac = ethMac;
		this.apSsid = apSsid;
		this.apBssid = apBssid;
		this.supportedService = supportedService;
		this.channelNumber = (ch != null && ch.length == 1) ? ch[0] : 0; 
	}
	
	
	/**********************
	 * device type
	 **********************/

	public boolean setDevType(int type) {
		// An unlisted type is logged, leaves devType unchanged and returns false.
		switch (type) {
		case DEV_TV_4K:
		case DEV_TV_ETC:
		case DEV_TV_8K:
		case DEV_TV_GAME:
			this.devType = type;
			return true;
		}

		Log.e(TAG, "setDevType invalid type:" + type);
		return false;
	}

	public int getDevType() {
		return this.devType;
	}

	/**********************
	 * supported Service 
	 **********************/
	
	public int getSupportedService() {
		return supportedService;
	}

	public void setSupportedService(int supportedService) {
		// Bits accumulate: set(0x01) then set(0x04) gives 0x05.
		this.supportedService |= supportedService;
	}
	
	public boolean isSupportedService(int service) {
		// Every bit of service must be present: with a mask of 0x05, 0x01 is supported and 0x03 is
		// not.
		return (((this.supportedService&service)==service)?true:false);
	}
	

	/**********************
	 * Available SVC
	 **********************/


	public byte getAvailSvc() {
		return mAvailSvc;
	}

	public int getProductYear() {
		boolean availSVCAvailable = false;
		int ret = 0;
		// Returns 0 while both apConnected and support4K are UNKNOWN, that is, before any
		// availability data arrived. Otherwise bit 0x40 of the raw byte chooses the year constant.
		if (apConnected != STATE_UNKNOWN || support4K != STATE_UNKNOWN)
			availSVCAvailable = true;
		if (!availSVCAvailable) {
			Log.d(TAG, "Invalid Product Year. beacause AvailSvc is unknown");
			return ret;
		}
		if (((mAvailSvc & 0x40) != 0))
			ret = TvConst.PRODUCT_YEAR_FROM_2016;
		else
			ret = TvConst.PRODUCT_YEAR_2015;
		return ret;
	}

	public boolean setAvailSvc(byte availSvc) {
		mAvailSvc = availSvc;
		// Each bit gives AVAIL when set and UNAVAIL when clear, so after this call no state is
		// UNKNOWN. For example, 0x21 makes apConnected and support4K AVAIL and the other four
		// UNAVAIL.
		this.apConnected = ((availSvc & 0x01) == 0) ? STATE_UNAVAIL : STATE_AVAIL;
		this.p2pAvailable = ((availSvc & 0x02) == 0) ? STATE_UNAVAIL : STATE_AVAIL;
		this.wfdSinkAvailable = ((availSvc & 0x04) == 0) ? STATE_UNAVAIL : STATE_AVAIL;
		this.wfdSrcAvailable = ((availSvc & 0x08) == 0) ? STATE_UNAVAIL : STATE_AVAIL;
		this.wiredConnected = ((availSvc & 0x10) == 0) ? STATE_UNAVAIL : STATE_AVAIL;
		this.support4K = ((availSvc & 0x20) != 0) ? STATE_AVAIL : STATE_UNAVAIL;

		return true;
	}

	public int getAPConStatus() {
		return this.apConnected;
	}

	public int getP2PAvailableStatus() {
		return this.p2pAvailable;
	}

	public int getWfdSinkAvailableStatus() {
		return this.wfdSinkAvailable;
	}

	public int getWfdSrcAvailableStatus() {
		return this.wfdSrcAvailable;
	}
	
	public int getWiredNetworkStatus() {
		return wiredConnected;
	}

	public int get4KAvailableStatus() {
		return support4K;
	}

	/**********************
	 * model name
	 **********************/

	public String getModelName() {
		return this.modelName;
	}

	public void setModelName(String name) {
		this.modelName = name;
	}

	/**********************
	 * BT mac
	 **********************/

	public String getBtMac() {
		return this.btMac;
	}

	public void setBtMac(String mac) {
		// BT and BLE addresses are stored in upper case; P2P, Wi-Fi, Ethernet and BSSID are stored
		// in lower case. equals upper-cases both sides, so the stored case does not affect
		// matching.
		this.btMac = (mac != null) ? mac.toUpperCase(Locale.ENGLISH) : mac;
	}

	public String getBleMac() {
		return this.bleMac;
	}

	public void setBleMac(String mac) {
		this.bleMac = (mac != null) ? mac.toUpperCase(Locale.ENGLISH) : mac;
	}

	public String getP2pMac() {
		return this.p2pMac;
	}

	public void setP2pMac(String mac) {
		this.p2pMac = (mac != null) ? mac.toLowerCase(Locale.ENGLISH) : mac;
	}

	public String getWifiMac() {
		return this.wifiMac;
	}

	public void setWifiMac(String mac) {
		this.wifiMac = (mac != null) ? mac.toLowerCase(Locale.ENGLISH) : mac;
	}

	/**********************
	 * device status
	 **********************/

	public int getStatus() {
		return this.status;
	}

	public boolean setStatus(int status) {
		boolean ret = false;
		// An unrecognised status is rejected, and the previous status is kept.
		if (isValidTvStatus(status)) {
			this.status = status;
			ret = true;
		}
		return ret;
	}

	public boolean isValidTvStatus(int status) {
		boolean ret = false;
		// The listed TvConst status values fall through to true; anything else returns false.
		switch (status) {
			case TvConst.TV_STATUS_POWER_ON:
			case TvConst.TV_STATUS_PLAYING_SPLASH_MOVIE:
			case TvConst.TV_STATUS_IN_OOBE:
			case TvConst.TV_STATUS_IN_STORE_MODE:
			case TvConst.TV_STATUS_IN_OOB_CANCEL:
			case TvConst.TV_STATUS_IN_OOB_STARTED:
			case TvConst.TV_STATUS_POWER_OFF:
				ret = true;
		}
		return ret;
	}
	/**********************
	 * Ethernet Mac
	 **********************/

	public String getEthMac() {
		return this.ethMac;
	}

	public void setEthMac(String mac) {
		this.ethMac = (mac != null) ? mac.toLowerCase(Locale.ENGLISH) : mac;
	}

	public String getApSsid() {
		return apSsid;
	}

	public void setApSsid(String apSsid) {
		this.apSsid = apSsid;
	}

	public String getApBssid() {
		return apBssid;
	}

	public void setApBssid(String mac) {
		this.apBssid = (mac != null) ? mac.toLowerCase(Locale.ENGLISH) : mac;
	}

	/**********************
	 * Parcelable
	 **********************/
	public static final Parcelable.Creator CREATOR = new TvCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// TvCreator must read fields in this exact order. support4K is written after the
		// strings, not with the other states.
		dest.writeInt(this.devType);

		dest.writeInt(this.apConnected);
		dest.writeInt(this.p2pAvailable);
		dest.writeInt(this.wfdSinkAvailable);
		dest.writeInt(this.wfdSrcAvailable);
		dest.writeInt(this.wiredConnected);

		dest.writeString(this.modelName);
		dest.writeString(this.btMac);
		dest.writeString(this.bleMac);
		dest.writeString(this.p2pMac);
		dest.writeString(this.wifiMac);
		dest.writeString(this.ethMac);
		dest.writeString(this.apSsid);
		dest.writeString(this.apBssid);

		dest.writeInt(this.support4K);
		
		dest.writeInt(this.status);
		dest.writeInt(this.supportedService);
		dest.writeInt(this.channelNumber);

		dest.writeByte(this.mAvailSvc);
	}

	/**********************
	 * method
	 **********************/

	public String toString() {
		// States appear as their raw ints: 0 unknown, 1 available, 2 unavailable.
		StringBuffer buffer = new StringBuffer();
		buffer.append("Model Name: ").append(modelName)
				.append(", BT MAC: ").append(btMac)
				.append(", BLE MAC: ").append(bleMac)
				.append(", P2P MAC: ").append(p2pMac)
				.append(", WIFI MAC: ").append(wifiMac)
				.append(", ETH MAC: ").append(ethMac)
				.append(", connected AP SSID: ").append(apSsid)
				.append(", connected AP BSSID: ").append(apBssid)
				
				.append(", device Type: ").append(devType)
				
				.append(", AP Connected: ").append(apConnected)
				.append(", P2P Available: ").append(p2pAvailable)
				.append(", Mirroring Sink Available: ").append(wfdSinkAvailable)
				.append(", Mirroring Source Available: ").append(wfdSrcAvailable)				
				.append(",Wired Network Connected: ").append(wiredConnected)
				.append(", 4K TV?(1:Avail 2:UnAvail): ").append(support4K)
				.append(", AvailSvc : ").append(mAvailSvc)
				.append(", status: ").append(status)
				.append(", supportedService: ").append(supportedService)
				.append(", P2P channelNumber: ").append(channelNumber);
		return buffer.toString();
	}
	
	@Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof Tv) {
        	Tv tv = (Tv) o;

        	// Address kinds are tried in order: BLE, BT, P2P, Wi-Fi, Ethernet. The first kind that
        	// is non-null and not UNKNOWN_MAC on both sides, and equal ignoring case, makes the
        	// records equal. For example, two records with different BLE addresses but the same BT
        	// address are equal.
        	if (tv.getBleMac() != null && getBleMac() != null &&
        		!tv.getBleMac().equals(UNKNOWN_MAC) && !getBleMac().equals(UNKNOWN_MAC) &&
        		tv.getBleMac().toUpperCase(Locale.ENGLISH).equals(getBleMac().toUpperCase(Locale.ENGLISH))) {
        		ret = true;
            } else if(tv.getBtMac() != null && getBtMac() != null && 
            		!tv.getBtMac().equals(UNKNOWN_MAC) && !getBtMac().equals(UNKNOWN_MAC) &&
            		tv.getBtMac().toUpperCase(Locale.ENGLISH).equals(getBtMac().toUpperCase(Locale.ENGLISH))) {
            	ret = true;
            } else if(tv.getP2pMac() != null && getP2pMac() != null && 
            		!tv.getP2pMac().equals(UNKNOWN_MAC) && !getP2pMac().equals(UNKNOWN_MAC) &&
            		tv.getP2pMac().toUpperCase(Locale.ENGLISH).equals(getP2pMac().toUpperCase(Locale.ENGLISH))) {
            	ret = true;
            } else if(tv.getWifiMac() != null && getWifiMac() != null && 
            		!tv.getWifiMac().equals(UNKNOWN_MAC) && !getWifiMac().equals(UNKNOWN_MAC) &&
            		tv.getWifiMac().toUpperCase(Locale.ENGLISH).equals(getWifiMac().toUpperCase(Locale.ENGLISH))) {
            	ret = true;
            } else if(tv.getEthMac() != null && getEthMac() != null && 
            		!tv.getEthMac().equals(UNKNOWN_MAC) && !getEthMac().equals(UNKNOWN_MAC) &&
            		tv.getEthMac().toUpperCase(Locale.ENGLISH).equals(getEthMac().toUpperCase(Locale.ENGLISH))) {
            	ret = true;
            }
        }
        return ret;
    }

    /**
     * The same for every record: equals needs any one address kind to match, and which one varies
     * from pair to pair, so no address can feed the hash.
     */
    @Override
    public int hashCode() {
    	return 0;
    }
    
    /**
     * Availability states, status, raw byte, service mask and channel are always taken from tv. An
     * address is filled from tv only where this record's own is null, so known addresses are kept,
     * and modelName and devType never change. A null tv changes nothing.
     */
    public void updateTv(Tv tv) {
    	if (tv != null) {
    		this.apConnected = tv.apConnected;
    		this.p2pAvailable = tv.p2pAvailable;
    		this.wfdSinkAvailable = tv.wfdSinkAvailable;
    		this.wfdSrcAvailable = tv.wfdSrcAvailable;
    		this.wiredConnected = tv.wiredConnected;
    		this.btMac = this.btMac == null ? tv.btMac : this.btMac;
    		this.bleMac = this.bleMac == null ? tv.bleMac : this.bleMac;
    		this.p2pMac = this.p2pMac == null ? tv.p2pMac : this.p2pMac;
    		this.wifiMac = this.wifiMac == null ? tv.wifiMac : this.wifiMac;
    		this.ethMac = this.ethMac == null ? tv.ethMac : this.ethMac;
    		this.apSsid = this.apSsid == null ? tv.apSsid : this.apSsid;
    		this.apBssid = this.apBssid == null ? tv.apBssid : this.apBssid;
    		this.support4K = tv.support4K;
    		this.status = tv.status;
    		this.mAvailSvc = tv.mAvailSvc;
    		this.supportedService = tv.supportedService;
    		this.channelNumber = tv.channelNumber;
    	}
    }
}
