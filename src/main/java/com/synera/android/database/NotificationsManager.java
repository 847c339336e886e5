package com.synera.android.database;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetNotificationsTableAsync;
import com.synera.android.async.GetUnseenNotificationsAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.CouponsActivity;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.DesignerProductsActivity;
import com.synera.android.ui.activities.DesignersListActivity;
import com.synera.android.ui.activities.FollowersWishlistActivity;
import com.synera.android.ui.activities.MyWalletActivity;
import com.synera.android.ui.activities.NpsFeedbackActivity;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.OrdersNotificationsActivity;
import com.synera.android.ui.activities.PriceDropActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.UserReviewNotificationActivity;
import com.synera.android.ui.activities.WebViewActivity;
import com.synera.android.ui.activities.WeeklyHotSellingProductsActivity;
import com.synera.android.ui.activities.WishlistActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps notification payloads as JSON rows in the notifications table and opens the screen each
 * notification points to. It also keeps EventManager.NOTIFICATION_COUNT in step with the number of
 * unseen rows.
 */
public class NotificationsManager implements GetNotificationsTableAsync.NotificationsLoader, GetUnseenNotificationsAsync.UnseenNotificationLoader {
    public String mTableName = "notifications";
    GetNotificationsTableAsync mGetNotificationsTableAsync;
    private final String TAG = NotificationsManager.class.getSimpleName();
    private final DatabaseHelper mDatabaseHelper;
    private final SQLiteDatabase mSqLiteDatabase;
    private Boolean mNotificationCountChange = false;

    public NotificationsManager() {
        mDatabaseHelper = DatabaseHelper.getInstance();
        mSqLiteDatabase = mDatabaseHelper.getSqliteDatabase();
    }

