/*
 * Shows a grid of image files that the user can select one by one or all at once, keeps the
 * selected count, the total size and an available-space line in the action bar up to date, and
 * writes the selection back to DataManager by position before finishing. onCreateView builds the
 * action bar views, a thumbnail loader and the adapter, then loads the list only when a USB
 * profile exists and write permission is held; otherwise the activity finishes. onResume registers
 * the data listener and starts DataManager.initData, and onPause removes the listener. The item
 * list is shared by reference with the adapter, so each edit is followed by notifyDataSetChanged.
 */
package com.sec.android.autobackup.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.sec.android.autobackup.CacheConfig;
import com.sec.android.autobackup.FileDataItem;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.ThumbnailLoader;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.data.FilePathData;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

public class ImageDetailFragment extends Fragment
implements View.OnClickListener {
    static final String TAG = ImageDetailFragment.class.getSimpleName();
    ImageDetailAdapter mAdapter;
    /**
     * This list is shared by reference with mAdapter through setFilesDataList, so edits here show
     * in the grid after notifyDataSetChanged; its entries are FileDataItem objects.
     */
    ArrayList mFileDataList = new ArrayList();
    private ActionBar mActionBar;
    private CheckBox mCbSelectAll;
    private Context mContext;
    private DataManager mDataManager;
    private GridView mGridView;
    private AdapterView.OnItemClickListener mGridItemClickListener = new ImageItemClickListener(this);
    private ThumbnailLoader mImageLoader;
    private TextView mTitleText;
    private TextView mTvSelectCount;
    private TextView mTvSelectSize;
    private String mProcessType;
    private StorageProfile mUsbProfile;
    private Button mSaveOption;
    private View mRootView;
    private TextView mAvailableSize;
    private boolean mFromSettings;
    private DataManager.dataFileListener mImageFileListener = new DataFilesScanListener(this);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mFileDataList across configuration changes. That is why
        // updateImagesListInfo rebuilds it only when it is empty.
        this.setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d(TAG, "onCreateView");
        this.mContext = this.getActivity();
        // processType chooses which space figure is shown and checked. Backup and export use the
        // USB profile's total size, and every other type uses the phone's free memory.
        this.mProcessType = this.getActivity().getIntent().getStringExtra("processType");
        this.mFromSettings = this.getActivity().getIntent().getBooleanExtra("isFromSettings", false);
        this.mActionBar = this.getActivity().getActionBar();
        // From settings, the stock title and home button show. Otherwise the custom view, with
        // select-all, the counts and the save button, is shown in place of the title.
        if (this.mFromSettings) {
            this.mActionBar.setHomeButtonEnabled(true);
            this.mActionBar.setDisplayShowTitleEnabled(true);
            this.mActionBar.setDisplayShowCustomEnabled(false);
        } else {
            this.mActionBar.setDisplayHomeAsUpEnabled(false);
            this.mActionBar.setDisplayShowTitleEnabled(false);
            this.mActionBar.setDisplayShowCustomEnabled(true);
        }
        this.mActionBar.setCustomView(R.layout.user_file_category_custom_action_bar);
        this.mActionBar.setElevation(0.0f);
        View actionBarView = this.mActionBar.getCustomView();
        this.mCbSelectAll = (CheckBox)actionBarView.findViewById(R.id.cbSelectAll);
        this.mTvSelectSize = (TextView)actionBarView.findViewById(R.id.tvSelectSize);
        this.mTvSelectCount = (TextView)actionBarView.findViewById(R.id.tvSelectCount);
        this.mSaveOption = (Button)actionBarView.findViewById(R.id.btnSaveOption);
        // Setting the toolbar's content insets to zero lets the custom view use the full width of
        // the bar.
        if (actionBarView.getParent() instanceof Toolbar) {
            Toolbar tb = (Toolbar)actionBarView.getParent();
            tb.setContentInsetsAbsolute(0, 0);
        }
        CacheConfig conf = new CacheConfig(this.getActivity());
        conf.setCacheRatio(0.2f);
        this.mImageLoader = new ThumbnailLoader(this.mContext);
        // The loader started here is stopped in onDestroyView, and each new view of the retained
        // fragment makes its own loader.
        this.mImageLoader.start();
        this.mImageLoader.setCache(conf);
        this.mRootView = inflater.inflate(R.layout.fragment_thumbnail_grid, container, false);
        this.mGridView = (GridView)this.mRootView.findViewById(R.id.grid);
        this.mGridView.setOnItemClickListener(this.mGridItemClickListener);
        TextView categoryTitle = (TextView)this.mRootView.findViewById(R.id.categoryTitle);
        categoryTitle.setContentDescription(this.mContext.getResources().getString(R.string.header_description, new Object[]{categoryTitle.getText()}));
        // This is the same view as categoryTitle above; customiseSettingsActionBar replaces its
        // text when the screen is opened from settings.
        this.mTitleText = (TextView)this.mRootView.findViewById(R.id.categoryTitle);
        this.mAvailableSize = (TextView)this.mRootView.findViewById(R.id.availableSize);
        this.mAdapter = new ImageDetailAdapter(this.mContext, this.mImageLoader);
        this.mUsbProfile = StorageProfileManager.getProfile(this.mContext);
        // Without a USB profile or write permission, the activity finishes. A view is still
        // returned, because onCreateView must return one.
        if (this.mUsbProfile != null && Utils.hasPermission(this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.mDataManager = DataManager.getInstance(this.getActivity(), this.mProcessType, this.mFromSettings);
            // mDataManager must be set before this call, because the list is read from it.
            this.updateImagesListInfo(savedInstanceState);
            this.mCbSelectAll.setOnClickListener(this);
            this.mSaveOption.setOnClickListener(this);
            if (this.mFromSettings) {
                this.customiseSettingsActionBar();
            }
            return this.mRootView;
        }
        this.getActivity().finish();
        return this.mRootView;
    }

    public void onResume() {
        super.onResume();
        // The profile is read again because it may have gone while the screen was paused; without
        // it, the activity finishes.
        this.mUsbProfile = StorageProfileManager.getProfile(this.mContext);
        if (this.mUsbProfile == null) {
            this.getActivity().finish();
            return;
        }
        // Opening is allowed again, after the adapter cleared the flag when it started a viewer.
        this.mAdapter.setOpenValid(true);
        this.updateAvailableStorageInfo();
        // The listener is registered before initData, so the results of this load reach the
        // fragment.
        this.mDataManager.setDataFileListener(this.mImageFileListener);
        Log.d(TAG, "initdata is called from image details fragment");
        this.mDataManager.initData(this.mContext, this.mProcessType);
    }

    public void onPause() {
        super.onPause();
        // The shared DataManager must not keep this fragment; onResume sets the listener again.
        if (this.mDataManager != null) {
            this.mDataManager.setDataFileListener(null);
        }
    }

    public void onDestroyView() {
        // The retained fragment outlives its view, and onCreateView starts a new loader for the
        // next one, so the loader of this view stops here.
        if (this.mImageLoader != null) {
            this.mImageLoader.stop();
        }
        super.onDestroyView();
    }

    public void onDestroy() {
        if (this.mImageLoader != null) {
            this.mImageLoader.flushCacheAsync();
            this.mImageLoader.releaseCacheAsync();
            this.mImageLoader.stop();
            this.mImageLoader = null;
        }
        super.onDestroy();
    }

    private void customiseSettingsActionBar() {
        // For example, location A and device name B give the title "A > B". In this mode the
        // available-size line is hidden.
        String titleText = this.mUsbProfile.getLocation() + " > " + this.mUsbProfile.getDeviceName();
        this.mTitleText.setText(titleText);
        this.mActionBar.setTitle(R.string.image_data);
        this.mAvailableSize.setVisibility(View.GONE);
    }

    private void updateAvailableStorageInfo() {
        // Backup and export show the USB profile's total size, and every other process type shows
        // the phone's free memory. updateAvailableSizeColorInfo checks against the same figure.
        if (!this.mProcessType.equals("processBackup") && !this.mProcessType.equals("processExport")) {
            this.mAvailableSize.setText(this.mContext.getString(R.string.available_size_detail, new Object[]{Utils.getGbFormattedSizeString(this.mContext, Utils.getPhoneFreeMemory())}));
        } else {
            this.mAvailableSize.setText(this.mContext.getString(R.string.available_size_detail, new Object[]{Utils.getGbFormattedSizeString(this.mContext, this.mUsbProfile.getTotalSize())}));
        }
    }

    private int getSelectedItemCount() {
        int selectedCount = 0;
        for (int i = 0; i < this.mFileDataList.size(); ++i) {
            FileDataItem contentData = (FileDataItem)this.mFileDataList.get(i);
            // Null entries are skipped rather than counted.
            if (contentData == null || !contentData.isSelected()) continue;
            ++selectedCount;
        }
        return selectedCount;
    }

    private void updateImagesListInfo(Bundle savedInstanceState) {
        // A new instance restored from saved state has an empty list too, and builds it here.
        if (this.mFileDataList.isEmpty()) {
            // The two lists are read in parallel: entry i of the details gives the selection and
            // size for path i. So the details list must be at least as long as the paths list.
            ArrayList<String> availableFilePaths = this.mDataManager.getItemContentPaths("Images");
            ArrayList<FilePathData> availableFilePathDetails = this.mDataManager.getItemContentPathDetails("Images");
            for (int i = 0; i < availableFilePaths.size(); ++i) {
                Boolean isSelected = availableFilePathDetails.get(i).isPathSelected();
                FileDataItem contentData = new FileDataItem(availableFilePaths.get(i), isSelected.booleanValue(), availableFilePathDetails.get(i).getSize());
                this.mFileDataList.add(contentData);
            }
        }
        // This runs even when the retained instance kept the list, because the grid is new for
        // each view and must be given the adapter again.
        this.mAdapter.setFilesDataList(this.mFileDataList);
        this.mGridView.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();
        if (this.mFromSettings) {
            // The adapter reads this flag in getView, so rows drawn after this call show no
            // checkboxes.
            this.mAdapter.setHideCheckBox(true);
        }
    }

    private void updateSelectedCountAndSizeText() {
        int totalNumberOfItems = this.mAdapter.getCount();
        long totalSelectedItemSize = 0;
        int selectedCount = 0;
        // One pass counts the selected items and sums their sizes. For example, three selected
        // items of 1, 2 and 4 MB give a count of 3 and a size of 7 MB.
        for (int i = 0; i < this.mFileDataList.size(); ++i) {
            FileDataItem contentData = (FileDataItem)this.mFileDataList.get(i);
            if (contentData == null || !contentData.isSelected()) continue;
            ++selectedCount;
            totalSelectedItemSize+=contentData.getSize();
        }
        if (selectedCount >= 0) {
            this.mTvSelectCount.setText(String.format(this.mContext.getResources().getString(R.string.count_selected), selectedCount));
            this.mTvSelectSize.setVisibility(View.VISIBLE);
            this.mTvSelectSize.setText(String.format(this.mContext.getResources().getString(R.string.select_size), Utils.getGbFormattedSizeString(this.mContext, totalSelectedItemSize)));
        }
        // The total passed is the adapter's count, which is the length of the same shared list.
        this.setContentDescription(selectedCount, totalNumberOfItems);
        this.updateAvailableSizeColorInfo(totalSelectedItemSize);
    }

    final void updateSelectAllAndCountView() {
        int numberOfSelectedItems;
        // When opened from settings, the counts, the save button and select-all are left as they
        // are.
        if (this.mFromSettings) {
            return;
        }
        this.updateSelectedCountAndSizeText();
        if ((numberOfSelectedItems = this.getSelectedItemCount()) > 0) {
            this.mSaveOption.setVisibility(View.VISIBLE);
        } else {
            this.mSaveOption.setVisibility(View.GONE);
        }
        int totalNumberOfItems = this.mAdapter.getCount();
        // An empty list leaves select-all unchecked, even though no item is unselected.
        if (totalNumberOfItems > 0 && totalNumberOfItems == numberOfSelectedItems) {
            this.mCbSelectAll.setChecked(true);
        } else {
            this.mCbSelectAll.setChecked(false);
        }
    }

    private void updateAvailableSizeColorInfo(long totalSelectedItemSize) {
        long spaceToCheck = !this.mProcessType.equals("processBackup") && !this.mProcessType.equals("processExport") ? Utils.getPhoneFreeMemory() : this.mUsbProfile.getTotalSize();
        // Only a total above the space disables saving. For example, 5 GB selected against 4 GB of
        // space turns the size red and disables the button, while an equal total keeps the button
        // enabled.
        if (totalSelectedItemSize > spaceToCheck) {
            this.mSaveOption.setEnabled(false);
            this.mAvailableSize.setTextColor(Color.RED);
        } else {
            this.mSaveOption.setEnabled(true);
            this.mAvailableSize.setTextColor(this.getResources().getColor(R.color.winset_section_divider_text_color));
        }
    }

    private void setContentDescription(int selectedCount, int totalCount) {
        String selectAllString = null;
        // Reading resources needs the fragment to be attached, so nothing is set when it is not
        // added or before the action bar views exist.
        if (this.mCbSelectAll == null || !this.isAdded()) {
            return;
        }
        // A total of -1 means the adapter's count is used instead.
        if (totalCount == -1) {
            totalCount = this.mAdapter.getCount();
        }
        // Zero selected gets the select-all hint, even for an empty list. A full selection gets
        // the deselect-all hint instead.
        if (selectedCount == 0) {
            selectAllString = this.getResources().getString(R.string.tts_nothing_selected) + " " + this.getResources().getString(R.string.tts_double_tap_select_all);
        } else if (selectedCount >= 0 && selectedCount != totalCount) {
            selectAllString = this.getResources().getString(R.string.tts_selected, new Object[]{selectedCount}) + " " + this.getResources().getString(R.string.tts_double_tap_select_all);
        } else if (selectedCount == totalCount) {
            selectAllString = this.getResources().getString(R.string.tts_selected, new Object[]{selectedCount}) + " " + this.getResources().getString(R.string.tts_double_tap_deselect_all);
        }
        if (selectAllString != null) {
            this.mCbSelectAll.setContentDescription(selectAllString);
        }
    }

    private void setItemCheckState(boolean checked) {
        for (int i = 0; i < this.mFileDataList.size(); ++i) {
            FileDataItem contentData = (FileDataItem)this.mFileDataList.get(i);
            // Every entry is set, whatever its current state.
            contentData.setSelected(checked);
        }
    }

    private void onSaveSelectionClick() {
        // Every position is written, selected or not, so unselecting an item here also clears it
        // in DataManager.
        for (int i = 0; i < this.mFileDataList.size(); ++i) {
            FileDataItem contentData = (FileDataItem)this.mFileDataList.get(i);
            // Selection is written back by position, so entry i here must match item i in
            // DataManager's "Images" list.
            this.mDataManager.setItemPathSelectedState("Images", i, contentData.isSelected());
        }
        this.getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbSelectAll: {
                this.performSelectAllClick();
                break;
            }
            case R.id.btnSaveOption: {
                this.onSaveSelectionClick();
                break;
            }
        }
    }

    private void performSelectAllClick() {
        // A CheckBox toggles before its click listener runs, so isChecked already holds the new
        // state, and every item takes that state.
        this.setItemCheckState(this.mCbSelectAll.isChecked());
        this.updateSelectedCountAndSizeText();
        if (this.getSelectedItemCount() > 0) {
            this.mSaveOption.setVisibility(View.VISIBLE);
        } else {
            this.mSaveOption.setVisibility(View.GONE);
        }
        // The rows are redrawn so their checkboxes follow the new selection.
        this.mAdapter.notifyDataSetChanged();
    }

    final void refreshImageListInfo() {
        File file;
        // This is a copy, so removeAll below does not change the list held by DataManager.
        ArrayList<String> updatedFilePathList = new ArrayList<String>(this.mDataManager.getItemContentPaths("Images"));
        ArrayList<String> keptFilePathList = new ArrayList<String>();
        // Drop items whose paths are gone, then append the newly found paths unselected
        ListIterator<FileDataItem> iterator = this.mFileDataList.listIterator();
        while (iterator.hasNext()) {
            String path = iterator.next().getPath();
            if (!updatedFilePathList.contains(path)) {
                iterator.remove();
                continue;
            }
            // This list collects the paths that are kept, so they are not appended a second time
            // below.
            keptFilePathList.add(path);
        }
        // What is left are the paths new to this list. For example, a list of A and B checked
        // against paths B and C drops A, keeps B and appends C.
        updatedFilePathList.removeAll(keptFilePathList);
        for (int i = 0; i < updatedFilePathList.size(); ++i) {
            file = new File(updatedFilePathList.get(i));
            // New entries start unselected, and their size is read from the file; File.length
            // gives 0 when the file does not exist.
            FileDataItem fileObject = new FileDataItem(updatedFilePathList.get(i), false, file.length());
            this.mFileDataList.add(fileObject);
        }
        this.mAdapter.notifyDataSetChanged();
    }
}
