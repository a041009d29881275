package com.sec.android.autobackup;

import com.sec.android.autobackup.base.USBApplication;
import com.sec.android.autobackup.utils.Utils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app's Application with one phone storage root for every test: several classes keep the
 * root they see when they first load, and the host would otherwise give each test a new one.
 */
public class TestApplication extends USBApplication {
    private static final Path STORAGE;

    static {
        try {
            STORAGE = Files.createTempDirectory("phone");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Also forgets the drive path an earlier test left in the app's static cache. */
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        Utils.setOTGPath(this, null);
        super.onCreate();
    }
}
