/*
 * Keeps nothing between requests: each query or scan_file call empties the in-memory table and
 * refills it from disk.
 */
package com.sec.android.autobackup.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media provider (authority "media"), which this host lacks. Each query
 * indexes the files under external storage into SQLite and runs the caller's projection,
 * selection and order there, limited to the images, videos or audio that the URI asks for; the
 * media scanner's "scan_file" call answers a file's content URI. A run or test registers it for
 * the authority.
 */
public class MediaProvider extends ContentProvider {
    private static final String[] IMAGES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEOS = {"mp4", "3gp", "mkv", "avi", "webm"};
    private static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "amr"};
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        // Unlike the platform's provider, mime_type is never filled, so it reads as null, and
        // media_type holds text like "images" instead of integer codes.
        mDatabase.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " date_modified INTEGER, mime_type TEXT, media_type TEXT, album_id INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        index();
        List<String> segments = uri.getPathSegments();
        String type = segments.size() > 1 ? segments.get(1) : "file";
        List<String> args = new ArrayList<>();
        String where = selection;
        if (!"file".equals(type)) {
            args.add(type);
            where = "media_type = ?" + (selection == null ? "" : " AND (" + selection + ")");
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return mDatabase.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    /**
     * The media scanner's request ("scan_file", the file's path): indexes, then answers the file's
     * content URI under EXTRA_STREAM, or none when the file is not under external storage.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        index();
        Bundle out = new Bundle();
        try (Cursor cursor = mDatabase.query("files", new String[]{"_id", "media_type"}, "_data = ?",
                new String[]{arg}, null, null, null)) {
            if (cursor.moveToFirst()) {
                String type = cursor.getString(1);
                Uri table = Uri.parse("content://media/external/" + ("file".equals(type) ? type : type + "/media"));
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(table, cursor.getLong(0)));
            }
        }
        return out;
    }

    private void index() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        mDatabase.delete("files", null, null);
        for (File file : files) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_size", file.length());
            values.put("date_modified", file.lastModified() / 1000);
            values.put("media_type", mediaType(file.getName()));
            // Every row gets album 0, unlike the platform.
            values.put("album_id", 0);
            mDatabase.insert("files", null, values);
        }
    }

    private static void collect(File dir, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, into);
            } else {
                into.add(child);
            }
        }
    }

    private static String mediaType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (contains(IMAGES, extension)) {
            return "images";
        } else if (contains(VIDEOS, extension)) {
            return "video";
        } else if (contains(AUDIO, extension)) {
            return "audio";
        }
        return "file";
    }

    private static boolean contains(String[] list, String value) {
        for (String item : list) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // Null here, where the platform answers MIME types.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are ignored: nothing is inserted, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
