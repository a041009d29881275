/*
 * Shows the home screen's three cards (backup, restore, export) with the last time each ran, read
 * from the profile StorageProfileManager returns, and starts the matching screen when a card is
 * tapped. onCreateView sets the fixed titles and icons, and onResume re-reads the profile and
 * refreshes the times and enabled states through updateProfileUI. The host activity is finished
 * whenever no profile is found or media is not mounted. A receiver for the
 * "com.sec.android.autobackup.PROFILE_UPDATED" local broadcast stays registered from onCreate to
 * onDestroy.
 */
package com.sec.android.autobackup.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.ui.widget.ActionLayout;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

public class HomeFragment extends Fragment implements View.OnClickListener {

    final String TAG = HomeFragment.class.getSimpleName();

    private ActionLayout mBackupCardView;
    private ActionLayout mRestoreCardView;
    private ActionLayout mExportCardView;

    private View mRootView;

    private StorageProfile mUsbProfile;

    /**
     * Registered on the local broadcast manager, not system-wide, so only broadcasts sent inside
     * this app reach it.
     */
    private BroadcastReceiver mUsbProfileReceiver = new UsbProfileReceiver(this);

    /*
        Helper Fragment for the Home Activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUsbProfileReceiver,
                new IntentFilter("com.sec.android.autobackup.PROFILE_UPDATED"));
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the receiver stays active
        // across view recreation; HomeActivity replaces the fragment on each start and removes it
        // on each stop, so each visible period gets its own registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUsbProfileReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView()");
        mRootView = inflater.inflate(R.layout.fragment_home_layout, container, false);
        mUsbProfile = StorageProfileManager.getProfile(getActivity());
        // Without a profile the activity finishes and initView is skipped, so the card fields stay
        // null.
        if(mUsbProfile == null) {
            getActivity().finish();
        } else {
            initView(mRootView);
            updateUi();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() does not end this method, so the profile is still read and updateProfileUI
        // still runs.
        if(!Utils.isMediaMounted()) {
            getActivity().finish();
        }
        // Re-read on every resume so the times and running state reflect work done while the
        // screen was hidden.
        mUsbProfile = StorageProfileManager.getProfile(getActivity());
        updateProfileUI();
        if(mUsbProfile != null) {
            Utils.displayUSBProfileInfo(getActivity(), mRootView, mUsbProfile);
        }
    }

    private void initView(View rootView) {
        mBackupCardView = (ActionLayout) rootView.findViewById(R.id.cardViewBackup);
        mRestoreCardView = (ActionLayout) rootView.findViewById(R.id.cardViewRestore);
        mExportCardView = (ActionLayout) rootView.findViewById(R.id.cardViewExport);
    }

    /**
     * Sets only the fixed titles and icons; the times and enabled states come from
     * updateProfileUI.
     */
    private void updateUi() {
        LogUtil.d(TAG, "updateUI()");
        mBackupCardView.setTitle(getString(R.string.backup_phone));
        mBackupCardView.setIcon(getResources().getDrawable(R.drawable.backup_phone_img_bg));
        mRestoreCardView.setTitle(getString(R.string.restore_to_phone));
        mRestoreCardView.setIcon(getResources().getDrawable(R.drawable.restore_phone_img_bg));
        mExportCardView.setTitle(getString(R.string.empty_phone));
        mExportCardView.setIcon(getResources().getDrawable(R.drawable.empty_phone_img_bg));
    }

