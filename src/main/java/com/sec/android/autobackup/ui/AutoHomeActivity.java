/*
 * Drives the auto-backup settings screen. It shows phone storage and the chosen USB drive, and
 * lets the user pick folders, name the backup folder, set an optional PIN and pick a size limit.
 * The settings are saved as a storage profile in the private "adb_prefs" preferences, and state
 * changes are broadcast. onCreate builds the views and listeners and takes the device list from
 * the launching intent; handleInitialConfig then replaces that list with any stored profile for
 * the saved peer. The folder-list, USB-selection and PIN screens report back through
 * onActivityResult, which updates the pending folders, device index and PIN held in fields.
 * StartBackup checks everything in a fixed order, commits the temporary profile and bucket size,
 * then finishes, while back and Up discard the pending folder choice.
 */
package com.sec.android.autobackup.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.tvbackup.ADBPermissionActivity;
import com.sec.android.autobackup.tvbackup.PairedDeviceDBHelper;
import com.sec.android.autobackup.tvbackup.SizeFormatter;
import com.sec.android.autobackup.tvbackup.StorageProfileADB;
import com.sec.android.autobackup.tvbackup.TvConst;
import com.sec.android.autobackup.ui.widget.ADBDriveProgressBar;
import com.sec.android.autobackup.ui.widget.DeviceProgressBar;
import com.sec.android.autobackup.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class AutoHomeActivity extends ADBPermissionActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_SELECT_USB_ACTIVITY below has package visibility rather than private.
     */
    private static final int REQUEST_FOLDER_LIST_FROM_PHONE = 211;
    private static final int REQUEST_SET_PASSWORD = 244;
    /**
     * Result codes of checkValidity. StartBackup maps each non-zero code to one of the messages
     * below, and any code it does not map falls back to the invalid-character message.
     */
    private static final int FOLDER_NAME_ERROR_INVALID_CHARACTER = 1;
    static final int FOLDER_NAME_ERROR_END_WITH_SPACE_OR_DOT = 2;
    static final int FOLDER_NAME_ERROR_RESERVED_WORD = 3;
    static final int FOLDER_NAME_ERROR_EMPTY_STRING = 4;
    static final int FOLDER_NAME_SUCCESS = 0;
    private static final String STRING_FOLDER_NAME_EMPTY_STRING = "Foldername cannot be empty";
    static final int REQUEST_SELECT_USB_ACTIVITY = 232;
    /**
     * Static, so it is shared by every instance of this activity; onCreate overwrites it from the
     * "isFromActivity" intent extra each time.
     */
    private static boolean isFromActivity = false;
    private static String PEER_BT_ADDRESS = "bt_address";
    private static String PEER_MAC_ADDRESS = "mac_address";
    private static String PEER_NAME = "peer_name";
    SharedPreferences sharedPreferences;
    String STRING_FOLDER_NAME_INVALID_CHARACTER = "Foldername contains illegal characters (:*?<>\"|/\\)";
    String STRING_FOLDER_NAME_INVALID_ENDING = "Foldername cannot begin with or end in space ( )";
    String STRING_FOLDER_NAME_RESERVED_WORD = " is a reserved keyword. Choose another folder name.";
    StorageProfileADB sp;
    TextView drivename;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    AlertDialog dialog2;
    AlertDialog.Builder builder2;
    RelativeLayout next;
    EditText newfoldername;
    EditText passWord2;
    PairedDeviceDBHelper pairedDeviceDBHelper;
    boolean isServiceOn;
    TextView phoneSize;
    DeviceProgressBar phoneStorageProgress;
    SeekBar seekBar;
    TextView usbSize;
    TextView usbTotalSize;
    ADBDriveProgressBar usbStorageProgress;
    String TAG;
    private String folderName;
    /**
     * Holds the list last shown on the folder row. It is the same list object handed to
     * setSelectedFolderNames, and it is sent to the folder-list screen as its "folders_list"
     * extra.
     */
    private ArrayList tempFolders;
    /**
     * PIN chosen in this session or loaded from the stored profile; null or empty means no PIN.
     * StartBackup refuses to continue when the switch is on but this is empty.
     */
    private String passwordSet;
    /**
     * folderSave and totalSize hold the folder choice from the last folder-list result.
     * savePreferences persists them only when both are non-null, and back or Up navigation sets
     * both to null to drop the choice.
     */
    private ArrayList folderSave;
    private String password;
    private EditText passWordView2;
    private Switch switchPasswordButton;
    private RelativeLayout folder_select;
    private RelativeLayout password_layout;
    private TextView passwordFlagView;
    private String selectedUsbName;
    boolean DBG = false;
    /**
     * setDevices replaces this, so it becomes null when the launching intent has no "DevicesList"
     * extra; mDevicesExists guards the reads.
     */
    ArrayList mDevices = new ArrayList();
    private BroadcastReceiver closeActivityReceiver;
    private IntentFilter closeActivityReceiverIntentFilter;
    private Long totalSize;
    /**
     * Base size for the bucket limit. setSeekBar always leaves it at 1,000,000,000, and
     * StartBackup multiplies it by the seek bar position over seekbarSteps.
     */
    private Long mTotalSize = 0L;
    /**
     * Index into mDevices of the drive shown. setDevices resets it to 0 and the USB-selection
     * result changes it. onResume unboxes it, so it must be set before the first resume, which
     * onCreate does through setDevices.
     */
    Integer mCurrentDeviceIndex;
    /**
     * Number of seek bar positions above zero; each step is one fifth of the 1 GB range, e.g.
     * position 2 gives 400 MB. handleInitialConfig uses a literal 5 for the reverse conversion, so
     * the two must change together.
     */
    int seekbarSteps = 5;
    private EditText passWordView;
    private View.OnClickListener passwordOnClickListener;
    private TextWatcher folderNameChangeWatcher;
    /**
     * nextClick is the drive row's listener by default; handleInitialConfig swaps in
     * nextClickDisabled when a stored profile is found.
     */
    View.OnClickListener nextClick;
    View.OnClickListener nextClickDisabled;

    /**
     * Set to true when the PIN screen returns a non-empty PIN.
     */
    boolean isPasswordSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auto_backup_setting);

        // Every setting of this screen lives in the private "adb_prefs" file, which the other
        // methods reopen by the same name.
        sharedPreferences = getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);

        pairedDeviceDBHelper = new PairedDeviceDBHelper(this);

        // The service switch defaults to on when it was never saved; onCreateOptionsMenu copies
        // this value into the menu switch.
        isServiceOn = sharedPreferences.getBoolean(TvConst.SERVICE_SWITCH, true);

        sharedPreferences.getString("storageProfileTemporary", "");


        // Listens for "action_close_home_activity" broadcasts for the lifetime of the activity;
        // onDestroy unregisters the receiver.
        closeActivityReceiverIntentFilter = new IntentFilter("action_close_home_activity");
        closeActivityReceiver = new AutoHomeReceiver(this);
        registerReceiver(closeActivityReceiver, closeActivityReceiverIntentFilter);

        TAG = this.getClass().getName();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The title is built from the stored peer name, which is empty when none has been
            // saved.
            actionBar.setTitle(getString(R.string.auto_data_backup_switch_title,
                    sharedPreferences.getString(PEER_NAME, "")));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setElevation(0);
        }
        // The status bar is drawn by the app in the screen's background colour instead of being
        // translucent.
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.adb_screen_bg_color));
        }

        next = (RelativeLayout) findViewById(R.id.selected_usb);
        passwordFlagView = (TextView) findViewById(R.id.password_flag);
        password_layout = (RelativeLayout) findViewById(R.id.layout_passcode);

        //This sets the click listener that opens the folder selection
        folder_select = (RelativeLayout) findViewById(R.id.layout_folder_select);
        folder_select.setOnClickListener(new SelectFoldersClickListener(this));

        switchPasswordButton = (Switch) findViewById(R.id.password_enable_switch);
        seekBar = (SeekBar) findViewById(R.id.limit_seekbar);
        drivename = (TextView) findViewById(R.id.adb_selected_usb_name);
        newfoldername = (EditText) findViewById(R.id.folder_name);
        // Default backup folder name built from the device model; handleInitialConfig replaces it
        // when a stored profile exists.
        newfoldername.setText(getString(R.string.device_name_backup_string_no_translation, Build.MODEL));
        // ADJUST_PAN pans the window so the focused folder name field stays above the keyboard,
        // instead of resizing the layout.
        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //This line sets selected folder names or sets the text to default if no folder has been selected till now
        setSelectedFolderNames(getFoldersFromPreferences());

        //This function sets the view for current phone storage
        setPhoneView();

        //This function sets the onClick listeners for the "next" button of the selected USB drive
        setClickListeners();

        // nextClick must already exist at this point, which is why setClickListeners runs first;
        // otherwise the row would get a null listener.
        next.setOnClickListener(nextClick);

        Intent intent = getIntent();

        // This may be null when the extra is missing; setDevices then stores null and
        // mDevicesExists reports no devices.
        ArrayList<StorageProfileADB> myList = (ArrayList<StorageProfileADB>) intent.getSerializableExtra("DevicesList");
        Log.d(TAG, "onCreate: myList = " + myList);

        isFromActivity = getIntent().getBooleanExtra("isFromActivity", false);
        Utils.setFromActivity(false);

        //This sets the devices list associated with this activity
        setDevices(myList);

        // Only the first device is shown at start. With no devices the USB row is filled only in
        // onResume, using placeholder sizes.
        if (mDevicesExists()) {
            setUsbView(0);
        }

        // Created before handleInitialConfig, which attaches it to the password row when a stored
        // PIN exists.
        passwordOnClickListener = new AutoHomePasswordClickListener(this);

        newfoldername.setImeOptions(EditorInfo.IME_ACTION_DONE);
        newfoldername.setOnEditorActionListener(new FolderNameEditorActionListener(this));

        //Watches folder name changes made by the user
        folderNameChangeWatcher = new FolderNameTextWatcher(this);
        // Added before handleInitialConfig, so the stored folder name that method sets also passes
        // through this watcher.
        newfoldername.addTextChangedListener(folderNameChangeWatcher);

        handleInitialConfig();

        // Attached last, so switchPasswordButton.setChecked(true) in handleInitialConfig does not
        // trigger this listener.
        switchPasswordButton.setOnCheckedChangeListener(new PasswordCheckedChangeListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v;
        // A press outside the focused EditText's visible screen rectangle removes its focus and
        // hides the keyboard. The event is still passed on, so the touched view handles it as
        // usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, matching the rectangle from
                // getGlobalVisibleRect.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onResume() {
        // Rebuilds both storage views on every resume, including returns from child screens. With
        // no devices, setUsbView falls back to its placeholder sizes.
        super.onResume();
        setPhoneView();
        setUsbView(mCurrentDeviceIndex);
    }

    /**
     * Checks run in a fixed order and the first failure wins: empty, forbidden characters, a space
     * at either end, then a reserved device name. The empty check must stay first because the
     * space check reads the first and last characters. Examples: "" gives 4; "a(b" gives 1 because
     * parentheses are in the pattern; " Backup" gives 2; "com3" gives 3 because the match ignores
     * case; "Backup 1" gives 0.
     */
    final int checkValidity(String str) {
        if (str == null || str.equals("") || str.length() == 0) {
            return FOLDER_NAME_ERROR_EMPTY_STRING;
        }
        if (str.contains("\\") || Pattern.compile("[():*?<>\"|/]").matcher(str).find()) {
            return FOLDER_NAME_ERROR_INVALID_CHARACTER;
        }
        // Only a space in the first or last position fails here.
        if ((str.charAt(str.length() - 1) == ' ') || (str.charAt(0) == ' ')) {
            return FOLDER_NAME_ERROR_END_WITH_SPACE_OR_DOT;
        }

        // Only an exact whole-name match counts, so "CON.txt" or "COM10" pass.
        String device_reserved_keywords[] = {"CON", "PRN", "AUX", "NUL",
                "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
                "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"};
        for (String reserved_word : device_reserved_keywords) {
            if (str.equalsIgnoreCase(reserved_word)) {
                return FOLDER_NAME_ERROR_RESERVED_WORD;
            }
        }
        return FOLDER_NAME_SUCCESS;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_adbbackup_home, menu);


        //Need to get view to set switch position
        try {
            // The switch sits inside the action view of the first menu item. Any failure to reach
            // it, such as a missing action view, lands in the catch, and the menu is still shown.
            Switch serviceSwitch = (Switch) menu.getItem(0).getActionView().findViewById(R.id.switch1);

            serviceSwitch.setVisibility(View.INVISIBLE);
            // The hidden switch mirrors the saved state, and switchADBUtil writes that same state
            // back to the preferences.
            serviceSwitch.setChecked(isServiceOn);
            Log.d(TAG, "onCreateOptionsMenu: setting it enabled = " + isServiceOn);
            switchADBUtil(isServiceOn);


        } catch (Exception e) {
            Log.d(TAG, "onCreateOptionsMenu: exception is " + e.getStackTrace());
            e.printStackTrace();
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Handle item selection
        switch (item.getItemId()) {
            // Up discards the unsaved folder choice so savePreferences cannot persist it later,
            // then closes without a toast or broadcast.
            case android.R.id.home:
                folderSave = null;
                totalSize = null;
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Back discards the unsaved folder choice like Up, but also tells the user nothing was
        // saved and sends "ble_scan_off" before closing.
        folderSave = null;
        totalSize = null;
        Toast.makeText(this, getString(R.string.config_not_saved), Toast.LENGTH_SHORT).show();
        sendBroadcast(new Intent("ble_scan_off"));
        super.onBackPressed();
    }

    /**
     * Only builds the two listeners; onCreate attaches nextClick, and handleInitialConfig may
     * switch the row to nextClickDisabled.
     */
    private void setClickListeners() {
        nextClick = new SelectUsbClickListener(this);
        nextClickDisabled = new DeviceChangeClickListener(this);
    }

    /**
     * Reads free and total bytes of primary external storage, shows the free amount and fills the
     * bar with the used percentage. Example: 64,000,000,000 total and 16,000,000,000 free gives
     * 48e9*100/64e9 = 75. The products are computed in long before the division.
     */
    private void setPhoneView() {
        View v = findViewById(android.R.id.content);

        phoneSize = (TextView) v.findViewById(R.id.adb_device_available_size);
        phoneStorageProgress = (DeviceProgressBar) v.findViewById(R.id.adb_progressbar_phoneid);

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        Long free = statFs.getAvailableBlocksLong() *
                statFs.getBlockSizeLong();
        Long total = statFs.getBlockCountLong() *
                statFs.getBlockSizeLong();

        phoneSize.setText(getString(R.string.available_space, SizeFormatter.format(free)));

        phoneStorageProgress.setProgress((int) (((total - free) * 100) / total));
        // Passes the phone total with flag false, so setSeekBar first looks at the saved
        // "total_size".
        setSeekBar(total, false);
    }

    /**
     * Returns null, not an empty list, when nothing was saved or the saved set is empty; the
     * caller then shows the default folder label. A string set has no fixed order, so the names
     * may appear in any order.
     */
    private ArrayList getFoldersFromPreferences() {
        ArrayList folders = null;
        SharedPreferences settings = getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        Set<String> set = settings.getStringSet("filePathSave", null);
        if (set != null && !set.isEmpty()) {
            folders = new ArrayList<String>(set);
        }
        return folders;
    }

    /**
     * Sets up a bar with seekbarSteps positions and its label, and installs the listener that
     * updates the label. With flag false, a saved "total_size" above zero replaces the passed
     * size; with flag true, used after a folder result, the passed size is taken as is. Label
     * example: position 3 gives 3/5 = 0.6, times 1000 MB, truncated to two decimals, shown as
     * "600.0MB".
     */
    private void setSeekBar(Long Totalsize, boolean flag) {
        final TextView seekBarValue = (TextView) findViewById(R.id.seek_bar_value);
        seekBar.setMax(seekbarSteps);
        seekBar.setKeyProgressIncrement(1);
        if (flag == false) {
            SharedPreferences settings = getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
            Long new_total = settings.getLong("total_size", 0);
            if (new_total > 0)
                Totalsize = new_total;
        }
        mTotalSize = Totalsize;
        // The seekbar range is always 1 GB, whatever size was passed in
        Long usbSizeLimit = 1000000000L;
        mTotalSize = 1000000000L;
        // This reads the bar's current position, so calling this method again from onResume or a
        // folder result keeps the user's choice.
        float progressRatio = (float) seekBar.getProgress() / seekbarSteps;
        seekBarValue.setText(String.valueOf((int) (progressRatio * (usbSizeLimit.longValue() / 1000000L) * 100.0F) / 100.0F) + "MB");
        seekBar.setOnSeekBarChangeListener(new UsageSeekBarListener(this, usbSizeLimit, seekBarValue));
    }

    /**
     * Shows the drive at index in mDevices and publishes its id, sizes and name through Utils,
     * which StartBackup later reads to build the profile. Without devices, the placeholders 100000
     * total and 25000 free draw a 75 percent bar, and the name is whatever Utils last held.
     */
    private void setUsbView(int index) {
        Long total = 100000L;
        Long free = 25000L;
        Log.d("AutoHomeActivity", "index" + index);
        usbSize = (TextView) findViewById(R.id.adb_usbstorage_available_size);
        usbTotalSize = (TextView) findViewById(R.id.adb_usbstorage_total_size);
        Log.d("AutoHomeActivity", "usbSize" + usbSize);

        usbStorageProgress = (ADBDriveProgressBar) findViewById(R.id.adb_progressbar_usbstorage);

        if (mDevicesExists()) {
            Log.d(TAG, "setUsbView: index = " + index);
            Log.d(TAG, "setUsbView: device = " + mDevices.get(index));

            // mDevices.get throws for an index outside the list; callers pass 0,
            // mCurrentDeviceIndex or the index returned by the selection screen.
            Utils.setProfileId(((StorageProfileADB) mDevices.get(index)).getProfileId());
            Utils.setTotalUSBSize(((StorageProfileADB) mDevices.get(index)).getTotalSize());
            Utils.setAvailableUSBSize(((StorageProfileADB) mDevices.get(index)).getAvailableSize());
            Utils.setUSBName(((StorageProfileADB) mDevices.get(index)).getDriveName());

            // The values are read back from Utils, so the bar uses the same numbers that
            // StartBackup will save.
            total = Utils.getTotalUSBSize();
            free = Utils.getAvaiableUSBSize();
            Log.d("AutoHomeActivity", "total" + total);
            Log.d("AutoHomeActivity", "free" + free);
            usbSize.setText(getString(R.string.available_space, SizeFormatter.format(((StorageProfileADB) mDevices.get(index)).getAvailableSize())));
            usbTotalSize.setText(getString(R.string.total_space, SizeFormatter.format(((StorageProfileADB) mDevices.get(index)).getTotalSize())));
        }
        // Used percentage, e.g. total 32,000,000,000 and free 8,000,000,000 gives 75; the
        // secondary bar is cleared each time.
        usbStorageProgress.setProgress((int) ((total - free) * 100 / total));
        usbStorageProgress.setSecondaryProgress(0);

        drivename.setText(Utils.getUSBName());
    }

    /**
     * Only the first element is checked for null; computeTVFreeSize and computeTVTotalSize skip
     * later null entries themselves.
     */
    final boolean mDevicesExists() {
        Log.d(TAG, "mDevicesExists: mDevices = " + mDevices);

        return mDevices != null && mDevices.size() > 0 && mDevices.get(0) != null;
    }

    /**
     * Opens the PIN screen; its answer arrives in onActivityResult under REQUEST_SET_PASSWORD.
     */
    public void passwordLayoutClicked() {

        Intent intent = new Intent(this, PasswordActivity.class);
        startActivityForResult(intent, REQUEST_SET_PASSWORD);
    }

    /**
     * Persists the folder choice only when a folder-list result arrived in this instance and was
     * not discarded by back or Up; otherwise nothing is written. The paths go into a fresh set, so
     * duplicates collapse and order is lost. commit writes synchronously, so StartBackup's read of
     * "filePathSave" right after sees the new set.
     */
    public void savePreferences(Context _ctx) {
        Set<String> set = new HashSet<String>();
        SharedPreferences pref = _ctx.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (folderSave != null && totalSize != null) {
            set.addAll(folderSave);
            editor.putString("SelectedFilePath", "SelectedFilePath");
            editor.putStringSet("filePathSave", set);
            editor.putLong("total_size", totalSize);

            editor.commit();
        }

    }

    /**
     * Runs its checks in order, and any failure shows a toast and leaves the screen open: drive
     * space, folder name validity, a PIN when the switch is on, and at least one saved folder.
     * Only then are the temporary profile and bucket size committed, a broadcast sent and the
     * activity finished.
     */
    public void StartBackup(View view) {

        // Reads the size Utils got from the last setUsbView call, so zero or less means the
        // displayed drive has no free space.
        if (Utils.getAvaiableUSBSize() <= 0) {
            Toast.makeText(this, "Pen drive is full select another pen drive", Toast.LENGTH_SHORT).show();
        } else {

            sharedPreferences = getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
            // Folders are saved before validation, so a chosen folder list is kept even when a
            // later check stops the backup.
            savePreferences(this);

            Log.d(TAG, "StartBackup: passwordset = " + (passwordSet != null && !passwordSet.equals("")));
            Log.d(TAG, "StartBackup: Pin in utils = " + (Utils.getPin() != null));

            int result = checkValidity(newfoldername.getText().toString());
            if (result != FOLDER_NAME_SUCCESS) {
                String msg = STRING_FOLDER_NAME_INVALID_CHARACTER;
                if (result == FOLDER_NAME_ERROR_END_WITH_SPACE_OR_DOT) {
                    msg = STRING_FOLDER_NAME_INVALID_ENDING;
                } else if (result == FOLDER_NAME_ERROR_RESERVED_WORD) {
                    msg = (newfoldername.getText().toString()) + STRING_FOLDER_NAME_RESERVED_WORD;
                } else if (result == FOLDER_NAME_ERROR_EMPTY_STRING) {
                    msg = STRING_FOLDER_NAME_EMPTY_STRING;
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            // With the switch off, both PIN fields are cleared, so the saved profile carries an
            // empty PIN.
            if (switchPasswordButton.isChecked() == true) {
                if (passwordSet == null || passwordSet.equals("")) {
                    Toast.makeText(this, getString(R.string.password_not_set), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                password = "";
                passwordSet = "";
            }

            // Reads the set that savePreferences just committed, or one saved in an earlier
            // session.
            Set<String> set = sharedPreferences.getStringSet("filePathSave", null);

            if (set == null || set.size() == 0) {
                Toast.makeText(this, getString(R.string.folders_not_selected), Toast.LENGTH_SHORT).show();
                return;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // These are the last saved folder name and PIN; both are null on the first run, so the
            // first save always counts as a change.
            String pinChanged = sharedPreferences.getString("pin_changed", null);
            String folderNameChanged = sharedPreferences.getString("folder_name_chamged", null);


            // A change in either the folder name or the PIN sets "password_folder_changed" and
            // records the new values for the next comparison. When nothing changed, the flag keeps
            // whatever value it already had.
            if (((newfoldername != null && !newfoldername.getText().toString().equals(folderNameChanged)) ||
                    (passwordSet != null && !passwordSet.equals(pinChanged)))) {
                editor.putString("folder_name_chamged", newfoldername.getText().toString());
                editor.putString("pin_changed", passwordSet);
                editor.putBoolean("password_folder_changed", true);
            }


            Log.d(TAG, "StartBackup: sending request for clearing error list");

            // Sent before the new profile is saved.
            sendBroadcast(new Intent("reset_error_map"));

            Gson gson = new Gson();
            // Built from the drive values Utils holds for the displayed device, plus the typed
            // folder name and passwordSet, which is empty when the switch is off.
            String profileNew = gson.toJson(new StorageProfileADB(Utils.getProfileId(), Utils.getUSBName(), Utils.getTotalUSBSize().longValue(), Utils.getAvaiableUSBSize(), newfoldername.getText().toString(), passwordSet));

            editor.putString("storageProfileTemporary", profileNew);

            Log.d(TAG, "StartBackup: saving temp profile");

            // Bucket size in bytes: 1,000,000,000 times the position over 5, e.g. position 3 gives
            // 600,000,000, and position 0 stores 0.
            editor.putLong(TvConst.BUCKET_SIZE, mTotalSize * seekBar.getProgress() / seekbarSteps);

            editor.commit();

            // commit() above is synchronous, so this read sees the flag written above in this
            // same call.
            if (sharedPreferences.getBoolean("password_folder_changed", false)) {
                Log.d(TAG, "StartBackup: requesting SET_FOLDERNAME_PIN");
                sendBroadcast(new Intent("set_current_state_to_selected_usb"));
            } else {
                Log.d(TAG, "StartBackup: Doing everything BUT saying anything to TV");
                Toast.makeText(this, getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
            }

            // Finishes on both branches, so onDestroy then finds the temporary profile present and
            // does not send the disconnect broadcast.
            finish();

        }
    }

    /**
     * Keeps the list by reference and always resets the index to 0, so a later selection index
     * refers to this new list.
     */
    public void setDevices(ArrayList devices) {
        this.mDevices = devices;
        mCurrentDeviceIndex = 0;
    }

    @Override
    public void onDestroy() {
        // Unregistering is wrapped so that any exception is logged and the rest of the teardown
        // still runs.
        try {
            registerReceiver(closeActivityReceiver, closeActivityReceiverIntentFilter);
            unregisterReceiver(closeActivityReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: error unregistering receiver ", e);
            e.printStackTrace();
        }

        // Clears both Utils flags on every destroy, whether or not a profile was saved.
        Utils.setFromActivity(false);
        Utils.setAutoHomeActivity(false);

        sharedPreferences = getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);

        Log.d(TAG, "onDestroy: temp profile present = " + (sharedPreferences.getString("storageProfileTemporary", null) != null));
        Log.d(TAG, "onDestroy: perm profile present = " + (sharedPreferences.getString("storageProfilePermanent", null) != null));

        // The disconnect broadcast goes out only when neither a temporary nor a permanent profile
        // has been saved; a missing key counts as empty through the "" default.
        if (sharedPreferences.getString("storageProfileTemporary", "").equals("") && sharedPreferences.getString("storageProfilePermanent", "").equals("")) {
            Intent btDisconnectIntent = new Intent("disconnect_bt_spp_connection");
            btDisconnectIntent.putExtra("clean_stuff", 2);
            sendBroadcast(btDisconnectIntent);
        }

        super.onDestroy();
    }

    public void switchPassword() {
        // When the switch is checked, the PIN screen opens. When it is not, the PIN is cleared at
        // once, the row label returns to its grey default, and the row's click listener is removed
        // so tapping it no longer opens the PIN screen.
        if (switchPasswordButton.isChecked() == true) {

            Intent intent = new Intent(this, PasswordActivity.class);
            startActivityForResult(intent, REQUEST_SET_PASSWORD);
        } else {
            passwordSet = "";
            passwordFlagView.setText(getString(R.string.password_sub_header));
            passwordFlagView.setTextColor(Color.parseColor("#979797"));
            password_layout.setOnClickListener(null);
        }
    }

    public void selectFolders(View v) {
        // onRequestPermission below acts on codes 1, 2 and 3 for READ_EXTERNAL_STORAGE.
        checkForPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected void onRequestPermission(int requestCode, String permission) {
        // Code 1 opens the folder list only when the media store has at least one image or video
        // under MainActivity.internalPath, passing the current tempFolders. Code 2 closes this
        // screen and code 3 shows the manage-permission dialog; other codes and permissions do
        // nothing.
        Log.d(TAG, "onRequestPermission()");
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            switch (requestCode) {
                case 1:
                    ArrayList imagesPath = getDeviceImagesPath();
                    ArrayList videosPath = getDeviceVideosPath();
                    if (imagesPath.size() > 0 || videosPath.size() > 0) {
                        Intent intentShowFileList = new Intent(this,
                                FileListDisplayActivity.class);
                        // tempFolders is null until a non-empty folder list has been shown, and
                        // the extra is then null too.
                        intentShowFileList.putStringArrayListExtra("folders_list", getTempFolders());
                        startActivityForResult(intentShowFileList,
                                REQUEST_FOLDER_LIST_FROM_PHONE);
                    } else {
                        Toast.makeText(this, getString(R.string.no_data_backup),
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 2:
                    finish();
                    break;
                case 3: {
                    showManagePermissionDialog(permission);
                    break;
                }
            }
        }
    }

    /**
     * Scans the external image table ordered by _ID and keeps the DATA paths that contain
     * MainActivity.internalPath. A null cursor yields an empty list, and an opened cursor is
     * closed in the finally block.
     */
    private ArrayList getDeviceImagesPath() {
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images
                .Media._ID};
        Cursor cursor = getApplicationContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media._ID);
        if (cursor == null) {
            return new ArrayList();
        }
        // The capacity is the full row count, even though filtering may keep fewer paths.
        ArrayList imagePath = new ArrayList(cursor.getCount());
        try {
            if (cursor.moveToFirst()) {
                final int image_path_col = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {
                    String path = cursor.getString(image_path_col);
                    if (path.contains(MainActivity.internalPath))
                        imagePath.add(path);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Same scan as getDeviceImagesPath, over the external video table.
     */
    private ArrayList getDeviceVideosPath() {
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media
                ._ID};
        Cursor cursor = getApplicationContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media._ID);
        if (cursor == null) {
            return new ArrayList();
        }
        ArrayList videoPath = new ArrayList(cursor.getCount());
        try {
            if (cursor.moveToFirst()) {
                final int video_path_col = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                do {
                    String path = cursor.getString(video_path_col);
                    if (path.contains(MainActivity.internalPath))
                        videoPath.add(path);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return videoPath;
    }

    /**
     * When a peer Bluetooth address is saved and the database holds a profile for it, that profile
     * replaces the device list and restores the folder name, PIN, seek bar position and folder
     * label. It is also stored as the permanent profile when none exists yet. With no saved
     * address or no stored profile, nothing changes and the intent's list stays in effect.
     */
    public void handleInitialConfig() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);

        String peerDevice = pref.getString(PEER_BT_ADDRESS, "");
        StorageProfileADB storedProfile = null;

        if (!peerDevice.equals("")) {
            storedProfile = pairedDeviceDBHelper.getProfile(peerDevice);
            if (storedProfile != null) {
                ArrayList<StorageProfileADB> profiles = new ArrayList<>();
                profiles.add(storedProfile);
                setDevices(profiles);

                // The permanent profile is written only once; an existing one is not overwritten
                // here.
                if (pref.getString("storageProfilePermanent", "").equals("")) {
                    Gson gson = new Gson();
                    String profileJSON = gson.toJson(storedProfile);

                    pref.edit().putString("storageProfilePermanent", profileJSON).commit();
                }

            }
        }
        if (storedProfile != null) {
            selectedUsbName = storedProfile.getDriveName();
            String currentUsb = storedProfile.getProfileId();
            // Once a stored profile exists, the drive row gets the other listener.
            next.setOnClickListener(nextClickDisabled);

            boolean found = false;
            // mDevices was just replaced by the one-element list holding storedProfile, so the match
            // is made against that entry.
            for (int i = 0; i < mDevices.size(); i++) {

                if (((StorageProfileADB) mDevices.get(i)).getProfileId().equals(currentUsb)) {
                    setUsbView(i);
                    found = true;

                    newfoldername.setText(storedProfile.getFolderName());
                    newfoldername.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    passwordSet = storedProfile.getPin();
                    //updating Password
                    if (passwordSet != null && !passwordSet.equals("")) {
                        passwordFlagView.setText("ON");
                        passwordFlagView.setTextColor(getColor(R.color.configuration_screen_text_color));
                        password_layout.setOnClickListener(passwordOnClickListener);
                        switchPasswordButton.setChecked(true);
                    }

                    // Reverses the bucket computation in StartBackup: 600,000,000 * 5 /
                    // 1,000,000,000 gives position 3, and values between steps round down.
                    Long newTotalSize = pref.getLong(TvConst.BUCKET_SIZE, 0);
                    seekBar.setProgress((int) ((newTotalSize * 5) / 1000000000L));


                    // The folder row is restored from the saved paths; a null set shows the
                    // default label.
                    Set<String> set = pref.getStringSet("filePathSave", null);
                    if (set != null) {
                        setSelectedFolderNames(new ArrayList(set));
                    } else {
                        setSelectedFolderNames(null);
                    }
                    break;
                }
            }

            if (!found) {
                // fall back to the first device
                setUsbView(0);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child screen has its own branch: folder list, USB selection and PIN.
        if (requestCode == REQUEST_FOLDER_LIST_FROM_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult request code " + requestCode + " result code "
                        + resultCode);
                if (data != null) {
                    Log.d(TAG, "onActivityResult ");
                    // folderSave and totalSize are set here but written only later, by
                    // savePreferences.
                    folderSave = data.getStringArrayListExtra("folders_list");
                    // A missing extra gives 0, which still counts as non-null for savePreferences.
                    totalSize = data.getLongExtra("total_size", 0);
                    setSelectedFolderNames(folderSave);

                    // A positive total from the folder screen goes to setSeekBar with flag true,
                    // skipping the saved total. Zero refreshes the phone view instead, which also
                    // rebuilds the seek bar.
                    Long newTotalSize = data.getLongExtra("total_size", 0);
                    if (newTotalSize > 0) {
                        setSeekBar(newTotalSize, true);
                    } else {
                        setPhoneView();
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_USB_ACTIVITY) {
            // The resultCode is not checked here; any returned data selects the index, defaulting
            // to 0.
            if (data != null) {
                mCurrentDeviceIndex = data.getIntExtra("selected_index", 0);
                Log.d(TAG, "onActivityResult: setting the USB view to " + mCurrentDeviceIndex);
                setUsbView(mCurrentDeviceIndex);
            }
        } else if (requestCode == REQUEST_SET_PASSWORD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // An empty or missing PIN keeps the previous passwordSet, so a cancelled PIN
                // screen does not clear an earlier PIN.
                String newPassword = data.getStringExtra("password_set_by_user");
                if (newPassword != null && !newPassword.equals("")) {
                    passwordSet = newPassword;
                    isPasswordSave = true;
                } else {
                    Log.d(TAG, "onActivityResult: cancel must have been pressed, not changing password");
                }

                Log.d(TAG, "onActivityResult: password set = " + (passwordSet != null && !passwordSet.equals("")));
            }
            // Runs for every PIN result, including cancel. With a PIN the row shows ON and becomes
            // tappable; otherwise the label resets and the switch is unchecked.
            if (passwordSet != null && !passwordSet.equals("")) {
                passwordFlagView.setText("ON");
                passwordFlagView.setTextColor(getColor(R.color.configuration_screen_text_color));
                password_layout.setOnClickListener(passwordOnClickListener);
            } else {
                passwordFlagView.setText(getString(R.string.password_sub_header));
                passwordFlagView.setTextColor(Color.parseColor("#979797"));
                switchPasswordButton.setChecked(false);
            }
        }
    }

    /**
     * Returns the part after the last '/': "/storage/DCIM/Camera" gives "Camera", a string without
     * '/' comes back whole, and one ending in '/' gives "".
     */
    private String extractName(String s) {
        int i = s.length() - 1;
        while (i >= 0 && s.charAt(i) != '/') {
            i--;
        }
        i++;
        return s.substring(i);
    }

    /**
     * Null and empty lists both show the default label, and tempFolders is updated only for a
     * non-empty list. Its last path segments are joined with ", ", e.g. ["/sdcard/DCIM",
     * "/sdcard/Music"] gives "DCIM, Music". If the joined text is empty, the default label is
     * shown.
     */
    private void setSelectedFolderNames(ArrayList<String> folderNames) {
        String names = "";
        if (folderNames != null && folderNames.size() == 0) {
            names = getString(R.string.folder_select_sub_header);
            ((TextView) (findViewById(R.id.folder_select))).setText(names);
        } else {
            if (folderNames != null) {
                saveFolders(folderNames);
                for (int i = 0; i < folderNames.size(); i++) {
                    if (i != 0) {
                        names += ", ";
                    }
                    names += extractName(folderNames.get(i));
                }
            }
            if (names.equals("")) {
                names = getString(R.string.folder_select_sub_header);
            }
            ((TextView) (findViewById(R.id.folder_select))).setText(names);
        }
    }

    /**
     * tempFolders ends up as the caller's list object itself, so later edits to that list also
     * change what getTempFolders returns.
     */
    private void saveFolders(ArrayList<String> folders) {
        if (tempFolders == null) {
            tempFolders = new ArrayList<String>();
        }
        tempFolders = folders;
    }

    private ArrayList getTempFolders() {
        return tempFolders;
    }

    /**
     * Persists the switch's new state through switchADBUtil.
     */
    public void switchADB(View view) {
        Log.d("AutoHomeActivity", "switchADB: abhi aaye");
        switchADBUtil(((Switch) view).isChecked());
    }

    /**
     * commit writes synchronously; onCreate reads this key with true as its default.
     */
    public void switchADBUtil(boolean isCheck) {
        sharedPreferences = getApplicationContext().getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(TvConst.SERVICE_SWITCH, isCheck).commit();
    }

    /**
     * Compares fully qualified class names against every running service the system reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Focuses the folder name field, moves the cursor to the end and asks for the keyboard; the
     * null check covers a missing input method service.
     */
    public void enableEditText(View view) {

        newfoldername.requestFocus();
        // move the cursor to the end of the current text
        newfoldername.setSelection(newfoldername.getText().toString().length());

        InputMethodManager mgr =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != mgr)
            mgr.showSoftInput(newfoldername, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sums available bytes over all devices, counting null entries as 0. Gives 0 when the list is
     * missing, empty or starts with null.
     */
    private Long computeTVFreeSize() {
        Long size = 0L;
        if (mDevicesExists()) {
            for (int i = 0; i < mDevices.size(); i++) {
                size += (((StorageProfileADB) mDevices.get(i) != null) ? ((StorageProfileADB) mDevices.get(i)).getAvailableSize() : 0);
            }

        }
        Log.d(TAG, "computeTVFreeSize: tv free size = " + size);
        return size;
    }

    /**
     * Same sum as computeTVFreeSize, over total bytes.
     */
    private Long computeTVTotalSize() {
        Long size = 0L;
        if (mDevicesExists()) {
            for (int i = 0; i < mDevices.size(); i++) {
                size += (((StorageProfileADB) mDevices.get(i) != null) ? ((StorageProfileADB) mDevices.get(i)).getTotalSize() : 0);
            }

        }
        Log.d(TAG, "computeTVTotalSize: tv total size = " + size);
        return size;
    }

}
