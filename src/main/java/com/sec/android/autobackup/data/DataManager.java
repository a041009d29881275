/*
 * Builds, for each item type named in the item_type string array, the file paths that a
 * processBackup, processRestore or processExport run would list, plus a parallel list of per-file
 * size and selection flags and totals of the selected count and size. getInstance keeps one shared
 * instance per process type and settings flag. initData must run first: it fixes the OTG folder
 * and starts CalculateSizeTask, which fills mListItemContent on a pool thread and then tells the
 * registered dataFileListener whether the scan completed or was cancelled. The task uses the
 * mContentPath and mContentPathsData fields as scratch for one item type at a time. Getters and
 * setters then read or flip checked and selection state by item type key.
 */
package com.sec.android.autobackup.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DataManager {

    /**
     * Root of the device's shared storage. A media path from MediaStore is kept only if it
     * contains this string, and this is the part swapped for the OTG item folder when device and
     * OTG paths are matched.
     */
    private static final String DEVICE_MEMORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    final String TAG = DataManager.class.getSimpleName();
    /**
     * The shared instance; getInstance replaces it whenever the requested process type or settings
     * flag differs from the two statics below, which record what it was built for.
     */
    private static DataManager sData;
    private static String sProcessType = "";
    /**
     * OTG folder for this run, ending in a separator, set by initData; item folders are formed by
     * appending the item type name, so it has to be set before any scan lists OTG files.
     */
    private String mExternalMemoryPath;
    /**
     * Static, so getContentPath reads the flag from the last getInstance call; when true, a backup
     * lists every file already in the OTG item folder instead of a device-to-OTG delta.
     */
    private static boolean sFromSettings;

    /**
     * Scratch lists for the item type being scanned: paths here, and in mContentPathsData the
     * FilePathData at the same index; both are handed to the ListItemData stored for that type.
     */
    ArrayList mContentPath = new ArrayList();
    ArrayList mContentPathsData = new ArrayList();
    /**
     * Item type key to ListItemData holding paths, details, checked flag, count and size;
     * LinkedHashMap keeps the order in which types were first inserted.
     */
    LinkedHashMap mListItemContent = new LinkedHashMap<String, ListItemData>();

    /**
     * Totals over selected entries only, as computed by getContentSize and getContentCount for the
     * type being scanned.
     */
    long mContentSize;
    int mContentCount;

    private StorageProfile mUsbProfile;
    dataFileListener mListener;
    CalculateSizeTask calculateSizeTask;

    /**
     * Called at the end of a scan with true after onPostExecute and false after onCancelled.
     */
    public interface dataFileListener {
        void onDataFilesScanFinished(boolean isPathListReady);
    }

    /**
     * Scans each item type in turn on a background thread and writes a new ListItemData into the
     * owning DataManager's map; the map passed to execute is not read, since everything is reached
     * through dataManager. AsyncTask runs one of onPostExecute or onCancelled on the main thread,
     * so the listener hears true or false once per task.
     */
    public static class CalculateSizeTask extends AsyncTask<LinkedHashMap, Void, String> {

        final DataManager dataManager;
        private final Context context;
        private String[] itemTypeArray;
        private String processType;

        CalculateSizeTask(DataManager dataManager, final Context context, String[] itemTypeArray, String processType) {
            super();
            this.dataManager = dataManager;
            this.context = context;
            this.itemTypeArray = itemTypeArray;
            this.processType = processType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(LinkedHashMap... params) {
            // Types are handled one at a time in resource array order, so the scratch fields hold
            // only one type's lists at any step.
            for (String itemType : itemTypeArray) {
                // When Utils.isMediaMounted returns false the task cancels itself, so AsyncTask
                // later delivers onCancelled and the listener receives false instead of true; the
                // check is repeated after the paths are listed.
                if (!Utils.isMediaMounted()) {
                    dataManager.calculateSizeTask.cancel(true);
                }
                // This new object replaces the map entry at the end of the pass; only the paths,
                // details and checked flag are carried over from an older entry.
                ListItemData listItemData = new ListItemData(processType, itemType);
                // Rescan of a type already in the map: the fresh listing is merged into the old
                // entry's lists so paths seen before keep their selection, and the checked flag is
                // copied from the old entry.
                if (dataManager.mListItemContent.containsKey(itemType)) {

                    //Get the Exisiting file Pathlist
                    ArrayList oldExisitngFilePathList = ((ListItemData) dataManager.mListItemContent.get(itemType)).getPaths();

                    //Get Updated FileList
                    ArrayList updatedFilePathList = dataManager.getItemPathList(context, processType, itemType);

                    //Get the old existing path detail data
                    ArrayList oldExistingPathDetailData = ((ListItemData) dataManager.mListItemContent.get(itemType)).getPathsData();


                    // Afterwards mContentPath and mContentPathsData hold the merged lists, which
                    // the size and count lines below read.
                    dataManager.updateDeltaPathsDetails(oldExisitngFilePathList, updatedFilePathList, oldExistingPathDetailData);
                    listItemData.setIsChecked(dataManager.getItemCheckedState(itemType));
                } else {
                    // First scan of this type: every listed path gets a selected detail entry
                    // carrying the file's current length if it exists.
                    dataManager.mContentPath = dataManager.getItemPathList(context, processType, itemType);
                    dataManager.mContentPathsData = dataManager.getItemPathDetailData(dataManager.mContentPath);

                    // Only a backup starts with the type checked; for other process types the flag
                    // stays as ListItemData sets it.
                    if (processType.equals("processBackup")) {
                        listItemData.setIsChecked(true);
                    }
                }
                if (!Utils.isMediaMounted()) {
                    dataManager.calculateSizeTask.cancel(true);
                }
                // Only selected entries count; for example three paths with the second deselected
                // give a count of 2 and a size equal to the other two files' lengths added up.
                dataManager.mContentSize = dataManager.getContentSize(dataManager.mContentPath, dataManager.mContentPathsData);
                dataManager.mContentCount = dataManager.getContentCount(dataManager.mContentPath, dataManager.mContentPathsData);
                LogUtil.d(dataManager.TAG, "item Type "+itemType+ "count "+dataManager.mContentPath.size());
                listItemData.setItemCount(dataManager.mContentCount);
                listItemData.setItemSize(dataManager.mContentSize);
                listItemData.setPaths(dataManager.mContentPath);
                listItemData.setPathsData(dataManager.mContentPathsData);

                // Re-putting an existing key replaces the value without moving it in the
                // LinkedHashMap's order.
                dataManager.mListItemContent.put(itemType, listItemData);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(dataManager.TAG, "onPostExecute()");
            if (dataManager.mListener != null) {
                dataManager.mListener.onDataFilesScanFinished(true);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            Log.d(dataManager.TAG, "onCancelled()");
            if (dataManager.mListener != null) {
                dataManager.mListener.onDataFilesScanFinished(false);
            }
            super.onCancelled();
        }
    }

    /**
     * processType is not stored; only the storage profile is read, and when it is null initData
     * does nothing, so no scan starts and the listener is not called.
     */
    private DataManager(Context context, final String processType) {
        mUsbProfile = StorageProfileManager.getProfile(context);
    }

    /**
     * With the map empty, the next scan treats every type as new and rebuilds all selections from
     * scratch instead of merging.
     */
    public void clearHashMap() {
        if (mListItemContent != null) {
            mListItemContent.clear();
        }
    }

    /**
     * For a restore with a chosen folder F, the OTG folder is the OTG root plus F plus a
     * separator; otherwise the profile's device name N is used, giving root/N/ and item folders
     * such as root/N/Images. The listener is read only when the task ends.
     */
    public void initData(final Context context, String processType) {
        Log.d(TAG, "init data function is called of DATA Manager");

        if (mUsbProfile != null) {

            if (processType.equals("processRestore") && Utils.getSelectedRestoreFolderName() != null) {
                mExternalMemoryPath = Utils.getOTGPath(context) + File.separator + Utils.getSelectedRestoreFolderName() + File.separator;
            } else {
                mExternalMemoryPath = Utils.getOTGPath(context) + File.separator + mUsbProfile.getDeviceName() + File.separator;
            }

            final String[] itemTypeArray = context.getResources().getStringArray(R.array.item_type);
            LogUtil.d(TAG, "Folder Name " + mUsbProfile.getDeviceName());
            try {
                // Each call creates a new task and overwrites calculateSizeTask, so stopAsync acts
                // on the most recent one.
                calculateSizeTask = new CalculateSizeTask(this, context, itemTypeArray, processType);
                // THREAD_POOL_EXECUTOR runs this scan alongside other AsyncTasks instead of
                // queueing it behind them on the default serial executor.
                calculateSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mListItemContent);

            } catch (Exception e) {
                Log.d(TAG, "Exception in asynctask handled : " + e);
            }
        }
    }

    public void setDataFileListener(dataFileListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the cached instance unless there is none or the type or fromSettings flag changed,
     * in which case a new instance with an empty map replaces it; for example, processBackup
     * followed by processRestore discards the backup scan results.
     */
    public static DataManager getInstance(Context context, String type, boolean fromSettings) {

        if ((sData == null) || (!sProcessType.equals(type)) || (sFromSettings != fromSettings)) {
            sProcessType = type;
            sFromSettings = fromSettings;
            sData = new DataManager(context, sProcessType);
        }

        return sData;
    }

    /**
     * @return the mListItemContent
     */
    public LinkedHashMap getListItemContent() {
        return mListItemContent;
    }

    /**
     * @param mListItemContent the mListItemContent to set
     */
    public void setListItemContent(LinkedHashMap mListItemContent) {
        // The running task reads dataManager.mListItemContent at each step, so after this call it
        // writes into the new map.
        this.mListItemContent = mListItemContent;
    }

    /**
     * Only the cached reference is cleared; sProcessType and sFromSettings keep their values, and
     * the next getInstance builds a new instance because sData is null.
     */
    public static void resetDataManagerInstance() {
        sData = null;
    }

    /**
     * The type must already have an entry, since the looked-up value is cast and used directly.
     */
    public void setItemCheckedState(String type, final boolean flag) {
        ((ListItemData) mListItemContent.get(type)).setIsChecked(flag);
    }

    /**
     * A type with no entry reads as unchecked.
     */
    public boolean getItemCheckedState(String type) {
        boolean result;
        if (!mListItemContent.containsKey(type)) {
            result = false;
        } else {
            result = ((ListItemData) mListItemContent.get(type)).isChecked();
        }

        return result;
    }

    /**
     * A type with no entry yields a new empty list rather than null, so callers need no null
     * check.
     */
    public ArrayList getItemContentPaths(String type) {
        ArrayList resultArray;

        if (!mListItemContent.containsKey(type)) {
            resultArray = new ArrayList<String>();
        } else {
            resultArray = ((ListItemData) mListItemContent.get(type)).getPaths();
        }
        return resultArray;
    }

    /**
     * Walks paths and details in step by index and keeps each path whose detail is selected; for
     * example paths [a, b, c] with b deselected give [a, c]. The type must have an entry, and both
     * lists must be the same length, which getItemPathDetailData and updateDeltaPathsDetails keep.
     */
    public ArrayList getItemContentSelectedPaths(String type) {

        ArrayList selectedPaths = new ArrayList();
        ArrayList pathDetailsData = ((ListItemData) mListItemContent.get(type)).getPathsData();
        ArrayList paths = ((ListItemData) mListItemContent.get(type)).getPaths();

        for (int i = 0; i < paths.size(); i++) {
            if (((FilePathData) pathDetailsData.get(i)).isPathSelected()) {
                selectedPaths.add(paths.get(i));
            }
        }
        return selectedPaths;
    }

    /**
     * Same empty-list fallback as getItemContentPaths, for the detail list.
     */
    public ArrayList getItemContentPathDetails(String type) {
        ArrayList resultArray;

        if (!mListItemContent.containsKey(type)) {
            resultArray = new ArrayList<FilePathData>();
        } else {
            resultArray = ((ListItemData) mListItemContent.get(type)).getPathsData();
        }
        return resultArray;
    }

    /**
     * Count stored by the last scan (selected entries only) or by setItemContent; 0 for a type
     * with no entry.
     */
    public int getItemContentCount(String type) {
        if (mListItemContent.get(type) != null) {
            return ((ListItemData) mListItemContent.get(type)).getItemCount();
        }
        return 0;
    }

    /**
     * Rebuilds an entry for every item type from a map of type to count, with no paths set: types
     * in the map are checked with that count (values are cast to Integer), the rest unchecked.
     * Existing entries are replaced, and sProcessType from the last getInstance call is used.
     */
    public void setItemContent(final Context context, HashMap mSelectedItemMap) {
        final String[] itemTypeArray = context.getResources().getStringArray(R.array.item_type);

        for (int i = 0; i < itemTypeArray.length; i++) {
            ListItemData listItemData = new ListItemData(sProcessType, itemTypeArray[i]);
            if (mSelectedItemMap.containsKey(itemTypeArray[i])) {
                listItemData.setIsChecked(true);
                listItemData.setItemCount((Integer) mSelectedItemMap.get(itemTypeArray[i]));
            } else {
                listItemData.setIsChecked(false);
            }
            mListItemContent.put(itemTypeArray[i], listItemData);
        }
    }

    /**
     * Byte total of selected files measured at the last scan; 0 for a type with no entry.
     */
    public long getItemContentSize(String type) {
        if (mListItemContent.get(type) != null) {
            return ((ListItemData) mListItemContent.get(type)).getItemSize();
        }
        return 0;
    }

    /**
     * position indexes the type's detail list, which lines up with its path list. Changing it does
     * not update the stored count or size; those are recomputed only by the next scan.
     */
    public void setItemPathSelectedState(String type, int position, boolean isSelected) {
        ((FilePathData) ((ListItemData) mListItemContent.get(type)).getPathsData().get(position)).setPathSelected(isSelected);
    }

    /**
     * Delegates to getContentPath, which picks the listing rule from the process and item type.
     */
    final ArrayList getItemPathList(Context context, String processType, String itemType) {

        return getContentPath(context, processType, itemType);
    }

    /**
     * One FilePathData per path at the same index: existing files get their length, missing ones
     * keep size 0, and all end up selected because FilePathData starts selected.
     */
    final ArrayList getItemPathDetailData(ArrayList itemPathArrayList) {
        ArrayList pathDetailsData = new ArrayList(itemPathArrayList.size());
        for (int i = 0; i < itemPathArrayList.size(); i++) {
            FilePathData filePathData = new FilePathData();
            File file = new File((String) itemPathArrayList.get(i));

            if (file.exists()) {
                filePathData.setSize(file.length());
                filePathData.setPathSelected(true);
            }

            pathDetailsData.add(filePathData);
        }
        return pathDetailsData;
    }

    /**
     * Merges a fresh listing into the old one while keeping the old path and detail lists
     * parallel. Example: old [a, b, c] and updated [b, c, d] drop a and its detail, removeAll
     * leaves updated as [d], and d is appended with a new selected detail, giving [b, c, d] where
     * b and c keep their earlier selection. Both list arguments are changed in place.
     */
    final void updateDeltaPathsDetails(ArrayList oldExistingPathList, ArrayList updatedPathList, ArrayList oldExistingPathDetailData) {

        LogUtil.d(TAG, " currentPaths.size " + oldExistingPathList.size() + " updatedPaths.size " + updatedPathList.size());
        for (int i = 0; i < oldExistingPathList.size(); i++) {
          //Remove the paths which are not in the updated path list from old Existing Path(currentPaths) containing path list
            if (!updatedPathList.contains(oldExistingPathList.get(i))) {
                // Removing at i shifts later items left, so i-- makes the loop revisit index i;
                // the detail list drops the same index to stay aligned.
                oldExistingPathList.remove(i);
                oldExistingPathDetailData.remove(i);
                i--;
            }
        }
        
        //Remove old Existing Path(currentPaths) containing path list from updatedPaths
        updatedPathList.removeAll(oldExistingPathList);

        // Paths not seen before start selected; if the file is gone its size stays 0.
        for (Iterator it = updatedPathList.iterator(); it.hasNext(); ) {
            FilePathData filePathData = new FilePathData();
            String filePath = (String) it.next();

            File file = new File(filePath);

            oldExistingPathList.add(filePath);
            filePathData.setPathSelected(true);
            if (file.exists()) {
                filePathData.setSize(file.length());
            }
            oldExistingPathDetailData.add(filePathData);
        }

        // The task computes size and count from these fields right after this call, so they have
        // to point at the merged lists.
        mContentPath = oldExistingPathList;
        mContentPathsData = oldExistingPathDetailData;
    }

    /**
     * Lists image paths from MediaStore's external images table ordered by _ID, keeping those that
     * contain DEVICE_MEMORY_PATH anywhere in the string. A null cursor gives an empty list, and
     * finally closes the cursor even if reading a row throws.
     */
    private ArrayList getDeviceImagesPath(final Context context) {
        final String[] PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID
        };
        String orderBy = MediaStore.Images.Media._ID;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, orderBy);
        if (cursor == null) {
            return new ArrayList();
        }
        try {
            ArrayList path = new ArrayList(cursor.getCount());
            int columnIndex;
            if (cursor.moveToFirst()) {
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {
                    String filePath = cursor.getString(columnIndex);
                    if (filePath.contains(DEVICE_MEMORY_PATH)) {
                        path.add(filePath);
                    }

                } while (cursor.moveToNext());
            }

            return path;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same query and filter as getDeviceImagesPath, against the video table.
     */
    private ArrayList getDeviceVideosPath(final Context context) {
        final String[] PROJECTION = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID
        };
        String orderBy = MediaStore.Video.Media._ID;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, orderBy);
        if (cursor == null) {
            return new ArrayList();
        }
        try {
            ArrayList path = new ArrayList(cursor.getCount());
            int columnIndex;
            if (cursor.moveToFirst()) {
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                do {
                    String filePath = cursor.getString(columnIndex);
                    if (filePath.contains(DEVICE_MEMORY_PATH)) {
                        path.add(filePath);
                    }
                } while (cursor.moveToNext());
            }

            return path;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same query and filter as getDeviceImagesPath, against the audio table.
     */
    private ArrayList getDeviceAudioPath(final Context context) {
        final String[] PROJECTION = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID
        };
        String orderBy = MediaStore.Audio.Media._ID;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, orderBy);
        if (cursor == null) {
            return new ArrayList();
        }
        try {
            ArrayList path = new ArrayList(cursor.getCount());
            int columnIndex;
            if (cursor.moveToFirst()) {
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                do {
                    String filePath = cursor.getString(columnIndex);
                    if (filePath.contains(DEVICE_MEMORY_PATH)) {
                        path.add(filePath);
                    }

                } while (cursor.moveToNext());
            }

            return path;
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches documents by LIKE on _data: .pdf and .txt at the end, and .doc, .ppt and .xls
     * followed by anything, so .docx, .pptx and .xlsx match as well. Unlike the media lists, rows
     * whose file no longer exists are dropped, and no sort order is requested.
     */
    private ArrayList getDeviceDocumentsPath(final Context context) {
        final String[] PROJECTION = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        // Bound in order to the five ? placeholders in DOCUMENT_SELECTION.
        String[] documentSelectionArgs = {
                "%.pdf", "%.txt", "%.doc%", "%.ppt%", "%.xls%"
        };

        final String DOCUMENT_SELECTION = "_data like ? or _data like ? or _data like ? or _data like ? or _data like ? ";
        Uri uri = MediaStore.Files.getContentUri("external");

        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, DOCUMENT_SELECTION,
                documentSelectionArgs, null);

        if (cursor == null) {
            return new ArrayList();
        }
        try {
            ArrayList path = new ArrayList(cursor.getCount());
            int columnIndex;
            if (cursor.moveToFirst()) {
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                do {
                    String filePath = cursor.getString(columnIndex);
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (filePath.contains(DEVICE_MEMORY_PATH)) {
                            path.add(filePath);
                        }
                    }
                } while (cursor.moveToNext());
            }

            return path;
        } finally {
            cursor.close();
        }
    }

    /**
     * Because mExternalMemoryPath ends in a separator this is the item folder, such as
     * root/N/Images; every file under it is returned, recursively.
     */
    private ArrayList getItemExternalPath(String itemType) {
        return getDirectoryContentPath(mExternalMemoryPath + itemType);
    }

    /**
     * A path that is not a directory yields an empty list; any exception during the walk is
     * printed and the files gathered so far are returned.
     */
    private ArrayList getDirectoryContentPath(String dirPath) {
        final ArrayList path = new ArrayList();

        try {
            File file = new File(dirPath);// point to specified Directory

            if (file.isDirectory()) {
                getSubDirectoryContentPath(file, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Depth-first walk that adds files but not directories; when listFiles returns null, that
     * directory is skipped.
     */
    private void getSubDirectoryContentPath(File dir, ArrayList path) {
        File[] subDir = dir.listFiles();
        if (subDir != null) {
            for (File file : subDir) {
                if (file.isDirectory()) {
                    getSubDirectoryContentPath(file, path);
                } else {
                    path.add(file.getPath());
                }
            }
        }
    }

    /**
     * Picks the device paths whose OTG counterpart is missing or differs. Each device path is
     * mapped by replacing internalPathDir with externalPathDir, e.g. D/DCIM/a.jpg with D and
     * E/Images gives E/Images/DCIM/a.jpg. A path is kept when that OTG file is not in the OTG
     * list, when the two lengths differ, or when the OTG file's modification time is older; equal
     * length with an OTG file as new or newer leaves it out.
     */
    private ArrayList getDeviceToOTGItemPath(ArrayList internalPath, ArrayList externalPath, String internalPathDir,
                                             String externalPathDir) {
        ArrayList updatedDifferentPathList = new ArrayList();

        for (int i = 0; i < internalPath.size(); i++) {
            if (((String) internalPath.get(i)).contains(DEVICE_MEMORY_PATH)) {
                String currentInternalPath = ((String) internalPath.get(i));
                // String.replace swaps every occurrence of internalPathDir in the path, not only a
                // leading one.
                String equivalentExternalPath = currentInternalPath.replace(internalPathDir, externalPathDir);

                if (!externalPath.contains(equivalentExternalPath)) {
                    updatedDifferentPathList.add(internalPath.get(i));
                } else {
                    File currentInternalPathFile = new File((String) internalPath.get(i));
                    File equivalentExternalPathFile = new File(equivalentExternalPath);

                    if (currentInternalPathFile.length() != equivalentExternalPathFile.length()) {
                        updatedDifferentPathList.add(internalPath.get(i));
                    } else if (equivalentExternalPathFile.lastModified() < currentInternalPathFile.lastModified()) {
                        updatedDifferentPathList.add(internalPath.get(i));
                    }
                }
            }
        }


        return updatedDifferentPathList;
    }

    /**
     * Reverse direction: here internalPath is the OTG file list and internalPathDir its item
     * folder. Each OTG path is mapped to a device path and kept only when that path is not in the
     * device list; sizes and times are not compared, so a file present on both sides is never
     * listed. Example: E/Images/DCIM/a.jpg maps to D/DCIM/a.jpg and is left out if MediaStore
     * lists it.
     */
    private ArrayList getOTGToDeviceItemPath(ArrayList internalPath, ArrayList externalPath, String internalPathDir,
                                             String externalPathDir) {
        ArrayList updatedDifferentPathList = new ArrayList();

        for (int i = 0; i < internalPath.size(); i++) {
            if (((String) internalPath.get(i)).contains(internalPathDir)) {
                String currentInternalPath = ((String) internalPath.get(i));
                String equivalentExternalPath = currentInternalPath.replace(internalPathDir, externalPathDir);

                if (!externalPath.contains(equivalentExternalPath)) {
                    updatedDifferentPathList.add(internalPath.get(i));
                }
            }
        }

        return updatedDifferentPathList;
    }

    private ArrayList getOTGItemPaths(String itemType) {

        return getItemExternalPath(itemType);
    }

    /**
     * The eight delta helpers differ only in the media query and folder name (Images, Videos,
     * Audio, Documents); these folder names match the item type names that getItemExternalPath
     * appends.
     */
    private ArrayList getDeviceOTGImagesDeltaPaths(final Context context) {
        ArrayList currentImagesPath = getDeviceImagesPath(context);
        ArrayList existingImagesPath = getItemExternalPath("Images");
        String internalPath = DEVICE_MEMORY_PATH;
        String externalPath = mExternalMemoryPath + "Images";

        LogUtil.d(TAG, "deviceImagesPath size" + currentImagesPath.size());
        LogUtil.d(TAG, "otgImagesPath size" + existingImagesPath.size());
        return getDeviceToOTGItemPath(currentImagesPath, existingImagesPath, internalPath, externalPath);
    }

    /**
     * For a restore the OTG list goes first as the source and the device MediaStore list is what
     * it is checked against.
     */
    private ArrayList getOTGDeviceImagesDeltaPaths(final Context context) {
        ArrayList currentImagesPath = getDeviceImagesPath(context);
        ArrayList existingImagesPath = getItemExternalPath("Images");
        String internalPath = mExternalMemoryPath + "Images";
        String externalPath = DEVICE_MEMORY_PATH;

        return getOTGToDeviceItemPath(existingImagesPath, currentImagesPath, internalPath, externalPath);
    }

    private ArrayList getDeviceOTGVideosDeltaPaths(final Context context) {
        ArrayList currentVideosPath = getDeviceVideosPath(context);
        ArrayList existingVideosPath = getItemExternalPath("Videos");
        String internalPath = DEVICE_MEMORY_PATH;
        String externalPath = mExternalMemoryPath + "Videos";

        LogUtil.d(TAG, "deviceVideosPath size" + currentVideosPath.size());
        LogUtil.d(TAG, "otgVideosPath size" + existingVideosPath.size());
        return getDeviceToOTGItemPath(currentVideosPath, existingVideosPath, internalPath, externalPath);
    }

    private ArrayList getOTGDeviceVideosDeltaPaths(final Context context) {
        ArrayList currentVideosPath = getDeviceVideosPath(context);
        ArrayList existingVideosPath = getItemExternalPath("Videos");
        String  internalPath = mExternalMemoryPath + "Videos";
        String externalPath = DEVICE_MEMORY_PATH;

        return getOTGToDeviceItemPath(existingVideosPath, currentVideosPath, internalPath, externalPath);
    }

    private ArrayList getDeviceOTGAudiosDeltaPaths(final Context context) {
        ArrayList currentAudiosPath = getDeviceAudioPath(context);
        ArrayList existingAudiosPath = getItemExternalPath("Audio");
        String internalPath = DEVICE_MEMORY_PATH;
        String externalPath = mExternalMemoryPath + "Audio";

        LogUtil.d(TAG, "deviceAudiosPath size" + currentAudiosPath.size());
        LogUtil.d(TAG, "otgAudiosPath size" + existingAudiosPath.size());
        return getDeviceToOTGItemPath(currentAudiosPath, existingAudiosPath, internalPath, externalPath);
    }

    private ArrayList getOTGDeviceAudiosDeltaPaths(final Context context) {
        ArrayList currentAudiosPath = getDeviceAudioPath(context);
        ArrayList existingAudiosPath = getItemExternalPath("Audio");
        String internalPath = mExternalMemoryPath + "Audio";
        String externalPath = DEVICE_MEMORY_PATH;

        return getOTGToDeviceItemPath(existingAudiosPath, currentAudiosPath, internalPath, externalPath);
    }

    private ArrayList getDeviceOTGDocumentsDeltaPaths(final Context context) {
        ArrayList currentDocumentsPath = getDeviceDocumentsPath(context);
        ArrayList existingDocumentsPath = getItemExternalPath("Documents");
        String internalPath = DEVICE_MEMORY_PATH;
        String externalPath = mExternalMemoryPath + "Documents";

        LogUtil.d(TAG, "deviceDocumentsPath size" + currentDocumentsPath.size());
        LogUtil.d(TAG, "otgDocumentsPath size" + existingDocumentsPath.size());
        return getDeviceToOTGItemPath(currentDocumentsPath, existingDocumentsPath, internalPath, externalPath);
    }

    private ArrayList getOTGDeviceDocumentsDeltaPaths(final Context context) {
        ArrayList currentDocumentsPath = getDeviceDocumentsPath(context);
        ArrayList existingDocumentsPath = getItemExternalPath("Documents");
        String internalPath = mExternalMemoryPath + "Documents";
        String externalPath = DEVICE_MEMORY_PATH;

        return getOTGToDeviceItemPath(existingDocumentsPath, currentDocumentsPath, internalPath, externalPath);
    }

    /**
     * Adds up the current on-disk length of each selected path that still exists, not the size
     * stored in FilePathData; pathDetailsData needs an entry for every index of filePathList.
     */
    final  long getContentSize(ArrayList filePathList, ArrayList pathDetailsData) {
        long totalSize = 0;

        for (int i = 0; i < filePathList.size(); i++) {
            File file = new File((String) filePathList.get(i));
            if (((FilePathData) pathDetailsData.get(i)).isPathSelected()) {
                if (file.exists()) {
                    totalSize += file.length();
                }
            }
        }

        return totalSize;
    }

    /**
     * Counts selected entries without checking existence, so a selected missing file adds to the
     * count but not to the size.
     */
    final int getContentCount(ArrayList filePathList, ArrayList pathDetailsData) {
        int contentCount = 0;

        for (int i = 0; i < filePathList.size(); i++) {
            if (((FilePathData) pathDetailsData.get(i)).isPathSelected()) {
                    contentCount++;
            }
        }

        return contentCount;
    }

    /**
     * Backup: with sFromSettings every file in the OTG item folder, otherwise device files missing
     * or different on the OTG side. Restore: OTG files absent from the device. Export: all device
     * media of the type, with no comparison. Any other process or item type leaves the index at
     * -1, matches no case and returns the empty list.
     */
    private ArrayList getContentPath(final Context context, String processType, String itemType) {

        ArrayList filePathList = new ArrayList();

        switch (processType) {
            case "processBackup":
                final int CASE_IMAGES = 0;
                final int CASE_VIDEOS = 1;
                final int CASE_AUDIOS = 2;
                final int CASE_DOCUMENTS = 3;

                int processBackupCaseIndex = -1;
                switch (itemType) {
                    case "Images":
                        processBackupCaseIndex = CASE_IMAGES;
                        break;
                    case "Videos":
                        processBackupCaseIndex = CASE_VIDEOS;
                        break;
                    case "Audio":
                        processBackupCaseIndex = CASE_AUDIOS;
                        break;
                    case "Documents":
                        processBackupCaseIndex = CASE_DOCUMENTS;
                        break;
                }
                switch (processBackupCaseIndex) {
                    case CASE_IMAGES:
                        filePathList = (sFromSettings) ? getOTGItemPaths(itemType) : getDeviceOTGImagesDeltaPaths(context);
                        break;
                    case CASE_VIDEOS:
                        filePathList = (sFromSettings) ? getOTGItemPaths(itemType) : getDeviceOTGVideosDeltaPaths(context);
                        break;
                    case CASE_AUDIOS:
                        filePathList = (sFromSettings) ? getOTGItemPaths(itemType) : getDeviceOTGAudiosDeltaPaths(context);
                        break;
                    case CASE_DOCUMENTS:
                        filePathList = (sFromSettings) ? getOTGItemPaths(itemType) : getDeviceOTGDocumentsDeltaPaths(context);
                        break;
                }
                break;

            case "processRestore":
                final int RESTORE_CASE_IMAGES = 0;
                final int RESTORE_CASE_VIDEOS = 1;
                final int RESTORE_CASE_AUDIOS = 2;
                final int RESTORE_CASE_DOCUMENTS = 3;

                int processRestoreCaseIndex = -1;
                switch (itemType) {
                    case "Images":
                        processRestoreCaseIndex = RESTORE_CASE_IMAGES;
                        break;
                    case "Videos":
                        processRestoreCaseIndex = RESTORE_CASE_VIDEOS;
                        break;
                    case "Audio":
                        processRestoreCaseIndex = RESTORE_CASE_AUDIOS;
                        break;
                    case "Documents":
                        processRestoreCaseIndex = RESTORE_CASE_DOCUMENTS;
                        break;
                }
                switch (processRestoreCaseIndex) {
                    case RESTORE_CASE_IMAGES:
                        filePathList = getOTGDeviceImagesDeltaPaths(context);
                        break;
                    case RESTORE_CASE_VIDEOS:
                        filePathList = getOTGDeviceVideosDeltaPaths(context);
                        break;
                    case RESTORE_CASE_AUDIOS:
                        filePathList = getOTGDeviceAudiosDeltaPaths(context);
                        break;
                    case RESTORE_CASE_DOCUMENTS:
                        filePathList = getOTGDeviceDocumentsDeltaPaths(context);
                        break;
                }
                break;

            case "processExport":
                final int EXPORT_CASE_IMAGES = 0;
                final int EXPORT_CASE_VIDEOS = 1;
                final int EXPORT_CASE_AUDIOS = 2;
                final int EXPORT_CASE_DOCUMENTS = 3;

                int processExportCaseIndex = -1;
                switch (itemType) {
                    case "Images":
                        processExportCaseIndex = EXPORT_CASE_IMAGES;
                        break;
                    case "Videos":
                        processExportCaseIndex = EXPORT_CASE_VIDEOS;
                        break;
                    case "Audio":
                        processExportCaseIndex = EXPORT_CASE_AUDIOS;
                        break;
                    case "Documents":
                        processExportCaseIndex = EXPORT_CASE_DOCUMENTS;
                        break;
                }
                switch (processExportCaseIndex) {
                    case EXPORT_CASE_IMAGES:
                        filePathList = getDeviceImagesPath(context);
                        break;
                    case EXPORT_CASE_VIDEOS:
                        filePathList = getDeviceVideosPath(context);
                        break;
                    case EXPORT_CASE_AUDIOS:
                        filePathList = getDeviceAudioPath(context);
                        break;
                    case EXPORT_CASE_DOCUMENTS:
                        filePathList = getDeviceDocumentsPath(context);
                        break;
                }
                break;
        }

        return filePathList;
    }

    /**
     * Cancels only the task stored by the last initData and only if it has not finished;
     * cancel(true) also interrupts the worker thread, and the listener then receives false from
     * onCancelled.
     */
    public void stopAsync() {
        if (calculateSizeTask != null && calculateSizeTask.getStatus() != AsyncTask.Status.FINISHED) {
            calculateSizeTask.cancel(true);
        }
    }
}
