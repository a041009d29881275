package com.sec.android.autobackup.tvbackup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Helper for the single paired-devices table, where rows are looked up by Bluetooth address. Every
 * public method opens the database and closes it again before returning.
 */
public class PairedDeviceDBHelper extends SQLiteOpenHelper {
	    private String TAG=getClass().getSimpleName();
	    /**
	     * Raising this value runs onUpgrade, which drops the table and recreates it, so every
	     * stored profile is lost.
	     */
	    private static final int DATABASE_VERSION = 4;
	    // Database Name
	    private static final String DATABASE_NAME = "PairedDevicesDB";
	    // Paired devices table name
	    private static final String TABLE_NAME = "PairedDevicesTable";
	    // Paired devices table column names
	    private static final String KEY_ID = "id";
	    private static final String KEY_DEVICE_NAME = "deviceName";
	    private static final String KEY_DEVICE_BT_ADDRESS = "deviceBTAddress";
	    private static final String KEY_DEVICE_P2P_ADDRESS = "deviceP2PAddress";
	    private static final String KEY_USB_SERIAL_NO = "usbSerialNo";
	    private static final String KEY_USB_DRIVE_NAME = "usbDriveName";
	    private static final String KEY_USB_TOTAL_SIZE = "usbTotalSize";
	    private static final String KEY_USB_AVAILABLE_SIZE = "usbAvailableSize";
	    private static final String KEY_SELECTED_FOLDER_NAME = "selectedFolderName";
	    private static final String KEY_SELECTED_PIN = "selectedPin";
	    private static final String KEY_LAST_UPDATED = "lastUpdated";

	    public PairedDeviceDBHelper(Context context) {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    // Creating Tables
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	            // Both Bluetooth and P2P addresses are UNIQUE, so a second insert with an address
	            // already stored fails. Because of this, lookups by Bluetooth address match at
	            // most one row.
	            String createTable = "CREATE TABLE " + TABLE_NAME + "("
	                            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	                            + KEY_DEVICE_NAME + " TEXT,"
	                            + KEY_DEVICE_BT_ADDRESS + " TEXT UNIQUE,"
	                            + KEY_DEVICE_P2P_ADDRESS + "  TEXT UNIQUE,"
	                            + KEY_USB_SERIAL_NO + "  TEXT,"
	                            + KEY_USB_DRIVE_NAME + "  TEXT,"
	                            + KEY_USB_TOTAL_SIZE + "  BIGINT,"
	                            + KEY_USB_AVAILABLE_SIZE + "  BIGINT,"
	                            + KEY_SELECTED_FOLDER_NAME + "  TEXT,"
	                            + KEY_SELECTED_PIN + "  TEXT,"
	                            + KEY_LAST_UPDATED + "  BIGINT"
	                            
	                            + ")";
	            db.execSQL(createTable);
	    }

