/*
 * Answers Android platform questions. API-level checks are computed once in the static initializer
 * from Build.VERSION.SDK_INT, and permission checks are made at runtime. Every permission method
 * goes through hasPermission. Below API 23 it treats every permission as granted; otherwise it
 * asks the Context stored by setAppContext, so that call must come first for any permission to
 * count as granted there. sRequiredPermissions fixes the location and external-storage permissions
 * that the required-permission helpers test.
 */
package com.sec.android.autobackup.tvbackup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class OsUtil {
    private static boolean sIsAtLeastICS_MR1, sIsAtLeastJB, sIsAtLeastJB_MR1, sIsAtLeastJB_MR2,
            sIsAtLeastKLP,
            sIsAtLeastL, sIsAtLeastL_MR1, sIsAtLeastM;
    /**
     * Holds the last result per permission name, but each hasPermission call overwrites its entry
     * before reading it.
     */
    private static Hashtable sPermissions;
    private static String[] sRequiredPermissions;

    private static Boolean sIsSecondaryUser = null;

    /**
     * Static, so one Context serves every caller; it is null until setAppContext runs.
     */
    private static Context context;

    public static void setAppContext(Context appContext) {

        context = appContext;

    }

    static {
        // Each flag is a plain >= comparison; for example, on API 22 the L and L_MR1 flags are
        // true and M is false.
        int apiVersion = getApiVersion();

        sIsAtLeastICS_MR1 = apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
        sIsAtLeastJB = apiVersion >= Build.VERSION_CODES.JELLY_BEAN;
        sIsAtLeastJB_MR1 = apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        sIsAtLeastJB_MR2 = apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        sIsAtLeastKLP = apiVersion >= Build.VERSION_CODES.KITKAT;
        sIsAtLeastL = apiVersion >= Build.VERSION_CODES.LOLLIPOP;
        sIsAtLeastL_MR1 = apiVersion >= Build.VERSION_CODES.LOLLIPOP_MR1;
        sIsAtLeastM = apiVersion >= Build.VERSION_CODES.M;

        sPermissions = new Hashtable();
        sRequiredPermissions = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }

    public static boolean isAtLeastICS_MR1() {
        return sIsAtLeastICS_MR1;
    }

    public static boolean isAtLeastJB() {
        return sIsAtLeastJB;
    }

    public static boolean isAtLeastJB_MR1() {
        return sIsAtLeastJB_MR1;
    }

    public static boolean isAtLeastJB_MR2() {
        return sIsAtLeastJB_MR2;
    }

    public static boolean isAtLeastKLP() {
        return sIsAtLeastKLP;
    }

    public static boolean isAtLeastL() {
        return sIsAtLeastL;
    }

    public static boolean isAtLeastL_MR1() {
        return sIsAtLeastL_MR1;
    }

    public static boolean isAtLeastM() {
        return sIsAtLeastM;
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Example: {"a","b"} with ", " gives "a, b" in the set's iteration order. An empty set gives
     * an empty string, and a null set gives null.
     */
    public static String joinFromSetWithDelimiter(
            final Set<String> s, final String delimiter) {
        if (s != null) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (String entry : s) {
                if (first) {
                    first = false;
                } else {
                    sb.append(delimiter);
                }
                sb.append(entry);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public static boolean hasPermission (String key) {
        // without a context the permission counts as not granted
        Integer granted = 1;
        boolean value = false;
        if (isAtLeastM()) {
            if (context != null) {
                // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, replacing
                // the starting value, which equals neither.
                granted = context.checkSelfPermission (key);

            }
            sPermissions.put(key, granted);
            // The stored Integer is unboxed here, so this is a numeric test against
            // PERMISSION_GRANTED.
            value = ((Integer)sPermissions.get(key) == PackageManager.PERMISSION_GRANTED);
        } else {
            value = true;
        }
        return value;
    }

    public static boolean hasPermissions (String[] permissionTypes) {
        boolean pass = false;
        // Stops at the first missing permission; an empty array passes and returns true.
        for (String permissionType : permissionTypes) {
            if (!hasPermission(permissionType)) {
                Log.d ("OsUtil", "has not Permission for " + permissionType);
                return pass;
            }
        }

        return true;
    }

    public static boolean hasPhonePermission () {
        return hasPermission (Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasContactPermission () {
        return hasPermission (android.Manifest.permission.READ_CONTACTS);
    }

    /**
     * Keeps the input order. Below API 23 the result is always empty, since every check passes.
     */
    public static String[] getMissingPermissions (String[] permissionTypes) {
        List permissionsList = new ArrayList();
        for (String permissionType : permissionTypes) {
            if (!hasPermission(permissionType)) {
                permissionsList.add(permissionType);
            }
        }
        String missingPermissions[] = new String[permissionsList.size()];
        permissionsList.toArray(missingPermissions);
        return missingPermissions;
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it alter what
     * hasRequiredPermissions checks.
     */
    public static String[] getRequiredPermissionSet () {
        return sRequiredPermissions;
    }

    public static boolean hasRequiredPermissions () {
        return hasPermissions(sRequiredPermissions);
    }

    public static String[] getMissingRequiredPermissions () {
        return getMissingPermissions (sRequiredPermissions);
    }
}
