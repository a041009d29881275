/*
 * Declares an empty callback type, which WifiP2pReceiver.Disconnect takes as its argument.
 */
package com.sec.android.autobackup.tvbackup;

interface DisconnectCallback {
}