	    // Upgrading database
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            // Drop the existing table
	            deleteDB(db);
	            // Create tables again
	            onCreate(db);
	    }
	    
	    /**
	     * onUpgrade calls this before onCreate, so the old table is gone before the new one is
	     * created. No rows are carried over.
	     */
	    private void deleteDB(SQLiteDatabase db){
	            db.execSQL("DROP TABLE " + TABLE_NAME);
	    }
	    
	    
	    // Adding new paired device profile
	    public void addProfile(String devName, String devBtaddress, String devP2PAddress, StorageProfileADB selectedProfile) {
	            SQLiteDatabase db = this.getWritableDatabase();
	            ContentValues values = new ContentValues();
	            values.put(KEY_DEVICE_NAME, devName); // device name
	            values.put(KEY_DEVICE_BT_ADDRESS, devBtaddress); // device BT address
	            values.put(KEY_DEVICE_P2P_ADDRESS, devP2PAddress); // device wifi address
	            values.put(KEY_USB_SERIAL_NO, selectedProfile.getProfileId());
	            values.put(KEY_USB_DRIVE_NAME, selectedProfile.getDriveName());
	            values.put(KEY_USB_TOTAL_SIZE, selectedProfile.getTotalSize());
	            values.put(KEY_USB_AVAILABLE_SIZE, selectedProfile.getAvailableSize());
	            values.put(KEY_SELECTED_FOLDER_NAME, selectedProfile.getFolderName());
	            values.put(KEY_SELECTED_PIN, selectedProfile.getPin());
	            // A new profile starts at 1, not the current time. getLatestUpdateTime and the
	            // list adapter treat 1 as "no backup yet".
	            values.put(KEY_LAST_UPDATED, 1);
	            // Inserting Row
	            db.insert(TABLE_NAME, null, values);

	            db.close(); // Closing database connection
	    }

	    // Set the last-updated timestamp of a device to the current time
	    public void updateTime(String devBtaddress ) {
	            SQLiteDatabase db = this.getWritableDatabase();


	            // The time is epoch milliseconds written into the SQL as a number literal. If no
	            // row has this Bluetooth address, nothing changes.
	            db.execSQL("UPDATE " + TABLE_NAME +
	                            " SET "+ KEY_LAST_UPDATED +" = "+Calendar.getInstance().getTimeInMillis() +" WHERE "
	                            + KEY_DEVICE_BT_ADDRESS+" = ?", new Object[] { devBtaddress });



	     db.close();


	    }



	    //delete a record using Bt address
	    public int deleteProfile(String btAddress){
	        SQLiteDatabase db = this.getWritableDatabase();
	        // Returns the number of rows removed: 0 when the address is unknown, at most 1 because
	        // the column is UNIQUE.
	        int deleted= db.delete(TABLE_NAME, KEY_DEVICE_BT_ADDRESS + " = ?",
	                new String[] { btAddress });
	        Log.d(TAG,"devBtaddress"+btAddress);
	        Log.d(TAG,"deleted"+deleted);
	        db.close(); // Closing database connection
	        return deleted;
	    }

	    // Getting all paired devices
	    public ArrayList getAllProfiles() {
	            // Holds PairedDevice objects, one per row. The list is empty when the table has no
	            // rows.
	            ArrayList devList = new ArrayList();
	            PairedDevice pairedDevice=null;
	            // Select name, address and timestamp of every device
	            String selectQuery = "SELECT "+ KEY_DEVICE_NAME+", "+KEY_DEVICE_BT_ADDRESS+", "+KEY_LAST_UPDATED+" FROM " + TABLE_NAME;

	            SQLiteDatabase db = this.getWritableDatabase();
	            Cursor cursor = db.rawQuery(selectQuery, null);

	            // looping through all rows and adding to list
	            if (cursor.moveToFirst()) {
	                    do {
	                    	pairedDevice = new PairedDevice();
	                            pairedDevice.setmMacAddress(cursor.getString(cursor
	                                            .getColumnIndex(KEY_DEVICE_BT_ADDRESS)));				
	                            pairedDevice.setmLeDeviceName(cursor.getString(cursor
	                                    .getColumnIndex(KEY_DEVICE_NAME)));
	                            pairedDevice.setTimestamp(cursor.getLong(cursor
	                                    .getColumnIndex(KEY_LAST_UPDATED)));
	                            devList.add(pairedDevice);

	                    } while (cursor.moveToNext());
	            }

	            cursor.close();
	            db.close();
	            // return list
	            return devList;
	    }


	    /**
	     * Returns null when no row has this Bluetooth address.
	     */
	    public StorageProfileADB getProfile(String btaddress) {

	    	StorageProfileADB storageProfileADB=null;
	    	String serialNo, driveName, folderName, pin;
	    	Long totalSize = null, availableSize = null;
	    	String selectQuery = "SELECT * FROM " + TABLE_NAME+ " WHERE "
	                + KEY_DEVICE_BT_ADDRESS+" = ?";
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	Cursor cursor = db.rawQuery(selectQuery, new String[] { btaddress });
	    	if (cursor.moveToFirst()) {
	    		serialNo = cursor.getString(cursor
	    				.getColumnIndex(KEY_USB_SERIAL_NO));
	    		driveName = cursor.getString(cursor
	    				.getColumnIndex(KEY_USB_DRIVE_NAME));
	    		folderName = cursor.getString(cursor
	    				.getColumnIndex(KEY_SELECTED_FOLDER_NAME));
	    		pin = cursor.getString(cursor
	    				.getColumnIndex(KEY_SELECTED_PIN));
	    		availableSize = cursor.getLong(cursor
	    				.getColumnIndex(KEY_USB_AVAILABLE_SIZE));
	    		totalSize = cursor.getLong(cursor
	    				.getColumnIndex(KEY_USB_TOTAL_SIZE));

	    		// The constructor takes total size before available size, which is not the order
	    		// the columns were read in.
	    		storageProfileADB = new StorageProfileADB(serialNo, driveName, totalSize, availableSize, folderName, pin);
	    		Log.d("PairedDeviceDBHelper", "getProfile: Profile found for : "+ btaddress+ " : "+ storageProfileADB);

	    	} else {
	    		Log.d("PairedDeviceDBHelper", "getProfile: No profile found for BT address : "+btaddress);
	    	}

	    	cursor.close();
	    	db.close();
	    	return storageProfileADB;
	    }

	    // Getting timestamp
	    public Long getLatestUpdateTime() {
	            // Starting at 1 means an empty table, or one where every row is still 1, returns
	            // 1. Any stored value of 1 or less never wins.
	            Long maxTime = 1l;
	            SQLiteDatabase db = this.getWritableDatabase();
	            // Rows come back sorted ascending by lastUpdated, but the loop keeps a running
	            // maximum, so it does not rely on that order.
	            Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_LAST_UPDATED}, null, null, null, null, KEY_LAST_UPDATED);
	            // looping through all rows to find the latest time
	            if (cursor.moveToFirst()) {
	                    do {
	                            Long curTime = cursor.getLong(cursor
	                                            .getColumnIndex(KEY_LAST_UPDATED));				
	                            if(curTime>maxTime){
	                            	maxTime=curTime;
	                            }

	                    } while (cursor.moveToNext());
	            }
	            cursor.close();
	            db.close();
	            // return time
	            return maxTime;
	    }
	    
	    //Get Wi-Fi Direct mac address, with Bt address as input
	    public String getP2pMac(String btaddress) {

	        // Stays null when no row matches or when the stored P2P address is null.
	        String p2pmac=null;	    	
	    	String selectQuery = "SELECT "+ KEY_DEVICE_P2P_ADDRESS+ " FROM " + TABLE_NAME+ " WHERE "
	                + KEY_DEVICE_BT_ADDRESS+" = ?";

	    	SQLiteDatabase db = this.getWritableDatabase();
	    	Cursor cursor = db.rawQuery(selectQuery, new String[] { btaddress });

	    	if (cursor.moveToFirst()) {
	    		p2pmac = cursor.getString(cursor
	                    .getColumnIndex(KEY_DEVICE_P2P_ADDRESS));
	    		Log.d("PairedDeviceDBHelper", "getProfile: P2p mac found for : "+ btaddress+ " : "+ p2pmac);

	    	} else {
	    		Log.d("PairedDeviceDBHelper", "getProfile: No profile found for BT address : "+btaddress);
	    	}

	    	cursor.close();
	    	db.close();
	    	return p2pmac;
	    	
	    }
	    
	    /**
	     * Updates a Device's name
	     * @param btaddress The Bluetooth Mac address of the device
	     * @param devName The new name to be set for the device
	     */
	    public void updateDeviceName(String btaddress, String devName) {
	    	SQLiteDatabase db = this.getWritableDatabase();

			db.execSQL("UPDATE " + TABLE_NAME +
					" SET "+ KEY_DEVICE_NAME +" = ? WHERE " + KEY_DEVICE_BT_ADDRESS+" = ?", new Object[] { devName, btaddress });

	    	db.close();
	    }
	    
	    /**
	     * Sanitizes the given string, by escaping all ' with '' so that it can be used 
	     * in SQL conditions
	     * @param unsanitizedString the string to escape
	     */
	    private String sanitize(String unsanitizedString) {
	    	// Doubles each single quote, e.g. Tom's becomes Tom''s. A null argument throws
	    	// NullPointerException.
	    	return unsanitizedString.replace("'", "''");
	    }

	    /**
	     * Get a Device's name
	     * @param btaddress The Bluetooth Mac address of the device
	     * @return The Device's name, if the device is found, null otherwise
	     */
	    public String getDeviceName(String btaddress) {

	    	// Stays null when no row has this Bluetooth address.
	    	String devName=null;	    	
	    	String selectQuery = "SELECT "+ KEY_DEVICE_NAME+ " FROM " + TABLE_NAME+ " WHERE "
	                + KEY_DEVICE_BT_ADDRESS+" = ?";
	    	
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	Cursor cursor = db.rawQuery(selectQuery, new String[] { btaddress });

	    	if (cursor.moveToFirst()) {
	    		devName = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_NAME));
	    	} else {
	    		Log.e("PairedDeviceDBHelper", "getProfile: No profile found for BT address : "+btaddress);
	    	}
	    	
	    	cursor.close();
	    	db.close();
	    	Log.d("PairedDeviceDBHelper", "getDeviceName: name is " + devName + " for address " + btaddress);
	    	return devName;
	    	
	    }
	    
	    /**
	     * Modifies the profile of a USB Flash Drive after initialization
	     * @param btaddress The Bluetooth Mac address of the device
	     * @param profile The new values of the profile
	     */
	    public void modifyProfile(String btaddress, StorageProfileADB profile) {
	    	SQLiteDatabase db = this.getWritableDatabase();

			// Only folder and PIN change; USB serial, drive name and sizes keep their stored
			// values.
			db.execSQL("UPDATE " + TABLE_NAME +
					" SET "+ KEY_SELECTED_FOLDER_NAME +" = ? , "+ KEY_SELECTED_PIN + " = ? WHERE " + KEY_DEVICE_BT_ADDRESS+" = ?",
					new Object[] { profile.getFolderName(), profile.getPin(), btaddress });

	    	db.close();
	    }

	    /**
	     * Returns whether a profile exists for the given bt mac address
	     * @param btaddress The Bluetooth Mac address of the device
	     * @return true if a profile exists for the given bt mac address, false otherwise
	     */
	    public boolean isProfileExists(String btaddress) {

	        boolean isProfileExists = false;

	        // Null or empty input returns false without opening the database.
	        if (btaddress == null || btaddress.equals("")) {
	        	return isProfileExists;
	        }

	    	// Only whether a row exists matters; the P2P value selected here is never read.
	    	String selectQuery = "SELECT "+ KEY_DEVICE_P2P_ADDRESS+ " FROM " + TABLE_NAME+ " WHERE "
	                + KEY_DEVICE_BT_ADDRESS+" = ?";

	    	SQLiteDatabase db = this.getWritableDatabase();
	    	Cursor cursor = db.rawQuery(selectQuery, new String[] { btaddress });

	    	if (cursor.moveToFirst()) {

	    		Log.d("PairedDeviceDBHelper", "getProfile: Profile mac found for : "+ btaddress);
	    		isProfileExists  = true;   	
	    		
	    	} else {
	    	
	    		Log.d("PairedDeviceDBHelper", "getProfile: No profile found for BT address : "+btaddress);
	    	}
	    	cursor.close();
	    	db.close();
	       	return isProfileExists;

	    }

	    /**
	     * Updates a name for a USB Drive after initialization
	     * @param btaddress The Bluetooth Mac address of the device
	     * @param name The new name that was set for the profile
	     */
	    public void updateName(String btaddress, String name) {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	String updateQuery = "UPDATE " + TABLE_NAME + " SET "+ KEY_DEVICE_NAME +" = ? WHERE " + KEY_DEVICE_BT_ADDRESS + " = ?";
	    	Log.d("PairedDeviceDBHelper", "updateName: " + updateQuery + " [" + name + ", " + btaddress + "]");
			db.execSQL(updateQuery, new Object[] { name, btaddress });

	    	db.close();
	    }

	    /**
	     * Updates the available space for a drive in the DB
	     * @param btaddress The Bluetooth Mac address of the device
	     * @param space The updated available space for the usb drive
	     */
	    public void updateAvailableSpace(String btaddress, Long space) {
	    	SQLiteDatabase db = this.getWritableDatabase();

			// The size is concatenated into the SQL, so a null space writes SQL NULL into the
			// column.
			db.execSQL("UPDATE " + TABLE_NAME + " SET " + KEY_USB_AVAILABLE_SIZE + " = " + space + " WHERE " + KEY_DEVICE_BT_ADDRESS + " = ?", new Object[] { btaddress });

	    	db.close();
	    }

	    /**
	     * Subtracts the sent amount from the stored available size and never stores a value below
	     * zero. For example, 5000 stored and 1200 sent leaves 3800; 1000 stored and 1200 sent
	     * leaves 0.
	     */
	    public void decreaseAvailableSpace(String btAddress, long dataSent) {
	    	SQLiteDatabase db = this.getWritableDatabase();
			String sql="SELECT "+ KEY_USB_AVAILABLE_SIZE+" FROM "+TABLE_NAME+" WHERE "+KEY_DEVICE_BT_ADDRESS+" = ?";
			Log.d(TAG,"decreaseAvailableSpace: select query = "+sql+" ["+btAddress+"]");
	        Cursor c= db.rawQuery(sql,new String[] { btAddress });
         	// With no matching row, current equals the amount sent, so the result is 0. The UPDATE
         	// then matches nothing.
         	Long currentAvail=dataSent;
         	if (c.moveToFirst()) {
         		currentAvail = c.getLong(c.getColumnIndex(KEY_USB_AVAILABLE_SIZE));
         	} else {
         		Log.e("PairedDeviceDBHelper", "getProfile: No profile found for BT address : "+btAddress);
         	}         	
        	c.close();     
         	Log.d(TAG,"decreaseAvailableSpace: previous space = "+currentAvail);
         	Log.d(TAG,"decreaseAvailableSpace: data sent = "+dataSent);
         	Long result= currentAvail-dataSent;
         	//Make sure the available space doesnt go below 0
         	if(result<0l)
         		result=0l;	         	
			db.execSQL("UPDATE " + TABLE_NAME + " SET " + KEY_USB_AVAILABLE_SIZE + " = " + result + " WHERE " + KEY_DEVICE_BT_ADDRESS + " = ?", new Object[] { btAddress });
	    	db.close();
	    }   
}
