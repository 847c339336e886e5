/*
 * Reads the bundle text of one notifications row by rowid and parses it as JSON. It sets the
 * status and writes the whole bundle back under the same rowid, then passes the count of updated
 * rows to the loader on the main thread. Of the loader's methods, only
 * onChangeNotificationStatusComplete is called here.
 */
package com.synera.android.async;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.synera.android.database.DatabaseHelper;
import com.synera.android.sharedresources.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks one stored notification as read on a worker thread: the "status" kept in the row's bundle
 * JSON becomes "read". The loader gets the number of rows changed, 0 when the row is gone.
 */
public class ChangeNotificationStatusAsync extends AsyncTask<Long, Void, Integer> {
    private static final String TAG = ChangeNotificationStatusAsync.class.getSimpleName();
    private final ChangeNotificationStatusLoader mChangeNotificationStatusLoader;

    public ChangeNotificationStatusAsync(ChangeNotificationStatusLoader changeNotificationStatusLoader) {
        mChangeNotificationStatusLoader = changeNotificationStatusLoader;
    }

    @Override
    protected Integer doInBackground(Long... params) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getSqliteDatabase();
        // One argument array serves both the select and the update, so both statements address the
        // same row; params[0] must be present.
        String[] rowId = new String[]{String.valueOf(params[0])};
        Cursor cursor = db.rawQuery("SELECT bundle FROM notifications WHERE rowid=?", rowId);
        try {
            // No row has this rowid, so 0 is reported without any write.
            if (!cursor.moveToFirst()) {
                return 0;
            }
            // A bundle that is not valid JSON takes the JSONException path, which logs it and
            // reports 0 instead of rewriting the row.
            JSONObject bundle = new JSONObject(cursor.getString(0));
            bundle.put("status", "read");
            ContentValues cv = new ContentValues();
            cv.put("bundle", bundle.toString());
            return db.update("notifications", cv, "rowid=?", rowId);
        } catch (JSONException e) {
            Logger.d(TAG, e.toString());
            return 0;
        } finally {
            // Closes the cursor on every path, including the early return and the JSON failure.
            cursor.close();
        }
    }

    @Override
    protected void onPostExecute(Integer rowsAffected) {
        // The loader is not checked for null, so the constructor must receive one.
        mChangeNotificationStatusLoader.onChangeNotificationStatusComplete(rowsAffected);
    }

    public interface ChangeNotificationStatusLoader {
        void onPreChangeNotificationStatus(long rowId);
        void changeNotificationStatus(long rowId);
        void onChangeNotificationStatusComplete(Integer rowsAffected);
        void onChangeNotificationStatusSuccess();
    }
}
