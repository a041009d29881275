/*
 * Handles the confirm button of the export dialog: after logging the click and passing the memory
 * and battery check for the fragment's total content size, it names the profile after the trimmed
 * folder entry, starts processExport and finishes the activity. The dialog is dismissed whether or
 * not the check passes.
 */
package com.sec.android.autobackup.ui;

import android.content.DialogInterface;

import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

/**
 * Listener for the export fragment,
 * reporting the dialog result to start the export process.
 */
class ExportConfirmListener implements DialogInterface.OnClickListener {
    final ExportFragment fragment;

    ExportConfirmListener(ExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SaLogging.sendSAEventLog("107", "1002");
        if (Utils.isMemoryAndBatteryStateAllowed(this.fragment.getActivity(), "processExport", this.fragment.mTotalContentSize)) {
            String deviceName = this.fragment.mFolderName.getText().toString().trim();
            // Properties are filled from the chosen content only while the profile has no device
            // name, so a profile that already has one keeps its properties.
            if (this.fragment.mUsbProfile.getDeviceName() == null) {
                this.fragment.mUsbProfile.setProperties(this.fragment.getContentToBackup());
            }
            this.fragment.mUsbProfile.setDeviceName(deviceName);
            Utils.startProcess(this.fragment.getActivity(), "processExport", true);
            this.fragment.getActivity().finish();
        }
        dialog.dismiss();
    }
}
