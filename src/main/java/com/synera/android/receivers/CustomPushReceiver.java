/*
 * Handles incoming Google Cloud Messaging push broadcasts. Non-message types and near-duplicates
 * of the last stored notification are dropped, a few control types only set preference flags, and
 * every other type goes to startNotification. Plain pushes are stored in the notifications
 * database, then shown by showNotification, which applies a daily count threshold and per-type
 * user settings. Image pushes and the four "mostLikelyToBuy" types go through
 * showImageNotification, which fills in extras from EventManager and passes the intent to a
 * SendNotification async task. onReceive sets mIntent and mSharedPreferencesManager, and the later
 * methods depend on both, including the cart path (loadCart, then the CartAsync callback
 * onCartLoaded), which replays mIntent.
 */
package com.synera.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.LocalyticsManager;
import com.synera.android.models.Settings.NotificationSettings;
import com.synera.android.models.Settings.Settings;
import com.synera.android.models.cart.CartItems;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.SplashActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the push receiver and also as the CartAsync callback target, so one instance can load
 * the cart and then show the pending notification it received earlier.
 */
public class CustomPushReceiver extends BroadcastReceiver implements CartAsync.CartLoader {

    private static final String TAG = CustomPushReceiver.class.getSimpleName();

    /**
     * Crash-report level passed to CrashReportManager when onReceive fails.
     */
    private final int CRASH_LOG_LEVEL = 1;
    /**
     * Last received push intent, kept so onCartLoaded can show it after the cart request finishes.
     */
    private Intent mIntent;
    /**
     * Holds the cart task started by loadCart; results come back through the CartLoader callbacks
     * below.
     */
    private CartAsync mCartAsync;
    String mReceivedData;
    /**
     * Created anew in each onReceive call; showNotification and loadCart use it, so they need
     * onReceive to have run first on this instance.
     */
    SharedPreferencesManager mSharedPreferencesManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("debuglogging", TAG + " : onReceive()");
        try {
            Context appContext = context.getApplicationContext();
            // The preferences manager must be set before any branch below, because the flag
            // setters and showNotification all use it.
            mSharedPreferencesManager = new SharedPreferencesManager(context);
            LocalyticsManager.integrateLocalytics(appContext);
            // Stored before any filtering so the cart callback can later reuse the same push.
            mIntent = intent;
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            // Empty extras skip everything, including the duplicate check, which needs extras to
            // compare against the last stored row.
            if (!extras.isEmpty() && !isDouble(intent)) {  // has effect of unparcelling Bundle
                /**
                 * Filter messages based on message type. Since it is likely that GCM
                 * will be extended in the future with new message types, just ignore
                 * any message types you're not interested in, or that you don't
                 * recognize.
                 */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.
                        equals(messageType)) {

                } else {

                    // Deleted-message notices are ignored, like send errors above; only
                    // MESSAGE_TYPE_MESSAGE goes on to the type dispatch.
                    if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.
                            equals(messageType)) {

                    } else {
                        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.
                                equals(messageType)) {

                            // A push without a "type" extra is dropped here, so startNotification
                            // is only reached with a non-null type.
                            if (extras.containsKey("type") && extras.getString("type") != null) {
                                String type = extras.getString("type").trim();

                                // Types are matched after trimming and without regard to case, so
                                // " Rate5StarsToShow " matches; any unlisted type falls through to
                                // startNotification.
                                if (type != null && type.equalsIgnoreCase("rate5StarsToShow")) {
                                    Logger.v("debuglogging", TAG + " : onReceive() : 5 star rating notification received");
                                    mSharedPreferencesManager.setRate5StarsToShow(true);

                                } else if (type != null && type.equalsIgnoreCase("rateOrFeedbackToShow")) {
                                    Logger.v("debuglogging", TAG + " : onReceive() : 3 star rating notification received");
                                    mSharedPreferencesManager.setRateOrFeedbackToShow(true);

                                } else if (type != null && type.equalsIgnoreCase("ShareAppOnFb")) {
                                    Logger.d("debuglogging", TAG + " : onReceive() : Share App on Facebook notification received");
                                    mSharedPreferencesManager.setShareAppOnFb(true);
                                    // The banner URL is stored even when absent, in which case
                                    // null is saved.
                                    String url = intent.getExtras().getString("ShareAppOnFbBanner");
                                    mSharedPreferencesManager.setShareAppOnFbBanner(url);
                                    if (extras.containsKey("message")) {
                                        mSharedPreferencesManager.setFacebookInviteMessage(extras.getString("message"));
                                        // Only the text "true", in any case, sets the referral
                                        // flag; any other value stores false. Invite message and
                                        // referral are saved only when a "message" extra is
                                        // present.
                                        mSharedPreferencesManager.setFacebookRefferalInvite(extras.getString("referral").equalsIgnoreCase("true"));
                                    }
                                } else if (type != null && type.equalsIgnoreCase("Google App Invite")) {
                                    Logger.d("debuglogging", TAG + " : onReceive() : Google App invite notification received");
                                    mSharedPreferencesManager.setShareOnGoogle(true);
                                    if (extras.containsKey("message")) {
                                        mSharedPreferencesManager.setGoogleInviteMessage(extras.getString("message"));
                                        // Same rule as the Facebook branch: referral is true only
                                        // for the text "true", and both values are skipped when
                                        // "message" is missing.
                                        mSharedPreferencesManager.setGoogleInviteReferral(extras.getString("referral").equalsIgnoreCase("true"));
                                    }
                                } else if (type != null && type.equalsIgnoreCase("refer_and_earn")) {
                                    Logger.d("debuglogging", TAG + " : onReceive() : Refer and earn campaign notification received");
                                    mSharedPreferencesManager.setReferralCampgain(true);
                                } else {
                                    // All remaining types become a visible notification, subject
                                    // to the checks in startNotification and showNotification.
                                    startNotification(appContext, intent);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("debuglogging", TAG + " : onReceive() : exception : " + e.toString());
            // Any failure in parsing or dispatch is caught here, so the broadcast never crashes
            // the app; the push is then simply not shown.
            CrashReportManager.notificationException(CRASH_LOG_LEVEL, TAG, "Notification issue: ", e);
        }
    }

    /**
     * Compares the incoming extras with the JSON in the "bundle" column of the row returned by
     * getLastCursor. The push counts as a duplicate when bundleFrom, type and
     * notificationMainTitle match and the stored timestamp is under 20 seconds old. A key missing
     * on either side leaves its flag false, so the push is not a duplicate.
     */
    private boolean isDouble(Intent intent) {
        Cursor cursor;
        NotificationsManager notificationsManager = new NotificationsManager();

        boolean couldBeDouble = false, sameBundle = false, timeSame = false, typeSame = false, sameImage = false, sameTitle = false;

        cursor = notificationsManager.getLastCursor();

        String sbundle = null;
        // With no stored row there is nothing to compare, so the push is never treated as a
        // duplicate.
        if (cursor == null) {
            Logger.d(TAG, "cursor : null");
        } else {
            Bundle extras = intent.getExtras();
            if (!extras.isEmpty()) {   //if extra's are not empty
                try {
                    // The stored bundle must be valid JSON; a parse failure closes the cursor and
                    // reports "not a duplicate".
                    sbundle = cursor.getString(cursor.getColumnIndex("bundle"));
                    JSONObject jsonObject = new JSONObject(sbundle);
                    if (extras.containsKey("bundleFrom") && jsonObject.has("bundleFrom")) {
                        String bundleFrom = jsonObject.getString("bundleFrom");
                        if (bundleFrom.equals(extras.getString("bundleFrom"))) {
                            sameBundle = true;
                        }
                    }

                    if (jsonObject.has("timestamp")) {
                        Long packegeTimestamp = jsonObject.getLong("timestamp");
                        // Example: stored timestamp 1,000,000 ms and now 1,015,000 ms give a
                        // difference of 15,000, which is under 20,000, so timeSame is true; a
                        // stored row 25 seconds old would fail.
                        Long currentTimestamp = new Date().getTime();
                        Long difference = currentTimestamp - packegeTimestamp;

                        if (difference < 20000) {
                            timeSame = true;
                        }
                    }

                    if (extras.containsKey("type") && jsonObject.has("type")) {
                        String type = jsonObject.getString("type");
                        if (type.equals(extras.getString("type"))) {
                            typeSame = true;
                        }
                    }
                    // sameImage is computed, but the second condition below does not include it,
                    // so a match on the other four fields is enough whether or not the images
                    // agree.
                    if (extras.containsKey("PushImageHandler") && jsonObject.has("PushImageHandler")) {
                        String type = jsonObject.getString("PushImageHandler");
                        if (type.equals(extras.getString("PushImageHandler"))) {
                            sameImage = true;
                        }
                    }

                    if (extras.containsKey("notificationMainTitle") && jsonObject.has("notificationMainTitle")) {
                        String type = jsonObject.getString("notificationMainTitle");
                        if (type.equals(extras.getString("notificationMainTitle"))) {
                            sameTitle = true;
                        }
                    }
                } catch (JSONException e) {
                    cursor.close();
                    return false;
                }
            }

            // If all fields have the same value, with or without the image, it is a double notification.
            if (sameBundle && timeSame && typeSame && sameImage && sameTitle) {
                couldBeDouble = true;
            } else if (sameBundle && timeSame && typeSame && sameTitle) {
                couldBeDouble = true;
            }
            // Both paths close the cursor: here for a normal finish, and in the JSONException
            // handler before its early return.
            cursor.close();
        }
        return couldBeDouble;
    }

    /**
     * Marks the push as not yet opened and timestamps it, then picks a path. The four
     * mostLikelyToBuy types and pushes with a PushImageHandler image go to showImageNotification.
     * Pushes without an image are stored first so their database row id can serve as the
     * notification id.
     */
    private void startNotification(Context context, Intent intent) {

        // getExtras returns a copy, so the changes below take effect only because they are written
        // back with putExtras.
        Bundle bundle = intent.getExtras();
        bundle.putString("onNotificationClickFromStatusBar", "false");
        // This timestamp is part of the intent passed to storeNewNotification; isDouble reads a
        // "timestamp" key from the stored bundle to apply its 20-second window.
        bundle.putLong("timestamp", new Date().getTime());
        intent.putExtras(bundle);

        try {

            if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyProduct") ||
                    intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyCategory") ||
                    intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner") ||
                    intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesignerList")) {

                showImageNotification(context, intent);

            } else if (intent.getExtras().getString("PushImageHandler") == null) {

                // The row id is narrowed to int because it is used as both the notification id and
                // the PendingIntent request code in showNotification; the store must happen before
                // showNotification reads "rowId".
                long DB_rowID = NotificationsManager.storeNewNotification(intent);
                bundle.putInt("rowId", (int) DB_rowID);
                intent.putExtras(bundle);
                showNotification(context, intent);
                // Broadcast only after the notification is built, so listeners see the new row
                // once it is in the database.
                NotificationsManager.sendBroadcastForNotificationReceived(context);

            } else {

                showImageNotification(context, intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(TAG + " : startNotification() : exception\n" + e.toString());
        }
    }

    /**
     * Fills in extras for the four mostLikelyToBuy types from the matching EventManager object: an
     * image URL when the push has none, plus product, category or designer identifiers. A null or
     * empty object leaves the intent unchanged. Any JSON failure is logged and the intent is
     * returned as it stood.
     */
    private Intent addIntentProperties(Intent intent) {

        JSONObject obj;
        Bundle bundle = new Bundle();
        // getExtras returns a copy of every extra, so each branch edits that copy and writes it
        // back with putExtras; the first Bundle is replaced at once.
        bundle = intent.getExtras();

        try {
            if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyProduct")) {

                obj = EventManager.getMostLikelyToBuyProduct();
                if (obj != null && obj.length() > 0) {

                    // The push's own image wins; the stored imageUrl is used only when the push
                    // has no PushImageHandler and the object has an imageUrl.
                    if (intent.getExtras().getString("PushImageHandler") == null && (obj.optString("imageUrl", null) != null)) {
                        bundle.putString("PushImageHandler", obj.getString("imageUrl"));
                    }

                    // getString throws if productId or productTitle is missing, which ends
                    // enrichment through the catch below; a PushImageHandler already put on the
                    // local copy is then never written back.
                    bundle.putString("productId", obj.getString("productId"));
                    bundle.putString("productTitle", obj.getString("productTitle"));
                    bundle.putString("onNotificationClickFromStatusBar",
                            intent.getExtras().getString("onNotificationClickFromStatusBar"));

                    intent.putExtras(bundle);
                }

            } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyCategory")) {

                obj = EventManager.getMostLikelyToBuyCategory();
                if (obj != null && obj.length() > 0) {

                    if (intent.getExtras().getString("PushImageHandler") == null && (obj.optString("imageUrl", null) != null)) {
                        bundle.putString("PushImageHandler", obj.getString("imageUrl"));
                    }

                    bundle.putString("value", obj.getString("value"));
                    bundle.putString("key", obj.getString("key"));
                    bundle.putString("title", obj.getString("title"));
                    bundle.putString("onNotificationClickFromStatusBar",
                            intent.getExtras().getString("onNotificationClickFromStatusBar"));
                    // The category branch also refreshes the timestamp to the time of enrichment.
                    bundle.putLong("timestamp", new Date().getTime());
                    intent.putExtras(bundle);
                }

            } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner")) {

                obj = EventManager.getMostLikelyToBuyDesigner();
                if (obj != null && obj.length() > 0) {

                    // Unlike the product and category branches, an empty designer imageUrl is
                    // rejected here, so an empty string never becomes the image.
                    if (intent.getExtras().getString("PushImageHandler") == null && (obj.optString("imageUrl", null) != null) && (!obj.getString("imageUrl").equalsIgnoreCase(""))) {
                        bundle.putString("PushImageHandler", obj.getString("imageUrl"));
                    }

                    bundle.putString("designer_id", obj.getString("designerId"));
                    bundle.putString("designer_name", obj.getString("designerName"));
                    bundle.putString("onNotificationClickFromStatusBar",
                            intent.getExtras().getString("onNotificationClickFromStatusBar"));
                    intent.putExtras(bundle);
                }

            } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesignerList")) {

                obj = EventManager.getMostLikelyToBuyDesignerList();
                if (obj != null && obj.length() > 0) {

                    // Joins the designerId of each array entry with commas, e.g. entries "7",
                    // "12", "30" give "7,12,30"; an empty array yields an empty string.
                    JSONArray array = obj.getJSONArray("Array");
                    String strIds = "";

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject designer = array.getJSONObject(i);
                        if (i == 0)
                            strIds = strIds + designer.getString("designerId");
                        else
                            strIds = strIds + "," + designer.getString("designerId");
                    }

                    bundle.putString("designer_ids", strIds);
                    intent.putExtras(bundle);

                    Logger.d(TAG, "Designer IDs\n" + strIds);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(TAG + " : addIntentProperties() : Exception\n" + e.toString());
        }

        return intent;
    }

