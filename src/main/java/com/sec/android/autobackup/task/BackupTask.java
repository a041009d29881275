/*
 * Copies each progress item's source files into that item's destination folder on the background
 * thread, rebuilding each file's sub-folders below the destination. onPreExecute writes a start
 * log entry and tells the listener the task has begun. doInBackground then walks the items in
 * order, creating each destination folder before copyFiles copies that item's files. Counters,
 * error codes and the failed-file map kept by the base class are updated as each file is handled,
 * and losing mounted media cancels the task, which ends the item loop.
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
import java.util.regex.Pattern;

public class BackupTask extends ProgressTask {
	private static final String TAG = BackupTask.class.getSimpleName();
	
	public BackupTask(Context context, TaskProgressListener taskListener, String processType, ArrayList<ProgressListInfo> progressItemsList) {
		super(context, taskListener, processType, progressItemsList);
	}
	
	@Override
	protected void onPreExecute() {
		LogUtil.d(TAG, "onPreExecute");
		super.onPreExecute();
		LogUtil.insertLog(mContext, "USBK", 10L); // Insert STARTLOG
		mTaskListener.onTaskStarted();
	}
	
	// Will run on back-ground thread
	@Override
	protected Void doInBackground(Void... params) {
		LogUtil.d(TAG, "doInBackground");
		if (isCancelled()) {
			return null;
		}
		// The index i selects both the progress item and its entry in mSrcPaths, so the two lists
		// must be in the same order.
		for (int i = 0; (i < mProgressItemsList.size()) && !isCancelled(); i++) {
			String itemType = ((ProgressListInfo) mProgressItemsList.get(i)).getItemType();
			String dstPath = (String) mDestFolderPath.get(itemType);
			File destFolder = new File(dstPath);
			if (!destFolder.exists()) {
				boolean dirCreated = destFolder.mkdirs();
				// A destination folder that cannot be created stops the whole task, not just this
				// item, and the task is cancelled only when media is unmounted.
				if (!dirCreated) {
					if (!Utils.isMediaMounted()) {
						cancel(true);
					}
					return null;
				}
			}
			copyFiles(mSrcPaths.get(i), i, dstPath);
		}
		return null;
	}
	
	private void copyFiles(List<String> srcFiles, int index, String dst) {
		LogUtil.d(TAG, "copyFiles");
		// An item with no files is reported as complete at once.
		if (mItemFilesTotalCount[index] == 0) {
			mProgressedSizePercentage[index] = 100;
			publishProgress(index);
		}
		if (mItemFilesTotalCount[index] > 0) {
			mProgressedSizePercentage[index] = 0;
			publishProgress(index);
			mByteCountFiles[index] = 0;
			try {
				for (int i = 0; i < srcFiles.size(); i++) {
					File src = new File(srcFiles.get(i));
					StringBuilder tempDst = new StringBuilder(dst);
					String quotedString = Pattern.quote(File.separator);
					// Path segments below the internal root become sub-folders. For a root of
					// /storage/emulated/0, which splits into 4 parts, the source
					// /storage/emulated/0/DCIM/Camera/a.jpg splits into 7 parts, so j runs over
					// DCIM and Camera and a.jpg is the file name.
					int start = Utils.INTERNAL_PATH.split(quotedString).length;
					String[] splitedFileName = srcFiles.get(i).split(quotedString);
					int length = splitedFileName.length-1;
					// Recreate the source's sub-folders below the destination folder
					for (int j = start; j < length; j++) {
						File file = new File(tempDst+File.separator+splitedFileName[j]);
						tempDst.append(File.separator + splitedFileName[j]);
						if (!file.exists()) {
							boolean result = file.mkdir();
							// A folder failure is recorded for this file, but its copy is still
							// attempted unless media is gone.
							if (!result) {
								sFailedFiles.put(srcFiles.get(i), ERR_CODE_FAILED_TO_CREATE_DIR);
								if (!Utils.isMediaMounted()) {
									cancel(true);
									return;
								}
							}
						}
					}
					File dstDir = new File(tempDst.toString());
					String file = splitedFileName[length];
					File dstFile = new File(dstDir, file);
					boolean success = copy(i, index, src, dstFile);
					if (success) {
						mProgressedFileCount[index]++;
					} else if (isCancelled()) {
						return;
					}
					if (!Utils.isMediaMounted()) {
						cancel(true);
					}
					// If the source vanished, its recorded size is removed from the item total so
					// the percentage denominator matches what remains.
					if (!src.exists()) {
						mSrcItemsTotalSize[index] -= mSrcItemFilesSize.get(index).get(i);
					}
					
					// Any nonzero error code is recorded against this source path, and running out
					// of space also raises isLowMemory.
					if (sErrorCode != 0) {
						sFailedFiles.put(srcFiles.get(i), sErrorCode);
						if (sErrorCode == ERR_CODE_NOT_ENOUGH_SPACE) {
							isLowMemory = true;
						}
					}
				}
			} catch (Exception e) {
				// An exception ends the remaining files of this item only; the item loop in
				// doInBackground continues unless the task was cancelled.
				e.printStackTrace();
				if(!Utils.isMediaMounted()) {
					cancel(true);
				} else {
					sErrorCode = ERR_CODE_FAILED_TO_COPY;
				}
			}
		}
	}
}
