/*
 * About screen for USB backup that shows the app version and checks a store server for a newer
 * build. onCreate lays out the views and starts a CheckUpdateTask. check() builds a query URL from
 * the device model, MCC/MNC, sales code, SDK level and a test-file flag. getResult() fetches and
 * parses the XML reply into one of the RESULT_CODE_* values, with no network and any exception
 * both ending as RESULT_CODE_NO_NETWORK. jumpToSamsungApps opens the store page for this package.
 */
package com.sec.android.autobackup.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UsbBackupAboutPageActivity extends Activity {

    private ImageView mImageView;
    private TextView mAppsInfo;
    private Toast mVolumeButtonDisabledToast;
    private TextView mHelpTextTitle;
    TextView mHelpText;
    private ActionBar mActionBar;
    Button mUpdateButton;
    Button mRetryButton;
    int mNeedUpdate;
    CheckUpdateTask mCheckUpdateTask;
    Context mContext;
    private static final String STUB_UPDATE_CHECK_URL = "http://update.store.example/stub/stubUpdateCheck.as";
    private static final String STUB_UPDATE_CHECK_CHINA_URL = "http://cn.store.example/getCNVasURL.as";
    /**
     * The file sits at the root of external storage, and isPdEnabled only checks whether it
     * exists.
     */
    private static final String TARGET_PATH_PD_TEST
        = Environment.getExternalStorageDirectory().getPath() + File.separator + "go_to_andromeda.test";

    private static final String XML_TAG_APP_ID = "appId";
    private static final String XML_TAG_RESULT_CODE = "resultCode";
    private static final String XML_TAG_RESULT_MSG = "resultMsg";
    private static final String XML_TAG_VERSION_CODE = "versionCode";
    private static final String XML_TAG_VERSION_NAME = "versionName";

    /**
     * Server codes 0, 1, 2 and 1000 map to the constants of the same value. 3 is set locally when
     * the network or the request fails, and any other server number becomes RESULT_CODE_UNKNOWN.
     */
    public static final int RESULT_CODE_NOT_AVAILABLE = 0;
    public static final int RESULT_CODE_NOT_NECESSARY_TO_UPDATE = 1;
    public static final int RESULT_CODE_UPDATE_AVAILABLE = 2;
    public static final int RESULT_CODE_NO_NETWORK = 3;
    public static final int RESULT_CODE_PARAMETER_MISSING = 1000;
    public static final int RESULT_CODE_UNKNOWN = -1000;
    private static final String LOG_TAG = "CheckForUpdates";
    private static final String SAMSUNG_APPS_CLASS_NAME
        = "com.sec.android.app.samsungapps.Main";
    private static final String SAMSUNG_APPS_PACKAGE_NAME
        = "com.sec.android.app.samsungapps";
    /**
     * Compared with the property-read MCC in check() to decide whether to switch to the China
     * host.
     */
    private static final String MCC_OF_CHINA = "460";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the update task starts on the next lines, because check() uses mContext for
        // connectivity, telephony and preference lookups.
        mContext = getApplicationContext();
        mActionBar = getActionBar();

        setContentView(R.layout.activity_usbbackup_about_page);

        mCheckUpdateTask =  new CheckUpdateTask(UsbBackupAboutPageActivity.this);
        mCheckUpdateTask.execute();

        init();

        // Hide the status bar while in auto backup mode.
        if (Utils.isAutobackupMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void init() {
        mHelpTextTitle = (TextView) findViewById(R.id.notice_title);
        mHelpText = (TextView) findViewById(R.id.notice_instruction);
        mImageView = (ImageView) findViewById(R.id.bike_mode_icon);

        mAppsInfo = (TextView) findViewById(R.id.app_info);
        mAppsInfo.setText(getText(R.string.about_app_info).toString().toUpperCase());
        mAppsInfo.setOnClickListener(new AppsInfoClickListener(this));

        // In auto backup mode the app-info label is disabled but keeps its click listener.
        if (Utils.isAutobackupMode()) {
            mAppsInfo.setEnabled(false);
        }

        if (mActionBar != null) {
           mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
           mActionBar.setDisplayShowTitleEnabled(true);
           mActionBar.setDisplayHomeAsUpEnabled(true);
       }
       // The about_auto_backup format string takes backup_drive_title as its argument.
       setTitle(String.format(getResources().getString(R.string.about_auto_backup), getResources().getString(R.string.backup_drive_title)));
       // Shows this package's versionName, or the literal text NULL when getAppVersion cannot find
       // the package.
       mHelpTextTitle.setText(String.format(getString(R.string.about_version), getAppVersion()));

       mUpdateButton = (Button) findViewById(R.id.redirect_button);
       mRetryButton = (Button) findViewById(R.id.retry_button);
       mRetryButton.setOnClickListener(new CheckUpdateClickListener(this));
       mUpdateButton.setOnClickListener(new SamsungAppsClickListener(this));

       mAppsInfo.requestFocus();
    }

    private String getAppVersion() {
        String versionName = "NULL";
        PackageInfo packageinfo;
        try {
            packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Returns RESULT_CODE_NO_NETWORK without sending any request when no network is connected.
     * Otherwise it picks the host, reads MCC/MNC, builds the query and hands the URL to getResult.
     * Any throwable from the version lookup, formatting or URL parsing also gives
     * RESULT_CODE_NO_NETWORK. callerId serves as appId and must name an installed package, since
     * its versionCode is read.
     */
    final int check(String callerId, boolean isSamsungDevice)  {
        int updateCheckResult;
        String iMccString;
        String iMncString;
        String sUrl;
        String appId = callerId;
        String versionCode;
        URL url;
        String deviceId = Build.MODEL;
        // The system property "update.check.url" points the check at another server.
        String host = System.getProperty("update.check.url", STUB_UPDATE_CHECK_URL);
        // Removes the first "SAMSUNG-" from the model, so SAMSUNG-SM-X100 becomes SM-X100.
        if (deviceId.contains("SAMSUNG-")) {
            deviceId = deviceId.replaceFirst("SAMSUNG-", "");
        }

        if (!isNetWorkConnected(mContext)) {
            Log.i(LOG_TAG,"Connection failed");
            updateCheckResult = RESULT_CODE_NO_NETWORK;
        } else {
            iMccString = SemSystemProperties.get("");
            iMncString = SemSystemProperties.get("");
            String simId = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            // This check uses the property-based MCC before the SIM operator overrides it further
            // down, so the SIM's MCC does not affect the host choice.
            if (MCC_OF_CHINA.equals(iMccString)) {
                SharedPreferences prefs = mContext.getSharedPreferences("StubAPI", Context.MODE_PRIVATE);
                String cnHost = prefs.getString("cnVasURL", null);
                long cnHostTime = prefs.getLong("cnVasTime", 0);
                // The cached China host is fetched again when it is missing or older than
                // 86,400,000 ms (24 hours). A value saved 25 hours ago is replaced and gets a new
                // timestamp; one saved 2 hours ago is reused.
                if (cnHost == null || (System.currentTimeMillis() - cnHostTime) > 86400000L) {
                    cnHost = getCNVasURL();
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("cnVasURL", cnHost);
                    edit.putLong("cnVasTime", System.currentTimeMillis());
                    edit.commit();
                }
                // The cached value goes straight after "http:" with the stub path appended. It
                // replaces both the default host and any update.check.url override.
                host = "http:" + cnHost+ "/stub/stubUpdateCheck.as";
            }
            // An operator string longer than three characters splits into MCC (first three) and
            // MNC (the rest), so 45000 gives mcc 450 and mnc 00. A null or shorter value keeps the
            // property values.
            if ((simId != null) && (simId.length() > 3)) {
                iMccString = simId.substring(0, 3);
                iMncString = simId.substring(3);
            }
            try {
                versionCode = String.valueOf(mContext.getPackageManager().getPackageInfo(appId, 0).versionCode);
                // The ten placeholders are filled in order. appId is sent as both appId and
                // callerId, csc comes from ro.csc.sales_code, and pd is "1" or "0" from
                // isPdEnabled.
                sUrl = String.format("%s?appId=%s&callerId=%s&versionCode=%s&deviceId=%s&mcc=%s&mnc=%s&csc=%s&sdkVer=%s&pd=%s", new Object[]{host, appId, appId, versionCode, deviceId, iMccString, iMncString, SemSystemProperties.get("ro.csc.sales_code"), String.valueOf(Build.VERSION.SDK_INT), isPdEnabled()});
                Log.d(LOG_TAG, sUrl);
                url = new URL(sUrl);
                updateCheckResult = getResult(appId, url, isSamsungDevice);
            } catch (Throwable e) {
                Log.e(LOG_TAG, e.toString());
                updateCheckResult = RESULT_CODE_NO_NETWORK;
            }
        }
        return updateCheckResult;
    }

    /**
     * Parses the XML reply and returns one of the RESULT_CODE_* values. Only when isSamsungDevice
     * is true are the 20 s connect and 15 s read timeouts applied.
     */
    private int getResult(String appId, URL url, boolean isSamsungDevice) {
        String text, name, resultCode=null;
        // Starts at 2, but every path below overwrites it before the return: the parsed code, its
        // mapping, or RESULT_CODE_NO_NETWORK from the catch.
        int checkResult=2;
        InputStream is = null;
        XmlPullParser parser;
        URLConnection conn;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            if (isSamsungDevice) {
                 conn = url.openConnection();
                 conn.setConnectTimeout(20000);
                 conn.setReadTimeout(15000);
                 is = conn.getInputStream();
            } else {
                is = url.openStream();
            }
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(is,null);
            int eventType = parser.getEventType();

            // For each known start tag the loop steps once with next() and reads text only if that
            // next event is TEXT, so an empty element such as <resultCode/> leaves resultCode
            // null. Only resultCode is kept and versionCode is stored; the other tags are just
            // logged.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = null;
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if(XML_TAG_APP_ID.equals(name)){
                            if (parser.next() == XmlPullParser.TEXT) {
                                text = parser.getText();
                                Log.i(LOG_TAG, "appId: "+ text);
                            }
                        } else {
                        if(XML_TAG_RESULT_CODE.equals(name)){
                            if (parser.next() == XmlPullParser.TEXT) {
                                resultCode = parser.getText();
                                Log.i(LOG_TAG, "resultCode: "+ resultCode);
                            }
                        } else {
                        if(XML_TAG_RESULT_MSG.equals(name)){
                            if (parser.next() == XmlPullParser.TEXT) {
                                text = parser.getText();
                                Log.i(LOG_TAG, "resultMsg: "+ text);
                            }
                        } else {
                        if(XML_TAG_VERSION_CODE.equals(name)){
                            if (parser.next() == XmlPullParser.TEXT) {
                                text = parser.getText();
                                // A non-numeric versionCode throws here, which ends the parse and
                                // makes the result RESULT_CODE_NO_NETWORK.
                                int serverVersionCode = Integer.parseInt(text);
                                Log.i(LOG_TAG, "versionCode: "+ serverVersionCode);
                                // Saved as soon as it is parsed, so it is kept whatever resultCode
                                // later turns out to be.
                                Utils.setServerVersionCode(mContext, serverVersionCode);
                            }
                        } else {
                        if(XML_TAG_VERSION_NAME.equals(name)){
                            if (parser.next() == XmlPullParser.TEXT) {
                                text = parser.getText();
                                Log.i(LOG_TAG, "versionName: "+ text);
                            }
                        }}}}}
                }

                eventType = parser.next();

            }
            // If no resultCode text was seen, resultCode is null and parseInt throws. The catch
            // below then returns RESULT_CODE_NO_NETWORK, as it does for any non-numeric code.
            checkResult = Integer.parseInt(resultCode);
            // For example, 1 stays 1 (NOT_NECESSARY_TO_UPDATE), 1000 stays 1000, 2 passes through
            // unchanged, and 3 or 5 become -1000 (UNKNOWN).
            if (2 != checkResult) {
                if (0 == checkResult) {
                    checkResult = RESULT_CODE_NOT_AVAILABLE;
                } else {
                 if (1 == checkResult) {
                    checkResult = RESULT_CODE_NOT_NECESSARY_TO_UPDATE;
                 } else {
                 if (1000 == checkResult) {
                    checkResult = RESULT_CODE_PARAMETER_MISSING;
                }else {
                    checkResult = RESULT_CODE_UNKNOWN;
                }}}
            }
        } catch(Throwable e) {
            Log.e(LOG_TAG, e.toString());
            checkResult = RESULT_CODE_NO_NETWORK;
        }
        finally {
            // The return inside finally makes checkResult the method's result on every path. A
            // failure while closing the stream is only logged.
            try{
                if (is != null)  {
                    is.close();
                }
                return checkResult;
            } catch(IOException e) {
                Log.e(LOG_TAG, e.toString());
                return checkResult;
            }
        }
    }

    /**
     * Sent as the pd query value: "1" when the test file exists on external storage, otherwise
     * "0".
     */
    private String isPdEnabled() {
        if (new File(TARGET_PATH_PD_TEST).exists()) {
            return "1";
        }
        else {
            return "0";
        }
    }

    /**
     * Opens the store's main activity for this package through an explicit component and extras,
     * but only if the component resolves; otherwise nothing happens. An ActivityNotFoundException
     * at start time is logged.
     */
    public static void jumpToSamsungApps(Context context) {
        final Intent intent = new Intent();
        intent.setClassName(SAMSUNG_APPS_PACKAGE_NAME, SAMSUNG_APPS_CLASS_NAME);
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", context.getPackageName()); // specify AppId
        // NEW_TASK is needed because the context passed in may not be an activity, for example the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        ComponentName info = intent.resolveActivity(context.getPackageManager());
        if (info != null) {
            try{
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network;
     * otherwise it returns whether the active network is connected.
     */
    public static boolean isNetWorkConnected(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo info = conn.getActiveNetworkInfo();
                isConnected = (info != null) && info.isConnected();
            }
        }
        return isConnected;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow, which init enables on the action bar, closes this screen.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns a fixed URL constant, which check() caches in the StubAPI preferences for a day.
     */
    private String getCNVasURL() {
        return STUB_UPDATE_CHECK_CHINA_URL;
    }
}
