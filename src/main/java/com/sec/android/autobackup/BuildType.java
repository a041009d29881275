/*
 * Records once, at class load, whether the device runs an eng build.
 */
package com.sec.android.autobackup;

import android.os.Build;

public class BuildType {
    public static final boolean IS_ENG_BUILD = Build.TYPE.equals("eng");
}
