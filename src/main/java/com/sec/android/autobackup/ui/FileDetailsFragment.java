/*
 * Lets the user review and change which files of one category (Videos, Audio or Documents) are
 * selected for backup, restore or export, and shows the selected count and size against the space
 * available. onCreateView reads the process type from the intent and the category from the
 * fragment arguments, builds ThumbnailItem rows from the DataManager path lists, and binds them to
 * a FileDetailAdapter. Row clicks come back through onItemClick, and the select-all checkbox and
 * save button come through onClick. Both toggle the selected flag on the shared mFileDataList and
 * then refresh the header text, the enabled state of the save button and the colour of the
 * available-size text. Save writes each flag back to DataManager by index and then closes the
 * activity. When opened from Settings, the checkboxes and the selection header are hidden and
 * updates to the header are skipped.
 */
package com.sec.android.autobackup.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.sec.android.autobackup.MimeTypes;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.ThumbnailItem;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.data.FilePathData;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

public class FileDetailsFragment extends Fragment implements View.OnClickListener,FileDetailAdapter.OnItemClickListener
{
    static final String   TAG = FileDetailsFragment.class.getSimpleName();
    private Context        mContext;
    private View           mRootView;
    private TextView       mTvSelectSize;
    private TextView       mTvSelectCount;
    private TextView       mAvailableSize;
    private CheckBox       mCbSelectAll;
    private DataManager    mDataManager;
    private Button         mSaveOption;
    private ListView       mListView;
    private FileDetailAdapter mAdapter;
    /**
     * Owned by this fragment and handed to the adapter as the same list object, so any selection
     * change made here is what the rows draw.
     */
    private ArrayList mFileDataList = new ArrayList();
    private String           mProcessType;

    private String          mItemType;
    private StorageProfile  mUsbProfile;

    private TextView        mTitleText;
    private boolean        mFromSettings;

    private ActionBar      mActionBar;

