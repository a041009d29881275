/*
 * Collects the integer, byte and string constants the TV backup code shares: service and
 * connectivity bit masks, status and type codes, preference keys, intent action names and the byte
 * offsets of fields in a BLE advertisement payload. Values meant as bit flags are distinct powers
 * of two and can be ORed together. Most other groups are plain sequential codes compared for
 * equality. The class has no methods. A few fields are non-final statics, so an assignment
 * anywhere changes them for every reader.
 */
package com.sec.android.autobackup.tvbackup;

/**
 * Shared constants for the TV backup components.
 */
public class TvConst {

    /**
     * Every service type after NONE is a single bit from 1 to 128, so a set of services fits in
     * one int mask; TV2MOBILE | MOBILE2TV gives 3, and a membership test is (mask &
     * SERVICE_TYPE_WOWLA) != 0.
     */
    public static final int SERVICE_TYPE_NONE = 0;
    public static final int SERVICE_TYPE_TV2MOBILE = 1;
    public static final int SERVICE_TYPE_MOBILE2TV = 2;
    public static final int SERVICE_TYPE_MORNINGBRIEF = 4;
    public static final int SERVICE_TYPE_BTPOWERON = 8;
    public static final int SERVICE_TYPE_WOWLA = 16;
    public static final int SERVICE_TYPE_YOUTUBE = 32;
    public static final int SERVICE_TYPE_DLNADMR = 64;
    public static final int SERVICE_TYPE_BTREMOTE = 128;

    /**
     * This and REQURIED_LOCAL_CONN_TYPE are literal masks rather than ORs of named bits, so
     * changing a bit value elsewhere in this class leaves them unchanged.
     */
    public static final int REQUIRED_REMOTE_CONN_TYPE = 141;

    public static final int REQURIED_LOCAL_CONN_TYPE = 77;


    /**
     * Intent action names match only on the exact string, so sender and receiver must use
     * identical values.
     */
    public static final String ACTION_TV_STOP_OOB = "com.samsung.android.beaconmanager.tvmanager.TV_STOP_OOB";
    public static final String ACTION_TV_NOTI_OOB_OK = "com.samsung.android.beaconmanager.tvmanager.TV_NOTI_OOB_OK";
    public static final String ACTION_TV_NOTI_OOB_CANCEL = "com.samsung.android.beaconmanager.tvmanager.TV_NOTI_OOB_CANCEL";


    public static final String RESET_ERROR_MAP = "reset_error_map";


    /**
     * Bit 8 lies above the eight CON_AVAIL_BIT_* values of 1 through 0x80 further down, so a mask
     * that holds it needs more than one byte.
     */
    public static final int CON_AVAIL_BIT_ETHERNET = 0x0100;

    /**
     * Not final, so it is read at run time rather than inlined, and an assignment anywhere changes
     * it for all code that reads it.
     */
    public static String BUCKET_SIZE = "bucket_size";

    public static final String CLEAN_STUFF = "clean_stuff";
    /**
     * Sequential IDs rather than bits: CLEAN_ONLY_MACS | CLEAN_PROFILE gives 3, which matches no
     * ID.
     */
    public static final int CLEAN_NONE_ID = 0;
    public static final int CLEAN_ONLY_MACS = 1;
    public static final int CLEAN_PROFILE = 2;
    public static final String PASS_FOLDER_CHANGED = "password_folder_changed";
    public static final String PIN_CHANGED = "pin_changed";
    public static final String FOLDER_NAME_CHANGED = "folder_name_chamged";


    public static final String FILE_TRANSFER_COMPLETED = "FILE_TRANSFER_COMPLETED";


    public static final String DEREGISTER_SPECIFIC_TV = "deregister_specific_tv";
    public static final String DEREGISTER_REQUEST_TV_ADDRESS = "deregister_request_tv_address";
    public static String DEREGISTER_TV = "deregister_tv";

    public static String SERVICE_SWITCH = "service_switch";

    public static final String SELECTED_USB = "selected_usb";

    public static final String DISCONNECT_BT_SPP = "disconnect_bt_spp_connection";

    public static final String SHUT_DOWN_WIFI = "shut_down_wifi";

    public static String WIFI_ENABLED_APP = "wifi_enabled_from_app";
    public static String BT_ENABLED_APP = "bt_enabled_from_app";


    public static final String PROFILE_SET = "profile_set";


