/*
 * Builds the backup screen for one storage profile. It picks the profile, shows one row per item
 * type from a resource array, and lets the user toggle types and then either start a backup or, in
 * edit mode, change the folder name and chosen types. Each resume first fills the list with
 * disabled zero-size rows, then registers a listener and asks the shared DataManager to load real
 * data. A running total of checked sizes and mBackupMode (EXISTING or EDIT) decide which buttons,
 * menu items and action bar views are shown and enabled. Click and text listeners are separate
 * classes that hold this fragment.
 */
package com.sec.android.autobackup.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sec.android.autobackup.EditMode;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives row taps from UserFileAdapter through onItemClick.
 */
public class BackupFragment extends Fragment implements UserFileAdapter.OnItemClickListener {
    static final String TAG = BackupFragment.class.getSimpleName();
    private static final int MENU_DELETE_PROFILE = 1;
    private static final int MENU_EDIT_PROFILE = 2;

    /**
     * Re-read on every resume: from StorageProfileManager when connected, otherwise from the
     * launching intent's backup_profile extra.
     */
    StorageProfile mUsbProfile;
    UserFileAdapter mAdapter;
    boolean isFromSettings;
    /**
     * Defaults to true, so only a launch from settings can mark the device as disconnected,
     * through the is_connected extra.
     */
    boolean mIsConnected = true;
    /**
     * True from onCreate until the first onPause; later resumes see false because only onCreate
     * sets it.
     */
    boolean mReloadSelection;
    /**
     * Set to true by each row toggle in handleListItemOnClick.
     */
    boolean mChangesMadeNotSaved;
    /**
     * Sum of DataManager content sizes of the checked rows. It is adjusted on each toggle and
     * recomputed by updateBackupContentSize; for example, checked rows of 100 and 250 give 350.
     */
    private long mTotalContentSize;
    private RelativeLayout mProfileSubHeader;
    EditText mFolderName;
    private Button mStartButton;
    private EditMode mBackupMode;
    private View mMainView;
    private ActionBar mActionBar;
    private Button mSaveButton;
    private DataManager mDataManager;
    private ListView mListView;
    private Drawable mFolderNameBackground;
    /**
     * These listeners are built once per instance with a reference to this fragment, and they
     * survive configuration changes along with the retained instance.
     */
    private View.OnClickListener mProcessStartListener = new BackupStartClickListener(BackupFragment.this);
    private View.OnClickListener mCancelEditProfileListener = new BackupEditDoneClickListener(
            BackupFragment.this);
    private View.OnClickListener mSaveEditProfileListener = new BackupSaveClickListener(
            BackupFragment.this);
    private DataManager.dataFileListener mDataFileListener = new BackupDataFilesListener(BackupFragment.this);
    private TextWatcher mFolderRenameWatcher = new BackupFolderNameWatcher(BackupFragment.this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        isFromSettings = getActivity().getIntent().getBooleanExtra("isFromSettings",
                false);
        if (isFromSettings) {
            mIsConnected = getActivity().getIntent().getBooleanExtra("is_connected",
                    false);
        }
        if (mIsConnected) {
            mUsbProfile = StorageProfileManager.getProfile(getActivity());
        } else {
            mUsbProfile = getActivity().getIntent().getParcelableExtra(
                    "backup_profile");
        }

        // Without a profile or write permission the activity is finished and none of the setup
        // below runs.
        if (mUsbProfile == null
                || !Utils.hasPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getActivity().finish();
        } else {
            // The instance survives configuration changes, so onCreate is not repeated and fields
            // such as mBackupMode carry over; onCreateView relies on this to rebuild the list in
            // EDIT mode.
            setRetainInstance(true);
            mDataManager = DataManager.getInstance(getActivity(),
                    "processBackup", isFromSettings);
            // The shared DataManager is cleared once per fragment creation, not on each resume or
            // rotation.
            mDataManager.clearHashMap();
            mReloadSelection = true;
            mBackupMode = EditMode.EXISTING;
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        mMainView = inflater.inflate(R.layout.fragment_process_layout, parent, false);
        mProfileSubHeader = (RelativeLayout) mMainView.findViewById(R.id.section_divider);
        mListView = (ListView) mMainView.findViewById(R.id.user_file_list_layout);
        mListView.setVisibility(View.VISIBLE);
        // From settings, the USB info block replaces the device info block.
        if (isFromSettings) {
            RelativeLayout profileInfoLayout = (RelativeLayout) mMainView
                    .findViewById(R.id.usb_device_info_layout);
            RelativeLayout profileUsbInfo = (RelativeLayout) mMainView
                    .findViewById(R.id.usb_info_layout);
            profileInfoLayout.setVisibility(View.GONE);
            profileUsbInfo.setVisibility(View.VISIBLE);
        }
        mAdapter = new UserFileAdapter(getActivity(), BackupFragment.this);
        // Only reachable when the view is recreated after EDIT was entered, because onCreate sets
        // EXISTING; the list is then rebuilt from DataManager's current state.
        if (mBackupMode == EditMode.EDIT) {
            initBackupData();
        }
        initHeaderView(mMainView);
        setUpActionBar();
        return mMainView;
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume()");
        super.onResume();
        // Re-read on each resume so that changes made while paused are picked up.
        if (mIsConnected) {
            mUsbProfile = StorageProfileManager.getProfile(getActivity());
        } else {
            mUsbProfile = getActivity().getIntent().getParcelableExtra(
                    "backup_profile");
        }

        if (mUsbProfile == null) {
            getActivity().finish();
        } else {
            if (isFromSettings) {
                Utils.displayUSBProfileInfo(getActivity(), mMainView, mUsbProfile);
            } else {
                Utils.displayDeviceInfo(getActivity(), mMainView,
                        "processBackup");
            }

            // The profile sub-header shows only for a connected profile opened from settings.
            if (isFromSettings && mIsConnected) {
                mProfileSubHeader.setVisibility(View.VISIBLE);
            } else {
                mProfileSubHeader.setVisibility(View.GONE);
            }
            // Placeholder rows with zero counts and sizes, all disabled and with tab clicks off,
            // stay until data is loaded into the list.
            zeroInitBackupData();

            // The listener is set before initData so that it is already in place when loading
            // starts.
            mDataManager.setDataFileListener(mDataFileListener);
            Log.d(TAG, "Initdata is called from backup fragment");
            mDataManager.initData(getActivity(), "processBackup");

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mReloadSelection = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The action bar belongs to the activity and outlives this fragment, so the custom view
        // and up arrow set here are turned off.
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While a process is running on a connected device, nothing is added and super is not
        // called, so the fragment contributes no items.
        if (!Utils.isProgressRunning() || !mIsConnected) {
            if (EditMode.EDIT == mBackupMode) {
                // EDIT mode drops all items and shows Cancel and Save in a custom action bar view.
                // This runs on every menu rebuild and inflates a fresh view each time.
                menu.clear();
                displayEditModeAction();
            } else if ((EditMode.EXISTING == mBackupMode) && (mUsbProfile != null)
                    && (!TextUtils.isEmpty(mUsbProfile.getDeviceName()))) {
                // Edit is offered only for a connected device, while Delete also appears for a
                // disconnected profile.
                if (mIsConnected) {
                    menu.add(Menu.NONE, MENU_EDIT_PROFILE, Menu.NONE,
                            getString(R.string.action_edit)).setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_NEVER);
                }
                menu.add(Menu.NONE, MENU_DELETE_PROFILE, Menu.NONE,
                        getString(R.string.action_delete)).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == MENU_DELETE_PROFILE) {
            SaLogging.sendSAEventLog("103", "1010");
            showDeleteProfileAlertDialog();
        } else if (item.getItemId() == android.R.id.home) {
            // finish activity and go back to previous screen
            if (!isFromSettings) {
                SaLogging.sendSAEventLog("105", "2001");
            }
            getActivity().onBackPressed();
        } else if (item.getItemId() == MENU_EDIT_PROFILE) {
            SaLogging.sendSAEventLog("103", "1009");
            // Entering EDIT hides the up arrow, Start and the detail buttons, and re-enables the
            // folder field; invalidating the menu then brings up the Cancel/Save bar.
            mBackupMode = EditMode.EDIT;
            mActionBar.setDisplayHomeAsUpEnabled(false);
            updateEditModeLayout();
            updateFolderNameLayout();
            updateSettingsModeLayout();
            mAdapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes a four-entry table of event codes in row order, so the list is expected
        // to hold at most four rows.
        SaLogging.sendSAEventLog(
                "105",
                new String[] { "2004",
                        "2005", "2006",
                        "2007" }[position]);
        handleListItemOnClick(position);

    }

    private void setUpActionBar() {
        mActionBar = getActivity().getActionBar();
        // From settings the title is the profile location; otherwise it is the generic backup
        // title.
        if (isFromSettings && mUsbProfile != null) {
            mActionBar.setTitle(mUsbProfile.getLocation());
        } else {
            mActionBar.setTitle(getActivity().getString(R.string.backup_phone));
        }

        // On view recreation during EDIT, the Cancel/Save bar is restored and the up arrow stays
        // hidden.
        if (mBackupMode == EditMode.EDIT) {
            displayEditModeAction();
            mActionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initHeaderView(View view) {
        TextView processHeader = (TextView) view.findViewById(R.id.process_header);
        View btnHeaderLayout = view.findViewById(R.id.folder_name_button_header);
        View folderHeaderLayout = btnHeaderLayout.findViewById(R.id.layout_folder);
        mFolderName = (EditText) folderHeaderLayout.findViewById(R.id.folder_name);

        mStartButton = (Button) btnHeaderLayout.findViewById(R.id.start_button);
        // Start stays disabled until updateStartButtonLayout finds a non-zero total and a
        // non-blank folder name.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(mProcessStartListener);

        processHeader.setText(getActivity().getString(R.string.backup_folder));
        mFolderName.requestFocus();
        mFolderName.setPrivateImeOptions("inputType=filename");
        // Text edits go through mFolderRenameWatcher, while taps on the field go to a separate
        // listener.
        mFolderName.addTextChangedListener(mFolderRenameWatcher);
        mFolderName.setOnClickListener(new BackupLogClickListener(BackupFragment.this));

        folderHeaderLayout.setBackground(null);

    }

    // Init backup data from profile
    final void initBackupData() {
        // Rows reflect DataManager's stored checked states, counts and sizes, unlike the zero
        // placeholders from zeroInitBackupData.
        List<ListItemData> listItem = getItemList();
        mAdapter.setList(listItem);
        mAdapter.setProcessType("processBackup");
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setFromSettings(isFromSettings);
    }

    // Init backup data with 0 text
    private void zeroInitBackupData() {
        List<ListItemData> userfiles = new ArrayList<ListItemData>();
        // One row per entry of the item_type array, in array order.
        String[] item_types = getActivity().getResources().getStringArray(R.array.item_type);
        for (int i = 0; i < item_types.length; i++) {
            ListItemData userfile = new ListItemData();
            userfile.setItemType(item_types[i]);
            userfile.setItemName(getString(Utils.getItemData(getActivity(), item_types[i], 0)));
            userfile.setIcon(Utils.getTintedDrawable(getActivity(), item_types[i]));
            userfile.setChecked(false);
            userfile.setFileCountText(getString(R.string.files) + " : 0");
            userfile.setSizeText(getString(R.string.size_text) + " : "
                    + Utils.getGbFormattedSizeString(getActivity(), 0));
            userfile.setEnabled(false);
            userfiles.add(userfile);
        }

        // Tab clicks stay off until updateBackupClickable turns them back on.
        mAdapter.setTabClickable(false);
        mAdapter.setList(userfiles);
        mAdapter.setProcessType("processBackup");
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setFromSettings(isFromSettings);
    }

    /**
     * Acts only when the profile has a non-empty property map. In EXISTING mode, each type stored
     * as false or not stored gets the disabled tint, while a null stored value keeps the normal
     * tint; in EDIT mode every icon gets the normal tint.
     */
    private void updateIconColorInfo() {
        if (mUsbProfile != null) {
            Map<String, Boolean> properties = mUsbProfile.getProperties();
            if (properties != null && properties.size() > 0) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ListItemData data = (ListItemData) mAdapter.getItem(i);
                    Boolean content = false;
                    if (properties.containsKey(data.getItemType())) {
                        content = properties.get(data.getItemType());
                    }
                    Drawable drawable = Utils.getTintedDrawable(getActivity(), data.getItemType());
                    if (content != null && !content && mBackupMode == EditMode.EXISTING) {
                        drawable.setTint(getActivity().getResources().getColor(
                                R.color.list_item_icon_disable_color));
                    }
                    data.setIcon(drawable);
                }
            }
        }
    }

    /**
     * Copies the profile's property map into each row and into DataManager. A type missing from
     * the map is unchecked, and a null or empty map checks every row; for example, map {A=true}
     * over rows A and B checks A and unchecks B.
     */
    final void updateBackupContentInfo() {
        if (mUsbProfile != null) {
            Map<String, Boolean> properties = mUsbProfile.getProperties();
            if (properties != null && properties.size() > 0) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ListItemData data = (ListItemData) mAdapter.getItem(i);
                    Boolean content = false;
                    if (properties.containsKey(data.getItemType())) {
                        content = properties.get(data.getItemType());
                    }
                    data.setChecked(content);
                    mDataManager.setItemCheckedState(data.getItemType(), data.isChecked());
                }
            } else {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ListItemData data = (ListItemData) mAdapter.getItem(i);
                    mDataManager.setItemCheckedState(data.getItemType(), true);
                    data.setChecked(true);
                }
            }
            // A null or blank device name leaves the folder field alone. In EDIT the user's text
            // is kept with the cursor at its end; otherwise the field shows the stored name with
            // the cursor at the start.
            String usbProfileName = mUsbProfile.getDeviceName();
            if (usbProfileName != null && !usbProfileName.trim().equals("")) {
                if (mBackupMode == EditMode.EDIT) {
                    mFolderName.setSelection(mFolderName.getText().length());
                } else {
                    mFolderName.setText(usbProfileName);
                    mFolderName.setSelection(0);
                }
            }
        }
    }

