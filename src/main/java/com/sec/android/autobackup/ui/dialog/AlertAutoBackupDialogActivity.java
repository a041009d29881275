/*
 * Shows a non-cancelable prompt asking whether to start auto backup and closes itself if a
 * CANCEL_POPUP broadcast arrives while that prompt is showing. onCreate shows the dialog, whose
 * buttons go to ProgressHomeClickListener and AutoBackupCancelClickListener, and registers
 * AutoBackupCancelPopupReceiver; onDestroy unregisters it and clears the static dialog.
 * startBackupService launches ProcessService for processBackup with a result receiver and the item
 * list built by getBackupItems.
 */
package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sec.android.autobackup.OnReceiveResultListener;
import com.sec.android.autobackup.ProgressResultReceiver;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.data.DataManager;
import com.sec.android.autobackup.data.ProgressListInfo;
import com.sec.android.autobackup.service.ProcessService;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AlertAutoBackupDialogActivity extends Activity implements OnReceiveResultListener {

    static final String TAG = AlertAutoBackupDialogActivity.class.getSimpleName();

    /**
     * Created with the field so it exists before onCreate registers it.
     */
    private BroadcastReceiver cancelReceiver = new AutoBackupCancelPopupReceiver(this);

    /**
     * Static so AutoBackupCancelPopupReceiver can check whether the prompt is showing; reset to null in
     * onDestroy.
     */
    static AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate()");
        showBackupDialog();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.android.autobackup.CANCEL_POPUP");
        // Registered on the application context, so onDestroy must unregister it on that same
        // context to balance this call.
        getApplicationContext().registerReceiver(cancelReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        getApplicationContext().unregisterReceiver(cancelReceiver);
        // Clearing the static dialog makes the receiver ignore broadcasts once this activity is
        // gone.
        dialog = null;
    }

    private void showBackupDialog() {
        LogUtil.d(TAG, "createBackupDialog()");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.auto_backup_dialog_title))
                .setMessage(getString(R.string.autobackup_popup))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.start_button),
                        new ProgressHomeClickListener(this))
                .setNegativeButton(getString(R.string.action_cancel),
                        new AutoBackupCancelClickListener(this));
        dialog = dialogBuilder.create();
        dialog.show();
    }

    final void startBackupService() {
        // The completed flag is cleared before the service starts, so the new run begins as
        // unfinished.
        Utils.setTaskCompleted(false);
        // The Handler binds to the calling thread, so results come back there; onReceiveResult in
        // this class ignores them.
        ProgressResultReceiver receiver = new ProgressResultReceiver(new Handler());
        receiver.setListener(this);
        Intent intent = new Intent(this, ProcessService.class);
        intent.putExtra("processType", "processBackup");
        intent.putExtra("receiver", receiver);
        // getBackupItems returns null when there is no profile, in which case this extra is null.
        intent.putParcelableArrayListExtra("progressList", getBackupItems(this));
        startService(intent);
    }

    /**
     * Walks the item types in resource order: each is first unchecked in DataManager, and only
     * types that are keys in the profile's properties get a NOT_STARTED entry with icon and count
     * and are checked again. Example: types A, B, C with profile keys A and C give entries A then
     * C, leaving B unchecked. Returns null when no profile is stored.
     */
    public ArrayList getBackupItems(Context context) {
        String[] itemTypesArray = context.getResources()
                .getStringArray(R.array.item_type);
        ArrayList<ProgressListInfo> itemList = new ArrayList<>();
        DataManager dataManager = DataManager.getInstance(context, "processBackup", false);
        if (StorageProfileManager.getProfile(context) != null) {
            Set<String> itemSet = StorageProfileManager.getProfile(context).
                    getProperties().keySet();
            for (String item : itemTypesArray) {
                dataManager.setItemCheckedState(item, false);
                if (itemSet.contains(item)) {
                    ProgressListInfo info = new ProgressListInfo();
                    info.setItemType(item);
                    info.setItemIcon(getItemIcon(context, item));
                    info.setProgressState(ProgressListInfo.ProgressState.NOT_STARTED);
                    info.setItemTotalCount(dataManager.getItemContentCount(item));
                    dataManager.setItemCheckedState(item, true);
                    itemList.add(info);
                }
            }
        } else {
            itemList = null;
        }

        return itemList;
    }

    /**
     * Builds tinted drawables for every item type and returns the one for item, or null if item is
     * not in the array.
     */
    private Drawable getItemIcon(Context context, String item) {
        String[] itemTypes = context.getResources().getStringArray(R.array.item_type);
        Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();
        for (int i = 0; i < itemTypes.length; i++) {
            drawableMap.put(itemTypes[i], Utils.getTintedDrawable(context, itemTypes[i]));
        }
        return drawableMap.get(item);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

    }
}