    /**
     * WifiP2pReceiver.handlePeers reads the literal "storageProfilePermanent" instead of this
     * field, so a change to this value must also be made there.
     */
    public static final String STORAGE_PROFILE_PERM = "storageProfilePermanent";
    public static final String STORAGE_PROFILE_TEMP = "storageProfileTemporary";


    public static String DEREGISTER_LIST = "deregister_list";



    public static final String ACTION_FILE_SENT = "com.sec.android.autobackup.file.sent";
    public static final String ACTION_ALL_FILES_SENT = "com.sec.android.autobackup.totalfiles_status_completed";
    public static final String ACTION_FILES_CANCELLED = "com.sec.android.autobackup.totalfiles_status_cancelled";
    public static final String ACTION_CLOSE_HOME_ACTIVITY = "action_close_home_activity";

    public static final int ID_TV_NOTIFICATION = 111;

    public static final String LAUNCH_COUNT = "launch_count";
    /**
     * Same string as WifiP2pReceiver's private PEER_MAC_ADDRESS, which it uses to look up the
     * saved peer MAC in the adb_prefs file.
     */
    public static final String PEER_MAC_ADDRESS = "mac_address";
    public static final String PEER_BT_ADDRESS = "bt_address";
    public static final String PEER_NAME = "peer_name";

    public static final String ACTION_BT_ERROR = "com.sec.android.autobackup.bt_error";
    public static final String PROHIBITED_NAME = "!$&Welcome@#Image.jpg";

    /**
     * Being non-final, readers get the current value at run time, not a compile-time copy.
     */
    public static int BEACONMANAGER_VERSION = 2; //  1 means old beaconManager 2 means new beaconManager

    public static final String SEND_USB_SELECTED = "set_current_state_to_selected_usb";

    public static final String USER_CHANGED_TV_NAME = "user_changed_tv_name";

    public static final String PHONE_BACKUP_COMPLETE = "phone_backup_complete";
    public static final String PHONE_BACKUP_COMPLETE_TIME = "phone_backup_complete_time";


    public static final int MAX_ERROR_TOLERANCE_COUNT = 25;
    public static final int MAX_LENGTH_TV_NAME = 50;



    public static final int MAX_LENGTH_FOLDER_NAME = 26;

    public static final String FOLDER_NAME = "selected_folder";
        public static final String PASSWORD ="password_set_by_user";
        public static final String PIN = "pin";

    /**
     * These share the values 1 and 2 with CONNECTED and DISCONNECTED below, so a stored int does
     * not by itself say which set it came from.
     */
    public final static int UNKNOWN = 0;
    public final static int AVAILABLE = 1;
    public final static int UNAVAILABLE = 2;

    public static final int CHIP_VENDOR_UNKNOWN = 0;
    public static final int CHIP_VENDOR_BRCM = 1;
    public static final int CHIP_VENDOR_QCOM = 2;
    public static final int CHIP_VENDOR_MARVEL = 3;
    public static final int CHIP_VENDOR_SPRD = 4;

    // Wi-Fi Direct connection states
    public static final int WIFI_DIRECT_STATE_PENDING = 0;
    public static final int WIFI_DIRECT_STATE_DISCONNECTED = 1;
    public static final int WIFI_DIRECT_STATE_CONNECTED_TO_THIS_DEVICE = 2;
    public static final int WIFI_DIRECT_STATE_CONNECTED_TO_OTHER_DEVICE = 3;


    /**
     * The DEV_TYPE_* and VD_DEVICE_TYPE_* sets hold the same values 0 to 4; VD_DEVICE_TYPE_MAX is
     * 5, one past the last type, so a valid type t satisfies 0 <= t < 5.
     */
    public static final int DEV_TYPE_UNKNOWN = 0;
    public static final int DEV_TYPE_TV = 1;
    public static final int DEV_TYPE_MOBILE = 2;
    public static final int DEV_TYPE_AV = 3;
    public static final int DEV_TYPE_PXD = 4;
    public static final int VD_DEVICE_TYPE_UNKNOWN = 0;
    public static final int VD_DEVICE_TYPE_TV = 1;
    public static final int VD_DEVICE_TYPE_MOBILE = 2;
    public static final int VD_DEVICE_TYPE_AV = 3;
    public static final int VD_DEVICE_TYPE_PXD = 4;
    public static final int VD_DEVICE_TYPE_MAX = 5;
    /**
     * Six, the same as ADV_LEN_BD_ADDR and ADV_LEN_P2P_MAC below.
     */
    public static final int LEN_ADDR_INFO = 6;
    public static final int LEN_SECURE_CODE = 4;
    public static final int LEN_AUTH_INFO = 3;
    public static final int PRODUCT_YEAR_2015 = 1;
    public static final int PRODUCT_YEAR_FROM_2016 = 2;
    public static final byte BLE_COMPANY_ID_1 = 0x75;
    public static final byte BLE_COMPANY_ID_2 = 0x00;
    /**
     * 117 is 0x0075, the two company ID bytes 0x75, 0x00 read as a little-endian 16-bit value; the
     * _OLD value 29952 is 0x7500, the same bytes read big-endian.
     */
    public static final int SAMSUNG_BLE_MANUFACTURE_ID = 117;
    public static final int SAMSUNG_BLE_MANUFACTURE_ID_OLD = 29952;

