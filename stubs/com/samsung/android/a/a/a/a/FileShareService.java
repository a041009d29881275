package com.samsung.android.a.a.a.a;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone's file-share system service, bound in-process. Each file it is asked to
 * send is copied into a folder that plays the TV's USB drive, and its state is reported to the
 * registered callbacks. The folder is the one given to setTargetFolder, else the one named by the
 * system property "fileshare.target.dir", else "tv_usb" under the app's files dir.
 */
public class FileShareService extends Service {
    public static final String TARGET_DIR_PROPERTY = "fileshare.target.dir";

    private static File sTargetFolder;

    final List<e> mCallbacks = new CopyOnWriteArrayList<>();
    private final FileShareBinder mBinder = new FileShareBinder(this);

    public static void setTargetFolder(File folder) {
        sTargetFolder = folder;
    }

    File getTargetFolder() {
        if (sTargetFolder != null) {
            return sTargetFolder;
        }
        String dir = System.getProperty(TARGET_DIR_PROPERTY);
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        return new File(getFilesDir(), "tv_usb");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
