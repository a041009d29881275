/*
 * Deletes a storage profile off the UI thread while a non-cancelable progress dialog is shown,
 * then leaves the screen. The constructor builds the dialog, onPreExecute shows it, doInBackground
 * runs deleteProfile on the fragment's mUsbProfile, and onPostExecute dismisses it and either
 * finishes the activity or goes back. Every step reads state from the BackupFragment passed in:
 * mUsbProfile, mIsConnected and isFromSettings. Preference entries live in the
 * UsbBackupService_prefs file.
 */
package com.sec.android.autobackup.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to delete a backup on a background thread.
 */
class DeleteProfileTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    final BackupFragment fragment;

    /**
     * The activity is needed up front because the progress dialog is built here, before execute()
     * is called.
     */
    public DeleteProfileTask(BackupFragment fragment, Activity activity) {
        this.fragment = fragment;
        LogUtil.d(BackupFragment.TAG, "DeletionTask()");
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(this.fragment.getString(R.string.delete_in_progress));
        // Not cancelable, so the user cannot dismiss the dialog while files and preferences are
        // still being removed.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogUtil.d(BackupFragment.TAG, "DeletionTask-onPreExecute()");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogUtil.d(BackupFragment.TAG, "DeletionTask-doInBackground()");
        // Runs on the background thread, so file deletion on OTG storage does not block the UI.
        deleteProfile(this.fragment.mUsbProfile);
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        Log.d(BackupFragment.TAG, "DeletionTask-onPostExecute()");
        // The isShowing check keeps dismiss from running on a dialog that is already closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Opened from settings, the whole activity closes; otherwise going back returns to the
        // previous screen.
        if (this.fragment.isFromSettings) {
            this.fragment.getActivity().finish();
        } else {
            this.fragment.getActivity().onBackPressed();
        }
    }

    /**
     * Removes the device folder on OTG storage, the profile's preference entry and its name in
     * ProfileList. The folder is deleted only while the profile's drive is the connected one. A
     * folder that fails to delete is only logged; the preferences are still cleared.
     */
    private void deleteProfile(StorageProfile profile) {
        LogUtil.d(BackupFragment.TAG, "deleteProfile()");
        File backupFolder = new File(Utils.getOTGPath(this.fragment.getActivity()) + File.separator + profile.getDeviceName());
        // Without a connection the OTG path may not hold this profile's folder, so only the
        // preference data is removed.
        if (this.fragment.mIsConnected && backupFolder.exists() && !backupFolder.isFile()) {
            if (!Utils.deleteDir(backupFolder)) {
                LogUtil.d(BackupFragment.TAG, "Backup Folder not deleted");
            }
        }

        SharedPreferences prefs = this.fragment.getActivity().getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The profile's own entry is keyed by its profile name.
        editor.remove(profile.getProfileName()).apply();
        if (Utils.hasPermission(this.fragment.getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            Utils.cancelAlarm(this.fragment.getActivity().getApplicationContext());
        }
        Set<String> profileList = prefs.getStringSet("ProfileList", null);
        if (profileList != null) {
            // the set returned by the preferences must not be modified in place
            profileList = new HashSet<>(profileList);
            profileList.remove((profile.getProfileName()));
        }
        LogUtil.d(BackupFragment.TAG, "ProfileList" + profileList);
        // When ProfileList was absent, null is written, which SharedPreferences treats the same as
        // removing the key.
        editor.putStringSet("ProfileList", profileList).apply();
        // Cached profile and data state is reset and the change is broadcast only when the deleted
        // profile's drive is connected.
        if (this.fragment.mIsConnected) {
            StorageProfileManager.reset();
            this.fragment.sendProfileChangedBroadcast();
            DataManager.resetDataManagerInstance();
        }
    }

}
