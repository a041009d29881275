/*
 * Removes a TV pairing on the phone side in two stages. deregister wipes the local TV settings,
 * adds the address to the deregister list in "adb_prefs", deletes the paired-device profile and
 * broadcasts "shut_down_wifi". notifyDeregistered later wipes the settings again, takes the
 * address back off that list and deletes the profile, returning the helper's result. While an
 * address stays on that list, DataCleaner leaves AutoDetectService running. All state lives in the
 * shared preferences and in the two database helpers built in the constructor.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sec.android.autobackup.utils.Utils;

import java.util.HashSet;
import java.util.Set;

public class DeregisterRequestor {

    private Context mContext;
    private SharedPreferences sharedPreferences;
    private PairedDeviceDBHelper pairedDeviceDBHelper;
    private DataBaseHandler dataBaseHandler;

    private String TAG = this.getClass().getSimpleName();


    public DeregisterRequestor (Context context) {
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences("adb_prefs",
                Context.MODE_PRIVATE);
        pairedDeviceDBHelper = new PairedDeviceDBHelper(mContext);
        dataBaseHandler = new DataBaseHandler (mContext);
    }


    /**
     * A null address still clears the preferences and the sent-file data, but it leaves the
     * deregister list, the profile table and the broadcast untouched.
     */
    public void deregister (String btAddress) {
        removeAllTVPreferences (btAddress);
        if(btAddress != null) {
            Set<String> stringSet = sharedPreferences.getStringSet(TvConst.DEREGISTER_LIST, null);
            if (stringSet == null) {
                stringSet = new HashSet<String>();
            } else {
                // the set returned by SharedPreferences must not be modified in place
                stringSet = new HashSet<String>(stringSet);
            }
            // Adding an address that is already listed leaves the set unchanged, so repeated calls
            // never store it twice.
            stringSet.add(btAddress);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(TvConst.DEREGISTER_LIST, stringSet);
            editor.commit();
            if(btAddress != null)
                pairedDeviceDBHelper.deleteProfile(btAddress);
            Intent intent = new Intent ("shut_down_wifi");
            mContext.sendBroadcast(intent);
        }

    }


    /**
     * Returns 0 for a null address, otherwise whatever deleteProfile reports. An address that is
     * not on the deregister list is still used for the profile deletion.
     */
    public int notifyDeregistered (String btAddress) {

        Log.d(TAG, "notifyDeregistered: already deregistered from TV " + btAddress);

        removeAllTVPreferences (btAddress);
        Set<String> stringSet = sharedPreferences.getStringSet(TvConst.DEREGISTER_LIST, null);
        int id = 0;
        if (stringSet != null && stringSet.contains(btAddress)) {
            // the set returned by SharedPreferences must not be modified in place
            stringSet = new HashSet<String>(stringSet);
            stringSet.remove(btAddress);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(TvConst.DEREGISTER_LIST, stringSet);
            editor.commit();
        }
        if(btAddress != null) {
            Log.d(TAG, "Profiledeleted");
            id =  pairedDeviceDBHelper.deleteProfile(btAddress);
        }
        return id;
    }

    /**
     * Unlike DataCleaner, this runs without checking whether a storage profile is set. When
     * another TV is the stored peer, its settings stay and only this TV's sent-file record goes.
     */
    private void removeAllTVPreferences (String btAddress) {
        String peer = sharedPreferences.getString("bt_address", null);
        // Example: with stored peer "A", the argument "B" keeps A's settings and deletes only B's
        // sent data. A null peer or a null argument falls through to the full wipe.
        if (peer != null && btAddress != null && !peer.equals(btAddress)) {
            dataBaseHandler.deleteSentData (btAddress);
            return;
        }
        Log.d ("AutodetectService", "removeAllTVPreferences: removing everything");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("bt_address", null);
        editor.putString("mac_address", null);
        editor.putString("peer_name", null);
        editor.putBoolean ("user_changed_tv_name",false);
        editor.putBoolean("profile_set",false);
        editor.putString("storageProfilePermanent", "");
        editor.putString("storageProfileTemporary", "");
        editor.putString("folder_name_chamged","");
        editor.putString("pin_changed", "");
        editor.putBoolean("password_folder_changed",false);
        editor.putString("SelectedFilePath",null);
        editor.putStringSet("filePathSave", null);
        editor.putLong("total_size",0);
        Log.d ("AutoDetectService", "removeAllTVPreferences: committing from inside");
        // commit writes synchronously, so the blanked values are persisted before the Utils
        // setters and the sent-data deletion run.
        editor.commit();
        Log.d ("AutoDetectService", "removeAllTVPreferences: committed from inside");
        Utils.setPin("");
        Utils.setFolderName("Phone Backup");
        Utils.setPasswordFolderChanged(false);
        Utils.setAutoHomeActivity (false);
        dataBaseHandler.deleteSentData (btAddress);

        Log. d ("AutodetectService", "removeAllTVPreferences: removed everything");


        Log.d("BLANKTV","deregristerRequestor is the culprit");

    }
}
