/*
 * Resets the stored TV pairing in the "adb_prefs" preferences, but only once neither a permanent
 * nor a temporary storage profile path is saved. Both methods share that guard and the same rule
 * for AutoDetectService. The service is stopped only when the deregister list in those preferences
 * is missing or empty, so pending deregistrations keep it running. cleanOnlyMACs forgets just the
 * peer identity. cleanAll also drops the paired-device record, the saved file selection and the
 * values held in Utils.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sec.android.autobackup.utils.Utils;

import java.util.Set;

public class DataCleaner {

	private static String TAG = DataCleaner.class.getSimpleName();

	private DataCleaner() {

	}


	public static void cleanOnlyMACs (Context context) {

		SharedPreferences prefs = context
				.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
		// A missing key reads as "", so an absent profile and an explicitly blanked one are
		// treated alike.
		String permanentPath = prefs.getString("storageProfilePermanent", "");
		String temporaryPath = prefs.getString("storageProfileTemporary", "");
		boolean isPermanentSet = true;
		boolean isTemporarySet = true;

		if (permanentPath.equals("")) {
			isPermanentSet = false;
		}
		if (temporaryPath.equals("")) {
			isTemporarySet = false;
		}

			// Any non-empty path skips the cleanup entirely, for example a permanent path that is
			// set while the temporary one is blank.
			if ((isPermanentSet == false) && (isTemporarySet == false)) {
				Log.d(TAG, "No profiles set, cleanup will start");

				Set<String> stringset = prefs.getStringSet(TvConst.DEREGISTER_LIST, null);
				if (stringset != null && stringset.size() > 0) {
					// pending deregisters still need the service
					Log.d (TAG, "DeregisterList contains stuff");
				} else {
					context.stopService(new Intent(context,
							AutoDetectService.class));
				}

				SharedPreferences.Editor editor=prefs.edit();
				// Writing null through the editor removes the key, so later reads fall back to
				// their defaults.
				editor.putString("bt_address", null);
				editor.putString("mac_address", null);
				editor.putString("peer_name", null);

				Log.d("BLANKTV","cleanOnlyMACs in DataCleaner is the culprit");

				editor.commit();
			}

		}

	public static void cleanAll(Context context) {

		SharedPreferences prefs = context
				.getSharedPreferences("adb_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		String permanentPath = prefs.getString("storageProfilePermanent", "");
		String temporaryPath = prefs.getString("storageProfileTemporary", "");
		boolean isPermanentSet = true;
		boolean isTemporarySet = true;

		if (permanentPath.equals("")) {
			isPermanentSet = false;
		}
		if (temporaryPath.equals("")) {
			isTemporarySet = false;
		}

			if ((isPermanentSet == false) && (isTemporarySet == false)) {
				Log.d(TAG, "cleanAll : profile not set so cleanup will start");

				Set<String> stringset = prefs.getStringSet(TvConst.DEREGISTER_LIST, null);

				if (stringset != null && stringset.size() > 0) {
					// pending deregisters still need the service
					Log.d (TAG, "cleanAll : DeregisterList contains stuff so cant stop service");
				} else {
					context.stopService(new Intent(context,
							AutoDetectService.class));
					// The running flag in Utils is cleared only together with the service stop,
					// not when the service is kept alive for pending deregistrations.
					Utils.setADBBackupRunning(false);
				}

				// The paired-device row has to be deleted before bt_address is removed below,
				// because this read is the only place the address comes from.
				String selectedDevice = prefs.getString("bt_address", "");
				if (!selectedDevice.equals("")) {
					PairedDeviceDBHelper db = new PairedDeviceDBHelper (context);
					db.deleteProfile (selectedDevice);
				}

				editor.putString("bt_address", null);
				editor.putString("mac_address", null);
				editor.putString("peer_name", null);
				editor.putBoolean("profile_set",false);
				// Blanking both paths recreates the state the guard above checks for, so a later
				// call passes the guard again.
				editor.putString("storageProfilePermanent", "");
				editor.putString("storageProfileTemporary", "");
				editor.putString("SelectedFilePath",null);
				editor.putStringSet("filePathSave", null);
				editor.putLong("total_size",0);
				editor.commit();

				Utils.setPin("");
				Utils.setFolderName("Phone Backup");
				Utils.setPasswordFolderChanged(false);
				Utils.setAutoHomeActivity (false);

				Log.d("BLANKTV","freshSlate is the culprit");
			}

		}

}
