/*
 * An empty class with no members or behaviour.
 */
package com.sec.android.autobackup.tvbackup;

class Placeholder {
}