    /**
     * Returns false only when the type is one of the four mostLikelyToBuy types and its
     * EventManager object is null; every other type returns true. An empty but non-null object
     * passes here, and addIntentProperties then leaves the intent unchanged.
     */
    private boolean shouldStoreNotification(Intent intent) {

        JSONObject obj;
        if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyProduct")) {

            obj = EventManager.getMostLikelyToBuyProduct();
            if (obj == null) {
                return false;
            }

        } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyCategory")) {

            obj = EventManager.getMostLikelyToBuyCategory();
            if (obj == null) {
                return false;
            }
        } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner")) {

            obj = EventManager.getMostLikelyToBuyDesigner();
            if (obj == null) {
                return false;
            }

        } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesignerList")) {

            obj = EventManager.getMostLikelyToBuyDesignerList();
            if (obj == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Image pushes are not stored in the database here; the async task receives -1 as the row id.
     */
    private void showImageNotification(Context context, Intent intent) {
        long DB_rowID = -1;

        Logger.d("debuglogging", TAG + " : showImageNotification() : intent : " + intent.getExtras().toString());

        // When the needed EventManager data is missing, nothing is shown for this push.
        if (shouldStoreNotification(intent)) {

            intent = addIntentProperties(intent);

            // The async task gets the enriched intent returned by addIntentProperties, not the
            // original.
            SendNotification async = new SendNotification(context, intent, DB_rowID);
            async.execute();
        }
    }

    /**
     * Generate & Start the notification
     *
     * @param context
     * @param intent
     */
    private void showNotification(Context context, Intent intent) {
        // Builds the notification, resets the daily counter when the day changes, then shows the
        // notification only if the threshold, the global switch and the per-type settings allow
        // it. The counter goes up for every call, whether or not anything is shown, and an event
        // map of the push contents is built at the end.
        NotificationManager notificationManager =
                Utils.getNotificationManager();

        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtras(intent.getExtras());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(Synera.getAppContext());

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);

        // Returns 0 if "rowId" is absent. Using the row id as the request code keeps a separate
        // PendingIntent for each stored notification, and FLAG_UPDATE_CURRENT replaces the extras
        // when an id repeats.
        int rowId = intent.getExtras().getInt("rowId");

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(rowId, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Fallback title used when the push carries no notificationMainTitle.
        String title = "Synera";

        if (intent.getExtras().getString("notificationMainTitle") != null) {

            // For Rate_Dropped_Cart the title is prefixed with a currency character parsed from
            // hexadecimal, e.g. "41" parses to 65 and gives "A". A missing or malformed hex_symbol
            // is reported, and the "symbol" extra is parsed the same way instead.
            if (intent.getExtras().getString("type").equals("Rate_Dropped_Cart")) {
                String unicode;
                try{
                    int hexa = Integer.parseInt(intent.getExtras().getString("hex_symbol"),16);
                    unicode = String.valueOf(Character.toChars((char) hexa));
                }catch (Exception e){
                    Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
                    int hexa = Integer.parseInt(intent.getExtras().getString("symbol"),16);
                    unicode = String.valueOf(Character.toChars((char) hexa));
                }

                title = unicode + intent.getExtras().getString("notificationMainTitle");
            } else {
                title = intent.getExtras().getString("notificationMainTitle");
            }
        }

        String message = intent.getExtras().getString("message");

        // Pushes can carry their text under either "message" or "body"; "message" takes
        // precedence.
        if (message == null) {
            message = intent.getExtras().getString("body");
        }
        // Green light 100 ms on and 2000 ms off; the vibration pattern waits 1000 ms, then
        // vibrates for 500 ms. The notification is cancelled when tapped.
        Notification noti = new NotificationCompat.Builder(context)
                .setLights(Color.GREEN, 100, 2000)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(soundUri)
                .setVibrate(new long[]{1000, 500})
                .build();

        // The daily counter resets when no date has been stored yet (0) or when the stored day of
        // year or year differs from today.
        Calendar calendar = Calendar.getInstance();
        int thisDate = calendar.get(Calendar.DAY_OF_YEAR);
        int thisYear = calendar.get(Calendar.YEAR);
        long nowInMilli = calendar.getTimeInMillis();
        long dateInMilli = mSharedPreferencesManager.getLastDate();
        // Reuses the same Calendar for the stored time; the current values were read first, so
        // overwriting it here loses nothing.
        calendar.setTimeInMillis(dateInMilli);
        int date = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);

        Logger.d(TAG, String.valueOf(thisDate) + "  " + String.valueOf(date));

        // Example: a stored day of year 45 with today 46 clears the count and stores now. Checking
        // the year as well means the same day number in another year also resets.
        if (dateInMilli == 0 || date != thisDate || year != thisYear) {
            mSharedPreferencesManager.clearNotificationCount();
            mSharedPreferencesManager.setLastDate(nowInMilli);
        }

        Boolean ignoreThreshold = false;
        if (intent.getExtras().get("ignore_threshold") != null) {
            // Any value type is accepted via toString; only the text "true", in any case, gives
            // true, and every other value keeps the threshold.
            ignoreThreshold = Boolean.valueOf(intent.getExtras().get("ignore_threshold").toString());
        }
        String strNotificationSettings = mSharedPreferencesManager.getNotificationSettings();
        Integer currentCount = mSharedPreferencesManager.getNotificationCount();
        Integer threshold = mSharedPreferencesManager.getNotificationThreshold();

        Logger.d("doublenotificationfix", "NotificationCount: " + currentCount + " NotificationThreshold: " + threshold);

        // Once the day's count reaches the threshold, only pushes with ignore_threshold true can
        // be shown; none is shown while "Show notifications" is off in settings.
        if ((currentCount < threshold || ignoreThreshold) && mSharedPreferencesManager.getShowNotifications()) {
            // With no saved settings string every type is shown; with settings, the ten known
            // types need their own switch and all other types are always shown.
            if (!TextUtils.isEmpty(strNotificationSettings)) {
                Gson gson = new Gson();
                NotificationSettings notificationSettings = gson.fromJson(strNotificationSettings, NotificationSettings.class);
                Settings settings = notificationSettings.getSettings();
                String type = intent.getExtras().getString("type");
                Logger.d("doublenotificationfix", "type : " + intent.getExtras().getString("type"));
                // Example: a Price_Dropped_Wishlist push with getPriceDropWishlist() false matches
                // neither its own branch nor the final catch-all, so nothing is shown.
                if (type.equalsIgnoreCase("Quantity_Dropped_Cart") && settings.getQuantityDropCart()) {
                    notificationManager.notify(rowId, noti);
                } else if (type.equalsIgnoreCase("Quantity_Dropped_Wishlist") && settings.getQuantityDropWishlist()) {
                    notificationManager.notify(rowId, noti);
                } else if (type.equalsIgnoreCase("Price_Dropped_Cart") && settings.getPriceDropCart()) {
                    notificationManager.notify(rowId, noti);
                } else if (type.equalsIgnoreCase("Price_Dropped_Wishlist") && settings.getPriceDropWishlist()) {
                    notificationManager.notify(rowId, noti);
                } else if (type.equalsIgnoreCase("followers_wishlist") && settings.getUserWishlist()) {
                    notificationManager.notify(rowId, noti);
                } else if (type.equalsIgnoreCase("followers_ratings") && settings.getUserRatedDesigns()) {
                    notificationManager.notify(rowId, noti);
                } else if ((type.equalsIgnoreCase("expiring_coupons") || type.equalsIgnoreCase("new_coupons")) && settings.getDesignerCoupon()) {
                    notificationManager.notify(rowId, noti);
                } else if (type.equalsIgnoreCase("new_uploads") && settings.getDesignerNewUploads()) {
                    notificationManager.notify(rowId, noti);
                } else if (type.equalsIgnoreCase("hot_selling") && settings.getDesignerWeeklyHotSelling()) {
                    notificationManager.notify(rowId, noti);
                } else if (!type.equalsIgnoreCase("Quantity_Dropped_Cart") &&
                        !type.equalsIgnoreCase("Quantity_Dropped_Wishlist") &&
                        !type.equalsIgnoreCase("Price_Dropped_Cart") &&
                        !type.equalsIgnoreCase("Price_Dropped_Wishlist") &&
                        !type.equalsIgnoreCase("followers_wishlist") &&
                        !type.equalsIgnoreCase("followers_ratings") &&
                        !type.equalsIgnoreCase("expiring_coupons") &&
                        !type.equalsIgnoreCase("new_coupons") &&
                        !type.equalsIgnoreCase("new_uploads") &&
                        !type.equalsIgnoreCase("hot_selling")) {
                    notificationManager.notify(rowId, noti);
                }
            } else {
                notificationManager.notify(rowId, noti);
            }
        }
        // Runs even when the notification was suppressed, so suppressed pushes still use up the
        // day's threshold; e.g. with threshold 5 and count 5, a push without ignore_threshold is
        // not shown and the count becomes 6.
        currentCount++;
        mSharedPreferencesManager.setNotificationCount(currentCount);
        Logger.d("doublenotificationfix", "Notification ID: " + rowId);

        HashMap<String, String> eventMap = new HashMap<String, String>();
        // The event map records the user's email, the type and the final title, including any
        // currency prefix.
        String emailId = EventManager.getEmailIdValue();
        eventMap.put(EventManager.getEmailIdKey(), emailId);
        eventMap.put("Notification Type", intent.getExtras().getString("type"));
        eventMap.put("Notification Title", title);
        Logger.v(TAG, "Notification ID: " + rowId);
        JSONObject jsonObject = new JSONObject();
        Bundle bundle = intent.getExtras();
        // Every extra goes into the JSON copy, but the listed delivery and bookkeeping keys, such
        // as rowId, collapse_key and from, are kept out of the separate event-map entries. A
        // failure on one key is reported and the loop continues with the next key.
        for (String key : bundle.keySet()) {
            try {
                jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
                if (!(key.equalsIgnoreCase("ll") || key.equalsIgnoreCase("onNotificationClickFromStatusBar") || key.equalsIgnoreCase("rowId") || key.equalsIgnoreCase("bundleFrom") || key.equalsIgnoreCase("android.support.content.wakelockid") || key.equalsIgnoreCase("collapse_key") || key.equalsIgnoreCase("status") || key.equalsIgnoreCase("from"))) {
                    eventMap.put(key, JSONObject.wrap(bundle.get(key)).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Bundle to JSON in Notification", e);
                Crashlytics.logException(new Throwable(TAG + " Bundle to JSON in Notification\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Bundle to JSON in Notification\n" + e.toString()));
            }
        }
        Logger.d(TAG, jsonObject.toString());
        // The full extras JSON is also added to the event map as a single entry.
        eventMap.put("Notification Content", jsonObject.toString());
    }

    private int getNotificationIcon() {
        // From Lollipop (API 21) on, the separate notification icon resource is used; earlier
        // versions use the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher_lollypop_notifictaion : R.mipmap.ic_launcher;
    }

    @Override
    public void loadCart() {
        String url = "https://api.shop.example/api/v1/user/cart";
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", Synera.getAppContext().getString(R.string.token));

        headerMap.put("Device-ID", NetworkUtil.getDeviceId(Synera.getAppContext()));
        headerMap.put("app_source", NetworkUtil.getSource());
        headerMap.put("app_version", NetworkUtil.getAppVersion());

        // For a logged-in user the four auth headers come from the first element of each array
        // under "mHeaders" in the stored login response. A parse failure is reported, and the
        // request is still sent, with only the headers already added.
        if (mSharedPreferencesManager.getLoggedIn()) {
            JSONObject mHeaders;
            try {
                mHeaders = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                Logger.v("", "Login Response: auth headers loaded");
                headerMap.put("Access-Token", mHeaders.getJSONArray("Access-Token").get(0).toString());
                headerMap.put("Client", mHeaders.getJSONArray("Client").get(0).toString());
                headerMap.put("Token-Type", mHeaders.getJSONArray("Token-Type").get(0).toString());
                headerMap.put("Uid", mHeaders.getJSONArray("Uid").get(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Load Cart issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Load Cart issue\n" + e.toString()));
            }

        }

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(headerMap)
                .build();

        mCartAsync = new CartAsync(this);
        mCartAsync.executeTask(new Request[]{request});

    }

    @Override
    public void onEmptyCart(Response response) {

    }

    @Override
    public void onCartLoaded(Response response) {

        // Only a 200 response is used; the cart quantities are summed across line items, e.g.
        // quantities 2 and 0 give 2. A total above zero shows the saved push, and any other result
        // shows nothing.
        try {
            if (response.getResponseCode() == 200) {
                Gson gson = new Gson();
                CartItems cartItems = gson.fromJson(response.getBody(), CartItems.class);

                int noOfDistinctItems = cartItems.getCart().getLineItems().size();
                int noOfItems = 0;
                for (int i = 0; i < noOfDistinctItems; i++) {
                    noOfItems += cartItems.getCart().getLineItems().get(i).getQuantity();
                }
                if (noOfItems > 0)
                    startNotification(Synera.getAppContext(), mIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse or null-field failures are reported with the response body attached, and
            // nothing is shown.
            CrashReportManager.logException(1, TAG, "", e);
            Crashlytics.logException(new Throwable(TAG + " Response issue\n" + response.getBody() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Response issue\n" + response.getBody() + "\n" + e.toString()));
        }
    }

}
