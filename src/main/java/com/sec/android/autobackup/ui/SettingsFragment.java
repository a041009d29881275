/*
 * Builds the backup settings screen: switches for automatic backup, backup reminders and
 * empty-storage reminders, plus a category listing each stored storage profile, with an update
 * card on top when the server reports a newer version. Switch states are stored as booleans in the
 * "UsbBackupService_prefs" shared preferences, which also hold the profiles as JSON strings.
 * onCreate loads the layouts and binds the switches. onResume reloads the profiles from those
 * preferences and rebuilds the category, and onStart turns the reminder off when calendar write
 * permission is gone. Reminder changes also cancel or schedule an alarm from the current profile's
 * last backup time.
 */
package com.sec.android.autobackup.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.google.gson.Gson;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.StorageProfile;
import com.sec.android.autobackup.StorageProfileManager;
import com.sec.android.autobackup.utils.BadgePreference;
import com.sec.android.autobackup.utils.LogUtil;
import com.sec.android.autobackup.utils.SaLogging;
import com.sec.android.autobackup.utils.UpdateCardPreference;
import com.sec.android.autobackup.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private final String TAG = SettingsFragment.class.getSimpleName();
    private final String KEY_AUTO_BACKUP = "auto_backup_key";
    private final String KEY_REMIND_BACKUP = "remind_backup_key";
    private final String KEY_DEVICE_MANAGER = "backup_device_manager";
    private final String KEY_EMPTY_STORAGE = "empty_storage_key";

    /**
     * Profiles keyed by location, filled in onResume; it stays null when onCreate finds no current
     * profile, so the profile loading and listing steps then do nothing.
     */
    private Map mAllProfiles;
    private Context mContext;
    /**
     * Scratch flag reset for each profile in updateProfileList; it is true when that profile's
     * name matches the current device profile's name.
     */
    private boolean isCurrentDevice;
    private PreferenceCategory mBackupManagerCategory;
    private SwitchPreference mAutoBackupPreference;
    private SwitchPreference mEmptyDevicePreference;
    private SwitchPreference mRemindBackupPreference;
    private BadgePreference mAboutUSBBackupPreference;

    private StorageProfile mCurrentDeviceProfile;
    /**
     * Sorted copy of mAllProfiles rebuilt on every list update, so rows appear in the key order of
     * the locations.
     */
    Map mSortedMap;
    UpdateCardPreference mUpdateCard;

    @Override
    public void onAttach(Context context) {
        // Stored before super so that onCreate can pass it to isUpdateExist before any other
        // setup.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //If any update available then need to load preference screen with update card.
        if(isUpdateExist(mContext)) {
            addPreferencesFromResource(R.xml.update_card_preferences);
        }
        addPreferencesFromResource(R.xml.autobackup_settings);
        // Must be found before init runs, because init sets this preference's title without a null
        // check.
        mAboutUSBBackupPreference = (BadgePreference) findPreference("about_usb_backup");
        init();
        mCurrentDeviceProfile = StorageProfileManager.getProfile(getActivity());
        // Without a current device profile the activity is closed and mAllProfiles is left null.
        if(mCurrentDeviceProfile == null) {
            getActivity().finish();
        } else {
            if (findPreference(KEY_AUTO_BACKUP) != null
                    || findPreference(KEY_REMIND_BACKUP) != null
                    || findPreference(KEY_EMPTY_STORAGE) != null) {

                mAutoBackupPreference = (SwitchPreference) findPreference(KEY_AUTO_BACKUP);
                if (mAutoBackupPreference != null) {
                    SaLogging.sendSAEventLog("102", "1005");
                    mAutoBackupPreference.setOnPreferenceChangeListener(this);
                    // getPreferenceValue writes a default for a missing key before reading it, so
                    // the switch and the stored value agree from the first run.
                    mAutoBackupPreference.setChecked(getPreferenceValue("auto_backup_db"));
                }
                mRemindBackupPreference = (SwitchPreference) findPreference(KEY_REMIND_BACKUP);
                if (mRemindBackupPreference != null) {
                    SaLogging.sendSAEventLog("102", "1006");
                    mRemindBackupPreference.setOnPreferenceChangeListener(this);
                    mRemindBackupPreference
                            .setChecked(getPreferenceValue("remind_backup_db"));
                }
                mEmptyDevicePreference = (SwitchPreference) findPreference(KEY_EMPTY_STORAGE);
                if (mEmptyDevicePreference != null) {
                    SaLogging.sendSAEventLog("102", "1007");
                    mEmptyDevicePreference.setOnPreferenceChangeListener(this);
                    mEmptyDevicePreference.setChecked(getPreferenceValue("empty_device_reminder"));
                }
                mBackupManagerCategory = (PreferenceCategory) findPreference(KEY_DEVICE_MANAGER);

                if(mEmptyDevicePreference != null) {
                    mEmptyDevicePreference.setSummary(getString(
                            R.string.autobackup_empty_preference_summary, Integer.valueOf(10)));
                }
            }
            // Created only after the profile check passes, so onResume lists profiles only when a
            // current device profile exists.
            mAllProfiles = new HashMap();
        }
    }

    private void init() {

        final PreferenceScreen screen = getPreferenceScreen();
        // Present only when the update card resource was loaded in onCreate.
        mUpdateCard = (UpdateCardPreference) screen.findPreference("preferences_update_card");
        if(mUpdateCard != null) {
            mUpdateCard.setClickListener(new UpdateCardRemovedListener(this, screen));
        }

        mAboutUSBBackupPreference.setTitle(String.format(getResources().getString(R.string.about_auto_backup), getResources().getString(R.string.backup_drive_title)));
    }
  
    /**
     * Reads a switch value, first writing a default when the key is absent: true for
     * "auto_backup_db", false for any other key. On a fresh install auto backup therefore reads
     * true while both reminders read false.
     */
    private boolean getPreferenceValue(String key) {
        boolean value = false;
        SharedPreferences preferences = getActivity().getSharedPreferences("UsbBackupService" +
                "_prefs", Context.MODE_PRIVATE);
        if (preferences != null) {
            if (!preferences.contains(key)) {
                if(key.equals("auto_backup_db")) {
                    putPreferenceValue(key, true);
                }else {
                    putPreferenceValue(key, false);
                }
            }
            value = preferences.getBoolean(key, false);
        }
        return value;
    }

    private void putPreferenceValue(String key, boolean isSet) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences
                ("UsbBackupService_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, isSet);
        // commit writes synchronously, so the getBoolean that follows in getPreferenceValue sees
        // the value just written.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()");
        // Loading must run before updateProfileList, which rebuilds the rows from mAllProfiles.
        loadAllProfiles();
        updateProfileList();
    }

    private void loadAllProfiles() {
        LogUtil.d(TAG, "loadAllProfiles()");
        if (mAllProfiles != null) {
            mAllProfiles.clear();
            SharedPreferences prefs = getActivity().getSharedPreferences("UsbBackupService_prefs", Context.MODE_PRIVATE);
            // The set holds the preference keys under which each profile is stored as a JSON
            // string.
            Set profileList = prefs.getStringSet("ProfileList", null);
            if (profileList != null) {
                Gson gson = new Gson();
                for (Object aProfileList : profileList) {
                    String key = (String) aProfileList;
                    // A key with no stored string reads as "", which Gson parses to null, so that
                    // entry is skipped.
                    StorageProfile profile = gson.fromJson(prefs.getString(key, ""),
                            StorageProfile.class);
                    if (profile != null) {
                        // Profiles sharing a location collapse into one entry; which one is kept
                        // depends on the set's iteration order.
                        mAllProfiles.put(profile.getLocation(), profile);
                    }
                }
            }
        }
    }

    private void updateProfileList() {
        LogUtil.d(TAG, "updateProfileList()");
        if (mAllProfiles != null) {
            mSortedMap = new TreeMap(mAllProfiles);
            // All rows are removed first so that repeated onResume calls do not duplicate
            // profiles.
            mBackupManagerCategory.removeAll();
            Iterator mapIter = mSortedMap.keySet().iterator();
            while (mapIter.hasNext()) {
                Object element = mapIter.next();
                StorageProfile profile = (StorageProfile) mSortedMap.get(element);
                if (profile != null) {
                    isCurrentDevice = false;
                    if (mCurrentDeviceProfile != null &&
                            mCurrentDeviceProfile.getProfileName().equals(profile.getProfileName())) {
                        isCurrentDevice = true;
                    }
                    LogUtil.d(TAG, "profile device id " + profile.getProfileName());
                    LogUtil.d(TAG, "profile drive name " + profile.getLocation());
                    StorageProfilePreference preference = new StorageProfilePreference(this, getActivity(), profile, isCurrentDevice);
                    preference.setTitle(profile.getLocation());
                    preference.setKey(profile.getLocation());
                    // While a backup progress is running, the rows are shown disabled.
                    if (Utils.isProgressRunning()) {
                        preference.setEnabled(false);
                    }
                    Map properties = profile.getProperties();
                    Iterator mapTypeIter = properties.keySet().iterator();
                    // Collects the labels of the data types set true in the profile's properties,
                    // each followed by ", ".
                    StringBuilder summary = new StringBuilder("");
                    while (mapTypeIter.hasNext()) {
                        String propElement = (String) mapTypeIter.next();
                        if ((Boolean) properties.get(propElement)) {
                            summary.append(getType(propElement));
                            summary.append(", ");
                        }
                    }
                    if (summary.length() != 0) {
                        // Removes only the comma of the final separator; for types A and B, "A, B,
                        // " becomes "A, B " with the trailing space kept.
                        if (summary.charAt(summary.length() - 2) == ',') {
                            summary.deleteCharAt(summary.length() - 2);
                        }
                        preference.setSummary(summary.toString());
                    }preference.setOnPreferenceClickListener(new ProfilePreferenceClickListener(this));
                    mBackupManagerCategory.addPreference(preference);
                }
            }
        }
    }

    /**
     * Maps a property key to its localized label; keys other than the four listed give an empty
     * string, which still gets a separator in the summary.
     */
    private String getType(String type) {
        String typeName = "";
        switch(type) {
            case "Documents":
                typeName = getString(R.string.document_data);
                break;

            case "Audio":
                typeName = getString(R.string.music_data);
                break;

            case "Videos":
                typeName = getString(R.string.movie_data);
                break;

            case "Images":
                typeName = getString(R.string.image_data);
                break;
        }
        return typeName;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        LogUtil.d(TAG, "onPreferenceTreeClick()");
        // Persists the checked state on click for the auto backup and empty storage switches; the
        // reminder switch is stored only through onPreferenceChange and the enable and disable
        // methods.
        if (mAutoBackupPreference.equals(preference)) {
            putPreferenceValue("auto_backup_db", mAutoBackupPreference.isChecked());
        } else if (mEmptyDevicePreference.equals(preference)) {
            putPreferenceValue("empty_device_reminder", mEmptyDevicePreference.isChecked());
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogUtil.d(TAG, "onPreferenceChange()");
        if (mAutoBackupPreference.equals(preference)) {
            putPreferenceValue("auto_backup_db", (Boolean) newValue);
        } else if (mRemindBackupPreference.equals(preference)) {
            // From Android M on, turning the reminder on only asks the activity for calendar write
            // permission and stores nothing here; returning true still lets the switch show as on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(newValue.equals(true)) {
                    ((SettingsActivity)getActivity()).checkForPermissions(Manifest.permission.WRITE_CALENDAR);
                }else {
                    putPreferenceValue("remind_backup_db", (Boolean) newValue);
                    // The alarm is cancelled only when calendar write permission is held.
                    if (Utils.hasPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
                        Utils.cancelAlarm(getActivity());
                    }
                }
            } else {
                // Before M, permissions are granted at install, so the value is stored, the alarm
                // is cancelled and, when the reminder is turned on, scheduled again from the
                // current profile's last backup time.
                putPreferenceValue("remind_backup_db", (Boolean) newValue);
                Utils.cancelAlarm(getActivity());
                if (((Boolean) newValue).booleanValue()) {
                    Utils.setAlarm(getActivity(), mCurrentDeviceProfile.getLastBackupTime());
                }
            }
        } else if (mEmptyDevicePreference.equals(preference)) {
            putPreferenceValue("empty_device_reminder", (Boolean) newValue);
        }
        // Always accepts the change, so the switch keeps its new state.
        return true;
    }

    public void disableBackupRemindPreference() {
        LogUtil.d(TAG, "disableBackupRemindPreference1()");
        if (mRemindBackupPreference != null) {
            mRemindBackupPreference.setChecked(false);
            putPreferenceValue("remind_backup_db", false);
        }
    }

    /**
     * Turns the reminder on and stores it, replacing any pending alarm with one based on the
     * current profile's last backup time; it relies on onCreate having bound the switch and loaded
     * the profile.
     */
    public void enableBackupRemindPreference() {
        LogUtil.d(TAG, "enableBackupRemindPreference()");
        mRemindBackupPreference.setChecked(true);
        putPreferenceValue("remind_backup_db", true);
        Utils.cancelAlarm(getActivity());
        Utils.setAlarm(getActivity(), mCurrentDeviceProfile.getLastBackupTime());
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");
        // If calendar permission was withdrawn while the reminder was on, the switch and its
        // stored value are reset to off.
        if(!Utils.hasPermission(getActivity(),Manifest.permission.WRITE_CALENDAR) && mRemindBackupPreference!=null && mRemindBackupPreference.isChecked()) {
            disableBackupRemindPreference();
        }
    }

    /**
     * Returns true when the server version code is strictly greater than the card version code
     * derived from the installed version code; for example server 12 against card 11 gives true,
     * while 11 against 11 gives false.
     */
    public boolean isUpdateExist(Context context) {
        int versionCode = Integer.parseInt(Utils.getVersionCode(context, context.getPackageName()));
        int codeToShowUpdate = Utils.getCardVersionCode(context, versionCode);
        int serverVersionCode = Utils.getServerVersionCode(context);
        return serverVersionCode > codeToShowUpdate? true : false;
    }
}
