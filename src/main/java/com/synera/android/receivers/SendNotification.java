/*
 * Turns one incoming push Intent into a system notification, with a large picture fetched through
 * Fresco when the push names one. The constructor records the push through NotificationsManager
 * and keeps the returned id. doInBackground then retries the image download on the worker thread.
 * onPostExecute runs on the main thread and shows a picture notification, falls back to
 * showTextNotification, or shows nothing. Both display paths share the same gating from
 * SharedPreferencesManager: a per-day counter with its date and threshold, a global show switch,
 * and per-type switches from a Gson-stored settings JSON; both end by flattening the Intent extras
 * into JSON and broadcasting that a notification was received.
 */
package com.synera.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.database.NotificationsManager;
import com.synera.android.database.SyncRequestManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Settings.NotificationSettings;
import com.synera.android.models.Settings.Settings;
import com.synera.android.network.Request;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.SplashActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs once per push: give the constructor the push Intent and a queue row id, then execute it.
 * The String params passed to execute are not read, because the image URL comes from the Intent
 * extras.
 */
public class SendNotification extends AsyncTask<String, Void, Bitmap> {
    String url;
    private String TAG = SendNotification.class.getSimpleName();

    /**
     * Id of the SyncRequestManager row this push was replayed from, or -1 for a fresh push. When
     * it is above -1, the picture path deletes that row after it finishes.
     */
    long DB_rowID = -1;
    Context mContext;

    /**
     * Id returned by NotificationsManager.storeNewNotification, cast to int. It serves as both the
     * NotificationManager id and the PendingIntent request code, so a later notify with the same
     * id replaces the earlier notification.
     */
    int rowId = -1;
    /**
     * Result of the retry loop in doInBackground; the loop stops as soon as this is non-null.
     */
    Bitmap mImageBitmap = null;
    /**
     * Written from the Fresco subscriber callback, which can run on the pipeline's thread after
     * getBitmap has returned. getBitmap reads it at return, so a bitmap that arrives late is
     * picked up by the next retry.
     */
    Bitmap mTempImageBitmap = null;
    Intent intent;
    /**
     * Built from the application Context when the task is created. It holds the shared daily
     * count, the date of that count, the threshold and the settings JSON used by both display
     * paths.
     */
    private SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

    /**
     * Runs on the caller's thread, so the store write happens before the task is executed, and it
     * happens even if the task is never executed.
     */
    public SendNotification(Context context, Intent mIntent, long id) {
        DB_rowID = id;
        this.mContext = context;
        intent = mIntent;
        // store the notification in the db
        rowId = (int) NotificationsManager.storeNewNotification(intent);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // With no extras or no PushImageHandler value, no download is tried and null is returned,
        // which onPostExecute treats as a push without a picture.
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("PushImageHandler") && intent.getExtras().getString("PushImageHandler") != null) {
                url = intent.getExtras().getString("PushImageHandler");
                String strPhotoUrl;
                try {
                    if (null != url) {
                        strPhotoUrl = Utils.addHttpSchemeIfMissing(url);
                        int retry = 0;
                        Uri uri = Uri.parse(strPhotoUrl);
                        // At most ten attempts: retry goes from 0 to 9 before each call, and the
                        // loop also ends on the first non-null bitmap.
                        while (mImageBitmap == null && retry < 10) {
                            Logger.d("notificationfix","retry : " + retry);
                            retry++;
                            mImageBitmap = getBitmap(uri);
                            try{
                                // The 60 second sleep follows every failed attempt, so ten failed
                                // attempts hold this background task for about ten minutes.
                                if (mImageBitmap == null) Thread.sleep(60 * 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Null after ten failed attempts; onPostExecute then takes the text-only path.
                    return mImageBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " Image Loader\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Image Loader\n" + e.toString()));
                }
            }
        }
        return null;
    }

