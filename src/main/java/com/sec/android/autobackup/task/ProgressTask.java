/*
 * Copies the selected items' files between internal storage and USB storage on a background thread
 * and reports per-item progress to a TaskProgressListener. The constructor builds arrays indexed
 * by each item's position in the progress list: source paths and total sizes from DataManager,
 * file counts, destination folders under the OTG path, and each source file's size. A subclass's
 * doInBackground calls copy for each file. copy advances the byte counters and the item's
 * percentage and publishes the item index, and onProgressUpdate forwards changes to the listener
 * on the UI thread. The static fields are shared by all instances.
 */
package com.sec.android.autobackup.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.TaskProgressListener;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.data.ProgressListInfo;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent
 * Copies the selected items between internal storage and USB storage and reports the progress.
 */
public abstract class ProgressTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = ProgressTask.class.getSimpleName();

    /**
     * Reason the last copy failed, one of the ERR_CODE values; 0 means no error. It is static, so
     * any task's copy overwrites it.
     */
    protected static int sErrorCode = 0;
    protected static final int ERR_CODE_FAILED_TO_COPY = 1;
    protected static final int ERR_CODE_NOT_ENOUGH_SPACE = 2;
    protected static final int ERR_CODE_FAILED_TO_DELETE_FILE = 3;
    protected static final int ERR_CODE_FILE_ALREADY_EXISTS = 4;
    protected static final int ERR_CODE_FAILED_TO_CREATE_DIR = 5;

    protected static final int COPY_BUFFER_SIZE = 8192;

    protected TaskProgressListener mTaskListener;
    protected Context mContext;
    private String mProcessType;

    /**
     * Maps an item type such as "Images" to its folder under the OTG path.
     */
    protected HashMap mDestFolderPath;
    protected int mItemFilesTotalCount[];
    protected ArrayList<ArrayList<String>> mSrcPaths;
    protected long mSrcItemsTotalSize[];

    protected long mCopiedByteCount;
    /**
     * Static, so constructing any task replaces the array every instance reads; -1 means the item
     * has not started.
     */
    protected static int[] mProgressedSizePercentage;
    private DataManager mDataManager;

    /**
     * Per item, each source file's size taken at construction, in the same order as mSrcPaths.
     */
    protected ArrayList<ArrayList<Long>> mSrcItemFilesSize;
    /**
     * Static map from a failed source path to its error code, replaced by each new task.
     */
    protected static Map sFailedFiles;
    protected static boolean isLowMemory;
    /**
     * Files copied so far per item, while mByteCountFiles holds bytes copied so far per item.
     */
    protected int[] mProgressedFileCount;
    protected long[] mByteCountFiles;

    protected List mProgressItemsList;
    /**
     * Last percentage and item index forwarded to the listener, used to drop repeated updates.
     */
    private int lastUpdatePercent;
    private int lastUpdateItem;

    public ProgressTask(Context context, TaskProgressListener listener, String processType, ArrayList progressItemsList) {
        mContext = context;
        mTaskListener = listener;
        mProcessType = processType;
        mProgressItemsList = progressItemsList;

        mDataManager = DataManager.getInstance(mContext, processType, false);

        mDestFolderPath = new HashMap();
        mItemFilesTotalCount = new int[progressItemsList.size()];
        mSrcPaths = new ArrayList<ArrayList<String>>();
        mSrcItemsTotalSize = new long[progressItemsList.size()];
        mSrcItemFilesSize = new ArrayList<ArrayList<Long>>();
        mProgressedSizePercentage = new int[progressItemsList.size()];
        mProgressedFileCount = new int[progressItemsList.size()];
        mByteCountFiles = new long[progressItemsList.size()];

        sFailedFiles = new HashMap();

        initialiseTask();
    }

    /**
     * Prepare destination path as per root directory and source path
     */
    private void initialiseTask() {
        LogUtil.d(TAG, "initialiseTask");

        final String SEPARATOR = File.separator;
        String destDir = "";
        String destPath = "";
        StorageProfile profile = StorageProfileManager.getProfile(mContext);

        if (profile == null) {
            cancel(true);
        } else {
            if (mProcessType.equals("processRestore"))
                destDir = Utils.getOTGPath(mContext) + SEPARATOR + Utils.getSelectedRestoreFolderName() + SEPARATOR;
            else
                destDir = Utils.getOTGPath(mContext) + SEPARATOR + profile.getDeviceName() + SEPARATOR;

            for (int i = 0; i < mProgressItemsList.size(); i++) {
                String type = ((ProgressListInfo) mProgressItemsList.get(i)).getItemType();
                mSrcPaths.add(mDataManager.getItemContentSelectedPaths(type));
                mItemFilesTotalCount[i] = ((ProgressListInfo) mProgressItemsList.get(i)).getItemTotalCount();
                mSrcItemsTotalSize[i] = mDataManager.getItemContentSize(type);

                if (type.equals("Images"))
                    destPath = destDir + "Images";
                else if (type.equals("Videos"))
                    destPath = destDir + "Videos";
                else if (type.equals("Audio"))
                    destPath = destDir + "Audio";
                else if (type.equals("Documents"))
                    destPath = destDir + "Documents";

                mDestFolderPath.put(type, destPath);

                // Starting at -1 matches the initial lastUpdatePercent, so no update reaches the
                // listener until copying changes the value.
                mProgressedSizePercentage[i] = -1;
                mProgressedFileCount[i] = 0;
                mByteCountFiles[i] = 0;
                mCopiedByteCount = 0;
                lastUpdatePercent = -1;
                lastUpdateItem = -1;
            }

            // A file that does not exist now gets size 0, so each size list stays aligned with its
            // path list.
            for (int i = 0; i < mSrcPaths.size(); i++) {
                ArrayList<Long> filesSizeArray = new ArrayList<Long>();
                for (int j = 0; j < mSrcPaths.get(i).size(); j++) {
                    File file = new File(mSrcPaths.get(i).get(j));
                    filesSizeArray.add(file.length());
                }
                mSrcItemFilesSize.add(filesSizeArray);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int itemIndex = (int) values[0];
        LogUtil.d(TAG, "onProgressUpdate i " + itemIndex);
        if (lastUpdateItem != itemIndex)
            lastUpdatePercent = -1;
        if (lastUpdatePercent != mProgressedSizePercentage[itemIndex]) {
            if ((mProgressedSizePercentage[itemIndex] > 0) && (mProgressedSizePercentage[itemIndex] < 100)) {
                mTaskListener.onItemProgressUpdate(itemIndex, mProgressedFileCount[itemIndex], mProgressedSizePercentage[itemIndex]);
            } else if (mProgressedSizePercentage[itemIndex] >= 100)
                mTaskListener.onItemProgressComplete(itemIndex);

            lastUpdatePercent = mProgressedSizePercentage[itemIndex];
            lastUpdateItem = itemIndex;
        }
    }

    @Override
    protected void onCancelled() {
        LogUtil.d(TAG, "onCancelled");
        super.onCancelled();
        // Reports the bytes copied before cancellation, summed over all items.
        mTaskListener.onTaskCancelled(mCopiedByteCount);
    }

    @Override
    protected void onPostExecute(Void result) {
        LogUtil.d(TAG, "onPostExecute");
        super.onPostExecute(result);
        mTaskListener.onTaskCompleted(mCopiedByteCount);
    }

    /**
     * Returns true when the copy finished, and also when the source is not an existing regular
     * file, in which case nothing is copied. Returns false on cancel, unmounted media, null
     * arguments, an existing restore target, low space or an I/O error, including a failed close.
     * The reason is left in sErrorCode.
     */
    protected boolean copy(int fileCount, int srcItemIndex, File source, File dest) throws IOException {
        LogUtil.d(TAG, "copy");
        // Unmounted media cancels the whole task, not only this file.
        if (!Utils.isMediaMounted()) {
            cancel(true);
            return false;
        }
        if (isCancelled())
            return false;

        boolean bFailed = false;

        // The error code is cleared only after the mount and cancel checks.
        sErrorCode = 0;

        if (source == null || dest == null) {
            sErrorCode = ERR_CODE_FAILED_TO_COPY;
            return false;
        }

        // Restore refuses to overwrite an existing file, while backup never checks and overwrites.
        if (mProcessType.equals("processRestore") && dest.exists()) {
            sErrorCode = ERR_CODE_FILE_ALREADY_EXISTS;
            return false;
        } else {
            if (mProcessType.equals("processRestore")) {
                // Free space is compared with the whole source length before any byte is written,
                // on the phone for restore and on the OTG path for backup.
                if (Utils.getPhoneFreeMemory() < source.length()) {
                    sErrorCode = ERR_CODE_NOT_ENOUGH_SPACE;
                    return false;
                }
            } else {
                if (Utils.freeMemory(Utils.getOTGPath(mContext)) < source.length()) {
                    sErrorCode = ERR_CODE_NOT_ENOUGH_SPACE;
                    return false;
                }
            }

            if (source != null && source.isFile() && source.exists()) {
                InputStream is = null;
                OutputStream os = null;

                try {
                    is = new FileInputStream(source);
                    if (!dest.exists())
                        dest.createNewFile();
                    os = new FileOutputStream(dest);

                    long fileLength = source.length();
                    byte[] buffer = new byte[COPY_BUFFER_SIZE];
                    int cnt;
                    // The loop ends at end of stream or as soon as the task is cancelled, so a
                    // cancelled copy stops within one buffer of 8192 bytes.
                    while ((cnt = is.read(buffer)) > 0 && !isCancelled()) {
                        os.write(buffer, 0, cnt);

                        mCopiedByteCount += cnt;
                        mByteCountFiles[srcItemIndex] += cnt;
                        // The percentage is for the whole item, not for this file. For example,
                        // 2,500,000 bytes copied of an item total of 10,000,000 gives 25.
                        mProgressedSizePercentage[srcItemIndex] = (int) (mByteCountFiles[srcItemIndex] * 100 / mSrcItemsTotalSize[srcItemIndex]);
                        publishProgress(srcItemIndex);
                    }

                    if (!isCancelled())
                        os.flush();

                } catch (IOException e) {
                    if (!Utils.isMediaMounted())
                        cancel(true);
                    if (dest.exists()) {
                        // A partial destination is removed after a write error; if that delete
                        // fails, the error code records it.
                        bFailed = !dest.delete();
                        if (bFailed)
                            sErrorCode = ERR_CODE_FAILED_TO_DELETE_FILE;
                    }
                    e.printStackTrace();
                    // The error text decides the code. "EIO" also cancels the whole task, while a
                    // lack of space fails only this file.
                    if (e.getMessage().contains("ENOSPC"))
                        sErrorCode = ERR_CODE_NOT_ENOUGH_SPACE;
                    else if (e.getMessage().contains("EIO")) {
                        cancel(true);
                        sErrorCode = ERR_CODE_FAILED_TO_COPY;
                        LogUtil.d("TAG", "error in copy");
                        return false;
                    } else
                        sErrorCode = ERR_CODE_FAILED_TO_COPY;
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!Utils.isMediaMounted())
                        cancel(true);
                    sErrorCode = ERR_CODE_FAILED_TO_COPY;
                    return false;
                } finally {
                    if (!Utils.isMediaMounted())
                        cancel(true);
                    try {
                        if (is != null)
                            is.close();
                    } finally {
                        if (!Utils.isMediaMounted())
                            cancel(true);
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                if (!Utils.isMediaMounted())
                                    cancel(true);
                                sErrorCode = ERR_CODE_FAILED_TO_COPY;
                            }
                        }
                        // A cancelled copy removes its incomplete destination file
                        if (isCancelled()) {
                            // The file is deleted only when its length differs from the source, so
                            // a copy that had already finished is kept.
                            if (dest.exists() && source.length() != dest.length())
                                dest.delete();
                            // A return inside finally replaces any earlier return value or pending
                            // exception from the try.
                            return false;
                        }
                    }
                }
            }
        }

        // A failed close leaves the code set, so the possibly incomplete file is not counted.
        return sErrorCode == 0;
    }
}
