package com.sec.android.autobackup;

/**
 * One row of the MimeTypes table: the MIME type and icon of a file extension.
 */
class MimeTypeEntry {
    final String mimeType;
    final String extension;
    final int iconResId;

    MimeTypeEntry(String mimeType, String extension, int iconResId) {
        this.mimeType = mimeType;
        this.extension = extension;
        this.iconResId = iconResId;
    }
}
