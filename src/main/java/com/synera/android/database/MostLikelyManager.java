/*
 * Wraps the three most_likely tables with insert, update, delete and query calls on the shared
 * writable database. Counts and timestamps arrive already computed. Nothing here increments a
 * count or checks whether a row exists, so callers choose between insert and update. Each query
 * returns every column and row, and the cursor is left open for the caller to close.
 */
package com.synera.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Tallies of the products, categories and designers the user looks at most; each cursor lists
 * the highest count first.
 */
public class MostLikelyManager {
    private static final String PRODUCT_TABLE = "most_likely_product";
    private static final String CATEGORY_TABLE = "most_likely_category";
    private static final String DESIGNER_TABLE = "most_likely_designer";
    /**
     * The count column is TEXT, so without the cast rows would sort as strings and "9" would come
     * before "10". The cast makes 10 sort above 9.
     */
    private static final String BY_COUNT = "CAST(count AS INTEGER) DESC";

    /**
     * Taken once when the manager is built; every manager gets its database from the same
     * singleton helper.
     */
    private final SQLiteDatabase mSqLiteDatabase = DatabaseHelper.getInstance().getSqliteDatabase();

    public Cursor getMostLikelyProductCursor() {
        return mSqLiteDatabase.query(PRODUCT_TABLE, null, null, null, null, null, BY_COUNT);
    }

    public void insertMostLikelyProductRow(String productId, String productTitle, String count, String timestamp, String imageUrl) {
        ContentValues cv = new ContentValues();
        cv.put("productId", productId);
        cv.put("productTitle", productTitle);
        cv.put("count", count);
        cv.put("timestamp", timestamp);
        cv.put("imageUrl", imageUrl);
        // Always adds a row, even for a product already present. A second insert of one productId
        // leaves two rows, which updates and deletes then both match.
        mSqLiteDatabase.insert(PRODUCT_TABLE, null, cv);
    }

    public void updateMostLikelyProductRow(String count, String timestamp, String productId) {
        // Rewrites count and timestamp on every row with this productId. When no row matches,
        // nothing changes and no row is added.
        updateCount(PRODUCT_TABLE, count, timestamp, "productId=?", productId);
    }

    public void deleteMostLikelyProduct(String productId) {
        mSqLiteDatabase.delete(PRODUCT_TABLE, "productId=?", new String[]{productId});
    }

    public Cursor getMostLikelyCategoryCursor() {
        return mSqLiteDatabase.query(CATEGORY_TABLE, null, null, null, null, null, BY_COUNT);
    }

    public void insertMostLikelyCategoryRow(String key, String value, String title, String imageUrl, String count, String timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        cv.put("title", title);
        cv.put("imageUrl", imageUrl);
        cv.put("count", count);
        cv.put("timestamp", timestamp);
        mSqLiteDatabase.insert(CATEGORY_TABLE, null, cv);
    }

    public void updateMostLikelyCategoryRow(String key, String value, String count, String timestamp) {
        // A category row is matched by key and value together, since one key can have rows for
        // several values.
        updateCount(CATEGORY_TABLE, count, timestamp, "key=? AND value=?", key, value);
    }

    public Cursor getMostLikelyDesignerCursor() {
        return mSqLiteDatabase.query(DESIGNER_TABLE, null, null, null, null, null, BY_COUNT);
    }

    public void insertMostLikelyDesigner(String designerId, String designerName, String imageUrl, String count, String timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("designerId", designerId);
        cv.put("designerName", designerName);
        cv.put("imageUrl", imageUrl);
        cv.put("count", count);
        cv.put("timestamp", timestamp);
        mSqLiteDatabase.insert(DESIGNER_TABLE, null, cv);
    }

    public void updateMostLikelyDesigner(String designerId, String count, String timestamp) {
        updateCount(DESIGNER_TABLE, count, timestamp, "designerId=?", designerId);
    }

    /** Sets the tally and its time on the rows of a table that match where. */
    private void updateCount(String table, String count, String timestamp, String where, String... whereArgs) {
        ContentValues cv = new ContentValues();
        cv.put("count", count);
        cv.put("timestamp", timestamp);
        // The whereArgs fill the ? marks in order, so their count must equal the number of ? in
        // where.
        mSqLiteDatabase.update(table, cv, where, whereArgs);
    }
}
