package com.samsung.android.a.a.a.a;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the interface of the phone's file-share system service (shrunk name kept), which
 * sends files to a TV over Wi-Fi Direct and reports each file's state to registered callbacks.
 */
public interface a extends IInterface {

    /** Registers a callback for the state of each file sent. */
    void a(e callback) throws RemoteException;

    /** Unregisters a callback registered with a(e). */
    void b(e callback) throws RemoteException;

    /** Sends the files at these paths, one after the other, to the device with this address. */
    void c(String deviceAddress, List<String> filePaths) throws RemoteException;
}
