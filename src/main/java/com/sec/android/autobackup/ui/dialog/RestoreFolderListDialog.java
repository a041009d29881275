/*
 * Lets the user pick a folder on OTG storage to restore from, shown as a radio list inside a
 * dialog. onCreate registers RestoreCancelPopupReceiver for CANCEL_POPUP, loads the current
 * StorageProfile and inflates the list layout; setupView fills folderNames and syncTimes through
 * loadFolderList, hands them and radioFlag to RestoreRadioAdapter, then shows the dialog. The two
 * lists are index-aligned, one name and one time per row. onDestroy unregisters the receiver and
 * drops the dialog.
 */
package com.sec.android.autobackup.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.ui.RestoreRadioAdapter;
import com.sec.android.autobackup.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreFolderListDialog extends Activity {

    final String TAG = RestoreFolderListDialog.class.getSimpleName();

    private StorageProfile profile;

    private AlertDialog.Builder dialogBuilder;

    public static int selectedPosition;
    RestoreRadioAdapter adapter;
    String folderNameText;
    String deviceFolderText;
    AlertDialog dialog;
    /**
     * Set by loadFolderList before the adapter reads it: 0 when the profile has a device folder, 1
     * when it does not.
     */
    int radioFlag = 0;
    /**
     * Row labels; syncTimes holds the matching time text at the same index.
     */
    private ArrayList folderNames = new ArrayList();
    private ArrayList syncTimes = new ArrayList();

    private BroadcastReceiver cancelReceiver = new RestoreCancelPopupReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.android.autobackup.CANCEL_POPUP");
        // Registered on the application context, so onDestroy must unregister it there as well.
        getApplicationContext().registerReceiver(cancelReceiver, filter);
        this.profile = StorageProfileManager.getProfile(this);
        View view = View.inflate(this, R.layout.autobackup_folder_list, null);
        setupView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(cancelReceiver);
        dialog = null;
    }

    private void setupView(View view) {
        // The lists are filled before they are handed to the adapter.
        loadFolderList();
        adapter = new RestoreRadioAdapter(this);
        adapter.setList(folderNames);
        adapter.setTimeList(syncTimes);
        adapter.setRadioFlag(radioFlag);
        ListView listView = (ListView) view.findViewById(R.id.otherDeviceListView);
        listView.setAdapter(adapter);
        showDialog(view);
    }

    private void loadFolderList() {
        String currentActiveFolder = null;
        // Without a profile both lists stay empty and radioFlag stays 0.
        if (profile != null) {
            currentActiveFolder = profile.getDeviceName();
            StringBuffer sb = new StringBuffer();
            File file = new File(Utils.getOTGPath(this));
            // listFiles returns null when the OTG path is not a readable directory; sorting and
            // the extra rows are then skipped.
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                // Rows for other folders follow the order set by LastModifiedComparator.
                Arrays.sort(listFiles, new LastModifiedComparator(this));
            }
            String defaultDeviceName = Settings.Global.getString(this.getContentResolver(), Settings.Global.DEVICE_NAME);
            if (currentActiveFolder != null) {
                radioFlag = 0;
                // The current folder comes first, labeled with this device's global name. Example:
                // device name Phone and folder Work give "[Phone] Work".
                String currentActiveFolderText = "[" + defaultDeviceName + "] " + currentActiveFolder;
                folderNames.add(currentActiveFolderText);
                try {
                    File profilePath = new File(Utils.getOTGPath(this) + File.separator + currentActiveFolder + "/.profile");
                    String contents = readFileContents(profilePath);
                    JSONObject top = new JSONObject(contents);
                    String syncTime;

                    JSONObject profileJson = top.getJSONObject("PROFILE");
                    // synctime holds seconds as a string, so it is scaled to milliseconds.
                    // Example: "120" becomes 120000.
                    long lastbackupTimeStamp = Long.parseLong(profileJson.getString("synctime")) * 1000L;

                    syncTime = Utils.parseTime(this, lastbackupTimeStamp);
                    syncTimes.add(syncTime);
                } catch (JSONException e) {
                    // A missing or unreadable .profile makes readFileContents return an empty
                    // string, which JSONObject rejects, so the time falls back to the profile's
                    // last backup time.
                    e.printStackTrace();
                    syncTimes.add(Utils.parseTime(this, profile.getLastBackupTime()));
                }

            } else {
                // With no device folder the first row shows only the device name, and the
                // no_backup_folder text takes the place of a time.
                radioFlag = 1;
                String noBackupFolder = getString(R.string.no_backup_folder);
                String currentActiveFolderText = "[" + defaultDeviceName + "]";
                folderNames.add(currentActiveFolderText);
                syncTimes.add(noBackupFolder);
            }
            if (listFiles != null) {
                for (File deviceFolder : listFiles) {
                    if (deviceFolder.isDirectory()) {
                        String folderName = deviceFolder.getName();
                        // Skips the current folder so it is not listed twice; when there is none,
                        // every directory is considered.
                        if (currentActiveFolder == null || !folderName.equals(currentActiveFolder)) {
                            sb.append(" $" + folderName);
                            try {
                                String profilePath = Utils.getOTGPath(this) + File.separator + folderName + "/.profile";
                                File profileFile = new File(profilePath);
                                // Folders without a .profile file produce no row.
                                if (profileFile.exists()) {
                                    String contents = readFileContents(profileFile);
                                    JSONObject top = new JSONObject(contents);
                                    JSONObject profileJson = top.getJSONObject("PROFILE");
                                    long lastbackupTimeStamp = Long.parseLong(profileJson.getString("synctime")) * 1000L;

                                    String syncTime = Utils.parseTime(this, lastbackupTimeStamp);
                                    // Other rows show the device name stored in their own profile,
                                    // then the folder name. A row's time and name are added
                                    // together, once both are read.
                                    String deviceName = profileJson.getString("device_name");
                                    String folderEntryText = "[" + deviceName + "]" + " " + folderName;
                                    syncTimes.add(syncTime);
                                    folderNames.add(folderEntryText);
                                }
                            } catch (JSONException e) {
                                // A malformed profile drops only that folder's row; the rest of
                                // the list still loads.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Joins the file's UTF-8 lines without separators. On any exception it returns an empty
     * string, since contents is set only after the whole file is read, and the reader is closed in
     * every case.
     */
    private String readFileContents(File file) {
        String contents = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            contents = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return contents;
    }

    /**
     * Cancelable dialog: OK confirms the selection, the neutral Cancel button uses
     * RestoreVariationSaveListener, key events go to RestoreBackKeyListener, and a tap outside
     * finishes the activity through RestoreFinishOnCancelListener.
     */
    private void showDialog(View view) {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view)
                .setTitle(R.string.select_restore_folder)
                .setCancelable(true)
                .setPositiveButton(R.string.ok_text,
                        new RestoreConfirmListener(this))
                .setOnKeyListener(new RestoreBackKeyListener(this))
                .setOnCancelListener(new RestoreFinishOnCancelListener(this))
                .setNeutralButton(R.string.action_cancel,
                        new RestoreVariationSaveListener(this));
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
