/*
 * Chooses a backup folder on the drive and the item types to restore, then starts the restore.
 * onCreate closes the host when there is no drive profile or no write permission, otherwise
 * retains the fragment, resets the restore DataManager and defaults the folder to this device's
 * name. Each resume rebuilds the rows in zero state, registers the data-file listener and starts a
 * scan. mTotalContentSize is the state shared by row taps, the Start button and the memory and
 * battery check. Checked flags live in DataManager, so they survive each rebuild of the rows.
 */
package com.sec.android.autobackup.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.ui.dialog.RestoreFolderListDialog;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Restore screen: the user picks a backup folder on the drive (RestoreFolderListDialog) and the
 * item types to copy back to the phone. The chosen folder is handed on through Utils, where
 * DataManager and ProgressFragment read it.
 */
public class RestoreFragment extends Fragment implements UserFileAdapter.OnItemClickListener {
    static final String TAG = RestoreFragment.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise the folder dialog's result.
     */
    private static final int REQUEST_RESTORE_FOLDER = 1;

    UserFileAdapter mAdapter;
    /**
     * Set while the folder dialog is open, so rapid taps open only one.
     */
    boolean mRestoreDialogOpen;
    private StorageProfile mUsbProfile;
    /**
     * Sum of DataManager content sizes over the checked rows; zero keeps Start disabled.
     */
    private long mTotalContentSize;
    private EditText mFolderName;
    private Button mStartButton;
    private View mMainView;
    private ListView mListView;
    private DataManager mDataManager;
    /**
     * Both listeners hold this fragment; the data-file listener is registered with DataManager on
     * each resume.
     */
    private View.OnClickListener mProcessStartListener = new RestoreStartClickListener(RestoreFragment.this);
    private DataManager.dataFileListener mDataFileListener = new RestoreDataFilesListener(RestoreFragment.this);

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mUsbProfile = StorageProfileManager.getProfile(getActivity());
        // Either lack closes the host activity and skips the rest, so mDataManager is never set.
        if (mUsbProfile == null
                || !Utils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getActivity().finish();
        } else {
            // Retained, so this instance and its fields outlive configuration changes.
            setRetainInstance(true);
            mDataManager = DataManager.getInstance(getActivity(), "processRestore", false);
            // Reset before this screen's first scan.
            mDataManager.clearHashMap();
            // Until a folder is chosen (none yet, or cleared by an unmount) this device's own
            // folder is used, which is the dialog's first row.
            if (TextUtils.isEmpty(Utils.getSelectedRestoreFolderName())) {
                // Both statics point at row 0 so the dialog and its adapter show the default
                // folder as checked.
                RestoreRadioAdapter.mSelectedVariation = 0;
                RestoreFolderListDialog.selectedPosition = 0;
                Utils.setSelectedRestoreFolderName(mUsbProfile.getDeviceName());
                Utils.setSelectedFolderNameLayoutString(mUsbProfile.getDeviceName());
            }
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        mMainView = inflater.inflate(R.layout.fragment_process_layout, parent, false);
        mListView = (ListView) mMainView.findViewById(R.id.user_file_list_layout);
        mListView.setVisibility(View.VISIBLE);
        mAdapter = new UserFileAdapter(getActivity(), RestoreFragment.this);
        // Must run here: onResume and the click handlers use mFolderName and mStartButton.
        initHeaderView(mMainView);
        return mMainView;
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume()");
        super.onResume();
        // Fetched again because the drive may have gone while the screen was paused.
        mUsbProfile = StorageProfileManager.getProfile(getActivity());
        if (mUsbProfile == null) {
            getActivity().finish();
        } else {
            Utils.displayDeviceInfo(getActivity(), mMainView, "processRestore");
            mFolderName.setText(Utils.getFolderNameLayoutString());
            // Rows show the zero state and take no clicks until the scan of the chosen folder
            // reports back.
            mAdapter.setTabClickable(false);
            // Rows are rebuilt before initData is called, so the scan's results have rows to
            // update.
            initRestoreData();
            mDataManager.setDataFileListener(mDataFileListener);
            mDataManager.initData(getActivity(), "processRestore");
        }
    }

