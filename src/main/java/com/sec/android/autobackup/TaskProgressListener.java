package com.sec.android.autobackup;

/**
 * Callbacks for a task's lifecycle: start, then completion or cancellation with a copied byte
 * count, plus per-item progress by index.
 */
public interface TaskProgressListener {

    public void onTaskStarted();

    public void onTaskCompleted(long copiedByteCount);

    public void onTaskCancelled(long copiedByteCount);

    public void onItemProgressUpdate(int itemIndex, int progressedFileCount, int progressedPercent);

    public void onItemProgressComplete(int itemIndex);
}
