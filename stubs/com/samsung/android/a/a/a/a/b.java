package com.samsung.android.a.a.a.a;

import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the binder stub of the phone's file-share system service (shrunk name kept). The
 * stand-in runs in the app's own process, so a(IBinder) hands back the local object.
 */
public abstract class b extends Binder implements a {
    static final String DESCRIPTOR = "com.samsung.android.a.a.a.a.a";

    public b() {
        attachInterface(this, DESCRIPTOR);
    }

    /** Turns the binder given to onServiceConnected into the service interface. */
    public static a a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        return (a) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
