package com.synera.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps requests to be sent later as JSON rows of the sync_requests table (a notification whose
 * image could not be loaded yet is one of them), and drops a row once it has been handled.
 */
public class SyncRequestManager {
    private static final String TABLE_NAME = "sync_requests";
    private final SQLiteDatabase mSqLiteDatabase;

    public SyncRequestManager() {
        mSqLiteDatabase = DatabaseHelper.getInstance().getSqliteDatabase();
    }

    /**
     * Returns the new rowid, which SendNotification takes as its row id when the request is
     * replayed.
     */
    public long insertRow(String request) {
        ContentValues cv = new ContentValues();
        cv.put("request", request);
        return mSqLiteDatabase.insertOrThrow(TABLE_NAME, null, cv);
    }

    public int deleteRow(long rowId) {
        return mSqLiteDatabase.delete(TABLE_NAME, "rowid=?", new String[]{String.valueOf(rowId)});
    }
}