    public static final byte BLE_SRV_ID_WEARABLE = 2;
    public static final byte BLE_SRV_ID_QC_WITH_TV = 4;
    public static final byte BLE_SRV_ID_DISCOVERY = 9;
    public static final byte BLE_PACKET_FORMAT_OLD_VERSION = 1;
    public static final byte BLE_PACKET_FORMAT_VERSION = 0x42;

    // Advertisement packet layout: index and length of each field
    public static final int ADV_IDX_COMPANY_ID = 0;
    /**
     * Each field starts where the previous one ends: company ID at 0-1, version 2, service ID 3,
     * device type 4, status 5, available services 6, then the computed indices place the BD
     * address at 7-12, the P2P MAC at 13-18, the channel at 19 and registered devices at 20-25.
     */
    public static final int ADV_LEN_COMPANY_ID = 2;

    public static final int ADV_IDX_PACKET_VER = 2;
    public static final int ADV_LEN_PACKET_VER = 1;

    public static final int ADV_IDX_PACKET_SVC_ID = 3;
    public static final int ADV_LEN_PACKET_SVC_ID = 1;

    public static final int ADV_IDX_DEVICE_TYPE = 4;
    public static final int ADV_LEN_DEVICE_TYPE = 1;

    public static final int ADV_IDX_DEVICE_STATUS = 5;
    public static final int ADV_LEN_DEVICE_STATUS = 1;

    public static final int ADV_IDX_AVAILABLE_SVC = 6;
    public static final int ADV_LEN_AVAILABLE_SVC = 1;

    public static final int ADV_IDX_BD_ADDR = 7;
    public static final int ADV_LEN_BD_ADDR = 6;

    public static final int ADV_IDX_P2P_MAC = ADV_IDX_BD_ADDR + ADV_LEN_BD_ADDR; //7 + 6
    public static final int ADV_LEN_P2P_MAC = 6;

    public static final int ADV_IDX_P2P_CHANNEL = ADV_IDX_P2P_MAC + ADV_LEN_P2P_MAC; //13 + 6
    public static final int ADV_LEN_P2P_CHANNEL = 1;

    public static final int ADV_IDX_REGISTERED_DEVICES = ADV_IDX_P2P_CHANNEL + ADV_LEN_P2P_CHANNEL; //19 + 1
    public static final int ADV_LEN_REGISTERED_DEVICES = 6;

    /**
     * 20 + 6 = 26 bytes; a field added at the end needs its index computed from this sum and the
     * total moved to the new end.
     */
    public static final int ADV_LEN_TOTAL = ADV_IDX_REGISTERED_DEVICES + ADV_LEN_REGISTERED_DEVICES;

    /**
     * Single-bit flags 1, 2 and 4, combinable in one int.
     */
    public static final int FLAG_OCF_SUPPORTED = 1 << 0 ;
    public static final int FLAG_OWNED_STATUS = 1 << 1 ;
    public static final int FLAG_OCF_AVAILABLE = 1 << 2 ;


    public static final int GEARNAME_IDX_DEVTYPE = 7;

    // ServiceAvailable bitmap
    public static final int CON_AVAIL_BIT_WIFI = (1 << 0);
    /**
     * Bits 0 to 7 fill exactly one byte, the same width as ADV_LEN_AVAILABLE_SVC; with all set the
     * value is 0xFF.
     */
    public static final int CON_AVAIL_BIT_P2P = (1 << 1);
    public static final int CON_AVAIL_BIT_BT = (1 << 2);
    public static final int CON_AVAIL_BIT_BLE = (1 << 3);
    public static final int CON_AVAIL_BIT_CELL = (1 << 4);
    public static final int CON_AVAIL_BIT_NFC = (1 << 5);
    public static final int CON_AVAIL_BIT_MIC = (1 << 6);
    public static final int CON_AVAIL_BIT_SPK = (1 << 7);

