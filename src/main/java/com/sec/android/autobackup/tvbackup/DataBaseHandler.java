package com.sec.android.autobackup.tvbackup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Record of the files sent to each TV, one row per file and TV Bluetooth address. A file counts as
 * sent while its path, length and last-modified time are unchanged.
 */
public class DataBaseHandler extends SQLiteOpenHelper {
    private static final String TAG = "DataBaseHandler";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "SentFilesDB";
    private static final String TABLE_NAME = "SentFilesTable";
    private static final String KEY_ID = "id";
    private static final String KEY_FILE_PATH = "filePath";
    private static final String KEY_FILE_LENGTH = "fileLength";
    private static final String KEY_LAST_MODIFIED = "lastModified";
    private static final String KEY_BT_ADDRESS = "btAddress";

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_FILE_PATH + " TEXT,"
                + KEY_FILE_LENGTH + " BIGINT,"
                + KEY_LAST_MODIFIED + " BIGINT,"
                + KEY_BT_ADDRESS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /** Records one file as sent to the TV with this Bluetooth address. */
    public void addSentFile(FileManager file, String btAddress) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_FILE_PATH, file.getFilePath());
        values.put(KEY_FILE_LENGTH, file.getFileLength());
        values.put(KEY_LAST_MODIFIED, file.getLastModified());
        values.put(KEY_BT_ADDRESS, btAddress);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /** Whether this file, unchanged, was already sent to the TV with this Bluetooth address. */
    public boolean isFileSent(FileManager file, String btAddress) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID },
                KEY_FILE_PATH + " = ? AND " + KEY_FILE_LENGTH + " = ? AND " + KEY_LAST_MODIFIED
                        + " = ? AND " + KEY_BT_ADDRESS + " = ?",
                new String[] { file.getFilePath(), String.valueOf(file.getFileLength()),
                        String.valueOf(file.getLastModified()), btAddress },
                null, null, null);
        boolean sent = cursor.moveToFirst();
        cursor.close();
        db.close();
        return sent;
    }

    /** Forgets every file sent to the TV with this Bluetooth address; a null address has none. */
    public void deleteSentData(String btAddress) {
        if (btAddress == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, KEY_BT_ADDRESS + " = ?", new String[] { btAddress });
        Log.d(TAG, "deleteSentData: " + rows + " rows for " + btAddress);
        db.close();
    }
}
