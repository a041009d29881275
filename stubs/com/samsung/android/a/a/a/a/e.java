package com.samsung.android.a.a.a.a;

/**
 * Stand-in for the callback of the phone's file-share system service (shrunk name kept). status is
 * one of STATUS_STARTED, STATUS_PROGRESS, STATUS_COMPLETED and STATUS_FAILED; filePath is the path
 * of the file on the phone, as it was handed to the send call.
 */
public abstract class e {

    public abstract void a(String transferId, String sourceName, String targetDeviceName, String filePath,
            String status);
}