    /**
     * Created at field initialisation with this fragment and registered with DataManager on every
     * onResume.
     */
    private DataManager.dataFileListener mFileDetailListener  = new FileDetailDataListener(this);
    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // The retained instance keeps mFileDataList through configuration changes. That is why
        // updateContentInfo rebuilds the list only when there is no saved state.
        setRetainInstance(true);
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {
        super.onCreateView(inflater, container, savedInstanceBundle);
        LogUtil.d(TAG, "onCreateView");
        mContext = getActivity();
        // processType must be present. The later equals calls on mProcessType would throw on null.
        mProcessType = getActivity().getIntent().getStringExtra("processType");
        mFromSettings = getActivity().getIntent().getBooleanExtra("isFromSettings", false);

        Bundle args = getArguments();
        // getArguments must be non-null and carry user_file_type. It chooses the category, the
        // file type and the icons.
        mItemType = args.getString("user_file_type");

        mActionBar = getActivity().getActionBar();

        if(mFromSettings){
             mActionBar.setHomeButtonEnabled(true);
             mActionBar.setDisplayShowTitleEnabled(true);
             mActionBar.setDisplayShowCustomEnabled(false);
        } else{
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
        }

        mActionBar.setCustomView(R.layout.user_file_category_custom_action_bar);
        mActionBar.setElevation(0);

        View actionBarView = mActionBar.getCustomView();
        mCbSelectAll = (CheckBox) actionBarView.findViewById(R.id.cbSelectAll);
        mTvSelectSize = (TextView) actionBarView.findViewById(R.id.tvSelectSize);
        mTvSelectCount = (TextView) actionBarView.findViewById(R.id.tvSelectCount);
        mSaveOption = (Button) actionBarView.findViewById(R.id.btnSaveOption);

        // When the custom view sits inside a Toolbar, the insets are cleared so the select-all
        // header can use the full width.
        if (actionBarView.getParent() instanceof Toolbar) {
            Toolbar parent = (Toolbar) actionBarView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

        mRootView = inflater.inflate(R.layout.user_file_detail_view, container, false);
        mTitleText = (TextView) mRootView.findViewById(R.id.categoryTitle);
        mListView = (ListView) mRootView.findViewById(R.id.list);


        mAvailableSize = (TextView) mRootView.findViewById(R.id.availableSize);

        mAdapter = new FileDetailAdapter(mContext,getFileType(mItemType),this);

        mUsbProfile = StorageProfileManager.getProfile(mContext);

        // Without a storage profile or write permission the activity is finished. In that case
        // mDataManager is left unset and no listeners are attached.
        if (mUsbProfile == null || !Utils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getActivity().finish();
        } else {

            mDataManager = DataManager.getInstance(getActivity(), mProcessType,mFromSettings);
            updateContentInfo(savedInstanceBundle);
            setTitleText();
            mCbSelectAll.setOnClickListener(this);
            mSaveOption.setOnClickListener(this);

            if(mFromSettings){
                customiseSettingsActionBar();
            }

        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is read again on every resume, so a storage device removed while the
        // fragment was paused finishes the activity here.
        mUsbProfile = StorageProfileManager.getProfile(mContext);
        if (mUsbProfile == null) {
            getActivity().finish();
            return;
        } else {
            updateAvailableStorageInfo();
        }

        mDataManager.setDataFileListener(mFileDetailListener);

        Log.d(TAG, "init data is called from file detail fragment");
        // The listener is registered before initData, so the listener is already in place when the
        // data is loaded.
        mDataManager.initData(mContext, mProcessType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView builds a new adapter with its own loader thread, so each view lifetime
        // releases its own thread and cache here.
        mAdapter.clearThumbnailCache();
    }

    private void customiseSettingsActionBar(){
        if (mItemType.equals("Videos")) {
            mActionBar.setTitle(R.string.movie_data);
        }else if (mItemType.equals("Audio")) {
            mActionBar.setTitle(R.string.music_data);
        }else{ // default is for documents
            mActionBar.setTitle(R.string.document_data);
        }

        mAvailableSize.setVisibility(View.GONE);
    }

    private void updateAvailableStorageInfo() {
        // Backup and export measure against the USB profile's total size. Any other process type
        // measures against the phone's free memory.
        if( !mProcessType.equals("processBackup") && !mProcessType.equals("processExport")){
            mAvailableSize.setText(mContext.getString(R.string.available_size_detail,
                    Utils.getGbFormattedSizeString(mContext, Utils.getPhoneFreeMemory())));
        } else{
            mAvailableSize.setText(mContext.getString(R.string.available_size_detail,
                    Utils.getGbFormattedSizeString(mContext, mUsbProfile.getTotalSize())));
        }
    }

    private int getSelectedItemCount() {
        int count = 0;

        for (int i = 0; i < mFileDataList.size(); i++) {
            ThumbnailItem item = (ThumbnailItem) mFileDataList.get(i);
            if (item != null && item.getSelected() == true) {
                count++;
            }
        }
        return count;
    }

    private void updateContentInfo(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The two lists are read in parallel by index, so they must be the same length and in
            // the same order.
            ArrayList filePathList = mDataManager.getItemContentPaths(mItemType);
            ArrayList fileDetailList = mDataManager.getItemContentPathDetails(mItemType);

            for (int index = 0; index < filePathList.size(); index++) {
                // At this point each item gets a fixed category icon. The adapter's loader is then
                // given the row's item to fetch a real thumbnail.
                Bitmap image = getThumbImage(mItemType, (String) filePathList.get(index));
                Boolean selected = (((FilePathData) fileDetailList.get(index)).isPathSelected());
                ThumbnailItem item = new ThumbnailItem(image, getTitleFromPath((String) filePathList
                        .get(index)), (String) filePathList
                        .get(index), ((FilePathData) fileDetailList.get(index)).getSize(), selected);
                mFileDataList.add(item);
            }
        }
        mAdapter.setFileDetailList(mFileDataList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        if(mFromSettings){
            // The flag is set after the adapter is attached. It takes effect for rows built from
            // this point on.
            mAdapter.setHideCheckBox(true);
        }
    }

    private void updateSelectedCountAndSizeText() {
        // Example: with three items of 100, 200 and 300 bytes and the first and last selected,
        // selectedCount is 2 and selectedSize is 400.
        int contentCount = mAdapter.getCount();
        int selectedCount = 0;
        long selectedSize = 0;

        for (int i = 0; i < mFileDataList.size(); i++) {
            ThumbnailItem item = (ThumbnailItem) mFileDataList.get(i);
            if (item != null && item.getSelected() == true) {
                selectedCount++;
                selectedSize = selectedSize + item.getSize();
            }
        }
        // selectedCount starts at 0 and only goes up, so this branch runs on every call, including
        // when nothing is selected.
        if(selectedCount >= 0) {
            mTvSelectCount.setText(String.format(mContext.getResources().getString(R.string.count_selected),
                    selectedCount));
            mTvSelectSize.setVisibility(View.VISIBLE);
            mTvSelectSize.setText(String.format(mContext.getResources().getString(R.string.select_size),
                    Utils.getGbFormattedSizeString(mContext, selectedSize)));
        }
        setContentDescription(selectedCount, contentCount);

        updateAvailableSizeColorInfo(selectedSize);
    }

    private void updateAvailableSizeColorInfo(long fileSize){
        long spaceToCheck = 0;

        // The same space source as updateAvailableStorageInfo, so the red colour matches the
        // number shown. Example: a 1000-byte limit with 1001 bytes selected disables Save.
        if(!mProcessType.equals("processBackup") && !mProcessType.equals("processExport")){
            spaceToCheck = Utils.getPhoneFreeMemory();
        }else{
            spaceToCheck = mUsbProfile.getTotalSize();
        }

        // Save is refused only when the selection is strictly larger than the space, so an exact
        // fit is allowed.
        if(fileSize > spaceToCheck){
            mSaveOption.setEnabled(false);
            mAvailableSize.setTextColor(Color.RED);
        }else {
            mSaveOption.setEnabled(true);
            mAvailableSize.setTextColor(getResources().getColor(R.color.winset_section_divider_text_color));
        }
    }

    final void updateSelectAllAndCountView() {
        // The Settings view hides the selection header, so no counts or button states are kept up
        // to date there.
        if (mFromSettings) { // Do not update action bar selection info if it is from Settings
            return;
        }

        updateSelectedCountAndSizeText();

        int selectedItemCount = getSelectedItemCount();
        if (selectedItemCount > 0) {
            mSaveOption.setVisibility(View.VISIBLE);
        } else {
            mSaveOption.setVisibility(View.GONE);
        }

        int itemCount = mAdapter.getCount();
        // An empty list never shows as all-selected, because zero selected out of zero items
        // leaves the box unchecked.
        if (itemCount > 0 && itemCount == selectedItemCount) {
            mCbSelectAll.setChecked(true);
        } else {
            mCbSelectAll.setChecked(false);
        }
    }

    private void setContentDescription(int selectedCount, int totalCount) {
        String desc = null;

        // Returns early when the fragment is detached, because getResources would throw then.
        if (mCbSelectAll == null || !isAdded()) {
            return;
        }

        // -1 stands for "use the adapter's count".
        if (totalCount == -1) {
            totalCount = mAdapter.getCount();
        }

        // Checked first, so an empty list with nothing selected reads as nothing selected, not as
        // all selected. Example: 2 of 5 selected gives the partial text with the select-all hint;
        // 5 of 5 gives the deselect-all hint.
        if (selectedCount == 0) {
            desc = getResources().getString(R.string.tts_nothing_selected);
            desc += " " + getResources().getString(R.string.tts_double_tap_select_all);
        } else if (selectedCount >= 0 && selectedCount != totalCount) {
            desc = getResources().getString(R.string.tts_selected, selectedCount);
            desc += " " + getResources().getString(R.string.tts_double_tap_select_all);
        } else if (selectedCount == totalCount) {
            desc = getResources().getString(R.string.tts_selected, selectedCount);
            desc += " " + getResources().getString(R.string.tts_double_tap_deselect_all);
        }
        if (desc != null) {
            mCbSelectAll.setContentDescription(desc);
        }
    }

    private void setItemCheckState(boolean check) {
        for (int i = 0; i < mFileDataList.size(); i++) {
            ThumbnailItem item = (ThumbnailItem) mFileDataList.get(i);
            item.setSelected(check);
        }
    }

    private void onSaveSelectionClick() {
        for (int i = 0; i < mFileDataList.size(); i++) {
            // Index i in mFileDataList is passed as the item's position in DataManager, so the two
            // lists must be in the same order.
            mDataManager.setItemPathSelectedState(mItemType, i, ((ThumbnailItem) mFileDataList
                    .get(i)).getSelected());
        }

        getActivity().finish();

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnSaveOption :
                onSaveSelectionClick();
                break;
            case R.id.cbSelectAll :
                performSelectAllClick();
                break;
        }
    }

    private void performSelectAllClick() {
        // A CheckBox toggles itself before its click listener runs, so isChecked already holds the
        // new state that is applied to every item.
        setItemCheckState(mCbSelectAll.isChecked());
        updateSelectedCountAndSizeText();
        int selectedItemCount = getSelectedItemCount();
        if (selectedItemCount > 0) {
            mSaveOption.setVisibility(View.VISIBLE);
        } else {
            mSaveOption.setVisibility(View.GONE);
        }
        // Unlike onItemClick, this does not touch mCbSelectAll, because the user has just set it.
        mAdapter.notifyDataSetChanged();
    }

    private String getTitleFromPath(final String path) {
        // Keeps the text after the last slash. Example: "/a/b/c.mp4" gives "c.mp4". A path with no
        // slash gives lastIndexOf -1 plus 1, which is 0, so the whole path is returned.
        String title = path.substring(path.lastIndexOf("/") + 1);

        return title;
    }

    private Bitmap getThumbImage(final String itemName, final String path) {
        Bitmap image = null;
        if (itemName.equals("Videos")) {
            image = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.myfiles_list_video);
        } else if (itemName.equals("Audio")) {
            // The match is on the bare suffix with no dot, after lowercasing, so "song.M4A" gets
            // the m4a icon.
            if (path.toLowerCase().endsWith("m4a")) {
                image = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.myfiles_list_amr);
            } else {
                image = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.music_quick_default_cover);
            }
        } else {
            // Any category other than Videos and Audio picks its icon by file extension.
            String extension = MimeTypes.getExtension(path);
            int iconResId = MimeTypes.getIconResId(extension);
            image = BitmapFactory.decodeResource(mContext.getResources(), iconResId);
        }
        return image;
    }

    private int getFileType(final String itemName) {
        int retType = 1;
        // Any other name keeps the default of 1, so it is treated as video. A null name would
        // throw in the string switch.
        switch (itemName) {
            case "Videos":
                retType = 1;
                break;
            case "Audio":
                retType = 2;
                break;
            case "Documents":
                retType = 3;
                break;
        }
        return retType;
    }

    private void setTitleText() {
        if (mFromSettings) {
            String title = mUsbProfile.getLocation() + " > " + mUsbProfile.getDeviceName();
            mTitleText.setText(title);
        }else if (mItemType.equals("Videos")) {
            mTitleText.setText(R.string.movie_data);
        }else if (mItemType.equals("Audio")) {
            mTitleText.setText(R.string.music_data);
        }else{ // default is for documents
            mTitleText.setText(R.string.document_data);
        }
    }

    final void refreshFileListInfo() {
        // A copy is used, so the removeAll below changes only this local list and not the list
        // DataManager returned.
        ArrayList newFilePathList = new ArrayList(mDataManager.getItemContentPaths(mItemType));
        ArrayList remainingPaths = new ArrayList();
        String path = null;
        ListIterator itemIt = mFileDataList.listIterator();

        /* Remove all items from fileDataList whose paths are not found in the newFilePathList */
        while (itemIt.hasNext()) {
            // Example: rows [a, b, c] with new paths [b, c, d]. a is dropped and b and c are kept
            // with their selection, so remainingPaths becomes [b, c].
            path = ((ThumbnailItem) itemIt.next()).getPath();
            if (!newFilePathList.contains(path)) { // If not found, then remove the item from list.
                itemIt.remove();
            } else { // If found, store the path in separate list.
                remainingPaths.add(path);
            }
        }
        /* Remove the remaining paths from newFilePathList and add the
         * new paths left over to fileDataList */
        newFilePathList.removeAll(remainingPaths);

        // Continuing the example, only d is left. It is added at the end, unselected, with its
        // size read from the file on disk.
        for (int index = 0; index < newFilePathList.size(); index++) {
            File file = new File((String) newFilePathList.get(index));
            Bitmap image = getThumbImage(mItemType, (String) newFilePathList
                    .get(index));
            ThumbnailItem item = new ThumbnailItem(image, getTitleFromPath((String) newFilePathList
                    .get(index)), (String) newFilePathList
                    .get(index), file.length(), false);
            mFileDataList.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int pos) {

        LogUtil.d(TAG,"onItemClick" + pos);
        // Negative positions are ignored. A position at or beyond the list size is not checked and
        // would throw.
        if(pos < 0){
            return;
        }
        Boolean select = ((ThumbnailItem)mFileDataList.get(pos)).getSelected();
        ((ThumbnailItem)mFileDataList.get(pos)).setSelected(!select);
        mAdapter.notifyDataSetChanged();
        // This also re-syncs the select-all box, so toggling the last unselected row checks it.
        updateSelectAllAndCountView();
    }



}
