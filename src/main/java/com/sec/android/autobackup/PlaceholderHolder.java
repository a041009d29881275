/*
 * Empty package-private class with no fields or methods.
 */
package com.sec.android.autobackup;

class PlaceholderHolder {
}
