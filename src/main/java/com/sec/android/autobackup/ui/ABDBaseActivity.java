/*
 * Counts how many instances of this activity and its subclasses are currently resumed, and
 * remembers the most recently resumed one. onResume raises the shared static counter and stores
 * itself in mActivity; onPause lowers the counter and clears mActivity. Static getters expose both
 * values.
 */
package com.sec.android.autobackup.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ABDBaseActivity extends Activity {

    /**
     * Above zero while at least one instance sits between onResume and onPause.
     */
    protected static int isForeground = 0;
    public static Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        isForeground++;
        Log.d("ADBBaseActivity", "onResume: count = " + isForeground);
        mActivity = this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground--;
        Log.d("ADBBaseActivity", "onPause: count = " + isForeground);
        mActivity = null;
        super.onPause();
    }

    public static int isForeground() {
        return isForeground;
    }

    public static Activity getActivity() {
        return mActivity;
    }
}
