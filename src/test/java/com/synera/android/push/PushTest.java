/*
 * Sends GCM-style push broadcasts into the app and checks three outcomes: notifications posted to
 * NotificationManager, rows stored through NotificationsManager, and the screen a tap opens. The
 * static helpers push, pushProduct, posted, open and stored are shared with the other push tests
 * in this package, and they rely on TestSupport.fresh having run first, as setUp does here. The
 * tests cover a product push, an image push whose image cannot be fetched, duplicate and
 * preference-only pushes, the daily posting threshold combined with saved settings, and a count
 * left over from a year earlier.
 */
package com.synera.android.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.database.NotificationsManager;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A GCM push reaching CustomPushReceiver: what is posted, what is stored, where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /** Delivers a push (key, value, key, value ...) as GCM does and lets the receiver run. */
    public static void push(String... extras) {
        // The action and category match a GCM delivery for the app, so the broadcast reaches the
        // push receiver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.synera.android.gifts");
        // Extras must come in pairs, because an odd count throws ArrayIndexOutOfBoundsException on
        // the last key. Every value is put as a String.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Advancing the clock 10 ms lets the queued broadcast and the receiver's follow-up work
        // run before the caller inspects the results.
        TestSupport.advance(Duration.ofMillis(10));
    }

    static void pushProduct(String title) {
        push("bundleFrom", "Clevertap", "type", "ProductDetail", "notificationMainTitle", title,
                "message", "The silk saree is back", "productId", "101", "productTitle", "Silk saree");
    }

    public static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps the notifications that are currently posted, so a tap that cancels one
        // shrinks this list.
        return shadowOf(manager).getAllNotifications();
    }

    /** Taps a posted notification and returns the screen that home, once the splash routes on, opens for it. */
    public static Activity open(Notification notification) {
        // The saved intent behind contentIntent is what a real tap fires, and it launches the
        // splash screen.
        Activity splash = TestSupport.launch(shadowOf(notification.contentIntent).getSavedIntent());
        TestSupport.routed(splash);
        // The first next call yields home, which the splash started; the second yields the screen
        // that home starts for the push.
        return TestSupport.next(TestSupport.next(splash));
    }

    /** The stored notifications, newest first. */
    static List<JSONObject> stored() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        Cursor cursor = new NotificationsManager().getCursor();
        while (cursor.moveToNext()) {
            // Each row's bundle column holds the push extras as JSON, so fields are read back
            // under the same keys that were pushed.
            rows.add(new JSONObject(cursor.getString(cursor.getColumnIndex("bundle"))));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void productPushIsPostedStoredAndItsTapOpensTheProduct() throws Exception {
        pushProduct("Back in stock");

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Back in stock", shadowOf(notification).getContentTitle());
        assertEquals("The silk saree is back", shadowOf(notification).getContentText());
        assertEquals(1, stored().size());
        // A new push is stored as unread, and the list's unread marker and the drawer count follow
        // this status.
        assertEquals("unread", stored().get(0).getString("status"));
        assertEquals("101", stored().get(0).getString("productId"));

        Activity splash = TestSupport.launch(shadowOf(notification.contentIntent).getSavedIntent());
        TestSupport.routed(splash);
        // Unlike open, this stops at home and reads the intent home started, which must be the
        // product screen.
        Activity home = TestSupport.next(splash);
        assertTrue(home instanceof TabbedHomeActivity);
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("productId"));
        // After the tap the list of posted notifications is empty, so opening the push cancels its
        // notification.
        assertTrue(posted().isEmpty());
    }

    @Test
    public void imagePushWhoseImageCannotBeFetchedIsPostedAsText() throws Exception {
        // The image address points at the local test server's port, so the fetch stays on this
        // machine and fails.
        push("bundleFrom", "Clevertap", "type", "ProductListing", "notificationMainTitle", "New arrivals",
                "message", "Fresh lehengas", "PushImageHandler", "127.0.0.1:" + TestSupport.server().getPort() + "/banners/lehengas.jpg",
                "key", "category", "value", "lehengas");
        // The stand-in server has no such picture. SendNotification waits a minute between its ten
        // fetch attempts; wake it from each wait.
        TestSupport.waitFor(() -> {
            // Each poll interrupts any SendNotification thread sleeping between attempts, so the
            // retries run out quickly and the text-only notification gets posted.
            wakeSleepingSendNotification();
            return !posted().isEmpty();
        });

        assertEquals("New arrivals", shadowOf(posted().get(0)).getContentTitle());
        assertEquals("Fresh lehengas", shadowOf(posted().get(0)).getContentText());
        // The key/value extras are still stored even though the image part failed.
        assertEquals("lehengas", stored().get(0).getString("value"));
    }

    private static void wakeSleepingSendNotification() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            // A thread counts as sleeping when its top frame is a sleep call; requiring more than
            // one frame ensures there is a caller beneath it.
            boolean sleeping = frames.length > 1 && frames[0].getMethodName().equals("sleep");
            for (StackTraceElement frame : frames) {
                // Only a sleeping thread with a SendNotification frame somewhere in its stack is
                // interrupted, and other sleeping threads are left alone.
                if (sleeping && frame.getClassName().endsWith(".SendNotification")) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    @Test
    public void repeatedPushIsDroppedAndFlagPushesOnlySetPreferences() throws Exception {
        pushProduct("Back in stock");
        // The identical second push is dropped, neither stored nor posted again.
        pushProduct("Back in stock");
        assertEquals(1, stored().size());
        assertEquals(1, posted().size());

        // These pushes carry no bundleFrom and only change preferences, so stored and posted both
        // stay at 1. rateOrFeedbackToShow sets rate_or_feedback_to_show to true.
        push("type", "rateOrFeedbackToShow");
        push("type", "refer_and_earn");
        assertEquals(1, stored().size());
        assertEquals(1, posted().size());
        Map<String, ?> preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("synera_preferences", Context.MODE_PRIVATE).getAll();
        assertEquals(true, preferences.get("rate_or_feedback_to_show"));
    }

    @Test
    public void dailyThresholdAndSavedSettingsDecideWhatIsPosted() throws Exception {
        for (int i = 1; i <= 5; i++) {
            pushProduct("Offer " + i);
        }
        // The first five pushes used the day's allowance, so Offer 6 is held back and the count
        // stays at 5.
        pushProduct("Offer 6");
        assertEquals(5, posted().size());
        push("bundleFrom", "Clevertap", "type", "Cart", "notificationMainTitle", "Your cart misses you",
                "ignore_threshold", "true");
        // ignore_threshold set to true bypasses the limit, so 6 are posted.
        assertEquals(6, posted().size());

        // Resetting notification_count to 0 reopens the allowance. The settings JSON turns off
        // cart price drops but keeps wishlist ones on.
        RuntimeEnvironment.getApplication().getSharedPreferences("synera_preferences", Context.MODE_PRIVATE).edit()
                .putInt("notification_count", 0)
                .putString("notification_settings", "{\"settings\":{\"price_drop_cart\":false,\"price_drop_wishlist\":true}}")
                .commit();
        push("bundleFrom", "Clevertap", "type", "Price_Dropped_Cart", "notificationMainTitle", "Price dropped in your cart");
        push("bundleFrom", "Clevertap", "type", "Price_Dropped_Wishlist", "notificationMainTitle", "Price dropped in your wishlist");
        List<String> titles = new ArrayList<>();
        for (Notification notification : posted()) {
            titles.add(shadowOf(notification).getContentTitle().toString());
        }
        // Worked count: the 6 already posted, plus the cart price drop suppressed by settings and
        // the wishlist one posted, gives 7.
        assertEquals(7, titles.size());
        assertTrue(titles.contains("Price dropped in your wishlist"));
        // Storage keeps pushes whether or not they were posted: 6 offers plus the cart push plus 2
        // price drops makes 9.
        assertEquals(9, stored().size());
    }

    @Test
    public void aCountReachedOnTheSameDayLastYearDoesNotHoldBackAPush() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Same day of the year, one year back, so only the year differs from today.
        lastYear.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        SharedPreferencesManager preferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        preferences.setLastDate(lastYear.getTimeInMillis());
        // The count sits at the threshold, which on today's date would hold the next push back.
        preferences.setNotificationCount(preferences.getNotificationThreshold());

        pushProduct("Back in stock");
        // The push is still posted, so the test requires the daily count check to treat a date
        // from an earlier year as a different day.
        assertEquals(1, posted().size());
    }
}