    /**
     * Stores the whole bundle as one JSON text in the bundle column and starts the row as unseen.
     * A key whose value JSON rejects is reported and left out, and the other keys are still
     * stored. Returns the new rowid. insertOrThrow throws on failure instead of returning -1.
     */
    public long insertRow(Bundle notification) {
        ContentValues cv = new ContentValues();

        JSONObject jsonObject = new JSONObject();
        Set<String> keySetIterator = notification.keySet();
        for (String key : keySetIterator) {
            try {
                jsonObject.put(key, notification.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " inserting row json issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " inserting row json issue\n" + e.toString()));
            }
        }

        String notificationJsonData = jsonObject.toString();
        try {
            cv.put("bundle", notificationJsonData);
            // seen is stored as the text "false" or "true". The unseen queries compare against the
            // string 'false', so the stored values and those queries must change together.
            cv.put("seen", "false");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " putting values issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " putting values issue\n" + e.toString()));
        }

        long id = mSqLiteDatabase.insertOrThrow(mTableName, null, cv);

        return id;
    }

    /**
     * Replaces the whole stored JSON with this bundle, so keys missing from it are lost. The seen
     * column is left unchanged. Returns the number of rows changed, which is 0 when rowID does not
     * exist.
     */
    public int updateRow(Bundle notification, long rowID) {

        ContentValues cv = new ContentValues();
        JSONObject jsonObject = new JSONObject();
        Set<String> keySetIterator = notification.keySet();
        for (String key : keySetIterator) {
            try {
                jsonObject.put(key, notification.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " update row json issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " update row json issue\n" + e.toString()));
            }

        }
        String notificationJsonData = jsonObject.toString();

        try {
            cv.put("bundle", notificationJsonData);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " update row putting value issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " update row putting value issue\n" + e.toString()));
        }

        int returnValue = mSqLiteDatabase.update(mTableName, cv, "rowid=?", new String[]{String.valueOf(rowID)});

        return returnValue;
    }

    /**
     * This also changes the caller's bundle, because status is put into it before it is saved.
     */
    public void updateNotificationStatusAsRead(Bundle notificaitonBundle, long rowId) {
        notificaitonBundle.putString("status", "read");
        this.updateRow(notificaitonBundle, rowId);
        updateOneNotificationStatusAsSeen(rowId);
    }

    public void updateNotificationStatusAsSeen() {
        ContentValues cv = new ContentValues();
        try {
            cv.put("seen", "true");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Update Notification as Seen putting value issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Update Notification as Seen putting value issue\n" + e.toString()));
        }
        // With no where clause, every row is marked seen.
        int returnValue = mSqLiteDatabase.update(mTableName, cv, null, null);
        Logger.d("doublenotificationfix", "NotificationsManager : marked seen : " + returnValue);

    }

    public void updateOneNotificationStatusAsSeen(long rowID) {
        ContentValues cv = new ContentValues();
        cv.put("seen", "true");
        mSqLiteDatabase.update(mTableName, cv, "rowid=" + rowID, null);
    }

    /**
     * Returns null when the table is empty. Otherwise the cursor is on the last row of an
     * unordered select.
     */
    public Cursor getLastCursor() {
        Cursor cursor = null;
        if (!isTableEmpty()) {
            cursor = mSqLiteDatabase.rawQuery("Select * from " + mTableName, null);
            cursor.moveToLast();
        }
        return cursor;
    }

    public Cursor getCursor() {
        // rowid is aliased as _id so the cursor works with adapters that require that column.
        // Results are newest first and capped at 30, the same limit optimizeTable keeps.
        Cursor cursor = mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName + " order by rowid desc LIMIT 30", null);

        return cursor;
    }

    public Cursor getUnseenCursor() {
        Cursor cursor = mSqLiteDatabase.rawQuery("Select * from " + mTableName + " where seen='false'", null);
        return cursor;
    }

    public int getUnseenCount() {
        int count = 0;
        Cursor cursor = mSqLiteDatabase.rawQuery("Select * from " + mTableName + " where seen='false'", null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public boolean isTableEmpty() {
        boolean isEmpty = true;
        Cursor cur = mSqLiteDatabase.rawQuery("Select COUNT(*) from " + mTableName, null);
        if (cur != null && cur.moveToFirst()) {
            // A query that returns no row also counts as empty.
            if (cur.getInt(0) == 0)
                isEmpty = true;
            else
                isEmpty = false;
        }
        cur.close();
        return isEmpty;
    }

    public void clearTable() {
        mSqLiteDatabase.delete(mTableName, null, null);
    }

    // Keeps only the 30 most recent rows
    public void optimizeTable() {
        // The limit matches getCursor, so the rows kept are exactly the rows the list can show.
        mSqLiteDatabase.delete(mTableName, "rowid NOT IN (SELECT rowid FROM " + mTableName + " ORDER BY rowid DESC LIMIT 30)",
                null);
    }

    public int getCount() {
        // This counts at most 30 rows, the cap in getCursor, not the whole table.
        Cursor cursor = getCursor();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Acts only on bundles whose bundleFrom is localytics or Clevertap, compared ignoring case.
     * Any other bundle is ignored. The type is matched ignoring case. A missing or unknown type
     * opens the home screen without extras.
     */
    public void parseNotificationData(Bundle bundle, Context context) throws Exception {
        Intent intent = null;
        if ((bundle.getString("bundleFrom") != null) && (bundle.getString("bundleFrom").equalsIgnoreCase("localytics") ||
                bundle.getString("bundleFrom").equalsIgnoreCase("Clevertap"))) {
            if (context instanceof Activity) {
                Logger.v(((Activity) context).getClass().getSimpleName(), "notification received from localytics");
            } else {
                Logger.v(TAG, "notification received from localytics");
            }

            Logger.v("NOTIFICATION BUNDLE ", " " + bundle.toString());

            if ((bundle.getString("type", "")).equalsIgnoreCase("mostLikelyToBuyProduct")) {
                // If building the intent fails, the home screen opens instead and the error is
                // reported.
                try {
                    intent = new Intent(context, ProductDetailActivity.class);
                    bundle.putString("listingType", "Most likely to buy product notification listing");
                    intent.putExtras(bundle);
                } catch (Exception e) {
                    intent = new Intent(context, TabbedHomeActivity.class);
                    Crashlytics.logException(new Throwable(TAG + " most likely to buy product issue issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " most likely to buy product issue issue\n" + e.toString()));
                }
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("mostLikelyToBuyCategory")) {
                try {
                    intent = new Intent(context, ProductListingActivity.class);
                    intent.putExtras(bundle);
                } catch (Exception e) {
                    intent = new Intent(context, TabbedHomeActivity.class);
                    Crashlytics.logException(new Throwable(TAG + " most likely to buy category issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " most likely to buy category issue\n" + e.toString()));
                }
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("mostLikelyToBuyDesigner")) {
                try {
                    intent = new Intent(context, DesignerActivity.class);
                    intent.putExtras(bundle);
                } catch (Exception e) {
                    intent = new Intent(context, TabbedHomeActivity.class);
                    Crashlytics.logException(new Throwable(TAG + " most likely to buy designer issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " most likely to buy designer issue\n" + e.toString()));
                }

            } else if ((bundle.getString("type", "")).equalsIgnoreCase("mostLikelyToBuyDesignerList")) {
                try {
                    intent = new Intent(context, DesignersListActivity.class);
                    intent.putExtras(bundle);
                } catch (Exception e) {
                    intent = new Intent(context, TabbedHomeActivity.class);
                    Crashlytics.logException(new Throwable(TAG + " most likely to buy designers list issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " most likely to buy designers list issue\n" + e.toString()));
                }

            } else if ((bundle.getString("type", "")).equalsIgnoreCase("ProductListing")) {
                intent = new Intent(context, ProductListingActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("ProductDetail")) {
                // listingType must be set before putExtras, because putExtras copies the bundle's
                // current contents into the intent. Later changes to the bundle do not reach the
                // activity.
                bundle.putString("listingType", "Product Notification Listing");
                intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtras(bundle);

            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Cart")) {
                intent = new Intent(context, CartActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Web")) {
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Price_Dropped_Cart")) {
                intent = new Intent(context, PriceDropActivity.class);
                // Rewriting the type gives the activity the exact spelling even though the match
                // ignores case. For example, "price_dropped_cart" arrives as "Price_Dropped_Cart".
                bundle.putString("type", "Price_Dropped_Cart");
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Price_Dropped_Wishlist")) {
                intent = new Intent(context, PriceDropActivity.class);
                bundle.putString("type", "Price_Dropped_Wishlist");
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Quantity_Dropped_Wishlist")) {
                intent = new Intent(context, PriceDropActivity.class);
                bundle.putString("type", "Quantity_Dropped_Wishlist");
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Quantity_Dropped_Cart")) {
                intent = new Intent(context, PriceDropActivity.class);
                bundle.putString("type", "Quantity_Dropped_Cart");
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Rate_Dropped_Cart")) {
                intent = new Intent(context, CartActivity.class);
                bundle.putString("type", "Rate_Dropped_Cart");
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("OrderDispatched") ||
                    (bundle.getString("type", "")).equalsIgnoreCase("Rate&Review")) {
                intent = new Intent(context, OrdersNotificationsActivity.class);
                Logger.d("Bundle", bundle.toString());
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Rate_Dropped_Wishlist")) {
                intent = new Intent(context, WishlistActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("followers_wishlist")) {
                intent = new Intent(context, FollowersWishlistActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("followers_ratings")) {
                intent = new Intent(context, UserReviewNotificationActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("new_coupons") ||
                    (bundle.getString("type", "")).equalsIgnoreCase("expiring_coupons")) {
                Logger.d(TAG, bundle.toString());
                intent = new Intent(context, CouponsActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("new_uploads")) {
                Logger.d(TAG, bundle.toString());
                intent = new Intent(context, DesignerProductsActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("hot_selling")) {
                Logger.d(TAG, bundle.toString());
                intent = new Intent(context, WeeklyHotSellingProductsActivity.class);
                intent.putExtras(bundle);

            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Designer Page")) {
                Logger.d(TAG, bundle.toString());
                intent = new Intent(context, DesignerActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("Designers List")) {
                Logger.d(TAG, bundle.toString());
                intent = new Intent(context, DesignersListActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("referral_money_credited")) {
                Logger.d(TAG, "Referral money received : " + bundle.toString());
                intent = new Intent(context, MyWalletActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("referral_money_debit")) {
                Logger.d(TAG, "Referral money deducted : " + bundle.toString());
                intent = new Intent(context, MyWalletActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("refund_money_credited")) {
                Logger.d(TAG, "Referral money received : " + bundle.toString());
                intent = new Intent(context, MyWalletActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("refer_and_earn_notification")) {
                Logger.d(TAG, "Refer and earn notification : " + bundle.toString());
                intent = new Intent(context, ReferAndEarnInfoActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("SubCategory")) {
                Logger.d(TAG, bundle.toString());
                intent = new Intent(context, SubCategoryActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("NPS_FeedBack")) {
                Logger.d(TAG, bundle.toString());
                intent = new Intent(context, NpsFeedbackActivity.class);
                intent.putExtras(bundle);
            } else if ((bundle.getString("type", "")).equalsIgnoreCase("OrderDetail")) {
                Logger.d(TAG, bundle.toString());
                intent = new Intent(context, OrderInformationActivity.class);
                intent.putExtras(bundle);
            } else {
                intent = new Intent(context, TabbedHomeActivity.class);
            }

            // This runs after putExtras, so the "read" status it writes into the bundle is stored
            // in the database but is not in the launched intent's extras.
            changeStatusInDatabase(bundle);
            // setFlags replaces any earlier flags. CLEAR_TOP finishes the activities above the
            // target if it is already in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

        }
    }

    /**
     * The onNotificationClickFromStatusBar flag "true" marks the row read and seen. Any other
     * non-null value removes the system notification whose id equals rowId, so that id must match
     * the row id. A missing flag does nothing. A missing rowId reads as 0.
     */
    private void changeStatusInDatabase(Bundle bundle) {
        if (bundle.getString("onNotificationClickFromStatusBar") != null) {
            if (bundle.getString("onNotificationClickFromStatusBar").equalsIgnoreCase("true")) {
                //update current notification as read on click
                updateNotificationStatusAsRead(bundle, bundle.getInt("rowId"));
            } else {
                NotificationManager notificationManager = Utils.getNotificationManager();
                notificationManager.cancel(bundle.getInt("rowId"));
            }
        }
    }

    /**
     * Returns null if productId or productTitle is missing from the JSON. Both values are trimmed.
     */
    private Bundle getMostLikelyProductBundle() {
        Bundle productBundle = new Bundle();
        try {

            JSONObject productObj = EventManager.getMostLikelyToBuyProduct();
            productBundle.putString("productId", productObj.getString("productId").trim().toString());
            productBundle.putString("productTitle", productObj.getString("productTitle").trim());

        } catch (JSONException e) {
            productBundle = null;
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting most likely product bundle issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " getting most likely product bundle issue\n" + e.toString()));
        }
        return productBundle;

    }


    /**
     * The broadcast stays inside the app. A fresh manager then recounts unseen rows in the
     * background to refresh the badge.
     */
    public static void sendBroadcastForNotificationReceived(Context context) {
        Intent intent = new Intent("notification_received");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        new NotificationsManager().readUnseenNotification();
    }

    public static long storeNewNotification(Intent intent) {
        Bundle bundle = intent.getExtras();
        bundle.putString("status", "unread");
        // getExtras returns a copy, so the status is written back into the intent. The extras are
        // then read again so the stored JSON includes "unread".
        intent.putExtras(bundle);
        NotificationsManager newManager = new NotificationsManager();
        return newManager.insertRow(intent.getExtras());
    }

    public Cursor getBundleById(int rowId) {
        // rowid is aliased as _id so rows read here match those from getCursor.
        Cursor cur = mSqLiteDatabase.rawQuery("Select rowid _id, * from " + mTableName
                + " where rowid=" + rowId, null);
        return cur;
    }

    public int removeNotificationById(int noteId) {
        // Returns the number of rows deleted, either 0 or 1.
        int res = mSqLiteDatabase.delete(mTableName, "rowid=?", new String[]{noteId + ""});
        return res;
    }

    @Override
    public void onPreNotificationTableRead() {
        readNotificationTable();
    }

    @Override
    public void readNotificationTable() {
        mGetNotificationsTableAsync = new GetNotificationsTableAsync(this);
        mGetNotificationsTableAsync.execute();
    }

    /**
     * Every JSON value is turned back into a String, so numbers and booleans stored by insertRow
     * come back as text. rowId is then overwritten as an int from the _id column, so the cursor
     * must come from a query that aliases rowid as _id. Rows with an empty bundle or unparsable
     * JSON are skipped.
     */
    @Override
    public void onNotificationTableReadComplete(Cursor cursor) {
        List<Bundle> bundleList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String jsonString = cursor.getString(cursor.getColumnIndex("bundle"));
                if (!TextUtils.isEmpty(jsonString)) {
                    Bundle bundle = new Bundle();

                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(jsonString);
                        Iterator<String> keySetIterator = jsonObj.keys();
                        while (keySetIterator.hasNext()) {
                            String key = keySetIterator.next();
                            bundle.putString(key, String.valueOf(jsonObj.get(key)));
                        }
                        // _id is read as an int, matching the int rowId used by getBundleById,
                        // removeNotificationById and the notification id.
                        bundle.putInt("rowId", Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
                        bundleList.add(bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " getting Notifications issue\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " getting Notifications issue\n" + e.toString()));
                    }

                }
                cursor.moveToNext();
            }
        }
        onNotificationTableReadSuccess(bundleList);
    }

    /**
     * Counts bundles whose status is "unread", ignoring case. An empty list gives 0. Every bundle
     * must carry a status, because a missing one throws a NullPointerException.
     */
    private int findCountOfUnreadNotifications(List<Bundle> bundleList) {
        int count = 0;
        if (bundleList.size() == 0) {
            count = 0;
        } else {
            for (int i = 0; i < bundleList.size(); i++) {
                if (bundleList.get(i).getString("status").equalsIgnoreCase("unread")) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onNotificationTableReadSuccess(List<Bundle> bundles) {
        Logger.d("doublenotificationfix", "notification table read success");
        // The list of bundles is not used here. The badge count comes from the seen column, not
        // from each bundle's status.
        int count = getUnseenCount();
        // The change flag is true only when the fresh unseen count differs from the one already
        // held by EventManager.
        if(EventManager.NOTIFICATION_COUNT.intValue() != count){
            mNotificationCountChange = true;
        }else{
            mNotificationCountChange = false;
        }
        EventManager.NOTIFICATION_COUNT = count;
        Utils.applyNotificationCount(mNotificationCountChange, EventManager.NOTIFICATION_COUNT);
    }

    @Override
    public void couldNotReadNotificationTable() {

    }

    @Override
    public void onNotificationTablePostRead() {

    }

    @Override
    public void readUnseenNotification() {
        GetUnseenNotificationsAsync getUnseenNotificationsAsync = new GetUnseenNotificationsAsync(this);
        getUnseenNotificationsAsync.execute();
    }

    @Override
    public void unseenNotificationReadSuccess(Cursor cursor) {
        cursor.moveToFirst();
        Integer unseenCount = cursor.getCount();
        Logger.d("doublenotificationfix", "NotificationsManager : Unseen Notification count : " + unseenCount);
        Logger.d("doublenotificationfix", "NotificationsManager : event manager notification count : " + EventManager.NOTIFICATION_COUNT);
        // Integer objects are compared with equals, which compares values. Using == on two boxed
        // counts would compare identity and could report a change for equal counts above 127.
        if (!unseenCount.equals(EventManager.NOTIFICATION_COUNT)) {
            mNotificationCountChange = true;
        } else {
            mNotificationCountChange = false;
        }
        EventManager.NOTIFICATION_COUNT = unseenCount;
        Utils.applyNotificationCount(mNotificationCountChange, EventManager.NOTIFICATION_COUNT);
    }

    @Override
    public void unseenNotificationReadFailure() {

    }
}
