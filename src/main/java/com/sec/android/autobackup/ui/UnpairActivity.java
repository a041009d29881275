/*
 * Shows the name of one paired device, identified by the address in the
 * "deregister_request_tv_address" extra, and lets the user rename or unpair it. Names are read and
 * written through PairedDeviceDBHelper. Renaming the device whose address matches the stored
 * "bt_address" is also written to the "adb_prefs" shared preferences. Unpairing deregisters the
 * address, broadcasts a request to drop the serial connection and returns the address to the
 * caller.
 */
package com.sec.android.autobackup.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.tvbackup.DeregisterRequestor;
import com.sec.android.autobackup.tvbackup.PairedDeviceDBHelper;

public class UnpairActivity extends ABDBaseActivity{
    String TAG = getClass().getName();
    SharedPreferences sharedPreferences;
    DeregisterRequestor deregisterRequestor;
    PairedDeviceDBHelper pairedDeviceDBHelper;
    TextView renameDeviceName;
    RelativeLayout renameContainer;
    View.OnClickListener renameOnClickListener;
    EditText renameInput = null;
    /**
     * Address of the device shown; it stays null when the launching intent lacks the extra, which
     * unpair reports with a toast.
     */
    String mAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpair);
        sharedPreferences = getSharedPreferences("adb_prefs",MODE_PRIVATE);
        pairedDeviceDBHelper = new PairedDeviceDBHelper(this);
        if (getIntent()!=null && getIntent().getStringExtra("deregister_request_tv_address")!=null) {
            mAddress = getIntent().getStringExtra("deregister_request_tv_address");
        }

        ActionBar actionBar = getActionBar();
        if (actionBar!=null) {
            actionBar.setTitle("Paired Device");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        renameDeviceName = (TextView)findViewById(R.id.renameDeviceName);
        renameContainer = (RelativeLayout)findViewById(R.id.rename_container);
        renameOnClickListener = new UnpairRenameClickListener(this);
        renameContainer.setOnClickListener(renameOnClickListener);
        String deviceName = pairedDeviceDBHelper.getDeviceName(mAddress);
        renameDeviceName.setText(deviceName);


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the back press path, and super still runs afterwards.
                getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens a rename dialog prefilled with the stored name; the name read here goes to the
     * positive button handler, so perform_rename compares against the name as it was when the
     * dialog opened.
     */
    final void showRenameDialog() {
        String current_name = pairedDeviceDBHelper.getDeviceName(mAddress);
        View dialog_view = getLayoutInflater().inflate(R.layout.layout_rename,null);
        renameInput = (EditText)dialog_view.findViewById(R.id.rename_input);
        if (current_name!=null) {
            renameInput.setText(current_name);
        }
        renameInput.addTextChangedListener(new RenameTextWatcher(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog_view);
        builder.setPositiveButton("rename",new RenameDialogClickListener(this,current_name));
        builder.setNegativeButton("cancel", null);
        final AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Asks for the keyboard to show as soon as the dialog appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        alertDialog.show();

    }
    final void perform_rename(String newName, String currentName) {
        // Nothing happens when there is no stored name or the name is unchanged.
        if (currentName == null || currentName.equals(newName)) {
            return ;
        }
        if (!newName.equals("")) {
            //  just updating the name here.
            String bt_address = sharedPreferences.getString("bt_address",null);
            pairedDeviceDBHelper.updateDeviceName(mAddress, newName);
            if (bt_address != null) {
                // The address match ignores case; only then are the peer name and the flag marking
                // a user-chosen name saved, in two separate commits.
                if (bt_address.equalsIgnoreCase(mAddress)) {
                    sharedPreferences.edit().putString("peer_name",newName).commit();
                    sharedPreferences.edit().putBoolean("user_changed_tv_name",true).commit();
                }
            }

            renameDeviceName.setText(newName);

        }
        else {
            // An empty name is rejected and the label is put back to the current name.
            Toast.makeText(UnpairActivity.this,"Device name cannot be empty",Toast.LENGTH_SHORT).show();
            renameDeviceName.setText(currentName);
        }

    }

    /**
     * Deregisters the device shown and drops the serial link. The result is always RESULT_OK with
     * mAddress in "unpair_success", even when it is null.
     */
    public void unpair(View v) {
        Log.d(TAG, "unpair: inside unpair operation");
        if (mAddress!=null) {
            Log.d(TAG, "unpair: will have to deregister " + mAddress);
            deregisterRequestor = new DeregisterRequestor(UnpairActivity.this);
            deregisterRequestor.deregister(mAddress);
            // The broadcast is sent only after a deregister request for a non-null address.
            sendBroadcast(new Intent("disconnect_bt_spp_connection"));
        }
        if (mAddress == null) {
            Toast.makeText(UnpairActivity.this,"Could not unpair, try after some time.",Toast.LENGTH_SHORT).show();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("unpair_success",mAddress);
        setResult(RESULT_OK,resultIntent);
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
