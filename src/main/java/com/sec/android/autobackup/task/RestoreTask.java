/*
 * Restores selected items from USB storage to internal storage. doInBackground walks the items in
 * list order and makes sure each item's folder under the restore folder exists. copyFiles then
 * builds each internal path by swapping that folder prefix for the internal storage path and
 * copies the file with copy. Per-file failures go into sFailedFiles, and lack of space sets
 * isLowMemory. Cancellation or unmounted media stops the run.
 */
package com.sec.android.autobackup.task;

import android.content.Context;

import com.sec.android.autobackup.TaskProgressListener;
import com.sec.android.autobackup.data.ProgressListInfo;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Restore from USB Storage
 *
 */
public class RestoreTask extends ProgressTask {
    private static final String TAG = RestoreTask.class.getSimpleName();

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onPreExecute");
        super.onPreExecute();
        LogUtil.insertLog(mContext, "USBK", 20L);
        mTaskListener.onTaskStarted();
    }

    public RestoreTask(Context context, TaskProgressListener listener, String processType, ArrayList progressItemsList) {
        super(context, listener, processType, progressItemsList);
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogUtil.d(TAG, "doInBackground");
        if (isCancelled())
            return null;

        for (int processed = 0; processed < mProgressItemsList.size(); processed++) {
            if (isCancelled())
                return null;

            String destFolder = (String) mDestFolderPath.get(((ProgressListInfo) mProgressItemsList.get(processed)).getItemType());
            File destFile = new File(destFolder);
            // If an item's folder is missing and cannot be created, the whole restore stops. It is
            // cancelled only when the media is unmounted; otherwise onPostExecute reports it as
            // completed.
            if (!destFile.exists()) {
                if (!destFile.mkdirs()) {
                    if (!Utils.isMediaMounted())
                        cancel(true);
                    return null;
                }
            }
            copyFiles(mSrcPaths.get(processed), processed, destFolder);
        }
        return null;
    }

    /**
     * @param sources      paths of the selected files of the item
     * @param srcItemIndex index of content
     * @param destFolder   folder of the item, replaced by the internal storage path
     */
    private void copyFiles(List sources, int srcItemIndex, String destFolder) {
        LogUtil.d(TAG, "copyFiles");

        // An item with no files is reported at 100 at once, so the listener still receives its
        // completion.
        if (mItemFilesTotalCount[srcItemIndex] == 0) {
            mProgressedSizePercentage[srcItemIndex] = 100;
            publishProgress(srcItemIndex);
        }

        if (mItemFilesTotalCount[srcItemIndex] > 0) {
            mProgressedSizePercentage[srcItemIndex] = 0;
            publishProgress(srcItemIndex);

            try {
                for (int sourceIndex = 0; sourceIndex < sources.size(); ++sourceIndex) {
                    // The item folder prefix is replaced by the internal path. For example,
                    // "<restore folder>/Images/a/b.jpg" becomes INTERNAL_PATH + "/a/b.jpg".
                    String destPath = ((String) sources.get(sourceIndex)).replace(destFolder, Utils.INTERNAL_PATH);
                    File destFile = new File(destPath);
                    File destDir = destFile.getParentFile();

                    if (destDir != null && !destDir.exists()) {
                        if (!destDir.mkdirs()) {
                            // A folder that cannot be created fails only this file, unless the
                            // media has gone, which ends the run.
                            sFailedFiles.put(sources.get(sourceIndex), ERR_CODE_FAILED_TO_CREATE_DIR);
                            if (!Utils.isMediaMounted()) {
                                cancel(true);
                                return;
                            }
                            continue;
                        }
                    }

                    File source = new File((String) sources.get(sourceIndex));
                    // sourceIndex is passed as the file count argument, which copy does not read.
                    boolean copied = copy(sourceIndex, srcItemIndex, source, destFile);

                    if (copied)
                        mProgressedFileCount[srcItemIndex]++;
                    else if (isCancelled())
                        return;

                    if (!Utils.isMediaMounted())
                        cancel(true);

                    // A source that vanished after construction takes its recorded size out of the
                    // item total. For example, with files of 100 and 200 bytes and the first
                    // missing, the total drops from 300 to 200, so copying the second still
                    // reaches 100 percent.
                    if (!source.exists()) {
                        mSrcItemsTotalSize[srcItemIndex] -= mSrcItemFilesSize.get(srcItemIndex).get(sourceIndex);
                    }

                    // copy() leaves the reason here when it returned false, including a failed
                    // close of the output stream.
                    if (sErrorCode != 0) {
                        sFailedFiles.put(sources.get(sourceIndex), sErrorCode);
                        // isLowMemory is static and is only set here, never cleared.
                        if (sErrorCode == ERR_CODE_NOT_ENOUGH_SPACE)
                            isLowMemory = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!Utils.isMediaMounted())
                    cancel(true);
                sErrorCode = ERR_CODE_FAILED_TO_COPY;
            }
        }
    }
}