    /**
     * An OK result carries the chosen folder; any result closes the dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESTORE_FOLDER) {
            // Cleared for any result code, including a cancel, so the next tap on the folder field
            // opens the dialog again.
            mRestoreDialogOpen = false;
            if (resultCode == Activity.RESULT_OK && data != null) {
                Utils.setSelectedRestoreFolderName(data.getStringExtra("mSelectedFolderName"));
                Utils.setSelectedFolderNameLayoutString(data.getStringExtra("selectedDeviceFolderName"));
                // Only the label changes here; the rows are rescanned in onResume, which runs
                // after this when the dialog activity returns.
                mFolderName.setText(Utils.getFolderNameLayoutString());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SaLogging.sendSAEventLog("106", "3001");
            getActivity().onBackPressed();
        }
        // Returns the superclass result even when the home item was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {
        // Row positions map in order to four event codes, so the list must hold at most four rows.
        SaLogging.sendSAEventLog("106", new String[] { "3004", "3005", "3006", "3007" }[position]);
        ListItemData listData = (ListItemData) mAdapter.getItem(position);
        // Adjusts the total by this row's size alone: with 300 selected, checking a 200 row gives
        // 500 and unchecking it gives 300 again.
        long size = mDataManager.getItemContentSize(listData.getItemType());
        if (listData.isChecked()) {
            mTotalContentSize -= size;
            listData.setChecked(false);
        } else {
            mTotalContentSize += size;
            listData.setChecked(true);
        }
        // Stored in DataManager so initRestoreData shows the same check after the next rebuild.
        mDataManager.setItemCheckedState(listData.getItemType(), listData.isChecked());
        mAdapter.notifyDataSetChanged();
        updateStartButtonLayout();
    }

    private void initHeaderView(View view) {
        TextView processHeader = (TextView) view.findViewById(R.id.process_header);
        View btnHeaderLayout = view.findViewById(R.id.folder_name_button_header);
        View folderHeaderLayout = btnHeaderLayout.findViewById(R.id.layout_folder);
        mFolderName = (EditText) folderHeaderLayout.findViewById(R.id.folder_name);

        mStartButton = (Button) btnHeaderLayout.findViewById(R.id.start_button);
        // Disabled until updateStartButtonLayout sees a positive total.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(mProcessStartListener);

        processHeader.setText(getActivity().getString(R.string.select_restore_folder));
        // The field is not typed into: a tap opens the folder list.
        mFolderName.setFocusable(false);
        mFolderName.setOnClickListener(new RestoreFolderClickListener(RestoreFragment.this));
    }

    final void launchRestoreFolderList() {
        // The dialog's answer comes back through onActivityResult under REQUEST_RESTORE_FOLDER.
        startActivityForResult(new Intent(getActivity(), RestoreFolderListDialog.class), REQUEST_RESTORE_FOLDER);
    }

    /**
     * Rows take their checked state, counts and sizes from DataManager; before a scan these are
     * all zero. A row with zero files is disabled.
     */
    final void initRestoreData() {
        List<ListItemData> userfiles = new ArrayList<ListItemData>();
        // One row per entry of the item_type array, in that order.
        String[] item_types = getActivity().getResources().getStringArray(R.array.item_type);
        for (int i = 0; i < item_types.length; i++) {
            ListItemData userfile = new ListItemData();
            userfile.setItemType(item_types[i]);
            userfile.setItemName(getString(Utils.getItemData(getActivity(), item_types[i], 0)));
            userfile.setIcon(Utils.getTintedDrawable(getActivity(), item_types[i]));
            userfile.setChecked(mDataManager.getItemCheckedState(item_types[i]));
            userfile.setFileCountText(getString(R.string.files) + " : "
                    + Integer.toString(mDataManager.getItemContentCount(item_types[i])));
            userfile.setSizeText(getString(R.string.size_text) + " : "
                    + Utils.getGbFormattedSizeString(getActivity(), mDataManager.getItemContentSize(item_types[i])));
            userfile.setEnabled(mDataManager.getItemContentCount(item_types[i]) != 0);
            userfiles.add(userfile);
        }
        mAdapter.setList(userfiles);
        mAdapter.setProcessType("processRestore");
        // The adapter is set again on every rebuild, with the new list.
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reverses the setTabClickable(false) that onResume applies before each scan.
     */
    final void updateRestoreClickable() {
        mAdapter.setTabClickable(true);
    }

    final void updateRestoreContentSize() {
        // Recomputes from scratch rather than adjusting, so the total matches DataManager after a
        // rescan: checked rows of 100 and 250 beside an unchecked 400 give 350.
        long size = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ListItemData data = (ListItemData) mAdapter.getItem(i);
            if (data.isChecked()) {
                size += mDataManager.getItemContentSize(data.getItemType());
            }
        }
        mTotalContentSize = size;
    }

    final void updateStartButtonLayout() {
        // Any positive total enables Start at full opacity with the size in its label; zero
        // disables it and dims it to 0.4.
        if (mTotalContentSize > 0) {
            mStartButton.setText(Utils.getStartButtonText(getActivity(),
                    R.string.restore_now_text_with_size, mTotalContentSize));
            mStartButton.setEnabled(true);
            mStartButton.setAlpha(1.0f);
        } else {
            mStartButton.setEnabled(false);
            mStartButton.setAlpha(0.4f);
            mStartButton.setText(Utils.getStartButtonText(getActivity(),
                    R.string.restore_now_text_with_no_size, mTotalContentSize));
        }
    }

    /**
     * Restore needs only battery and phone space; then the progress screen starts it.
     */
    final void handleProcessStartAction() {
        // When the check refuses, nothing starts and this screen stays open.
        if (Utils.isMemoryAndBatteryStateAllowed(getActivity(), "processRestore", mTotalContentSize)) {
            Utils.startProcess(getActivity(), "processRestore", true);
            // This screen closes once the restore has been handed to the progress screen.
            getActivity().finish();
        }
    }
}
