/*
 * Moves each progress item's files from external storage into its destination folder, rebuilding
 * each file's sub-folders there. doInBackground clears the backup-and-empty flag, then walks the
 * items in order, creating each destination folder before copyFiles handles that item's files. A
 * file whose destination already exists with the same size and an equal or newer timestamp is
 * counted as done without copying. Any other file is copied, which sets the flag. A source is
 * deleted only after it has been copied or matched without error. Losing mounted media cancels the
 * task, which ends the item loop.
 */
package com.sec.android.autobackup.task;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.sec.android.autobackup.TaskProgressListener;
import com.sec.android.autobackup.data.ProgressListInfo;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ExportTask extends ProgressTask {
	private static final String TAG = ExportTask.class.getSimpleName();
	
	public ExportTask(Context context, TaskProgressListener taskListener, String processType, ArrayList<ProgressListInfo> progressListItemsList) {
		super(context, taskListener, processType, progressListItemsList);
	}
	
	@Override
	protected void onPreExecute() {
		LogUtil.d(TAG, "onPreExecute");
		super.onPreExecute();
		LogUtil.insertLog(mContext, "USBK", 30L); // Insert STARTLOG
		mTaskListener.onTaskStarted();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		LogUtil.d(TAG, "doInBackground");
		// The flag starts false and is set true only when a copy is attempted, so it records
		// whether this run copied anything.
		Utils.setBackupAndEmpty(false);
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
			try {
				for (int i = 0; i < srcFiles.size(); i++) {
					File src = new File(srcFiles.get(i));
					StringBuilder tempDst = new StringBuilder(dst);
					String quotedString = Pattern.quote(File.separator);
					// Path segments below the internal root become sub-folders. For a root of
					// /storage/emulated/0, which splits into 4 parts,
					// /storage/emulated/0/Music/a.mp3 yields the folder Music and the file name
					// a.mp3.
					int start = Utils.INTERNAL_PATH.split(quotedString).length;
					String[] splitedFileName = srcFiles.get(i).split(quotedString);
					int length = splitedFileName.length-1;
					// Recreate the source's sub-folders below the destination folder
					for (int j = start; j < length; j++) {
						File file = new File(tempDst+File.separator+splitedFileName[j]);
						tempDst.append(File.separator + splitedFileName[j]);
						if (!file.exists()) {
							boolean result = file.mkdir();
							if (!result) {
								sFailedFiles.put(srcFiles.get(i), ERR_CODE_FAILED_TO_CREATE_DIR);
								if (!Utils.isMediaMounted()) {
									cancel(true);
									break;
								}
							}
						}
					}
					File dstDir = new File(tempDst.toString());
					String file = splitedFileName[length];
					File dstFile = new File(dstDir, file);
					
					// The code is cleared for each file, so the check below sees only this file's
					// outcome.
					sErrorCode = 0;
					// The existing-file check maps the source onto the destination by replacing
					// the external storage root with dst.
					String dstPath = srcFiles.get(i).replace(Environment.getExternalStorageDirectory().getAbsolutePath(), dst);
					File dstFileCheck = new File(dstPath);
					if (!dstFileCheck.exists()) {
						Utils.setBackupAndEmpty(true);
						boolean success = copy(i, index, src, dstFile);
						if (success) {
							mProgressedFileCount[index]++;
						} else if (isCancelled()) {
							return;
						}
					} else {
						// Skip the copy when an up-to-date file of the same size already exists
						dstFileCheck = new File(dstPath);
						if (src.length() == dstFileCheck.length() && dstFileCheck.lastModified() >= src.lastModified()) {
							mProgressedFileCount[index]++;
							mByteCountFiles[index] += src.length();
							// The recorded size is corrected when the file changed. For a file
							// recorded at 100 bytes that is now 120, the item total grows by 20.
							if (src.length() != mSrcItemFilesSize.get(index).get(i)) {
								mSrcItemsTotalSize[index] +=  src.length() - mSrcItemFilesSize.get(index).get(i);
							}
							// For 50 bytes done out of a total of 200, this gives 25 percent.
							mProgressedSizePercentage[index] = (int)((mByteCountFiles[index]*100)/mSrcItemsTotalSize[index]);
						} else {
							Utils.setBackupAndEmpty(true);
							boolean success = copy(i, index, src, dstFile);
							if (success) {
								mProgressedFileCount[index]++;
							}
						}
					}
					// A failed copy, new or over an outdated file, is recorded before the next file
					// resets the code.
					if (sErrorCode != 0) {
						sFailedFiles.put(srcFiles.get(i), sErrorCode);
						if (sErrorCode == ERR_CODE_NOT_ENOUGH_SPACE) {
							isLowMemory = true;
						}
					}

					if (!Utils.isMediaMounted()) {
						cancel(true);
					}
					// Delete the source once it has been fully copied
					if (!isCancelled() && sErrorCode == 0 && src.exists() && src.length() == dstFile.length()) {
						if (src.delete()) {
							Log.d("exportdebug", "empty file completed " + dstFile.getPath());
						} else {
							sFailedFiles.put(srcFiles.get(i), ERR_CODE_FAILED_TO_DELETE_FILE);
						}
						publishProgress(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(!Utils.isMediaMounted()) {
					cancel(true);
				}
				// The copy-failed code is set even when media was unmounted, and the exception
				// ends the remaining files of this item.
				sErrorCode = ERR_CODE_FAILED_TO_COPY;
			}
		}

	}
}
