package com.sec.android.autobackup;

/**
 * Callbacks for task start, completion, cancellation and per-item progress.
 */
public interface TaskProgressListener {

    public void onTaskStarted();

    public void onTaskCompleted(long timeConsuming);

    public void onTaskCancelled(long timeConsuming);

    public void onItemProgressUpdate(int id, int totalProgress, int totalSize);

    public void onItemProgressComplete(int id);
}