    private Bitmap getBitmap(Uri uri) {
        // With auto-rotate on, the pipeline rotates JPEGs by their EXIF orientation.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setAutoRotateEnabled(true).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        // CallerThreadExecutor runs the callback on whichever thread delivers the result, with no
        // hop to the main thread. If the result is already available, the callback can run during
        // subscribe, before this method returns.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                mTempImageBitmap = Bitmap.createBitmap(bitmap);
                // Closing the data source once the bitmap is kept releases this request's
                // reference to the decoded image.
                dataSource.close();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On failure the request is closed and mTempImageBitmap keeps whatever it already
                // held.
                if(null != dataSource) {

                    dataSource.close();
                }
            }
        }, CallerThreadExecutor.getInstance());
        // Null if the fetch has not completed yet; doInBackground then sleeps and calls again,
        // which issues a new request.
        return mTempImageBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // Prediction-based types are dropped when EventManager has no current prediction.
        // Returning here skips the notification, the daily count, the broadcast and any queued-row
        // deletion. Other types, including unknown ones, go on.
        if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyProduct")) {
            JSONObject obj = EventManager.getMostLikelyToBuyProduct();
            if (obj == null) {
                return;
            }
        } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyCategory")) {
            JSONObject obj = EventManager.getMostLikelyToBuyCategory();
            if (obj == null)
                return;
        } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner")) {
            JSONObject obj = EventManager.getMostLikelyToBuyDesigner();
            if (obj == null)
                return;
        } else if (intent.getExtras().getString("type").equalsIgnoreCase("mostLikelyToBuyDesignerList")) {
            JSONObject obj = EventManager.getMostLikelyToBuyDesignerList();
            if (obj == null)
                return;
        }

        try {
            // The text path is used only when a picture was asked for and could not be fetched. A
            // push without PushImageHandler takes the else branch with a null bitmap.
            if (bitmap == null && !TextUtils.isEmpty(intent.getExtras().getString("PushImageHandler"))) {
                // Only a fresh push (DB_rowID of -1) gets the text fallback. For a replayed queue
                // row nothing is shown here and its row is not deleted.
                if (DB_rowID == -1) {
                    Logger.d("notificationfix","SendNotification : saveNotificationToShowLater()");
                    // The image could not be loaded, so the notification is shown as text
                    Logger.d("notificationfix","showing as text notification");
                    // showTextNotification reads the id back from the extras with getInt, so it
                    // must be put before the call.
                    intent.putExtra("rowId", rowId);
                    showTextNotification(mContext, intent);
                }
            } else {
                String mainTitle = "Synera";
                Logger.d(TAG, intent.getExtras().toString());
                if (intent.getExtras().getString("notificationMainTitle") != null) {
                    // Case-sensitive match, unlike the type checks above. For Rate_Dropped_Cart
                    // the title gets a currency sign in front: hex_symbol is parsed as base 16,
                    // cast to char and made into a one-character string, so "24" becomes 36 and
                    // then "$". The char cast keeps only the low 16 bits of the parsed value.
                    if (intent.getExtras().getString("type").equals("Rate_Dropped_Cart")) {
                        String currencyCode;
                        try {
                            currencyCode = String.valueOf(Character.toChars((char) Integer
                                    .parseInt(intent.getExtras().getString("hex_symbol"), 16)));
                        } catch (Exception e) {
                            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                            FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
                            // The fallback reads symbol the same way. If this parse also throws,
                            // the outer catch reports it and no notification is shown.
                            currencyCode = String.valueOf(Character.toChars((char) Integer
                                    .parseInt(intent.getExtras().getString("symbol"), 16)));
                        }
                        mainTitle = currencyCode + intent.getExtras().getString("notificationMainTitle");

                    } else {
                        mainTitle = intent.getExtras().getString("notificationMainTitle");
                    }
                }
                NotificationManager notificationManager = Utils.getNotificationManager();

                NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                notificationStyle.setBigContentTitle(mainTitle);
                notificationStyle.setSummaryText(intent.getExtras().getString("message"));

                // With no bitmap the style is set to null, so the builder uses the plain
                // title-and-text layout.
                if (bitmap != null) {
                    notificationStyle.bigPicture(bitmap);
                } else {
                    notificationStyle = null;
                }

                Intent resultIntent = new Intent(mContext, SplashActivity.class);
                // rowId is added to the original extras first, so that it is copied into
                // resultIntent and reaches SplashActivity when the notification is clicked.
                intent.putExtra("rowId", rowId);
                resultIntent.putExtras(intent.getExtras());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(Synera.getAppContext());
                // addParentStack adds the parent activities declared for SplashActivity in the
                // manifest, so Back from it follows that chain.
                stackBuilder.addParentStack(SplashActivity.class);
                stackBuilder.addNextIntent(resultIntent);

                // Using rowId as the request code keeps each notification's PendingIntent
                // separate. With a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of
                // notifications already posted.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(rowId, PendingIntent.FLAG_UPDATE_CURRENT);
                final Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The text falls back from message to body, while the expanded style's summary
                // above uses message only.
                String msg = intent.getExtras().getString("message");
                if (null == msg)
                    msg = intent.getExtras().getString("body");

                // Green light, 100 ms on and 2000 ms off; the vibrate pattern waits 1000 ms and
                // then vibrates for 500 ms. setAutoCancel removes the notification once it is
                // clicked.
                Notification notification = new NotificationCompat.Builder(mContext)
                        .setLights(Color.GREEN, 100, 2000)
                        .setSmallIcon(getNotificationIcon())
                        .setAutoCancel(true)
                        .setLargeIcon(icon)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(mainTitle)
                        .setContentText(msg)
                        .setStyle(notificationStyle)
                        .setSound(alarmSound)
                        .setVibrate(new long[]{1000, 500})
                        .build();

                // Key-value record of this notification: the user email, type and title, later
                // joined by the filtered extras and by the full JSON as Notification Content.
                HashMap<String, String> notificationDataObject = new HashMap<>();
                notificationDataObject.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
                notificationDataObject.put("Notification Type", intent.getExtras().getString("type"));
                notificationDataObject.put("Notification Title", mainTitle);

                /* Notification logic */

                Calendar calendar = Calendar.getInstance();
                // Both the day of the year and the year are compared, so the same day number in
                // another year is treated as a new day and the count is reset.
                int thisDate = calendar.get(Calendar.DAY_OF_YEAR);
                int thisYear = calendar.get(Calendar.YEAR);
                long todayMillis = calendar.getTimeInMillis();
                long lastDay = sharedPreferencesManager.getLastDate();
                calendar.setTimeInMillis(lastDay);
                int lastDate = calendar.get(Calendar.DAY_OF_YEAR);
                int lastYear = calendar.get(Calendar.YEAR);
                Logger.d(TAG, String.valueOf(thisDate) + "  " + String.valueOf(lastDate));

                // The count is cleared when the stored date is 0 or falls on a different calendar
                // day. For example, a stored day 45 and today's day 46 of the same year clear the
                // count and store the current time as the new date.
                if (lastDay == 0 || lastDate != thisDate || lastYear != thisYear) {
                    sharedPreferencesManager.clearNotificationCount();
                    sharedPreferencesManager.setLastDate(todayMillis);
                }

                Boolean ignoreThreshold = false;

                if (intent.getExtras().get("ignore_threshold") != null) {
                    Logger.d(TAG, intent.getExtras().get("ignore_threshold").toString());
                    // Only the text "true", in any case, turns the override on: a Boolean extra of
                    // true gives "true", while "1" or "yes" give false.
                    ignoreThreshold = Boolean.valueOf(intent.getExtras().get("ignore_threshold").toString());
                }

                // Read after the reset above, so the first push of a new day is compared against
                // the cleared count.
                Integer notificationCount = sharedPreferencesManager.getNotificationCount();
                Integer threshold = sharedPreferencesManager.getNotificationThreshold();
                String settings = sharedPreferencesManager.getNotificationSettings();

                // Shows only while today's count is under the threshold, unless the push sets
                // ignore_threshold, and only while "Show notifications" is on in settings.
                if ((notificationCount < threshold || ignoreThreshold) && sharedPreferencesManager.getShowNotifications()) {
                    // With no saved settings, every type is shown. With settings, each of the ten
                    // listed types is shown only when its own switch is on.
                    if (!TextUtils.isEmpty(settings)) {
                        Gson gson = new Gson();
                        // Gson maps the saved JSON onto NotificationSettings, and getSettings
                        // supplies the per-type switches.
                        NotificationSettings notificationSettings = gson.fromJson(settings, NotificationSettings.class);
                        Settings typeSettings = notificationSettings.getSettings();

                        String notificationType = intent.getExtras().getString("type");

                        if (notificationType.equalsIgnoreCase("Quantity_Dropped_Cart") && typeSettings.getQuantityDropCart()) {
                            notificationManager.notify(rowId, notification);
                        } else if (notificationType.equalsIgnoreCase("Quantity_Dropped_Wishlist") && typeSettings.getQuantityDropWishlist()) {
                            notificationManager.notify(rowId, notification);
                        } else if (notificationType.equalsIgnoreCase("Price_Dropped_Cart") && typeSettings.getPriceDropCart()) {
                            notificationManager.notify(rowId, notification);
                        } else if (notificationType.equalsIgnoreCase("Price_Dropped_Wishlist") && typeSettings.getPriceDropWishlist()) {
                            notificationManager.notify(rowId, notification);
                        } else if (notificationType.equalsIgnoreCase("followers_wishlist") && typeSettings.getUserWishlist()) {
                            notificationManager.notify(rowId, notification);
                        } else if (notificationType.equalsIgnoreCase("followers_ratings") && typeSettings.getUserRatedDesigns()) {
                            notificationManager.notify(rowId, notification);
                        } else if ((notificationType.equalsIgnoreCase("expiring_coupons") || notificationType.equalsIgnoreCase("new_coupons")) && typeSettings.getDesignerCoupon()) {
                            // Both coupon types share one switch, getDesignerCoupon.
                            notificationManager.notify(rowId, notification);
                        } else if (notificationType.equalsIgnoreCase("new_uploads") && typeSettings.getDesignerNewUploads()) {
                            notificationManager.notify(rowId, notification);
                        } else if (notificationType.equalsIgnoreCase("hot_selling") && typeSettings.getDesignerWeeklyHotSelling()) {
                            notificationManager.notify(rowId, notification);
                        } else if ((notificationType.equalsIgnoreCase("Quantity_Dropped_Cart") ||
                                notificationType.equalsIgnoreCase("Quantity_Dropped_Wishlist") ||
                                notificationType.equalsIgnoreCase("Price_Dropped_Cart") ||
                                notificationType.equalsIgnoreCase("Price_Dropped_Wishlist") ||
                                notificationType.equalsIgnoreCase("followers_wishlist") ||
                                notificationType.equalsIgnoreCase("followers_ratings") ||
                                notificationType.equalsIgnoreCase("expiring_coupons") ||
                                notificationType.equalsIgnoreCase("new_coupons") ||
                                notificationType.equalsIgnoreCase("new_uploads") ||
                                notificationType.equalsIgnoreCase("hot_selling")) == false) {
                            // Reached only when the type matches none of the ten listed names, so
                            // any other type is shown whenever the count and the global switch
                            // allow. A listed type whose switch is off falls through every branch
                            // and is not shown.
                            notificationManager.notify(rowId, notification);
                        }
                    } else {
                        /* Display the notification */
                        notificationManager.notify(rowId, notification);
                    }
                }

                /* Increase the Notification Count by 1 */
                notificationCount++;
                // The count rises for every notification that reaches this point, shown or not,
                // including those held back by the threshold or settings. Example: threshold 3 and
                // four pushes in one day give counts of 0, 1, 2 and 3 at the check, so the fourth
                // is not shown and the stored count ends at 4.
                sharedPreferencesManager.setNotificationCount(notificationCount);

                Log.v(TAG, "Notification ID: " + rowId);

                // delete this row from db if notification is fired from db
                if (DB_rowID > -1) {
                    // The queued row is deleted whether or not the notification was displayed.
                    new SyncRequestManager().deleteRow(DB_rowID);
                }
                // notificationDataJSON keeps every extra, including the rowId added above.
                // notificationDataObject gets the same values as strings, minus the listed keys
                // such as from, collapse_key and rowId.
                JSONObject notificationDataJSON = new JSONObject();
                Bundle bundleNotification = intent.getExtras();
                for (String bundleKey : bundleNotification.keySet()) {
                    // Each key has its own try, so a value that fails to wrap or convert is
                    // reported and the loop goes on with the next key.
                    try {
                        notificationDataJSON.put(bundleKey, JSONObject.wrap(bundleNotification.get(bundleKey)));
                        if (!bundleKey.equalsIgnoreCase("ll") && !bundleKey.equalsIgnoreCase("onNotificationClickFromStatusBar") && !bundleKey.equalsIgnoreCase("rowId") && !bundleKey.equalsIgnoreCase("bundleFrom") && !bundleKey.equalsIgnoreCase("android.support.content.wakelockid") && !bundleKey.equalsIgnoreCase("collapse_key") && !bundleKey.equalsIgnoreCase("status") && !bundleKey.equalsIgnoreCase("from")) {
                            notificationDataObject.put(bundleKey, JSONObject.wrap(bundleNotification.get(bundleKey)).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReportManager.logException(0, TAG, "Bundle to JSON in Notification", e);
                        Crashlytics.logException(new Throwable(TAG + " Bundle to JSON in Notification\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Bundle to JSON in Notification\n" + e.toString()));
                    }

                }
                Logger.d(TAG, notificationDataJSON.toString());
                notificationDataObject.put("Notification Content", notificationDataJSON.toString());
                Logger.d("doublenotificationfix","SendNotification : onPostExecute() : sendBroadcastForNotificationReceived()");
                // Sent whether or not the notification was displayed, as long as nothing threw
                // before this point.
                NotificationsManager.sendBroadcastForNotificationReceived(mContext);
            }
        } catch (Exception ex) {
            // A failure while building or gating, such as a missing extra, ends the method here.
            // Depending on where it happened, the count may already have been updated.
            ex.printStackTrace();
            Logger.d("doublenotificationfix","sendnotification : exception caught : " + ex.toString());
            Crashlytics.logException(new Throwable(TAG + " Notification Issue\n" + ex.toString()));
            FirebaseCrash.report(new Exception(TAG + " Notification Issue\n" + ex.toString()));
        }
    }

    private int getNotificationIcon() {
        // API 21 and above get ic_launcher_lollypop_notifictaion as the small icon; older versions
        // get the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher_lollypop_notifictaion : R.mipmap.ic_launcher;
    }

    /*
    Shows the notification without an image; clicking it opens SplashActivity
     */

    private void showTextNotification(Context context, final Intent intent) {
        // Applies the same daily count, threshold, global switch and per-type gating as the
        // picture path, with no style set on the builder.
        NotificationManager notificationManager = Utils.getNotificationManager();

        // Prepare intent which is triggered if the
        // notification is selected
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtras(intent.getExtras());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(Synera.getAppContext());
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // getInt gives 0 when rowId is missing, so callers must put it in the extras first, as
        // onPostExecute does.
        int rowId = intent.getExtras().getInt("rowId");
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(rowId, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String mainTitle = "Synera";
        if (intent.getExtras().getString("notificationMainTitle") != null) {
            // Same currency prefix as in onPostExecute: hex_symbol first, then symbol. A failure
            // in the fallback is not caught here and reaches onPostExecute's catch.
            if (intent.getExtras().getString("type").equals("Rate_Dropped_Cart")) {
                String currencyCode;
                try {
                    currencyCode = String.valueOf(Character.toChars((char) Integer
                            .parseInt(intent.getExtras().getString("hex_symbol"), 16)));
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
                    currencyCode = String.valueOf(Character.toChars((char) Integer
                            .parseInt(intent.getExtras().getString("symbol"), 16)));
                }
                mainTitle = currencyCode + intent.getExtras().getString("notificationMainTitle");

            } else {
                mainTitle = intent.getExtras().getString("notificationMainTitle");
            }
        }
        String msg = intent.getExtras().getString("message");
        if (null == msg)
            msg = intent.getExtras().getString("body");

        Notification notification = new NotificationCompat.Builder(context)
                .setLights(Color.GREEN, 100, 2000)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .setContentTitle(mainTitle)
                .setContentText(msg)
                .setSound(alarmSound)
                .setVibrate(new long[]{1000, 500})
                .build();

        /* Notification Logic Starts */

        Calendar calendar = Calendar.getInstance();
        int thisDate = calendar.get(Calendar.DAY_OF_YEAR);
        int thisYear = calendar.get(Calendar.YEAR);
        long todayMillis = calendar.getTimeInMillis();
        long lastDay = sharedPreferencesManager.getLastDate();
        calendar.setTimeInMillis(lastDay);
        int lastDate = calendar.get(Calendar.DAY_OF_YEAR);
        int lastYear = calendar.get(Calendar.YEAR);
        Logger.d(TAG, String.valueOf(thisDate) + "  " + String.valueOf(lastDate));

        Boolean ignoreThreshold = false;
        // ignore_threshold is read before the daily reset here, the opposite order to
        // onPostExecute. The two steps do not depend on each other, so the outcome is the same.
        if (intent.getExtras().get("ignore_threshold") != null) {
            ignoreThreshold = Boolean.valueOf(intent.getExtras().get("ignore_threshold").toString());
        }

        if (lastDay == 0 || lastDate != thisDate || lastYear != thisYear) {
            sharedPreferencesManager.clearNotificationCount();
            sharedPreferencesManager.setLastDate(todayMillis);
        }
        String settings = sharedPreferencesManager.getNotificationSettings();

        Integer notificationCount = sharedPreferencesManager.getNotificationCount();
        Integer threshold = sharedPreferencesManager.getNotificationThreshold();
        Logger.d("doublenotificationfix","NotificationCount: " + notificationCount + " NotificationThreshold: " + threshold);

        // Same gate as the picture path: under today's threshold or ignore_threshold true, and the
        // global show switch on.
        if ((notificationCount < threshold || ignoreThreshold) && sharedPreferencesManager.getShowNotifications()) {
            if (!TextUtils.isEmpty(settings)) {
                Gson gson = new Gson();
                NotificationSettings notificationSettings = gson.fromJson(settings, NotificationSettings.class);
                Settings typeSettings = notificationSettings.getSettings();

                String notificationType = intent.getExtras().getString("type");
                Logger.d("doublenotificationfix","type : " + intent.getExtras().getString("type"));

                if (notificationType.equalsIgnoreCase("Quantity_Dropped_Cart") && typeSettings.getQuantityDropCart()) {
                    notificationManager.notify(rowId, notification);
                } else if (notificationType.equalsIgnoreCase("Quantity_Dropped_Wishlist") && typeSettings.getQuantityDropWishlist()) {
                    notificationManager.notify(rowId, notification);
                } else if (notificationType.equalsIgnoreCase("Price_Dropped_Cart") && typeSettings.getPriceDropCart()) {
                    notificationManager.notify(rowId, notification);
                } else if (notificationType.equalsIgnoreCase("Price_Dropped_Wishlist") && typeSettings.getPriceDropWishlist()) {
                    notificationManager.notify(rowId, notification);
                } else if (notificationType.equalsIgnoreCase("followers_wishlist") && typeSettings.getUserWishlist()) {
                    notificationManager.notify(rowId, notification);
                } else if (notificationType.equalsIgnoreCase("followers_ratings") && typeSettings.getUserRatedDesigns()) {
                    notificationManager.notify(rowId, notification);
                } else if ((notificationType.equalsIgnoreCase("expiring_coupons") || notificationType.equalsIgnoreCase("new_coupons")) && typeSettings.getDesignerCoupon()) {
                    notificationManager.notify(rowId, notification);
                } else if (notificationType.equalsIgnoreCase("new_uploads") && typeSettings.getDesignerNewUploads()) {
                    notificationManager.notify(rowId, notification);
                } else if (notificationType.equalsIgnoreCase("hot_selling") && typeSettings.getDesignerWeeklyHotSelling()) {
                    notificationManager.notify(rowId, notification);
                } else if ((notificationType.equalsIgnoreCase("Quantity_Dropped_Cart") ||
                        notificationType.equalsIgnoreCase("Quantity_Dropped_Wishlist") ||
                        notificationType.equalsIgnoreCase("Price_Dropped_Cart") ||
                        notificationType.equalsIgnoreCase("Price_Dropped_Wishlist") ||
                        notificationType.equalsIgnoreCase("followers_wishlist") ||
                        notificationType.equalsIgnoreCase("followers_ratings") ||
                        notificationType.equalsIgnoreCase("expiring_coupons") ||
                        notificationType.equalsIgnoreCase("new_coupons") ||
                        notificationType.equalsIgnoreCase("new_uploads") ||
                        notificationType.equalsIgnoreCase("hot_selling")) == false) {
                    // Types outside the ten listed names are always shown; listed types whose
                    // switch is off are skipped.
                    notificationManager.notify(rowId, notification);
                }
            } else {
                notificationManager.notify(rowId, notification);
            }
        }

        /* Notification Logic Code Ends */

        /* Increase the Notification Count by 1 */

        notificationCount++;
        // Counted whether or not it was shown, as in the picture path.
        sharedPreferencesManager.setNotificationCount(notificationCount);

        Logger.d("doublenotificationfix","Notification ID: " + rowId);
        HashMap<String, String> notificationDataObject = new HashMap<>();
        notificationDataObject.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        notificationDataObject.put("Notification Type", intent.getExtras().getString("type"));
        notificationDataObject.put("Notification Title", mainTitle);
        Logger.v(TAG, "Notification ID: " + rowId);

        // Same extras flattening as in onPostExecute. No queued row is deleted on this path,
        // because onPostExecute calls it only when DB_rowID is -1.
        JSONObject notificationDataJSON = new JSONObject();
        Bundle bundleNotification = intent.getExtras();
        for (String bundleKey : bundleNotification.keySet()) {
            try {
                notificationDataJSON.put(bundleKey, JSONObject.wrap(bundleNotification.get(bundleKey)));
                if (!bundleKey.equalsIgnoreCase("ll") && !bundleKey.equalsIgnoreCase("onNotificationClickFromStatusBar") && !bundleKey.equalsIgnoreCase("rowId") && !bundleKey.equalsIgnoreCase("bundleFrom") && !bundleKey.equalsIgnoreCase("android.support.content.wakelockid") && !bundleKey.equalsIgnoreCase("collapse_key") && !bundleKey.equalsIgnoreCase("status") && !bundleKey.equalsIgnoreCase("from")) {
                    notificationDataObject.put(bundleKey, JSONObject.wrap(bundleNotification.get(bundleKey)).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Bundle to JSON in Notification", e);
                Crashlytics.logException(new Throwable(TAG + " Bundle to JSON in Notification\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Bundle to JSON in Notification\n" + e.toString()));

            }

        }
        Logger.d(TAG, notificationDataJSON.toString());
        notificationDataObject.put("Notification Content", notificationDataJSON.toString());
        Logger.d("doublenotificationfix","SendNotification : sendBroadcastForNotificationReceived");
        // Uses the task's mContext rather than the context argument.
        NotificationsManager.sendBroadcastForNotificationReceived(mContext);
    }

    /**
     * Puts the push in the sync queue: the extras become a string map, and a GET Request to
     * bitmapUrl with that map as body and the header Notification: YES is serialised with Gson and
     * inserted through SyncRequestManager. This is the same store whose rows onPostExecute deletes
     * by DB_rowID.
     */
    private void saveNotificationToShowLater(Context context, Intent intent, String bitmapUrl) {
        JSONObject notificationObject = new JSONObject();
        Set<String> keys = intent.getExtras().keySet();
        HashMap<String, String> params = new HashMap<>();
        for (String key : keys) {
            try {
                notificationObject.put(key, intent.getExtras().get(key));
                // Values go into params through toString, so every extra is sent as text. A
                // JSONException on one key is reported, and that key is left out of both maps.
                params.put(key, intent.getExtras().get(key).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Save notification issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Save notification issue\n" + e.toString()));
            }
        }
        Log.v(TAG, "JSON Object: " + notificationObject.toString());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Notification", "YES");
        Request request = new Request.RequestBuilder(bitmapUrl, Request.RequestTypeEnum.GET).setHeaders(headers).setBody(params).build();
        SyncRequestManager syncRequestManager = new SyncRequestManager();
        syncRequestManager.insertRow(new Gson().toJson(request));
    }
}
