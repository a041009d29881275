/*
 * Connects the service to the file-sharing interface. On connect it wraps the binder, passes the
 * service's callback to it and then calls sendFiles. On disconnect it passes the same callback to
 * the interface's other call, if an interface was ever obtained.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class FileShareServiceConnection implements ServiceConnection {
    final AutoDetectService service;

    FileShareServiceConnection(AutoDetectService s) {
        service = s;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        Log.d("AutoDetectService", "[ADVANCED OPP] onServiceConnected()");

        // The wrapper is kept on the service, where the 4000 message in MainMessageCallback later
        // reaches it to release the binding.
        this.service.mFileShareService = com.samsung.android.a.a.a.a.b.a(service);
        try {
            // If this call throws RemoteException, sendFiles is skipped and no files go out for
            // this binding.
            this.service.mFileShareService.a(this.service.mFileShareCallback);
            this.service.sendFiles();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        Log.i("AutoDetectService", "[ADVANCED OPP] onServiceDisconnected()");
        if (this.service.mFileShareService != null) {
            try {
                this.service.mFileShareService.b(this.service.mFileShareCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
};