    public static final int SCAN_REGISTER_TV_ONLY = 1;
    public static final int SCAN_ALL_TV = 2;

    /**
     * The byte cast is required for 0x80, which is 128 as an int and -128 as a byte, so a status
     * byte matches POWER_OFF only when compared as a byte or masked, not against the int 128.
     */
    public static final byte DEV_STATUS_POWER_OFF = (byte) 0x80;
    public static final byte DEV_STATUS_SA_REQUIRED = (byte) 0x40;
    public static final byte DEV_STATUS_SETUP_REQ = (byte) 0x20;
    public static final byte DEV_STATUS_POWER_ON = (byte) 0x01;
    public static final byte DEV_STATUS_AP_CONNECTED = (byte) 0x02;
    public static final byte DEV_STATUS_AP_CON_REQ = (byte) 0x04;
    public static final byte DEV_STATUS_P2P_CON_REQ = (byte) 0x10;

    public final static int CONNECTED = 1;
    public final static int DISCONNECTED = 2;

    public static final int UPDATE_REASON_SETTING_CHANGED = 1;
    public static final int UPDATE_REASON_AIRPLANE_MODE_CHANGED = 2;
    public static final int UPDATE_REASON_INITIALING = 3;


    /**
     * Bits 0 to 2 of one byte, combinable.
     */
    public static final byte ADDR_BIT_P2P = (1 << 0);
    public static final byte ADDR_BIT_BT = (1 << 1);
    public static final byte ADDR_BIT_INDICATION = (1 << 2);

    public static final byte WEARBLE_PURPOSE_SETUP = 0x01;

    /**
     * Wearable packet indices do not follow the ADV_IDX_* layout: device type sits at 3 here but
     * at 4 there.
     */
    public static final int WEARABLE_IDX_PURPOSE = 5;
    public static final int WEARABLE_IDX_DEVICE_TYPE = 3;
    public static final int WEARABLE_IDX_PACKAGENAME = 6;


    /**
     * Unlike DEV_STATUS_*, these are whole codes compared for equality: 0x03 equals POWER_ON |
     * PLAYING_SPLASH_MOVIE, so a bit test would confuse them.
     */
    public static final byte TV_STATUS_POWER_OFF = (byte) 0x80;
    public static final byte TV_STATUS_POWER_ON = 0x01;
    public static final byte TV_STATUS_PLAYING_SPLASH_MOVIE = 0x02;
    public static final byte TV_STATUS_IN_OOBE = 0x03;
    public static final byte TV_STATUS_IN_STORE_MODE = 0x04;
    public static final byte TV_STATUS_IN_OOB_CANCEL = 0x12;
    public static final byte TV_STATUS_IN_OOB_STARTED = 0x13;

    /**
     * Bits 0 and 1, combinable.
     */
    public static final byte PROXIMITY_BLE = 0x01;
    public static final byte PROXIMITY_CO_PRESENCE = (1 << 1);


    // Commands received from the TV
    public static final byte CMD_LANGUAGE_SET = 0x01;
    public static final byte CMD_OOB_SETUP = 0x02;
    /**
     * Tracks the highest command value, 2, so a new command above it needs this updated as well.
     */
    public static final byte CMD_MAX = CMD_OOB_SETUP;


    // 2016 standard device types
    public static final int STANDARD_2016_DEV_TYPE_PHONE = 1;
    public static final int STANDARD_2016_DEV_TYPE_TABLET = 2;
    /**
     * These numbers differ from DEV_TYPE_*: a TV is 6 here but 1 in DEV_TYPE_TV, so values must be
     * mapped between the two sets, not copied.
     */
    public static final int STANDARD_2016_DEV_TYPE_TV = 6;
    public static final int STANDARD_2016_DEV_TYPE_AV = 7;

    public static final int EASY_SETUP_PACKET_VER = 1;

    public static final byte OOB_STATE_SPLASH = 0x01;
    public static final byte OOB_STATE_WIT_LANGUAGE = 0x02;
    public static final byte OOB_STATE_WOUT_LANGUAGE = 0x03;
    public static final byte OOB_STATE_USER_CANCEL = 0x04;
    public static final byte OOB_STATE_SETUP_STARTED = 0x05;
}
