/*
 * Callback that receives an integer result code and a Bundle of result data.
 */
package com.sec.android.autobackup;

import android.os.Bundle;

public interface OnReceiveResultListener {

    public void onReceiveResult(int resultCode, Bundle resultData);
}
