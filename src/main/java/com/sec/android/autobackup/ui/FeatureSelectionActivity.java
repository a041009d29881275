package com.sec.android.autobackup.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.tvbackup.PairedDeviceDBHelper;
import com.sec.android.autobackup.tvbackup.PermissionActivity;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.Utils;

/**
 * Hub after the welcome screen: USB drive backup or TV backup, each with its last backup date.
 * The USB choice is dimmed and inert while no drive is mounted.
 */
public class FeatureSelectionActivity extends Activity {
    private static final String TAG = FeatureSelectionActivity.class.getSimpleName();

    View launcher_usb_backup_button;
    View.OnClickListener mUsbOnClickListener;
    SharedPreferences sharedPreferences;

    private TextView mPhoneBackupDate;
    private TextView mTvBackupDate;
    private BroadcastReceiver mFeatureSelectionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_selection);
        // Every way into the app passes here: while it runs, an attached drive only notifies.
        Utils.setApplicationOpened(true);
        sharedPreferences = getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);

        launcher_usb_backup_button = findViewById(R.id.launcher_usb_backup_button);
        mPhoneBackupDate = (TextView) findViewById(R.id.launcher_usb_backup_date);
        mTvBackupDate = (TextView) findViewById(R.id.launcher_adb_backup_date);
        mUsbOnClickListener = new FeatureSelectionHomeClickListener(this);
        findViewById(R.id.launcher_adb_backup_button).setOnClickListener(new FeatureSelectionAdbClickListener(this));

        mFeatureSelectionReceiver = new FeatureSelectionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.android.autobackup.MEDIA_MOUNTED");
        filter.addAction("com.sec.android.autobackup.MEDIA_UNMOUNTED");
        filter.addAction("FILE_TRANSFER_COMPLETED");
        filter.addAction("phone_backup_complete");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFeatureSelectionReceiver, filter);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isMediaMounted()) {
            launcher_usb_backup_button.setOnClickListener(mUsbOnClickListener);
            launcher_usb_backup_button.setAlpha(1.0f);
        } else {
            launcher_usb_backup_button.setOnClickListener(null);
            launcher_usb_backup_button.setAlpha(0.4f);
        }
        setCorrectDatePhone();
        setCorrectDate();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFeatureSelectionReceiver);
        Utils.setApplicationOpened(false);
        super.onDestroy();
    }

    /**
     * Extras from the notifications that open this screen: a notification id to cancel, a running
     * process whose progress screen is opened, the low-storage reminder (opens the export screen)
     * and the drive-connected notification (opens the USB home).
     */
    private void handleIntent(Intent intent) {
        int notificationId = intent.getIntExtra("notificationID", -1);
        if (notificationId != -1) {
            Utils.cancelNotification(this, notificationId);
        }
        String processType = intent.getStringExtra("processType");
        LogUtil.d(TAG, "handleIntent() processType " + processType);
        if (processType != null && Utils.isProgressRunning()) {
            Intent progressIntent = new Intent(this, ProgressActivity.class);
            progressIntent.putExtra("processType", processType);
            startActivity(progressIntent);
        } else if (intent.getBooleanExtra("isFromReminder", false)) {
            SaLogging.sendSAEventLog("003", "1008");
            if (Utils.isMediaMounted()) {
                startActivity(new Intent(this, ExportActivity.class));
            }
        } else if (intent.getBooleanExtra("IsFromUSBconnectedNotification", false)) {
            SaLogging.sendSAEventLog("003", "1005");
            if (Utils.isMediaMounted()) {
                launchHomeActivity();
            }
        }
    }

    void launchHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * The TV side starts at its permission screen, which goes on to the TV list.
     */
    void launchADBHomeActivity() {
        startActivity(new Intent(this, PermissionActivity.class));
    }

    /**
     * Last phone backup to a USB drive, stored by FeatureSelectionReceiver; 0 shows none_text.
     */
    void setCorrectDatePhone() {
        long time = sharedPreferences.getLong("phone_backup_complete_time", 0);
        String timeText = time > 0 ? Utils.parseTime(this, time) : getString(R.string.none_text);
        mPhoneBackupDate.setText(getString(R.string.autobackup_last_activity, timeText));
    }

    /**
     * Latest backup to any paired TV; 1 means no backup yet.
     */
    void setCorrectDate() {
        long time = new PairedDeviceDBHelper(this).getLatestUpdateTime();
        String timeText = time != 1 ? Utils.parseTime(this, time) : getString(R.string.none_text);
        mTvBackupDate.setText(getString(R.string.autobackup_last_activity, timeText));
    }
}
