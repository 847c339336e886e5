/*
 * Keeps one SQLiteOpenHelper for the process, built lazily on the application context, so every
 * caller shares one database. The tables are made on first open. Every column is TEXT, so numbers
 * such as counts are stored as strings.
 */
package com.synera.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synera.android.Synera;

/**
 * The app's one database: stored notifications, the most-likely-to-buy tallies and the requests
 * kept to be replayed later.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "synera.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper sInstance;

    private DatabaseHelper() {
        super(Synera.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling first cannot build two helpers.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper();
        }
        return sInstance;
    }

    public SQLiteDatabase getSqliteDatabase() {
        // The first open of a new file runs onCreate; later calls return the database that is
        // already open.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notifications (bundle TEXT, seen TEXT)");
        db.execSQL("CREATE TABLE most_likely_product (productId TEXT, productTitle TEXT, count TEXT, timestamp TEXT, imageUrl TEXT)");
        db.execSQL("CREATE TABLE most_likely_category (key TEXT, value TEXT, title TEXT, imageUrl TEXT, count TEXT, timestamp TEXT)");
        db.execSQL("CREATE TABLE most_likely_designer (designerId TEXT, designerName TEXT, imageUrl TEXT, count TEXT, timestamp TEXT)");
        db.execSQL("CREATE TABLE sync_requests (request TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
