package com.sec.android.autobackup.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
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
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Export ("empty phone") screen: the user picks the item types to move from the phone into the
 * drive's folder, and Start asks for confirmation before the move begins.
 */
public class ExportFragment extends Fragment implements UserFileAdapter.OnItemClickListener {
    static final String TAG = ExportFragment.class.getSimpleName();

    StorageProfile mUsbProfile;
    UserFileAdapter mAdapter;
    long mTotalContentSize;
    EditText mFolderName;
    private Button mStartButton;
    private View mMainView;
    private ListView mListView;
    private DataManager mDataManager;
    private View.OnClickListener mProcessStartListener = new ExportStartClickListener(ExportFragment.this);
    private DataManager.dataFileListener mDataScanListener = new ExportDataScanListener(ExportFragment.this);

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mUsbProfile = StorageProfileManager.getProfile(getActivity());
        if (mUsbProfile == null
                || !Utils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getActivity().finish();
        } else {
            setRetainInstance(true);
            mDataManager = DataManager.getInstance(getActivity(), "processExport", false);
            mDataManager.clearHashMap();
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        mMainView = inflater.inflate(R.layout.fragment_process_layout, parent, false);
        mListView = (ListView) mMainView.findViewById(R.id.user_file_list_layout);
        mListView.setVisibility(View.VISIBLE);
        mAdapter = new UserFileAdapter(getActivity(), ExportFragment.this);
        initHeaderView(mMainView);
        return mMainView;
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume()");
        super.onResume();
        mUsbProfile = StorageProfileManager.getProfile(getActivity());
        if (mUsbProfile == null) {
            getActivity().finish();
        } else {
            Utils.displayDeviceInfo(getActivity(), mMainView, "processExport");
            // Rows show the zero state and take no clicks until the scan reports back.
            mAdapter.setTabClickable(false);
            initExportData();
            mDataManager.setDataFileListener(mDataScanListener);
            mDataManager.initData(getActivity(), "processExport");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SaLogging.sendSAEventLog("107", "4001");
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {
        SaLogging.sendSAEventLog("107", new String[] { "4004", "4005", "4006", "4007" }[position]);
        ListItemData listData = (ListItemData) mAdapter.getItem(position);
        long size = mDataManager.getItemContentSize(listData.getItemType());
        if (listData.isChecked()) {
            mTotalContentSize -= size;
            listData.setChecked(false);
        } else {
            mTotalContentSize += size;
            listData.setChecked(true);
        }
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
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(mProcessStartListener);

        processHeader.setText(getActivity().getString(R.string.backup_folder));
        mFolderName.setPrivateImeOptions("inputType=filename");
        mFolderName.addTextChangedListener(new FolderNameWatcher(ExportFragment.this));
        mFolderName.setOnClickListener(new ExportLogClickListener(ExportFragment.this));
    }

    /**
     * Rows take their checked state, counts and sizes from DataManager; before a scan these are
     * all zero. A row with zero files is disabled.
     */
    final void initExportData() {
        List<ListItemData> userfiles = new ArrayList<ListItemData>();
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
        mAdapter.setProcessType("processExport");
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    final void updateExportClickable() {
        mAdapter.setTabClickable(true);
    }

    /**
     * A profile that already has a device name exports into that folder, so the name is shown and
     * locked; a new profile leaves the field for the user to fill.
     */
    final void updateExportContentInfo() {
        String usbProfileName = mUsbProfile.getDeviceName();
        if (usbProfileName != null && !usbProfileName.trim().equals("")) {
            mFolderName.setText(usbProfileName);
            mFolderName.setEnabled(false);
        }
    }

    final void updateExportContentSize() {
        long size = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ListItemData data = (ListItemData) mAdapter.getItem(i);
            if (data.isChecked()) {
                size += mDataManager.getItemContentSize(data.getItemType());
            }
        }
        mTotalContentSize = size;
    }

    /**
     * Start needs a nonzero total and a non-blank folder name.
     */
    final void updateStartButtonLayout() {
        if (mTotalContentSize > 0) {
            mStartButton.setText(Utils.getStartButtonText(getActivity(),
                    R.string.export_now_text_with_size, mTotalContentSize));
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
                    R.string.export_now_text_with_no_size, mTotalContentSize));
        }
    }

    final Map<String, Boolean> getContentToBackup() {
        final Map<String, Boolean> contentMap = new HashMap<String, Boolean>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ListItemData data = (ListItemData) mAdapter.getItem(i);
            if (data.isChecked()) {
                contentMap.put(data.getItemType(), true);
            }
        }
        return contentMap;
    }

    /**
     * Proceeds when the profile is stored or the profile limit is not reached, and the folder
     * name is valid; the confirmation dialog then starts the export (ExportConfirmListener).
     */
    final void handleProcessStartAction() {
        if ((Utils.isProfilePresent(getActivity(), mUsbProfile.getProfileName()))
                || (!Utils.isMaxProfileLimitReached(getActivity(), "processExport"))) {
            String folderName = mFolderName.getText().toString().trim();
            if (Utils.isFolderNameValid(getActivity(), folderName, mUsbProfile)) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
                dlgAlert.setTitle(R.string.empty_phone);
                dlgAlert.setMessage(R.string.export_confirm_message);
                dlgAlert.setPositiveButton(R.string.start_button, new ExportConfirmListener(ExportFragment.this));
                dlgAlert.setNegativeButton(android.R.string.cancel, new ExportCancelListener(ExportFragment.this));
                dlgAlert.show();
            }
        }
    }
}
