package com.sec.android.autobackup.tvbackup;

/**
 * One file sent to a TV: its path, length and last-modified time, as DataBaseHandler records it.
 */
public class FileManager {
    private final String filePath;
    private final Long fileLength;
    private final Long lastModified;

    public FileManager(String filePath, Long fileLength, Long lastModified) {
        this.filePath = filePath;
        this.fileLength = fileLength;
        this.lastModified = lastModified;
    }

    public String getFilePath() {
        return filePath;
    }

    public Long getFileLength() {
        return fileLength;
    }

    public Long getLastModified() {
        return lastModified;
    }

    @Override
    public String toString() {
        return filePath + " " + fileLength + " " + lastModified;
    }
}
