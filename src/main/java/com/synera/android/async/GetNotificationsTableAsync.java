/*
 * Gets a cursor over the stored notifications on a worker thread. On the main thread it either
 * hands the cursor to the loader or reports failure, and in both cases it then calls
 * onNotificationTablePostRead. Of the loader's methods, only these three are called here.
 */
package com.synera.android.async;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.synera.android.database.NotificationsManager;

import java.util.List;

/**
 * Reads the stored notifications (newest first) on a worker thread and hands the cursor to the
 * loader; the cursor is closed once the loader has read it.
 */
public class GetNotificationsTableAsync extends AsyncTask<Void, Void, Cursor> {
    private final NotificationsLoader mNotificationsLoader;

    public GetNotificationsTableAsync(NotificationsLoader notificationsLoader) {
        mNotificationsLoader = notificationsLoader;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        try {
            // Any exception while opening the table becomes a null cursor, which selects the
            // failure callback.
            return new NotificationsManager().getCursor();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        if (cursor != null) {
            // The loader must read the cursor within this call, because it is closed as soon as
            // the call returns.
            mNotificationsLoader.onNotificationTableReadComplete(cursor);
            cursor.close();
        } else {
            mNotificationsLoader.couldNotReadNotificationTable();
        }
        // Runs after success and failure alike, following whichever callback was chosen.
        mNotificationsLoader.onNotificationTablePostRead();
    }

    public interface NotificationsLoader {
        void onPreNotificationTableRead();
        void readNotificationTable();
        void onNotificationTableReadComplete(Cursor cursor);
        void onNotificationTableReadSuccess(List<Bundle> bundles);
        void couldNotReadNotificationTable();
        void onNotificationTablePostRead();
    }
}
