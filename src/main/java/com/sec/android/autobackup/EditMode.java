/*
 * Enumerates two mode values; no behavior is attached to either.
 */
package com.sec.android.autobackup;

public enum EditMode {
    EXISTING,
    EDIT
}