    /**
     * Recomputes mTotalContentSize from scratch, replacing whatever the per-click adjustments had
     * accumulated.
     */
    final void updateBackupContentSize() {
        long size = 0;
        ListItemData data;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            data = (ListItemData) mAdapter.getItem(i);
            if (data.isChecked()) {
                size += mDataManager.getItemContentSize(data.getItemType());
            }
        }

        mTotalContentSize = size;
    }

    /**
     * Runs before updateSettingsModeLayout in the edit flow, which for a settings launch hides
     * Start in every mode and can hide detail buttons again.
     */
    final void updateEditModeLayout() {
        if (mBackupMode == EditMode.EDIT) {
            mStartButton.setVisibility(View.GONE);
            mAdapter.setHideDetailButton(true);
        } else if (mBackupMode == EditMode.EXISTING) {
            mStartButton.setVisibility(View.VISIBLE);
            mAdapter.setHideDetailButton(false);
        }
    }

    /**
     * Does nothing outside a settings launch. There, checkboxes show only in EDIT, and a
     * disconnected profile also hides detail buttons and summaries.
     */
    final void updateSettingsModeLayout() {
        if (isFromSettings) {
            mStartButton.setVisibility(View.GONE);
            if (mBackupMode == EditMode.EXISTING) {
                mAdapter.setHideCheckBox(true);
            } else {
                mAdapter.setHideCheckBox(false);
                mAdapter.setHideDetailButton(true);
            }
            if (!mIsConnected) {
                mAdapter.setHideDetailButton(true);
                mAdapter.setHideDetailSummary(true);
            }
            updateIconColorInfo();
        }
    }

    // Enable and disable button according to the state
    final void updateButtonEnability() {
        // Called after each row toggle: EDIT refreshes the Save button, and any other mode
        // refreshes the Start button.
        if (mBackupMode == EditMode.EDIT) {
            updateSaveButtonLayout();
        } else {
            updateStartButtonLayout();
        }
    }

    private void updateSaveButtonLayout() {
        // With no row checked, both Save and the folder field are disabled. With at least one
        // checked, Save also needs a name that is non-blank after trimming, so a name of only
        // spaces keeps it off.
        if (!isSaveProfileAllowed()) {
            mSaveButton.setEnabled(false);
            mFolderName.setEnabled(false);
        } else {
            if (mFolderName.getText().toString().trim().isEmpty()) {
                mSaveButton.setEnabled(false);
            } else {
                mSaveButton.setEnabled(true);
            }
            mFolderName.setEnabled(true);
        }
    }

    private void updateStartButtonLayout() {
        // Example: a total of 0 shows the no-size text and a dimmed, disabled button even with a
        // valid name; a total of 500 with the name "Backup" shows the size text and enables the
        // button at full opacity.
        if (mTotalContentSize > 0) {
            mStartButton.setText(Utils.getStartButtonText(getActivity(),
                    R.string.backup_now_text_with_size, mTotalContentSize));
            if (!(mFolderName.getText().toString().trim().isEmpty())) {
                mStartButton.setEnabled(true);
                mStartButton.setAlpha(1.0f);
            } else {
                mStartButton.setEnabled(false);
                mStartButton.setAlpha(0.4f);
            }

        } else {
            mStartButton.setEnabled(false);
            mStartButton.setAlpha(0.4f);
            mStartButton.setText(Utils.getStartButtonText(getActivity(),
                    R.string.backup_now_text_with_no_size, mTotalContentSize));
        }
    }

    // enable disable layout as well as updation of folder name layout
    final void updateFolderNameLayout() {
        // A null device name leaves the field as it is. Leaving EDIT stores the field's background
        // in mFolderNameBackground before removing it, and entering EDIT puts back whatever was
        // last stored.
        if (mUsbProfile.getDeviceName() != null) {
            if (mBackupMode == EditMode.EDIT) {
                mFolderName.setEnabled(true);
                mFolderName.setBackgroundDrawable(mFolderNameBackground);
                mFolderName.setSelection(mFolderName.getText().length());
            } else {
                mFolderNameBackground = mFolderName.getBackground();
                mFolderName.setEnabled(false);
                mFolderName.setBackground(null);
                mFolderName.setSelection(0);
            }
        }
    }

    /**
     * OK goes to DeleteConfirmListener and Cancel to CancelDialogListener.
     */
    private void showDeleteProfileAlertDialog() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(getString(R.string.remove_backup_folder_popup_title));
        dlgAlert.setMessage(getString(R.string.remove_backup_folder_popup_summary));
        dlgAlert.setPositiveButton(getString(android.R.string.ok),
                new DeleteConfirmListener(BackupFragment.this));
        dlgAlert.setNegativeButton(getString(android.R.string.cancel),
                new CancelDialogListener(BackupFragment.this));
        dlgAlert.show();
    }

    private void showMaxProfileLimitAlertDialog() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(R.string.backup_phone);
        dlgAlert.setMessage(R.string.max_user_reached_msg);
        dlgAlert.setPositiveButton(android.R.string.ok, new DismissClickListener(BackupFragment.this));
        dlgAlert.show();
    }

    /**
     * Builds the Cancel/Save custom action bar view used in EDIT mode.
     */
    private void displayEditModeAction() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View editModeActionView = inflater.inflate(R.layout.action_bar_edit_mode, null);
        editModeActionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Button actionCancelButton = (Button) editModeActionView
                .findViewById(R.id.action_bar_button_cancel);
        actionCancelButton.setOnClickListener(mCancelEditProfileListener);

        mSaveButton = (Button) editModeActionView.findViewById(R.id.action_bar_button_save);
        mSaveButton.setOnClickListener(mSaveEditProfileListener);
        // Must follow the mSaveButton assignment above, because updateSaveButtonLayout sets that
        // button's state from the checked rows and the folder name.
        updateSaveButtonLayout();

        mActionBar.setCustomView(editModeActionView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Moves the folder named after the current device name under the OTG path to the new name. A
     * failure is only logged, either as a false renameTo result or as a caught exception, and the
     * caller continues either way.
     */
    private void renameFolder(String folderRename) {
        File oldFolder = new File(Utils.getOTGPath(getActivity()) + File.separator
                + mUsbProfile.getDeviceName());
        File newFolder = new File(Utils.getOTGPath(getActivity()) + File.separator
                + folderRename);
        try {
            LogUtil.d(TAG,
                    "Folder old: " + oldFolder.getAbsolutePath() + ", Folder New: "
                            + newFolder.getAbsolutePath());
            boolean renamed = oldFolder.renameTo(newFolder);
            LogUtil.d(TAG, "Folder rename output: " + renamed);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.d(TAG, "Folder rename exception: " + ex.toString());
        }
    }

    /**
     * Stores the profile as Gson JSON in UsbBackupService_prefs, keyed by profile name, so saving
     * the same name overwrites the earlier entry; then it notifies local receivers. apply writes
     * asynchronously.
     */
    final void saveProfile(StorageProfile profile) {
        LogUtil.d(TAG, "saveProfile()");
        // Need to update SharedPreference
        String profileString = new Gson().toJson(profile);

        SharedPreferences prefs = getActivity().getSharedPreferences(
                "UsbBackupService_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(profile.getProfileName(), profileString);
        editor.apply();
        sendProfileChangedBroadcast();
    }

    final void sendProfileChangedBroadcast() {
        LogUtil.d(TAG, "sendProfileChangedBroadcast()");
        // Only receivers registered with LocalBroadcastManager in this app process get this
        // intent.
        Intent intent = new Intent("com.sec.android.autobackup.PROFILE_UPDATED");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void handleListItemOnClick(int position) {
        ListItemData listData = (ListItemData) mAdapter.getItem(position);
        // Example: with a total of 300 and a row size of 100, unchecking gives 200 and checking
        // again gives 300; DataManager's state is updated to match the row.
        long size = mDataManager.getItemContentSize(listData.getItemType());
        if (listData.isChecked()) {
            mTotalContentSize -= size;
            listData.setChecked(false);
            mDataManager.setItemCheckedState(listData.getItemType(), listData.isChecked());
        } else {
            mTotalContentSize += size;
            listData.setChecked(true);
            mDataManager.setItemCheckedState(listData.getItemType(), listData.isChecked());
        }

        mChangesMadeNotSaved = true;
        mAdapter.notifyDataSetChanged();
        updateButtonEnability();
    }

    final void handleProcessStartAction() {

        // Proceeds when this profile is already stored or a new one still fits under the profile
        // limit; otherwise this method does nothing.
        if ((Utils.isProfilePresent(getActivity(), mUsbProfile.getProfileName()))
                || (!Utils.isMaxProfileLimitReached(getActivity(),
                        "processBackup"))) {
            String folderName = mFolderName.getText().toString().trim();
            // The checks run in order, folder name first and then memory and battery for
            // mTotalContentSize; a failed check stops without starting anything.
            boolean result = Utils.isFolderNameValid(getActivity(), folderName, mUsbProfile);
            if (result) {
                result = Utils.isMemoryAndBatteryStateAllowed(getActivity(),
                        "processBackup", mTotalContentSize);
                if (result) {
                    // The profile is updated only in memory before startProcess, and the activity
                    // is then finished.
                    if (handleProfileSaveAction()) {
                        Utils.startProcess(getActivity(),
                                "processBackup", true);
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * Always returns true. It updates the profile in memory only, and storing it is left to
     * saveProfile, or after Start to ProcessService, which stores this same cached profile.
     */
    final boolean handleProfileSaveAction() {
        String folderRename = mFolderName.getText().toString().trim();
        // Must run before setDeviceName, because renameFolder builds the old path from the current
        // device name.
        renameFolder(folderRename);
        mUsbProfile.setDeviceName(folderRename);
        // Only checked types are stored, each as true.
        mUsbProfile.setProperties(getContentToBackup());
        return true;
    }

    final void handleEditModeAction() {
        // From settings, leaving edit closes the screen instead of returning to EXISTING.
        if (isFromSettings) {
            getActivity().finish();
        } else {
            mBackupMode = EditMode.EXISTING;
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowCustomEnabled(false);
            updateEditModeLayout();
            updateFolderNameLayout();
            // Rebuilding the menu brings back the Edit and Delete items for EXISTING mode.
            getActivity().invalidateOptionsMenu();
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // getView must be non-null here, so this is only valid while the view exists.
            inputMgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * True as soon as any row is checked; an empty adapter gives false.
     */
    private boolean isSaveProfileAllowed() {
        ListItemData data;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            data = (ListItemData) mAdapter.getItem(i);
            if (data.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unchecked types are left out rather than stored as false. updateBackupContentInfo reads a
     * missing key as unchecked and an empty map as all checked.
     */
    private Map<String, Boolean> getContentToBackup() {
        final Map<String, Boolean> contentMap = new HashMap<String, Boolean>();

        ListItemData data;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            data = (ListItemData) mAdapter.getItem(i);
            if (data.isChecked()) {
                contentMap.put(data.getItemType(), true);
            }
        }
        return contentMap;
    }

    private List<ListItemData> getItemList() {
        List<ListItemData> userfiles = new ArrayList<ListItemData>();
        String[] item_types = getActivity().getResources().getStringArray(R.array.item_type);

        for (int i = 0; i < item_types.length; i++) {
            ListItemData userfile = new ListItemData();
            userfile.setItemType(item_types[i]);

            userfile.setItemName(getString(Utils.getItemData(getActivity(), item_types[i], 0)));
            userfile.setIcon(Utils.getTintedDrawable(getActivity(), item_types[i]));
            userfile.setChecked(mDataManager.getItemCheckedState(userfile.getItemType()));
            userfile.setFileCountText(getString(R.string.files) + " : "
                    + Integer.toString(mDataManager.getItemContentCount(item_types[i])));
            userfile.setSizeText(getString(R.string.size_text)
                    + " : "
                    + Utils.getGbFormattedSizeString(getActivity(),
                            mDataManager.getItemContentSize(item_types[i])));
            // Rows with zero files are disabled even when stored as checked.
            userfile.setEnabled(mDataManager.getItemContentCount(item_types[i]) != 0);
            userfiles.add(userfile);
        }
        return userfiles;
    }

    /**
     * Re-enables the row taps that zeroInitBackupData turned off.
     */
    public void updateBackupClickable() {
        mAdapter.setTabClickable(true);
    }

}
