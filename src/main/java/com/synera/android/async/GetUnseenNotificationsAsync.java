package com.synera.android.async;

import android.database.Cursor;
import android.os.AsyncTask;

import com.synera.android.database.NotificationsManager;

/**
 * Reads the notifications not seen yet on a worker thread and hands the cursor to the loader; the
 * cursor is closed once the loader has read it.
 */
public class GetUnseenNotificationsAsync extends AsyncTask<Void, Void, Cursor> {
    private final UnseenNotificationLoader mUnseenNotificationLoader;

    public GetUnseenNotificationsAsync(UnseenNotificationLoader unseenNotificationLoader) {
        mUnseenNotificationLoader = unseenNotificationLoader;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        try {
            return new NotificationsManager().getUnseenCursor();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        if (cursor != null) {
            mUnseenNotificationLoader.unseenNotificationReadSuccess(cursor);
            cursor.close();
        } else {
            mUnseenNotificationLoader.unseenNotificationReadFailure();
        }
    }

    public interface UnseenNotificationLoader {
        void readUnseenNotification();
        void unseenNotificationReadSuccess(Cursor cursor);
        void unseenNotificationReadFailure();
    }
}