    public void updateProfileUI() {
        LogUtil.d(TAG, "updateProfileUI");
        if(mUsbProfile == null) {
            getActivity().finish();
        } else if(mUsbProfile != null) {
            long latestBackupTime = mUsbProfile.getLastBackupTime();
            long latestRestoreTime = Utils.getRestoreTime(getActivity());
            long latestExportTime = mUsbProfile.getFreeSize();

            String backupTime = getString(R.string.none_text);
            String restoreTime = getString(R.string.none_text);
            String exportTime = getString(R.string.none_text);

            // A time of zero or less keeps the "none" text instead of a formatted time.
            if (latestBackupTime > 0) {
                backupTime = Utils.parseTime(getActivity(), latestBackupTime);
            }
            if (latestRestoreTime > 0) {
                restoreTime = Utils.parseTime(getActivity(), latestRestoreTime);
            }
            if (latestExportTime > 0) {
                exportTime = Utils.parseTime(getActivity(), latestExportTime);
            }

            // While an operation runs, only its card stays tappable and shows an in-progress
            // label; the other two show their last times and are disabled. If progress is reported
            // but none of the three checks matches, the cards are left as they were.
            if(Utils.isProgressRunning()) {
                if(Utils.isBackupRunning()) {
                    mBackupCardView.setLastActivity(getString(R.string.backup_in_progress));
                    mBackupCardView.setOnClickListener(this);

                    mRestoreCardView.setLastActivity(getString(R.string.autobackup_last_activity, restoreTime));
                    mRestoreCardView.setEnabled(false);

                    mExportCardView.setLastActivity(getString(R.string.autobackup_last_activity, exportTime));
                    mExportCardView.setEnabled(false);
                } else if(Utils.isRestoreRunning()) {
                    mBackupCardView.setLastActivity(getString(R.string.autobackup_last_activity, backupTime));
                    mBackupCardView.setEnabled(false);

                    mRestoreCardView.setLastActivity(getString(R.string.restore_in_progress));
                    mRestoreCardView.setOnClickListener(this);

                    mExportCardView.setLastActivity(getString(R.string.autobackup_last_activity, exportTime));
                    mExportCardView.setEnabled(false);
                } else if(Utils.isEmptyRunning()) {
                    mBackupCardView.setLastActivity(getString(R.string.autobackup_last_activity, backupTime));
                    mBackupCardView.setEnabled(false);

                    mRestoreCardView.setLastActivity(getString(R.string.autobackup_last_activity, restoreTime));
                    mRestoreCardView.setEnabled(false);

                    mExportCardView.setLastActivity(getString(R.string.export_in_progress));
                    mExportCardView.setOnClickListener(this);
                }
            } else {
                // When idle, all three cards are enabled and clickable.
                mBackupCardView.setLastActivity(getString(R.string.autobackup_last_activity, backupTime));
                mBackupCardView.setEnabled(true);
                mBackupCardView.setOnClickListener(this);

                mRestoreCardView.setLastActivity(getString(R.string.autobackup_last_activity, restoreTime));
                mRestoreCardView.setEnabled(true);
                mRestoreCardView.setOnClickListener(this);

                mExportCardView.setLastActivity(getString(R.string.autobackup_last_activity, exportTime));
                mExportCardView.setEnabled(true);
                mExportCardView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // ACTION_MAIN with an explicit class; only the target screen and the processType extra
        // depend on the card.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if(view == mBackupCardView) {
            // A running backup reopens ProgressActivity with processType "processBackup" instead
            // of opening a new backup screen; restore and export follow the same pattern below.
            if(Utils.isBackupRunning()) {
                SaLogging.sendSAEventLog("101", "1002", "Backup is already running");
                intent.putExtra("processType", "processBackup");
                intent.setClass(getActivity(), ProgressActivity.class);
            } else {
                SaLogging.sendSAEventLog("101", "1002");
                intent.setClass(getActivity(), BackupActivity.class);
            }
        } else if(view == mRestoreCardView) {
            if(Utils.isRestoreRunning()) {
                SaLogging.sendSAEventLog("101", "1003", "Restore operation is already running");
                intent.putExtra("processType", "processRestore");
                intent.setClass(getActivity(), ProgressActivity.class);
            } else {
                SaLogging.sendSAEventLog("101", "1003");
                intent.setClass(getActivity(), RestoreActivity.class);
            }
        } else if(view == mExportCardView) {
            if(Utils.isEmptyRunning()) {
                SaLogging.sendSAEventLog("101", "1004", "Export operation is already running");
                intent.putExtra("processType", "processExport");
                intent.setClass(getActivity(), ProgressActivity.class);
            } else {
                SaLogging.sendSAEventLog("101", "1004");
                intent.setClass(getActivity(), ExportActivity.class);
            }
        } else {
            // Views other than the three cards start nothing.
            return;
        }
        startActivity(intent);
    }
}
