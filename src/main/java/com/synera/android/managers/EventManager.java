/*
 * Fans one analytics call out to several SDKs and keeps small on-device tallies of the products,
 * categories and designers a user touches. tagEvent takes an event name and a string map and sends
 * them to Localytics through LocalyticsManager, to Firebase with spaces turned into underscores,
 * to Answers, and, for a fixed set of commerce events, to the Facebook logger and Branch.
 * setCustomerId pushes the user identity to Crashlytics and Firebase and keeps it in a static
 * field. The setMostLikely methods bump a count and timestamp per item through one shared
 * MostLikelyManager, and the getters read stored rows back as JSON.
 */
package com.synera.android.managers;

import android.database.Cursor;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.localytics.android.Localytics;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.database.MostLikelyManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;

import io.branch.referral.Branch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and no instance state. Static fields initialise in textual order when
 * the class is first used: the resource strings, then the Facebook logger, then the
 * MostLikelyManager. All of them need a live application context, and all of them exist before any
 * method of this class can run.
 */
public class EventManager {
    /**
     * Resolves to the simple class name. It prefixes the debug logs and the messages wrapped into
     * Crashlytics and Firebase crash reports, so crash text can be traced back to this class.
     */
    private static final String TAG = EventManager.class.getSimpleName();

    /**
     * Shared holder for the Firebase instance. Every method that logs to Firebase reassigns it
     * from getInstance just before using it, so no method depends on another having set it first.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * These values are read from string resources when the class initialises, so
     * Synera.getAppContext() must already return a live context the first time anything touches
     * EventManager. Because they are not compile-time constants, reading any one of them runs the
     * whole static initialiser. That includes every getString call below, the Facebook logger and
     * the MostLikelyManager.
     */
    public static final String SUB_APP = Synera.getAppContext().getString(R.string.sub_app_name);
    /**
     * Like the other resource-backed keys, this is read once at class load and, being final, never
     * changes afterwards. No code in this class reads any of these keys, so what they control is
     * decided by their callers.
     */
    public static final String ASK_FOR_INSTALLED_APPS = Synera.getAppContext().getString(R.string.firebase_ask_for_installed_apps);
    public static final String GUEST_CART_CHECKOUT = Synera.getAppContext().getString(R.string.firebase_guest_cart_checkout);
    public static final String SIMILAR_PRODUCT = Synera.getAppContext().getString(R.string.firebase_similar_product);
    public static final String ORDER_ON_WHATSAPP = Synera.getAppContext().getString(R.string.firebase_order_on_whatsapp);
    public static final String QUERY_US_MAIL = Synera.getAppContext().getString(R.string.firebase_query_us_mail);
    public static final String VIEW_ORDER_THANKYOU = Synera.getAppContext().getString(R.string.firebase_view_order_thankyou);
    public static final String SHOW_FEED = Synera.getAppContext().getString(R.string.firebase_show_feed);
    public static final String MIN_CART_VALUE = Synera.getAppContext().getString(R.string.firebase_min_cart_value);
    public static final String CAMPAIGN_TIMER = Synera.getAppContext().getString(R.string.firebase_campaign_timer);
    public static final String CUSTOMIZATION_DROPDOWN = Synera.getAppContext().getString(R.string.firebase_customization_dropdown);
    public static final String VERTICAL_SIMILAR_PRODUCTS = Synera.getAppContext().getString(R.string.firebase_vertical_similar_product);
    public static final String FEED_POSITION = Synera.getAppContext().getString(R.string.firebase_feed_position);
    public static final String FAQ_URL = Synera.getAppContext().getString(R.string.firebase_faq_url);
    public static final String CONTACT_US_URL = Synera.getAppContext().getString(R.string.firebase_contact_us_url);
    public static final String PRIVACY_POLICY_URL = Synera.getAppContext().getString(R.string.firebase_privacy_policy_url);
    public static final String TERMS_SERVICE_URL = Synera.getAppContext().getString(R.string.firebase_terms_service_url);

    public static final String CHILD_TAGS = Synera.getAppContext().getString(R.string.firebase_child_tags);
    public static final String PROMOTION_MESSAGE = Synera.getAppContext().getString(R.string.firebase_promotion_message);
    public static final String CLEVERTAP_ENABLED = Synera.getAppContext().getString(R.string.firebase_clevertap);
    public static final String USE_MY_LOCATION = Synera.getAppContext().getString(R.string.firebase_show_mylocation);
    public static final String APP_INTRO = Synera.getAppContext().getString(R.string.firebase_app_intro);
    public static final String PROMOTION_MESSAGE_BACKGROUND_COLOR = Synera.getAppContext().getString(R.string.firebase_promotion_message_background_color);
    public static final String PROMOTION_BACKGROUND_COLOR_FROM_FIREBASE = Synera.getAppContext().getString(R.string.firebase_show_promotion_background_color);

    public static final String SUBAPPS_MENU = Synera.getAppContext().getString(R.string.firebase_subapps_menu);
    public static final String IMAGE_QUALITY_LISTING = Synera.getAppContext().getString(R.string.firebase_image_quality_listing);

    public static final String QUICK_COD = Synera.getAppContext().getString(R.string.firebase_quick_cod);
    public static final String STICKY_BUTTON = Synera.getAppContext().getString(R.string.firebase_quick_cod_sticky_button);
    public static final String IGNORE_LINKS = Synera.getAppContext().getString(R.string.firebase_ignore_links);
    public static final String REVIEW_LIMIT = Synera.getAppContext().getString(R.string.firebase_review_limit);

    /**
     * Unlike the string keys, these three are public, non-final and boxed. Any class can reassign
     * them at run time, and every reader then sees the last value written. Nothing in this class
     * reads or writes them.
     */
    public static Integer NOTIFICATION_COUNT = 0;
    /**
     * Starts at 15000. Because it is mutable shared state rather than a constant, an assignment
     * anywhere in the process changes it for every later reader.
     */
    public static Integer RESPONSE_TIMEOUT = 15000;
    public static Integer PAY_OPTIONS_SLIDE_IN_DELAY = 200;

    /**
     * Passes the screen straight to LocalyticsManager. Nothing goes to Firebase, Answers, Facebook
     * or Branch.
     */
    public static void tagAppFlow(String screen) {
        LocalyticsManager.tagLocalyticsAppFlow(screen);
    }

    /**
     * Adds the message to the Crashlytics log, which Crashlytics attaches to later crash reports.
     * The same text is mirrored to the debug log under the literal tag "debuglogging", with the
     * class name prefixed.
     */
    public static void log(String logMessage) {
        Crashlytics.log(logMessage);
        Logger.d("debuglogging", TAG + " : printing fabric log : " + logMessage);
    }

    /**
     * Event with no attributes, so only Localytics receives it. The two-argument overload falls
     * back to this method when its map is null, which means a null map also skips Firebase,
     * Answers, Facebook and Branch.
     */
    public static void tagEvent(String event) {
        LocalyticsManager.tagLocalyticsEvent(event);
    }

    /**
     * Sends one event to every SDK in a fixed order: Localytics, Firebase, Answers and then, for a
     * few commerce events, Facebook and Branch. The map is read several times but never modified.
     * Keys must be non-null, because the Firebase loop calls replaceAll on each key before Answers
     * or Facebook see the event.
     */
    public static void tagEvent(String event, HashMap<String, String> attributes) {
        if (attributes == null) {
            tagEvent(event);
        } else {
            // A fresh instance is fetched on every call and stored in the shared field. This
            // overload does not rely on any earlier assignment of that field.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());

            // Localytics receives the original event and attribute names with their spaces intact.
            // Only the Firebase names are rewritten below.
            LocalyticsManager.tagLocalyticsEvent(event, attributes);
            Bundle firebaseBundle = new Bundle();
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                // Firebase parameter names have every space replaced with an underscore, so
                // "Product Id" becomes "Product_Id". Two keys that differ only by a space versus
                // an underscore land on the same Bundle key, and whichever put runs last wins.
                firebaseBundle.putString(attribute.getKey().replaceAll(" ", "_"), attribute.getValue());
            }
            // The event name gets the same rewrite, so "Add To Cart Click Success" is logged as
            // "Add_To_Cart_Click_Success". Only spaces change; every other character passes
            // through as given.
            mFirebaseAnalytics.logEvent(event.replaceAll(" ", "_"), firebaseBundle);
            Answers answers = Answers.getInstance();
            // Answers keeps the original event name and attribute names, spaces included.
            CustomEvent customEvent = new CustomEvent(event);
            // If adding an attribute fails, the failure is reported through CrashReportManager.
            // The event is still logged below, carrying whatever attributes were added before the
            // failure.
            try {
                for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                    customEvent.putCustomAttribute(attribute.getKey(), attribute.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(1, TAG, "Some exception in putting Custom Attrributes in Crashlytics ", e);
            }
            answers.logCustom(customEvent);

            // Debug output is the map's toString, tagged with TAG followed by the event name.
            Logger.d(TAG + " " + event, attributes.toString());

            // Matches seven commerce events, ignoring letter case; only these reach the Facebook
            // logger under their own name and Branch as a completed action. For example, "add to
            // cart click success" matches, while "Add To Cart Clicked" does not. The comparison
            // uses the original spaced names, not the underscored Firebase names.
            if (event.equalsIgnoreCase(ADD_TO_CART_CLICK_SUCCESS)
                    || event.equalsIgnoreCase(BUY_NOW_CLICK_SUCCESS)
                    || event.equalsIgnoreCase(ADD_TO_WISHLIST)
                    || event.equalsIgnoreCase(PLACE_ORDER_CLICKED_SUCCESS)
                    || event.equalsIgnoreCase(PAYMENT_SUCCESS)
                    || event.equalsIgnoreCase(SEARCH_RESULTS_LOAD_SUCCESS)
                    || event.equalsIgnoreCase(PRODUCT_DETAIL_LOAD_SUCCESS)) {
                // The Bundle goes to Facebook and the JSONObject goes to Branch. Both are filled
                // from the same keys in one loop, so the two SDKs see the same attributes.
                Bundle bundle = new Bundle();
                JSONObject attrs = new JSONObject();
                for (String key : attributes.keySet()) {
                    // The try covers a single key, so one bad entry is reported to Crashlytics and
                    // Firebase crash reporting and the loop carries on. A null value is left out
                    // of the Branch JSON, because JSONObject.put with null removes the mapping,
                    // while the Bundle still stores the key with null.
                    try {
                        bundle.putString(key, attributes.get(key));
                        attrs.put(key, attributes.get(key));
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
                    }
                }
                Logger.d(TAG, bundle.toString());
                // Logged under the app's own event name rather than a standard Facebook event
                // name. The flush right after asks the SDK to send its stored events now.
                logger.logEvent(event, bundle);
                logger.flush();
                // Branch records the event name with the JSON attributes as its metadata.
                Branch.getInstance(Synera.getAppContext()).userCompletedAction(event, attrs);
            }
            // A product detail load also counts as Facebook's standard viewed-content event. One
            // such call therefore produces two Facebook events: the custom event above and this
            // one.
            if (event.equalsIgnoreCase(PRODUCT_DETAIL_LOAD_SUCCESS)) {
                Bundle bundle = new Bundle();
                for (String key : attributes.keySet()) {
                    try {
                        bundle.putString(key, attributes.get(key));
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
                    }
                }
                // The standard content type and content id are added on top of the copied
                // attributes. The id comes from the "Product Id" entry and is null when the caller
                // left that entry out.
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, attributes.get(PRODUCT_ID_ATTRIBUTE));
                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, bundle);
                logger.flush();
            }
            // Add-to-cart and buy-now both map to Facebook's standard added-to-cart event. This is
            // sent in addition to the custom event logged above.
            if (event.equalsIgnoreCase(ADD_TO_CART_CLICK_SUCCESS) ||event.equalsIgnoreCase(BUY_NOW_CLICK_SUCCESS)) {
                Bundle bundle = new Bundle();
                for (String key : attributes.keySet()) {
                    try {
                        bundle.putString(key, attributes.get(key));
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
                    }
                }
                // The content id again comes from "Product Id". The content type is "product" here
                // but "product_group" in the purchase overload.
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, attributes.get(PRODUCT_ID_ATTRIBUTE));
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, bundle);
                logger.flush();
            }
        }
    }

    /**
     * Purchase variant that needs non-null attributes and a non-null ltv, because neither is
     * checked before use. Unlike the two-argument overload, it never calls Branch. It always sends
     * the Firebase and Facebook purchase events, whatever the event name is.
     */
    public static void tagEvent(String event, HashMap<String, String> attributes, Double ltv) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());

        // Localytics takes the value as a long, which drops the fraction: 1499.75 is sent as 1499.
        // Firebase below receives the full double.
        LocalyticsManager.tagLocalyticsEvent(event, attributes, ltv.longValue());
        Bundle firebaseBundle = new Bundle();
        // The total is also stored as a string under "LTV Purchase", so 1499.75 becomes "1499.75".
        // This key keeps its space because it is put directly, not through the underscore loop.
        firebaseBundle.putString(LTV_PURCHASE, String.valueOf(ltv));
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            firebaseBundle.putString(attribute.getKey().replaceAll(" ", "_"), attribute.getValue());

        }
        // The first Firebase call logs the app's own event name, with underscores, carrying the
        // LTV string and the rewritten attributes.
        mFirebaseAnalytics.logEvent(event.replaceAll(" ", "_"), firebaseBundle);
        // Value and currency are added only after the custom event's logEvent call. The same
        // bundle, still holding all the custom attributes, then goes out as Firebase's standard
        // purchase event. The currency is the fixed literal "INR" and is not taken from the
        // attributes.
        firebaseBundle.putDouble(FirebaseAnalytics.Param.VALUE, ltv);
        firebaseBundle.putString(FirebaseAnalytics.Param.CURRENCY,"INR");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE,firebaseBundle);
        // Answers receives the event and its attributes but not the LTV value.
        Answers answers = Answers.getInstance();
        CustomEvent customEvent = new CustomEvent(event);
        try {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                customEvent.putCustomAttribute(attribute.getKey(), attribute.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(1, TAG, "Some exception in putting Custom Attrributes in Crashlytics ", e);
        }
        answers.logCustom(customEvent);

        Logger.d(TAG + " " + event, attributes.toString());
        // A fresh copy of the attributes is built for Facebook. The try covers a single key, so
        // one failing put does not stop the others.
        Bundle bundle = new Bundle();
        for (String key : attributes.keySet()) {
            try {
                bundle.putString(key, attributes.get(key));
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
            }
        }
        // Facebook gets its standard purchased event with content type "product_group" and the
        // "Product Id" entry as content id. The amount itself is not added to this bundle.
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product_group");
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, attributes.get(PRODUCT_ID_ATTRIBUTE));
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, bundle);
        logger.flush();
    }

    /**
     * Same as tagEvent with only an event name: Localytics alone receives it.
     */
    public static void tagScreenVisitEvent(String screen) {
        LocalyticsManager.tagLocalyticsEvent(screen);
    }

    /**
     * Screen visits reach only Localytics and Firebase; Answers, Facebook and Branch are not told.
     * A null map falls back to the Localytics-only overload.
     */
    public static void tagScreenVisitEvent(String screen, HashMap<String, String> attributes) {
        if (attributes == null) {
            tagScreenVisitEvent(screen);
        } else {
            LocalyticsManager.tagLocalyticsEvent(screen, attributes);
            Logger.d(TAG + " " + screen, attributes.toString());
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());
            Bundle firebaseBundle = new Bundle();
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                // Applies the same space-to-underscore rewrite as tagEvent to the keys and, below,
                // to the screen name, so "Cart Screen" is logged as "Cart_Screen".
                firebaseBundle.putString(attribute.getKey().replaceAll(" ", "_"), attribute.getValue());
            }
            mFirebaseAnalytics.logEvent(screen.replaceAll(" ", "_"), firebaseBundle);
        }
    }

    /**
     * Facebook logger built from the app context during class initialisation. It is declared after
     * the tagEvent overloads that use it, but static fields are set up before any static method
     * here can run, so it already exists when they use it.
     */
    static final AppEventsLogger logger = AppEventsLogger.newLogger(Synera.getAppContext());

    /**
     * Kept only in memory. It starts empty in each process and stays empty until setCustomerId is
     * called, so getCustomerId returns "" until that call.
     */
    private static String CUSTOMER_ID = "";

    /**
     * Pushes the user identity to Localytics, Crashlytics and Firebase in one go. The email and
     * user name are read from preferences at call time, so they should be stored before this is
     * called. When the user is not logged in, the email comes from the device rather than from
     * preferences.
     */
    public static void setCustomerId(String customerId) {
        LocalyticsManager.setLocalyticsCustomerId(customerId);
        // Stored before the SDK calls, so getCustomerId already reflects the new id if a later
        // call throws.
        CUSTOMER_ID = customerId;
        Crashlytics.setUserEmail(getEmailIdValue());
        Crashlytics.setUserIdentifier(customerId);
        Crashlytics.setUserName(new SharedPreferencesManager(Synera.getAppContext()).getUserName());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());
        // The Firebase user id and the two user properties are set on the same instance. The
        // property names "UserName" and "Email" are literals here; they are not the USER_NAME or
        // EMAIL constants below.
        mFirebaseAnalytics.setUserId(customerId);
        mFirebaseAnalytics.setUserProperty("UserName", new SharedPreferencesManager(Synera.getAppContext()).getUserName());
        mFirebaseAnalytics.setUserProperty("Email",getEmailIdValue());
    }

    /**
     * Returns the last id passed to setCustomerId in this process, or "" if there has been none.
     */
    public static String getCustomerId() {
        return CUSTOMER_ID;
    }

    /**
     * Returns the attribute label meant to pair with getEmailIdValue: "Email Id" for a logged-in
     * user, "Guest Email Id" otherwise.
     */
    public static String getEmailIdKey() {
        return new SharedPreferencesManager(Synera.getAppContext()).getLoggedIn() ? EMAIL_ID : GUEST_EMAIL_ID;
    }

    /**
     * A logged-in user gives the stored email; anyone else gets the address from
     * Utils.getEmailFromDevice. This is also the email that setCustomerId hands to Crashlytics and
     * Firebase.
     */
    public static String getEmailIdValue() {
        return new SharedPreferencesManager(Synera.getAppContext()).getLoggedIn() ? new SharedPreferencesManager(Synera.getAppContext()).getUserEmail() : Utils.getEmailFromDevice();
    }

    /**
     * Records when a push arrived, then tags the event. The Localytics profile attribute holds
     * today's date at local midnight. The map gains that date's toString, the hour from 0 to 23
     * and the formatted date. The caller's map is modified in place and must not be null; because
     * it is non-null, tagEvent always takes its full path.
     */
    public static void setLastPushReceivedDateLocalyticsProfileAttribute(String tag, HashMap<String, String> attributesMap) {
        // The pattern gives a short month name, a two-digit day and a four-digit year. It uses the
        // default locale, so month names follow the device language.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMM dd yyyy");
        Date currDate = new Date();
        String currDateString = simpleDateFormat1.format(currDate);

        // One Date feeds both the formatted string and the calendar, so the day, the hour and the
        // string cannot straddle midnight.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(currDate);
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH);
        int day = gc.get(Calendar.DAY_OF_MONTH);
        // Rebuilding a calendar from year, month and day drops the time of day, which gives local
        // midnight. Calendar.MONTH is zero-based and the constructor expects zero-based months
        // too, so no adjustment is needed.
        LocalyticsManager.setLocalyticsProfileAttribute(DATE_OF_LAST_PUSH, new GregorianCalendar(year, month, day).getTime(), Localytics.ProfileScope.ORGANIZATION);
        // A second calendar is built for the string; it holds the same midnight instant as the one
        // sent to Localytics.
        attributesMap.put(DATE_OF_LAST_PUSH, new GregorianCalendar(year, month, day).getTime().toString());

        // HOUR_OF_DAY is the 24-hour field, so 3 pm is stored as "15".
        int hour_in_24 = gc.get(Calendar.HOUR_OF_DAY);
        attributesMap.put(HOUR_OF_LAST_NOTIFICATION, String.valueOf(hour_in_24));
        attributesMap.put(DATE_OF_LAST_NOTIFICATION, currDateString);
        tagEvent(tag, attributesMap);
    }

    /**
     * Prefixes "Create Order Success" with PaymentActivity.PAYMENT_OPTION and a space. If that
     * field held "COD", the tag would be "COD Create Order Success".
     */
    public static String getCreateOrderSuccessEventTag() {
        return PaymentActivity.PAYMENT_OPTION + " " + CREATE_ORDER_SUCCESS;
    }

    /**
     * Failure counterpart with the same prefix, for example "COD Create Order Failed".
     */
    public static String getCreateOrderFailedEventTag() {
        return PaymentActivity.PAYMENT_OPTION + " " + CREATE_ORDER_FAILED;
    }

    /**
     * Uses PaymentActivity.PAY_TYPE as the prefix, not EventManager.PAY_TYPE, so these tags follow
     * whatever the PaymentActivity field holds.
     */
    public static String getChildCreateOrderSuccesEventTag() {
        return PaymentActivity.PAY_TYPE + " " + CREATE_ORDER_SUCCESS;
    }

    public static String getChildCreateOrderFailesEventTag() {
        return PaymentActivity.PAY_TYPE + " " + CREATE_ORDER_FAILED;
    }



    /**
     * One manager created during class load and shared by every most-likely method below; all
     * their reads and writes go through it.
     */
    private static MostLikelyManager sMostLikelyManager = new MostLikelyManager();

    /**
     * Returns the cursor's first row as a JSON object mapping each column name to its string
     * value, or null when there are no rows. Only row one is read, so the cursor's ordering
     * decides which product counts as most likely. The cursor must be non-null, because getCount
     * is called on it straight away.
     */
    public static JSONObject getMostLikelyToBuyProduct() {
        JSONObject jsonObject = null;

        Cursor cursor = sMostLikelyManager.getMostLikelyProductCursor();
        if (cursor.getCount() > 0) {
            jsonObject = new JSONObject();
            cursor.moveToFirst();

            // Every column is copied as a string, including count and timestamp, so callers must
            // parse any numbers themselves.
            Integer ncols = cursor.getColumnCount();

            for (int x = 0; x < ncols; x++) {
                // The try covers a single column: a failing put is reported to both crash
                // services, and the remaining columns are still copied.
                try {
                    jsonObject.put(cursor.getColumnName(x), cursor.getString(x));
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + "\n Putting Most Likely Product in JSON issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + "\n Putting Most Likely Product in JSON issue\n" + e.toString()));
                }
            }
        }
        return jsonObject;
    }

    /**
     * Deletes the product's row through the manager without checking anything itself; whether the
     * product was bought is for the caller to decide.
     */
    public static void removeMostLikelyProductIfBought(String productId) {
        sMostLikelyManager.deleteMostLikelyProduct(productId);
    }

    /**
     * Same first-row-to-JSON conversion as the product getter, over the category cursor; returns
     * null when that cursor is empty.
     */
    public static JSONObject getMostLikelyToBuyCategory() {
        JSONObject jsonObject = null;

        Cursor cursor = sMostLikelyManager.getMostLikelyCategoryCursor();
        if (cursor.getCount() > 0) {
            jsonObject = new JSONObject();
            cursor.moveToFirst();
            Integer ncols = cursor.getColumnCount();

            for (int x = 0; x < ncols; x++) {
                try {
                    jsonObject.put(cursor.getColumnName(x), cursor.getString(x));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + "\n Putting Most Likely to Buy Category in JSON issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + "\n Putting Most Likely to Buy Category in JSON issue\n" + e.toString()));
                }
            }
        }
        return jsonObject;
    }

    /**
     * Upserts a category tally by scanning every stored row for the same id (column "key") and
     * slug (column "value"), ignoring letter case in both. On a match the count goes up by one, so
     * a stored "3" becomes "4", and the timestamp becomes now. Otherwise a new row starts at count
     * "1". Title and image are written only on insert, so a match keeps the stored ones.
     */
    public static void setMostLikelyCategory(String categoryId, String categorySlug, String categoryTitle, String categoryImageUrl) {
        Cursor cursor = sMostLikelyManager.getMostLikelyCategoryCursor();

        Boolean updated = false;
        String storedKey;
        String storedValue;
        // A null cursor is treated like an empty one and leads straight to an insert.
        if (cursor != null) {
            // On an empty cursor moveToFirst finds no row and isAfterLast is already true, so the
            // loop is skipped and the category is inserted.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                storedKey = cursor.getString(cursor.getColumnIndex("key"));
                storedValue = cursor.getString(cursor.getColumnIndex("value"));

                // Both id and slug must be non-null and must match. A null id or a null slug never
                // matches, so every such call inserts another row.
                if ((categoryId != null && categoryId.equalsIgnoreCase(storedKey)) && (categorySlug != null && categorySlug.equalsIgnoreCase(storedValue))) {
                    Integer count;
                    String latestEventTimestamp;
                    // The count column must hold decimal integer text. Anything else makes
                    // parseInt throw, and nothing here catches it.
                    count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
                    count++;
                    // The stored timestamp is replaced with the current time on every match.
                    latestEventTimestamp = String.valueOf(System.currentTimeMillis());
                    // The update is keyed on the stored id and slug, not on the caller's casing.
                    sMostLikelyManager.updateMostLikelyCategoryRow(storedKey, storedValue, String.valueOf(count), latestEventTimestamp);
                    updated = true;
                    // Stops at the first match, so at most one row is updated per call.
                    break;
                }
                cursor.moveToNext();
            }
        }
        // The insert runs only when no row matched, which includes the empty-cursor and
        // null-cursor cases.
        if (!updated) {
            sMostLikelyManager.insertMostLikelyCategoryRow(categoryId, categorySlug, categoryTitle, categoryImageUrl, String.valueOf(1), String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Same upsert as setMostLikelyCategory, but keyed by the "Product Id" entry alone, compared
     * without regard to case against column "productId". The title comes from "Product Title"; it
     * is written, together with the image URL, only when a new row is inserted.
     */
    public static void setMostLikelyProduct(HashMap<String, String> attributes, String productImageUrl) {
        Cursor cursor = sMostLikelyManager.getMostLikelyProductCursor();
        String productId = attributes.get(PRODUCT_ID_ATTRIBUTE);
        String storedProductId;

        Boolean updated = false;

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                storedProductId = cursor.getString(cursor.getColumnIndex("productId"));

                // A missing "Product Id" entry gives null, which never matches, so every such call
                // inserts a row with a null id.
                if ((productId != null && productId.equalsIgnoreCase(storedProductId))) {
                    Integer count;
                    String latestEventTimestamp;
                    // Same rule as for categories: the stored count must be integer text, and it
                    // is incremented by one, so "7" becomes "8".
                    count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
                    count++;
                    latestEventTimestamp = String.valueOf(System.currentTimeMillis());

                    // Passes the stored id, so the update targets the row as it is stored,
                    // whatever casing the caller used.
                    sMostLikelyManager.updateMostLikelyProductRow(String.valueOf(count), latestEventTimestamp, storedProductId);
                    updated = true;
                    break;
                }
                cursor.moveToNext();
            }
        }
        if (!updated) {
            // The title is looked up only on the insert path; on an update, any title in the map
            // is ignored.
            String productTitle = attributes.get(PRODUCT_TITLE_ATTRIBUTE);
            sMostLikelyManager.insertMostLikelyProductRow(productId, productTitle, String.valueOf(1), String.valueOf(System.currentTimeMillis()), productImageUrl);
        }
    }

    /**
     * Designer version of the upsert: matches "Designer Id" against column "designerId". The
     * "Designer Name" entry and the image URL are stored only on insert. Count and timestamp
     * follow the same rule of adding one and taking the current time.
     */
    public static void setMostLikelyDesigner(HashMap<String, String> attributes, String imageURL) {
        String designerId = attributes.get(DESIGNER_ID_ATTRIBUTE);
        Cursor cursor = sMostLikelyManager.getMostLikelyDesignerCursor();

        String storedDesignerId;
        Boolean updated = false;

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                storedDesignerId = cursor.getString(cursor.getColumnIndex("designerId"));

                // A null designer id never matches. Because the comparison ignores letter case,
                // ids that differ only in case are tallied as one designer.
                if ((designerId != null && designerId.equalsIgnoreCase(storedDesignerId))) {
                    Integer count;
                    String latestEventTimestamp;
                    count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
                    count++;
                    latestEventTimestamp = String.valueOf(System.currentTimeMillis());

                    sMostLikelyManager.updateMostLikelyDesigner(storedDesignerId, String.valueOf(count), latestEventTimestamp);
                    updated = true;
                    break;
                }
                cursor.moveToNext();
            }
        }
        if (!updated) {
            String designerTitle = attributes.get(DESIGNER_NAME);
            sMostLikelyManager.insertMostLikelyDesigner(designerId, designerTitle, imageURL, String.valueOf(1), String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Returns the first designer row as JSON, or null when there are none, using the same
     * column-to-string copy as the product getter.
     */
    public static JSONObject getMostLikelyToBuyDesigner() {
        JSONObject jsonObject = null;

        Cursor cursor = sMostLikelyManager.getMostLikelyDesignerCursor();
        if (cursor.getCount() > 0) {
            jsonObject = new JSONObject();
            cursor.moveToFirst();
            Integer ncols = cursor.getColumnCount();

            for (int x = 0; x < ncols; x++) {
                try {
                    jsonObject.put(cursor.getColumnName(x), cursor.getString(x));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + "\n Putting Most Likely to Buy Designer in JSON issue \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + "\n Putting Most Likely to Buy Designer in JSON issue \n" + e.toString()));
                }
            }
        }
        return jsonObject;
    }

    /**
     * Returns every designer row wrapped as {"Array": [row, ...]}, but only when there are at
     * least three rows. With two or fewer rows the result is null, not an empty array. For
     * example, three stored designers give an array of three objects, each mapping column names to
     * string values.
     */
    public static JSONObject getMostLikelyToBuyDesignerList() {
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = sMostLikelyManager.getMostLikelyDesignerCursor();
        // The test count > 2 is the three-row minimum. Callers must handle null for one or two
        // rows, just as for none.
        if (cursor.getCount() > 2) {
            Integer ncols = cursor.getColumnCount();
            cursor.moveToFirst();

            JSONArray jsonArray = new JSONArray();
            // Walks from the first row to the last. Each row gets its own JSONObject, so columns
            // from different rows never mix.
            while (!cursor.isAfterLast()) {

                JSONObject row = new JSONObject();
                for (int x = 0; x < ncols; x++) {
                    try {
                        row.put(cursor.getColumnName(x), cursor.getString(x));
                    } catch (Exception e) {
                        e.printStackTrace();

                        Crashlytics.logException(new Throwable(TAG + "\n Putting values in Designers List JSON issue \n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + "\n Putting values in Designers List JSON issue \n" + e.toString()));

                    }
                }
                jsonArray.put(row);
                cursor.moveToNext();
            }
            // If attaching the array fails, the failure is reported and the object is returned
            // without the "Array" key rather than as null.
            try {
                jsonObject.put("Array", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + "\n Putting Designers list Array in JSON issue \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + "\n Putting Designers list Array in JSON issue \n" + e.toString()));
            }
        } else {
            // Null here marks too few designers, which keeps that case apart from a failed attach,
            // where an object without the "Array" key comes back.
            jsonObject = null;
        }
        return jsonObject;
    }

    /////////////////////////////////////////// LOCALYTIC EVENTS /////////////////////////////////////////////////////
    public static final String DELETE_ADDRESS_SUCCESS = "Delete Address Success";
    /**
     * From here on every value is a compile-time string literal. Other classes compile the text
     * into their own code, and reading one of these does not trigger the resource loading above.
     * Changing a value takes effect in those classes only when they are rebuilt, and the event or
     * attribute is then sent under the new text.
     */
    public static final String DELETE_ADDRESS_FAILED = "Delete Address Failed";
    public static final String CREATE_ORDER = "Create Order";
    public static final String TRACK_BUTTON_CLICKED = "Track button clicked";
    public static final String COURIER_COMPANY = "Courier Company";


    public static final String REDIRECT_REQUEST_URL = "redirect_request_url";

    public static final String GET_ACCOUNTS_PERMISSION = "Get Accounts Permission";
    public static final String READ_SMS_PERMISSION = "Read SMS Permission";
    public static final String READ_PHONE_STATE_PERMISSION = "Read Phone State Permission";
    public static final String NOTIFICATION_PERMISSION = "Notification Permission";
    public static final String PERMISSIONS_EVENTS = "Permissions Event";
    public static final String INSTALLED_APPS_PERMISSION = "Installed Apps Permission";
    public static final String INSTALLED_APPS = "Installed Apps";
    public static final String INSTALLED_APP_PACKAGE = "Installed Apps Package";
    public static final String NEW_RETURN = "New Return";
    public static final String PENDING_RETURN = "Pending Return";
    public static final String COMPLETED_RETURNS = "Completed Returns";
    public static final String ALL_PURCHASED_PRODUCT_CATEGORY = "All Purchased Product Categories";
    public static final String LAST_PURCHASED_PRODUCT_CATEGORY = "Last Purchased Product Categories";
    public static final String DATE_OF_PURCHASES = "Date of Purchases";
    public static final String LAST_DATE_OF_PURCHASE = "Last Date of Purchase";
    public static final String LISTING_TAG = "Listing Tags";
    /**
     * "key" and "value" are the same texts as the category column names read in
     * setMostLikelyCategory, but that method uses its own literals, not these constants.
     */
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String TARGET = "Target";
    public static final String TYPE = "type";
    public static final String FROM_APP = "From App";
    public static final String POSITION = "Position";
    public static final String CATEGORY_CLICKED = "Category Clicked";
    /**
     * Same text as LANDING_PAGE further down.
     */
    public static final String CATEGORY_LANDING_PAGE = "landing_page";
    /**
     * One of the seven names tagEvent matches for Facebook and Branch. This one also triggers the
     * extra viewed-content event.
     */
    public static final String PRODUCT_DETAIL_LOAD_SUCCESS = "Product Details Load Success";
    public static final String CATEGORY_BLOCK_CLICKED = "Category Block Clicked";
    public static final String CATEGORY_BLOCK_HAS_BLOCK = "Has Block";
    public static final String IMAGE_AND_TEXT = "Image And Text";
    public static final String USERS_WISHLIST_PRODUCT_CLICKED = "Other Users WishList Item Clicked";
    public static final String AVAILABLE_PRODUCT_QUANTITY = "Available Product Quantity";
    public static final String EMPTY_CART_EVENT = "Empty Cart";
    public static final String PRODUCT_PURCHASE = "Product Purchase";
    public static final String COUPON = "Coupon";
    public static final String COUPON_CODE = "Coupon Code";
    public static final String COUPON_EXPIRES_ON = "Coupon Expires On";
    public static final String COUPON_EXPIRY = "expiring_coupons";
    public static final String PAYTM_PAYMENT_SUCCESS = "Paytm Payment Success";
    public static final String NOTIFICATION_TYPE = "Notification Type";
    public static final String REMOVE_FROM_WISHLIST_SEARCH_RESULTS_FAILED = "Remove From WishList Search Results Failed";
    public static final String NOTIFICATION_BADGE_COUNT = "Notification Badge Count";
    public static final String CLEVERTAP_GCM_REGISTRATION = "Clevertap Gcm Registraion";
    public static final String RECENTS_LISTING = "Recents Product Listing";
    public static final String RETURNS_POLICY = "Returns Policy";
    /**
     * Same text as REFER_AND_EARN further down, so the two are indistinguishable once sent.
     */
    public static final String REFER_AND_EARN_CAMPAIGN = "refer_and_earn";
    public static final String REFER_AND_EARN_NOTIFICATION = "refer_and_earn_notification";
    public static final String REQUIRE_BANK_INFO = "Require Bank Info";
    public static final String REFUND_MONEY_CREDITED = "refund_money_credited";
    public static final String PAYTM = "Paytm";
    public static final String BANNER = "Banner";
    public static final String CART = "Cart";
    public static final String CART_VISITED = "Cart Visited";
    public static final String EVENT_STATE = "Event State";
    public static final String ORDER_ID = "Order ID";
    public static final String BILLING_ID = "Billing ID";
    public static final String SHIPPING_ID = "Shipping ID";
    public static final String NOTIFICATION_CLICK_FROM_NOTIFICATION_FRAGMENT = "Notification click from Notification screen";
    public static final String SHARE_APP_CLICKED = "Share App Clicked";
    public static final String WISHLIST_SHARE_CLICK = "Wishlist Share Click";
    public static final String PRODUCT_SHARE_CLICK = "Product Share Click";
    public static final String FREE_ORDER = "Free Order";
    public static final String REFERRAL_MONEY_CREDITED = "referral_money_credited";
    public static final String REFERRAL_MONEY_DEBITED = "referral_money_debit";
    public static final String REFERRAL_AMOUNT = "Rererral Reward Amount";
    public static final String WALLET_LOAD_SUCCESS = "Wallet Load Success";
    public static final String GOOGLE_LOGOUT = "Google Logout";
    public static final String PRODUCT_STATE = "Product State";
    public static final String MORE_REVIEWS_CLICKED = "More Reviews Click";
    public static final String NEED_HELP_CLICKED = "Need Help Clicked";
    public static final String WISHLIST_LISTING_TYPE = "Wishlist Listing";
    public static final String STORE_CARD_CHECKED = "Store Card Checked";
    public static final String COD_CHARGES = "Cod Charges";
    public static final String ORDER_AMOUNT_ATTRIBUTE = "Order Amount";
    public static final String COUPON_USED = "Coupon Used";
    public static final String PRODUCT = "Product";
    public static final String ALL_PRODUCT_CLICKED = "All Product Clicked";
    public static final String SIMILAR_PRODUCT_CLICKED = "Similar Product Clicked";
    public static final String DIFFERENT_BILLING_SHIPPING_SAVED = "Different Billing Shipping Saved";
    public static final String SAME_BILLING_SHIPPING_SAVED = "Same Billing Shipping Saved";
    public static final String ADD_ADDRESS_CLICKED = "Add Address Clicked";
    public static final String ADDRESS_SAVED = "Address Saved";
    public static final String ADDRESS_EDIT_SUCCESSFUL = "Edit Address Success";
    public static final String SYNERA_OFFERS = "offers";
    /**
     * If these upper-case texts are used as attribute keys, Firebase receives them as
     * "CART_ITEM_TOTAL" and so on after the space rewrite.
     */
    public static final String CART_ITEM_TOTAL = "CART ITEM TOTAL";
    public static final String CART_DISCOUNT = "CART DISCOUNT";
    public static final String CART_VALUE = "CART VALUE";
    public static final String NOTIFICATION_BADGE_REMOVE_SUCCESSFULLY = "Notification Badge Removed Successfully";
    public static final String BANK_DETAILS_LOAD = "Bank Details Load";
    public static final String BLOCK = "Block";
    public static final String APPLY_COUPON_SUCCESS = "Apply Coupon Success";
    public static final String INR_PRODUCT_PRICE = "Product Price INR";
    /**
     * Matched by tagEvent for Facebook, Branch and the standard added-to-cart event.
     * ADD_TO_CART_CLICKED is a different text and does not match.
     */
    public static final String ADD_TO_CART_CLICK_SUCCESS = "Add To Cart Click Success";
    public static final String REMOVE_FROM_WISHLIST_SEARCH_RESULTS = "Remove From WishList Search Results";
    public static final String ORDER_NUMBER = "Order Number";
    public static final String SHARE_CHANNEL = "Share Channel";
    public static final String EMAIL_LOGIN = "Email Login";
    public static final String DISPLAY_DESIGNER_RATING = "display_designer_rating";
    public static final String RATE_5_STARS_CLICKED = "5 Star Rating";
    public static final String RATING = "Rating";
    public static final String DESIGNER = "Designer";
    public static final String FB_LOGIN = "Facebook Login";
    public static final String FB_LOGOUT = "Facebook Logout";
    public static final String FROM_DELIVERY_NOTIFICATION = "From Delivery Notification";
    public static final String CREDIT_CARD = "Credit Card";
    public static final String  NET_BANKING = "Net Banking";
    public static final String CATEGORY_NAME = "Category Name";
    public static final String ADD_TO_CART_CLICKED = "Add To Cart Clicked";
    public static final String RATE_THE_APP = "Rate the App";
    public static final String SOURCE_SCREEN = "Source Screen";
    /**
     * Key for the purchase total in tagEvent's LTV overload. It reaches Firebase with its space
     * intact, unlike attribute keys.
     */
    public static final String LTV_PURCHASE = "LTV Purchase";
    public static final String CART_ITEM_DELETION_SUCCESS = "Cart Item Deletion Success";
    public static final String REFER_AND_EARN_CLICKED = "Refer and Earn Clicked";
    public static final String SHARE_AND_EARN_CLICKED = "Share and Earn Clicked";
    public static final String SCREEN_LOGIN_DIALOG = "Login Dialog";
    public static final String SCREEN_NETBANKING = "Netbanking Screen";
    public static final String SCREEN_EMAIL_LOGIN = "Email Login Screen";
    public static final String SCREEN_PAYMENT_OPTIONS = "Payment Options Screen";
    public static final String SCREEN_CASH_BEFORE_DELIVERY = "Cash Before Delivery Screen";
    public static final String SCREEN_CASH_ON_DELIVERY = "Cash On Delivery Screen";
    public static final String SCREEN_ADD_ADDRESS = "Add Address Screen";
    public static final String SCREEN_CART = "Cart Screen";
    public static final String SCREEN_BILLING_SHIPPING = "Add Billing and Shipping Address Screen";
    /**
     * Not used by the child create-order tags, which take PaymentActivity.PAY_TYPE instead.
     */
    public static final String PAY_TYPE = "Pay Type";
    public static final String UPDATE_APP_CLICKED = "Update App Clicked";
    public static final String COD_PINCODE = "COD Pincode";
    public static final String COD = "COD";
    public static final String COD_CLICKED = "COD Clicked";
    /**
     * Same text as LOGIN_INFO_FB.
     */
    public static final String FACEBOOK = "Facebook";
    public static final String ORDER_INFORMATION = "Order Information";
    /**
     * Same text as SEARCH_TERM.
     */
    public static final String SEARCHED_TERM = "Searched Term";
    public static final String SCREEN_FORGOT_PASSWORD = "Forgot Password Screen";
    /**
     * Label that getEmailIdKey returns for logged-in users; GUEST_EMAIL_ID covers every other
     * case.
     */
    public static final String EMAIL_ID = "Email Id";
    public static final String SCREEN_STORED_CARD = "Stored Card Screen";
    public static final String SCREEN_PAYPAL = "Paypal Screen";
    public static final String SOURCE = "Source";
    public static final String DESIGNER_NEW_PRODUCTS_PRODUCT_CLICKED = "Designer New Products Product Clicked";
    public static final String CANCELLED = "Cancelled";
    public static final String RATING_DIALOG_5_STARS = "Rating Dialog 5 Stars";
    public static final String THANK_YOU_VISITED = "Thank You Visited";
    public static final String SYNERA_MONEY_USED = "Synera Money Used";
    public static final String ORDER_TOTAL = "Order Total";
    public static final String TERMS_CLICKED = "Terms and Conditions Clicked";
    public static final String NOTIFICATION = "Notification";
    public static final String PRODUCT_PURCHASE_UNIQUE = "Product Purchase Unique";
    public static final String ADDRESS_ID = "Address Id";
    public static final String BILLING_ADDRESS = "Billing Address";
    public static final String BILLING_ADDRESS_NAME = "Billing Name";
    public static final String BILLING_ADDRESS_STREET_ADDRESS = "Billing Street Address";
    public static final String BILLING_ADDRESS_LANDMARK = "Billing Landmark";
    public static final String BILLING_ADDRESS_CITY = "Billing City";
    public static final String BILLING_ADDRESS_STATE = "Billing State";
    public static final String BILLING_ADDRESS_COUNTRY = "Billing Country";
    public static final String BILLING_ADDRESS_PINCODE = "Billing Pincode";
    public static final String BILLING_ADDRESS_PHONE = "Billing Address Phone";
    public static final String SHIPPING_ADDRESS = "Shipping Address";
    public static final String SHIPPING_ADDRESS_NAME = "Shipping Name";
    public static final String SHIPPING_ADDRESS_STREET_ADDRESS = "Shipping Street Address";
    public static final String SHIPPING_ADDRESS_LANDMARK = "Shipping Landmark";
    public static final String SHIPPING_ADDRESS_CITY = "Shipping City";
    public static final String SHIPPING_ADDRESS_STATE = "Shipping State";
    public static final String SHIPPING_ADDRESS_PINCODE = "Shipping Pincode";
    public static final String SHIPPING_ADDRESS_COUNTRY = "Shipping Country";
    public static final String SHIPPING_ADDRESS_PHONE = "Shipping Address Phone";
    public static final String SHIP_HERE_BUTTON_CLICKED = "Ship Here Button Clicked";
    public static final String SHIP_TO_SAME_ADDRESS_CHECKED = "Ship To Same Address Checked";
    public static final String SHIP_TO_SAME_ADDRESS_UNCHECKED = "Ship To Same Address Unchecked";
    public static final String CHANGE_ADDRESS_CLICKED = "Change Address Clicked";
    public static final String CONFIRM_ADDRESS_VISITED = "Confirm Address Visited";
    public static final String CHECK_COD_LOAD_SUCCESS = "Check COD Load Success";
    public static final String CHECK_COD_LOAD_FAILURE = "Check COD Load Failure";
    public static final String SCREEN_HOME_PAGE = "Home Screen";
    public static final String SCREEN_PRODUCT_DETAIL = "Product Detail Screen";
    /**
     * Same text as BLOCK_NAME_ATTRIBUTE.
     */
    public static final String BLOCK_NAME = "Block Name";
    /**
     * Differs from NUMBER_OF_MILLISECONDS_TAKEN only in the case of "Of". Map lookups are
     * case-sensitive, so the two are separate keys.
     */
    public static final String TIME_REQUIRED = "Number Of milliseconds Taken";
    public static final String PRODUCT_LISTING_LOAD = "Product Listing Load";
    public static final String HOME_LOAD_FAILED = "Home Load Failed";
    public static final String PRODUCT_LISTING_CHILD_TAGS_LOAD_SUCCESS = "Product Listing Child Tags Load Success";
    public static final String HOME_LOAD_SUCCESS = "Home Load Success";
    public static final String PAGE_NUMBER = "Page Number";
    public static final String HOMETOWN_LOCATION = "Hometown Location";
    public static final String PRODUCTS_LIST = "Products List";
    public static final String PRODUCT_IMAGE_URL = "Product Image Url";
    /**
     * Same text as SCREEN_COUNTRY_LIST.
     */
    public static final String SCREEN_STATE_LIST = "State List Screen";
    public static final String DESIGNERS_FOLLOWING = "Designers Following";
    public static final String ORDER_ID_KEY = "order_id";
    public static final String SCREEN_BANK_DEPOSIT = "Bank Deposit Screen";
    public static final String TRACKING_NUMBER = "Tracking Number";
    public static final String PRODUCT_RATING = "Product Rating";
    public static final String STARS_RATED = "Stars Rated";
    public static final String CART_LOAD_SUCCESS = "Cart Load Success";
    public static final String MARK_DEFAULT_ADDRESS_SUCCESS = "Mark As Default Address Success";
    public static final String QUICK_COD_CLICKED = "Quick Cod Clicked";
    public static final String QUICK_COD_CART_LOAD = "Quick Cod Cart Load";
    public static final String QUICK_COD_CLICK_SUCCESS = "Quick Cod Click Success";
    public static final String PRODUCT_LISTING_CHILD_TAGS_LOAD_FAILED = "Product Listing Child Tags Load Failed";
    public static final String ADD_TO_CART = "Add To Cart";
    public static final String CART_ITEM_DELETION_FAILED = "Cart Item Deletion Failed";
    public static final String APPLY_COUPON_FAILED = "Apply Coupon Failed";
    public static final String RECENTS_LOAD_FAILED = "Recents Load Failed";
    public static final String RECENT_PRODUCT_CLICKED = "Recent Product Clicked";
    public static final String SEARCHED_PRODUCT_CLICKED = "Search Results Product Clicked";
    public static final String RECENTS_LISTING_TYPE = "Recents Listing";
    /**
     * Key that tagEvent reads for Facebook content ids and that setMostLikelyProduct reads for the
     * product to tally. Callers must use exactly this text, because map lookups are
     * case-sensitive.
     */
    public static final String PRODUCT_ID_ATTRIBUTE = "Product Id";
    /**
     * Read by setMostLikelyProduct when it inserts a new product row.
     */
    public static final String PRODUCT_TITLE_ATTRIBUTE = "Product Title";
    public static final String REFERRAL_MONEY_REMOVE_FAILED = "Referral Money Remove Failed";
    public static final String BANNER_NAME_ATTRIBUTE = "Banner Name";
    public static final String SYNERA_MONEY_APPLY_SUCCESS = "Synera Money Apply Success";
    public static final String DESIGNER_LISTING = "Designer Listing";
    public static final String EMAIL_LOGOUT = "Email Logout";
    public static final String EMPTY_CART_LOADED = "Empty Cart Loaded";
    public static final String SYNERA_MONEY_REMOVE_SUCCESS = "Synera Money Remove Success";
    public static final String RESPONSE = "Response";
    public static final String ORDER_CLICKED = "Order Clicked";

    /**
     * Matched by tagEvent for the Facebook custom event and Branch.
     */
    public static final String SEARCH_RESULTS_LOAD_SUCCESS = "Search Results Load Success";
    /**
     * Read by setMostLikelyDesigner as the name of a newly inserted designer.
     */
    public static final String DESIGNER_NAME = "Designer Name";
    /**
     * Key for the designer that setMostLikelyDesigner tallies.
     */
    public static final String DESIGNER_ID_ATTRIBUTE = "Designer Id";
    public static final String GPS_CHANGES = "Changes after GPS";
    public static final String RELATIONSHIP_STATUS = "Relationship Status";
    public static final String GOOGLE_INVITE_CLICKED = "Google Invite Clicked";
    public static final String EMPTY_ADDRESS_FIELDS = "Empty fields from Google api";
    public static final String SPLASH_SCREEN = "Splash Screen Loaded";
    public static final String PRODUCT_LISTING_MENU_TAG_CLICKED = "Product Listing Menu Tag Clicked";
    public static final String BLOCK_NAME_ATTRIBUTE = "Block Name";
    public static final String CATEGORY_LOAD_SUCCESS = "Category Load Success";
    public static final String CATEGORY_LOAD_FAILED = "Cateogry Load Failed";
    public static final String COLLECTION_NAME = "Collection Name";
    public static final String CANCELLED_ORDER = "Cancelled Order";
    public static final String PENDING_ORDER = "Pending Order";
    public static final String CONFIRMED_ORDER = "Confirmed Order";
    public static final String WHO_LIKES = "Who Likes";
    public static final String HEX_SYMBOL = "Hex Symbol";
    public static final String PRODUCT_REVIEW_CLICKED = "Product Review Clicked";

    public static final String REVIEW_LOAD_STARTED = "Paypal Review Load Started";
    public static final String REVIEW_LOAD_COMPLETE = "Paypal Review Load Complete";
    public static final String LOGIN_LOAD_STARTED = "Paypal Login Load Started";
    public static final String LOGIN_LOAD_COMPLETE = "Paypal Login Load Complete";
    public static final String SHIPPING_CHANGE_LOAD_STARTED = "Paypal Shipping Change Load Started";
    public static final String SHIPPING_CHANGE_LOAD_COMPLETE = "Paypal Shipping Change Load Completed";
    public static final String GUEST_CHECKOUT_LOAD_STARTED = "Paypal Guest Checkout Load Started";
    public static final String GUEST_CHECKOUT_LOAD_COMPLETE = "Paypal Guest Checkout Load Complete";
    public static final String PAYPAL_PAYMENT_SUCCESS = "Paypal Payment Success";
    public static final String PAYPAL_PAYMENT_USER_CANCELLED = "Paypal Payment User Cancelled";
    public static final String PAYPAL_PAYMENT_UNLIKELY_ERROR = "Paypal Payment unlikely Error";
    public static final String PAYPAL_PAYMENT_CONFIRMATION = "Paypal Payment Confirmation";
    public static final String PAYPAL_PAYMENT_INVALID_CONFIG = "Paypal Payment Invalid Configuration";
    public static final String PAYPAL_WEBVIEW_VISITED = "PayPal WebView Visited";

    public static final String GUEST_CHECKOUT = "Guest Checkout";
    public static final String APP_OPENED = "App Opened";
    public static final String WEBVIEW = "webview";
    public static final String ORDER_RETURNING_SAVE_SUCCESS = "Order Returning Save Success";
    public static final String GUEST_LOGIN = "Guest Login";
    public static final String PRODUCT_DETAIL = "ProductDetail";
    public static final String PRODUCT_CLICKED = "Product Clicked";
    /**
     * Both this and ADD_TO_WISHLIST below are matched by tagEvent for the Facebook custom event
     * and Branch.
     */
    public static final String PLACE_ORDER_CLICKED_SUCCESS = "Place Order Click Success";
    public static final String ADD_TO_WISHLIST = "Add to WishList";
    public static final String REFERRAL_MONEY_APPLY_SUCCESS = "Referral Money Apply Success";
    public static final String DESIGNER_LOAD_SUCCESS = "Designer Load Success";
    public static final String PRODUCT_TYPE = "Product Type";
    public static final String ITEM_TITLE = "Title";
    public static final String FALSE = "False";
    public static final String CONTINUE_PAYMENT_CLICK_SUCCESS = "Continue Payment Click Success";
    public static final String UNKNOWN = "Unknown";
    public static final String UNSPECIFIED = "Unspecified";
    public static final String PRODUCT_DESIGNER = "Product Designer";
    public static final String LOGIN_DONE = "Login Done";
    public static final String SCREEN_MENU = "Menu Screen";
    public static final String NOTIFICATION_BADGE_APPLIED_SUCCESSFULLY = "Notification Badge Applied Successfully";
    /**
     * Already uses underscores, so the Firebase rewrite leaves it unchanged and every tool sees
     * the same name.
     */
    public static final String QUANTITY_DROPPED_CART = "Quantity_Dropped_Cart";
    public static final String GOOGLE_LOGIN = "Google Login";
    public static final String SCREEN_SETTINGS = "Settings Screen";
    public static final String PAYMENT = "Payment";
    public static final String DESIGNER_FOLLOWERS_COUNT = "Designer Follower Count";
    /**
     * Label that getEmailIdKey returns when the user is not logged in.
     */
    public static final String GUEST_EMAIL_ID = "Guest Email Id";
    public static final String ORDER_INFO_CLICKED = "Order Information Clicked";
    public static final String SYNERA_MONEY_REMOVE_FAILED = "Synera Money Removed Failed";
    public static final String RETURN_CLICKED = "Return Clicked";
    public static final String PRODUCT_SHARE_CLICK_WITH_PERMISSION = "Product Share Clicked With Permission";
    public static final String PRODUCT_SHARE_CLICK_WITHOUT_PERMISSION = "Product Share Click Without Permission";
    public static final String SEARCH_SUGGESTION_CLICKED = "Search Suggestion Clicked";
    public static final String SCREEN_CATEGORY_MENU_SCREEN = "Single Category Menu Screen";
    public static final String FAILURE = "Failure";
    public static final String APP = "App";
    public static final String SEARCH_RESULT = "Search Result";
    public static final String PROMOTION_MESSAGE_TYPE = "Promotion Message";

    public static final String MENU_CONTACT_US_CLICKED = "Menu Contact Us Clicked";
    public static final String MENU_MY_ORDERS_CLICK = "Menu My Orders Click";
    public static final String MENU_SEARCH_CLICK = "Menu Search Click";
    public static final String MENU_CART_CLICKED = "Cart Menu Icon Clicked";
    public static final String MENU_BACK_CLICK = "Menu Back Click";
    public static final String LOGIN_INFO = "Login Info";
    public static final String LOGIN_INFO_EMAIL = "Email";
    public static final String LOGIN_INFO_FB = "Facebook";
    /**
     * Same text as GOOGLE further down.
     */
    public static final String LOGIN_INFO_GOOGLE = "Google";
    public static final String LOGIN_INFO_NA = "Could not Identify";
    public static final String CART_PRODUCT_CLICKED = "Cart Product Clicked";
    public static final String DELETE_WISHLIST_ITEM_SUCCESS = "Delete Wishlist Item Success";
    public static final String MOVE_TO_WISHLIST_SUCCESS = "Move to Wishlist Success";
    public static final String USERS_WISHLIST = "Users Wishlist Listing";
    public static final String CART_LOAD_FAILED = "Cart Load Failed";
    public static final String PRODUCT_DETAIL_LOAD_FAILED = "Product Details Load Failed";
    public static final String ORDER_DISPATCHED = "OrderDispatched";
    public static final String DELETE_WISHLIST_ITEM_FAILURE = "Delete Wishlist Item Failure";
    public static final String MOVE_TO_WISHLIST_FAILURE = "Move to Wishlist Failure";
    public static final String PRODUCTS_DETAIL = "Product Detail";
    public static final String WISHLIST_DETAIL_LOAD_SUCCCESS = "Wishlist Details Load Success";
    public static final String PURCHASED_PRODUCT_QUANTITY = "Purchased Product Quantity";
    public static final String GUEST_CHECKOUT_LOGIN = "Checkout as Guest Success";
    public static final String GUEST_CHECKOUT_LOGIN_FAILED = "Checkout as Guest Failed";
    public static final String PRODUCT_PRICE = "Product Price";
    public static final String PRODUCT_QUANTITY = "Product Quantity";
    public static final String SCREEN_MY_ACCOUNT = "MyAccount Screen";
    public static final String MY_DESIGNER_CLICK = "My Designer Click";
    public static final String OTHER_DESIGNER_CLICK = "Other Users Designer Click";
    public static final String TRACKING_LINK = "Tracking Link";
    public static final String DISPLAY_REVIEW_BLOCK = "display_review_block";
    public static final String REFERRAL = "referral";
    public static final String BRANCH_REFERRAL_CAMPAIGN = "referral_campaign";
    public static final String BRANCH_APP_SHARE = "app_share";
    public static final String BRANCH_PRODUCT_SHARE = "app_product_share";
    public static final String BRANCH_FACEBOOK_SHARE = "app_facebook_share";
    public static final String BRANCH_WISHLIST_SHARE = "app_wishlist_share";
    public static final String BRANCH_GOOGLE_SHARE = "app_google_share";
    public static final String BRANCH_DESIGNER_SHARE = "app_designer_share";
    public static final String BRANCH_CHANNEL = "android_app";

    public static final String FOLLOW_BUTTON_CLICK_SUCCESS = "Follow Button Click Success";
    public static final String DESIGNER_FOLLOWERS_LOADING_SUCCESS = "Designer's Followers Loading Success";
    public static final String DESIGNER_REVIEWS_LOADING_SUCCESS = "Designer's Reviews Loading Success";
    public static final String UNFOLLOW_BUTTON_CLICK_SUCCESS = "Unfollow Button Click Success";
    public static final String UNFOLLOW_BUTTON_CLICK_FAILURE = "Unfollow Button Click failure";
    public static final String FOLLOW_BUTTON_CLICK_FAILURE = "Follow Button Click Failure";
    public static final String DESIGNER_NEW_PRODUCTS_LOAD_SUCCESS = "Designer New Products Load Success";
    public static final String USER_PROFILE_VIEW_ADDRESS_LOAD_FAILED = "User Profile View Address Load Failed";
    public static final String USER_WISHLIST_LOAD_FAILURE = "User Wishlist Load Failure";
    public static final String DESIGNERS_LIST = "Designers List";
    public static final String FEED_PRODUCT_CLICKED = "Feed Product Clicked";
    public static final String REFERRAL_INVITE_CLICKED = "Referral Invite Clicked";
    public static final String WISHLIST_LOAD_SUCCESS = "Wishlist Products Load Success";
    public static final String QUANTITY = "Quantity";
    public static final String NUMBER_OF_IMAGES = "Number of Images";
    public static final String ADD_TO_WISHLIST_TINDER = "Add to WishList Tinder";
    public static final String REMOVE_FROM_WISHLIST_PRODUCT_LISTING = "Remove From WishList Product Listing";
    public static final String ADD_TO_WISHLIST_PRODUCT_LISTING = "Add To WishList Product Listing";
    public static final String ADD_TO_WISHLIST_DESIGNER_PRODUCT_LISTING = "Add To WishList Designer Product Listing";
    public static final String REMOVE_FROM_WISHLIST_DESIGNER_PRODUCT_LISTING = "Remove From WishList Designer Product Listing";
    public static final String RETURNABLE_PRODUCTS_LIST = "Returnable Products List";
    public static final String CONTINUE_PAYMENT_CLICKED = "Continue Payment Clicked";
    public static final String CONTINUE_PAYMENT_CLICK_FAILURE = "Continue Payment Click Failed";
    public static final String ORDER_INFO_ORDER_DETAILS = "Order Information Order Details";
    public static final String SCREEN_EXPANDING_MENU = "Expanding Menu Screen";
    public static final String MY_FOLLOWER_USER_CLICKED = "My Follower User Clicked";
    public static final String MY_FOLLOWING_USER_CLICKED = "My Following User Clicked";
    public static final String OTHER_FOLLOWER_USER_CLICKED = "Others User Follower Clicked";
    public static final String OTHER_FOLLOWING_USER_CLICKED = "Others Following User Clicked";
    public static final String FOLLOWER_USER_NAME = "Follower User Name";
    public static final String FOLLOWER_FOLLOWING_COUNT= "Follower's Following Count";
    public static final String FOLLOWER_FOLLOWERS_COUNT = "Follower's Follower Count";
    public static final String NUMBER_OF_REVIEWS = "Number of Reviews";
    public static final String NUMBER_OF_RATINGS = "Number of Ratings";
    public static final String SCREEN_PASSWORD_RESET = "Password Reset Screen";
    public static final String DESIGNERS_LIST_LOAD_SUCCESS = "Designers List Load Success";
    public static final String DESIGNERS_LIST_DESIGNER_CLICKED = "Designers List Designer Clicked";
    public static final String SCREEN_USER_FOLLOWERS = "Users Followers Screen";
    public static final String SCREEN_DESIGNER_FOLLOWERS = "Designer Followers Screen";
    public static final String BIRTHDATE = "Birthdate";
    public static final String AGE = "Age";
    public static final String SCREEN_DESIGNER_PRODUCTS_REVIEWS = "Designer Products Reviews Screen";
    public static final String DESIGNER_PRODUCTS_LOAD_SUCCESS = "Designer Products Load Success";
    public static final String REFERRAL_HOW_IT_WORKS_CLICK = "Referral How it works Cliked";
    public static final String USER_RATED_PRODUCTS_SETTINGS = "User Rated Products";
    public static final String RATING_DIALOG_DISMISSED = "Rating Dialog Dismissed";
    public static final String NOTIFICATION_SETTINGS_LOAD_SUCCESS = "Notification Settings Load Success";
    public static final String RATING_DIALOG_TYPE = "Rating Dialog Type";
    public static final String CAMPAIGN_TIMER_REMAINING_TIME = "Campaign Timer Remaining Time";
    public static final String DESIGNER_NEW_UPLOADS_SETTINGS = "Designer New Uploads";
    public static final String DESIGNER_COUPONS_SETTINGS = "Designer Coupons";
    public static final String NOTIFICATION_SETTINGS_UPDATE_SUCCESS = "Notification Settings Update Success";
    public static final String NOTIFICATION_SETTINGS_UPDATE_FAILURE = "Notification Settings Update Failure";
    public static final String PRICE_DROP_CART = "Price_Dropped_Cart";
    public static final String PRICE_DROP_WISHLIST = "Price_Dropped_Wishlist";
    public static final String QUANTITY_DROPPED_WISHLIST = "Quantity_Dropped_Wishlist";
    public static final String CURRENCY_DROPPED_CART = "Rate_Dropped_Cart";
    public static final String CURRENCY_DROPPED_WISHLIST = "Rate_Dropped_Wishlist";

    public static final String SIMILAR_PRODUCTS_LOAD_SUCCESS = "Similar Products Load Success";
    public static final String SIMILAR_PRODUCTS = "Similar Products";
    public static final String SIMILAR_PRODUCTS_LOAD_FAILED = "Similar Products Load Failed";

    public static final String SCREEN_USER_FOLLOWING = "User Following Screen";
    public static final String USER_FOLLOWING_COUNT = "User Following Count";
    public static final String USER_FOLLOWER_COUNT = "User Follower Count";
    public static final String USER_DESIGNERS_LOAD_SUCCESS = "User Designers Load Success";
    public static final String DESIGNER_SEARCH_PRODUCT_CLICKED = "Designer Searched Product Clicked";
    public static final String WEEKLY_HOT_SELLING_PRODUCT_CLICKED = "Weekly Hot Selling Product Clicked";
    public static final String USER_DESIGNERS_LOAD_FAILED = "User Designers Load Failed";
    public static final String WISHLIST_LISTING = "Wishlist Product Listing";
    public static final String WISHLIST_PRIVACY_TOGGLE_SUCCESS = "Wishlist Privacy Toggle Success";
    public static final String NOTIFICATION_SETTINGS_LOAD_FAILURE = "Notification Settings Load Failure";
    public static final String SCREEN_USER_FAVOURITE_DESIGNERS = "Users Favourite Designers Screen";
    public static final String SCREEN_MY_FOLLOWERS = "My Followers Screen";
    public static final String SCREEN_MY_FOLLOWINGS = "My Following Screen";
    public static final String SCREEN_MY_FAVOURITE_DESIGNERS = "My Favourite Designers Screen";
    public static final String WISHLIST_PRIVACY_TOGGLE_CLICK = "Wishlist Privacy Toggle Click";
    public static final String PRODUCT_DETAIL_VISITED = "Product Detail Visited";
    public static final String WISHLIST_PRIVACY_TOGGLE_FAILURE = "Wishlist Privacy Toggle Failure";
    public static final String USER_WISHLIST_LOAD_SUCCESS = "User Wishlist Load Success";
    public static final String SCREEN_WISHLIST = "Wishlist Screen";
    public static final String USER_WISHLIST_SETTINGS = "User Wishlist";
    public static final String REMOVE_FROM_WISHLIST = "Remove from WishList";
    public static final String ADD_TO_WISHLIST_FAILED = "Add to WishList Failed";
    public static final String REMOVE_FROM_WISHLIST_FAILED = "Remove from Wishlist Failed";

    public static final String DEEP_LINK = "Deep Link";
    public static final String WEB_DEEP_LINK = "Web Deep Link";
    public static final String DEFERRED_DEEP_LINK = "Deferred Deep Link";
    public static final String BRANCH_TIME = "Branch Duration";
    public static final String FIREBASE_TIME = "Firebase Duration";

    public static final String REFUND_TYPES = "Refund Types";
    public static final String FEEDS_LIST = "Feeds List";
    public static final String FEEDS_LOADED_SUCCESS = "Feeds Load Success";
    public static final String FEEDS_LOAD_FAILURE = "Feeds Load Failure";
    public static final String FEED_PRODUCT_SHARE_CLICK = "Feed Product Share Click";

    public static final String FEED_PRODUCT_ADDED_TO_WISHLIST = "Feed Product Added To Wishlist";
    public static final String FEED_PRODUCT_REMOVE_FROM_WISHLIST = "Feed Product Removed from Wishlist";
    public static final String FEED_PRODUCT_DESIGNER_CLICKED = "Feed Product Designer Clicked";
    public static final String DESIGNER_UNFOLLOW_CLICK = "Designer Unfollow Click";
    public static final String DESIGNER_FOLLOW_CLICK= "Designer Follow Click";
    public static final String DESIGNER_FOLLOW_SUCCESS = "Designer Follow Success";
    public static final String DESIGNER_FOLLOW_FAILURE = "Designer Follow Failure";
    public static final String DESIGNER_UNFOLLOW_SUCCESS = "Designer UnFollow Success";
    public static final String DESIGNER_UNFOLLOW_FAILURE = "Designer UnFollow Failure";
    public static final String DESIGNER_COUPON_CODE = "Designer Coupon Code";
    public static final String DESIGNER_CITY = "Designer City";
    public static final String DESIGNER_COUPON_LOAD_SUCCESS = "Designer Coupon Load Success";
    public static final String DESIGNER_COUPON_CLICKED = "Designer Coupon Clicked";
    public static final String DESIGNER_COUPON_DESIGNER_CLICKED = "Designer Coupon Designer Clicked";

    public static final String ORDER_DETAILS_RETURN_BUTTON_CLICKED= "Order Details Return Button Clicked";

    public static final String ORDER_NOTIFICATION_RATE_THE_PRODUCT_CLICKED = "Order Notification Rate The Product Clicked";
    public static final String ORDER_NOTIFICATION_RETURN_BUTTON_CLICKED = "Order Notification Return Button Clicked";

    public static final String SHARE_PRODUCT_WITH_IMAGE = "Share Product With Image";
    public static final String MY_LOCATION_CLICKED = "My Location Clicked";
    public static final String SEARCH_LOCATION_CLICKED = "Search Location Clicked";
    public static final String FOLLOWERS_WISHLIST_NOTIFICATION_CLICKED = "Following Notification Wishlist Product Clicked";
    public static final String FOLLOWING_WISHLIST_NOTIFICATION_MORE_CLICKED = "Following Notification Wishlist More Cliked";
    public static final String FOLLOWING_WISHLIST_NOTIFICATION_LOAD_SUCCESS = "Following Wishlist Notification Load Success";

    public static final String FOLLOWING_RATED_NOTIFICATION_PRODUCT_CLICKED = "Following Notification Rated Product Clicked";
    public static final String FOLLOWINGT_RATED_NOTIFICATION_MORE_REVIEWS_CLICKED = "Following Notification Rated Product Reviews Clicked";
    public static final String FOLLOWER_REVIEW_NOTIFICTION_PRODUCT = "Follower Rating Notification Product";
    public static final String FOLLOWER_WISHLIST_NOTIFICATION_PRODUCT = "Follower Wishlist Notification Product";
    public static final String ORDER_NOTIFICATION_ORDER_ID = "Order Notification Order Id";
    public static final String ORDER_NOTIFICATION_LINE_ITEM = "Order Notification Line Item";
    public static final String ORDER_NOTIFICATION_DESIGNER_ORDER_ID = "Order Notification Designer Order Id";
    public static final String ORDER_NOTIFICATION_DESIGN_ID = "Order Notification Design Id";
    public static final String FOLLOWERS_RATING = "followers_ratings";
    public static final String FOLLOWERS_WISHLIST = "followers_wishlist";
    public static final String NPS_FEEDBACK = "NPS_FeedBack";

    public static final String RETURN_REASONS_RETURN_PRODUCT_CLICKED = "Return Reasons Return Product Clicked";
    public static final String RETURN_REASON_ORDER_ID = "Return Reason Order Id";
    public static final String RETURN_REASON_LINEITEM = "Return Reason LineItem";
    public static final String RETURN_REASON_DESIGNER_ORDER_ID = "Return Reason Designer Order Id";
    public static final String RETURN_REASON_NOTE = "Return Reason Note";
    public static final String RETURN_DISPATCH_DETAILS_CHOICE = "Return Dispatch Details Choice";
    public static final String RETURN_DISPATCH_DETAILS_SUBMIT_CLICKED = "Return Dispatch Details Submit Clicked";
    public static final String RETURN_DISPATCH_DETAILS_SUBMIT_SUCCESS = "Return Dispatch Details Submit Success";
    public static final String RETURN_DISPATCH_DETAILS_SUBMIT_FAILURE = "Return Dispatch Details Submit Failure";
    public static final String RETURN_DISPATCH_DETAILS_REASON = "Return Dispatch Details Reason";
    public static final String RETURN_DISPATCH_DETAILS_TRACKING_NUMBER = "Return Dispatch Details Tracking Number";
    public static final String RETURN_DISPATCH_DETAILS_COURIER_COMPANY = "Return Dispatch Details Courier Company";
    public static final String RETURN_DISPATCH_DETAILS_NOTES = "Return Dispatch Details Notes";
    public static final String RETURN_DISPATCH_DETAILS_ORDER_ID = "Return Dispatch Details Order Id";
    public static final String RETURN_DISPATCH_DETAILS_LINEITEM_ID = "Return Dispatch Details LineItem Id";
    public static final String RETURN_DISPATCH_DETAILS_DESIGNER_ORDER_ID = "Return Dispatch Details Designer Order Id";
    public static final String RETURN_DISPATCH_DETAILS_LATER_CLICKED = "Return Dispatch Details Later Clicked";
    public static final String RETURN_DISPATCH_DETAILS_LATER_SUCCESS = "Return Dispatch Details Later Success";
    public static final String RETURN_DISPATCH_DETAILS_LATER_FAILURE = "Return Dispatch Details Later Failure";
    public static final String ORDER_RETURNING_SAVE_FAILURE = "Order Returning Save Failure";
    public static final String ORDER_RETURNING_SAVE_BUTTON_CLICKED = "Order Returning Save Button Clicked";
    public static final String ORDER_RETURNING_RETURN_TYPE = "Order Returning Return Type";
    public static final String ORDER_RETURNING_COURIER_COMPANY = "Order Returning Courier Company";
    public static final String ORDER_RETURNING_TRACKING_NUMBER = "Order Returning Tracking Number";
    public static final String ORDER_RETURNING_RETURN_ORDER_ID = "Order Returning Return Order Id";
    public static final String ORDER_RETURNING_UPDATE_REQUEST_OBJECT = "Order Returning Update Request Object";
    public static final String ORDER_RETURNING_HELP_BUTTON_CLICKED = "Order Returning Help Button Clicked";
    public static final String ORDER_INFO_DESIGNER_ORDER = "Order Information Designer Order";
    public static final String ORDER_INFO_LOAD_FAILED = "Order Information Load Failed";
    public static final String ORDER_INFO_LOAD_SUCCESS = "Order Information Load Success";
    public static final String ORDER_RETURNING_RETURNS_LOADED = "Order Returning Returns Loaded";
    public static final String ORDER_RETURNING_RETURNS_LOADING_FAILED = "Order Returning Returns Loading Failed";
    public static final String ORDER_RETURNING_RETURN_PRODUCT_TITLE = "Order Returning Return Product Title";
    public static final String ORDER_DETAILS_RETURN_ORDER_ID = "Order Details Return Order ID";
    public static final String ORDER_DETAILS_RETURN_DESIGNER_ORDER_ID = "Order Details Return Designer Order ID";
    public static final String ORDER_DETAILS_RETURN_LINEITEM = "Order Details Return Line Item";
    public static final String SCREEN_ORDER_INFORMATION = "Order Information Screen";
    public static final String RETURN_REASONS_LOADING_FAILED = "Return Reasons Loading Failed";
    public static final String RETURN_REASONS_LOADED = "Return Reasons Loaded Successfully";
    public static final String RETURN_SUCCESS= "Return Success";
    public static final String NEW_COUPON = "new_coupons";
    public static final String EXPANDING_MENU_ITEM_CLICKED = "Expanding Menu Item Clicked";
    public static final String SEND_FEEDBACK_CLICKED = "Send Feedback Clicked";
    public static final String DESIGN_NAME = "Design Name";
    public static final String DESIGN_ID = "Design Id";
    public static final String OFFERS = "Offers";
    public static final String SCREEN_SEARCH_RESULTS = "Search Results Screen";
    public static final String SCREEN_PRODUCT_LISTING = "Product Listing Screen";
    public static final String SCREEN_ZOOM_IN_OUT_PRODUCT_IMAGE = "Zoom In & Out Product Screen";
    public static final String PRODUCT_DETAIL_SHARE_PRODUCT_CLICKED = "Product Detail Share Product Clicked";
    public static final String ORDER_LTV = "Order LTV";
    public static final String NON_RETURNABLE_REASON = "Non Returnable Reason";
    public static final String RETURN_REASON = "Return Reason";
    public static final String REGISTER_SCREEN = "Register Screen";
    public static final String OFFER_DISCOUNT = "Offer Discount";
    public static final String OFFER_END_DATE = "Offer End Date";
    public static final String PRODUCT_LISTING_VISITED = "Product Listing Visited";
    public static final String CUSTOM_ONBOARDING = "Custom OnBoarding";
    public static final String PRIVACY_CLICKED = "Privacy Policy Clicked";
    public static final String GOOGLE_INVITE_DISMISSED = "Google Invite Dismissed";
    public static final String SCREEN_USER_PROFILE = "User Profile Screen";
    public static final String FEED_PRODUCT_REVIEW_CLICKED = "Feed Product Review Cliked";
    public static final String GOOGLE_INVITE_USER_COUNT = "Google Friends Invite Count";
    public static final String SCREEN_RANGE_FILTER_PRODUCT = "Range Filter Screen";
    public static final String SCREEN_FILTER_PRODUCTS = "Filter Products Screen";
    public static final String SCREEN_ID_FILTER = "Id Filter Screen";
    public static final String SHOW_NOTIFICATIONS_CLICKED = "Show Notifications Clicked";
    public static final String SHOW_NOTIFICATIONS = "Show Notifications";
    public static final String APPLIED_SORT = "Applied Sort";
    public static final String APPLIED_FILTERS = "Applied Filters";
    public static final String CAMPAIGN_TIMER_FEATURE_FLAG_STATUS = "Campaign Timer Feature Flag Status";
    public static final String DESIGNER_RATING = "Designer Rating";
    public static final String RATE_OR_FEEDBACK_TO_SHOW = "rateOrFeedbackToShow";
    public static final String RATE_5_STARS_TO_SHOW = "rate5StarsToShow";
    public static final String EXPERIMENTAL_RATING_DIALOG = "Experimental rating dialog";
    public static final String CART_LOAD = "Cart Load";
    public static final String NON_COD_ITEMS = "Non COD Items";
    /**
     * Suffix joined after the payment option or pay type by the create-order failure tag getters.
     */
    public static final String CREATE_ORDER_FAILED = "Create Order Failed";
    /**
     * Suffix for the success tags, which gives, for example, "COD Create Order Success" when the
     * prefix is "COD".
     */
    public static final String CREATE_ORDER_SUCCESS = "Create Order Success";
    public static final String WALLET_LOAD_FAILED= "Wallet Load Failure";
    /**
     * App intro label. The resource-backed APP_INTRO near the top is a separate value read from
     * resources.
     */
    public static final String APP_INTRO_SATE = "App Intro";
    public static final String PRODUCT_DISCOUNT_PERCENT = "Product Discount Percent";
    /**
     * Plain names; nothing in this class uses them, and the getters above return their JSON
     * without any such key.
     */
    public static final String MOST_LIKELY_TO_BUY_PRODUCT = "mostLikelyToBuyProduct";
    public static final String MOST_LIKELY_TO_BUY_CATEGORY = "mostLikelyToBuyCategory";
    public static final String MOST_LIKELY_TO_BUY_DESIGNER = "mostLikelyToBuyDesigner";
    public static final String MOST_LIKELY_TO_BUY_DESIGNER_LIST = "mostLikelyToBuyDesignerList";
    public static final String MOST_LIKELY_PRODUCT_THRESHOLD_TIME_KEY = "Most Likely Product Threshold Time";
    public static final String MOST_LIKELY_CATEGORY_THRESHOLD_TIME_KEY = "Most Likely Category Threshold Time";
    /**
     * 24*60*60*1000 = 86,400,000 is computed in int, where it fits, and is then widened to double.
     */
    public static final double ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
    /**
     * ONE_DAY_IN_MILLISECONDS is a double, so 90 * 86,400,000 = 7,776,000,000 is worked out in
     * double and does not overflow, even though it is larger than the int maximum of about 2.1
     * billion. Nothing in this class compares timestamps against it.
     */
    public static final double MOST_LIKELY_CATEGORY_THRESHOLD_TIME_VALUE = 90 * ONE_DAY_IN_MILLISECONDS;
    /**
     * Same 90-day span as the category threshold; the two constants can be changed independently.
     */
    public static final double MOST_LIKELY_PRODUCT_THRESHOLD_TIME_VALUE = 90 * ONE_DAY_IN_MILLISECONDS;
    public static final String PAYTM_PAYMENT_USER_CANCELLED = "Paytm Payment User Cancelled";
    public static final String VARIANT_SIZE = "Product Variant Size";
    public static final String MIN_CART_VALUE_STRING = "Min Cart Value String";
    public static final String PRODUCT_OFFER = "Product Offer";
    public static final String EXPERIMENTAL_RATING = "Experimental Rating";
    public static final String EXPERIMENTAL_RATING_FEEDBACK = "Experimental Rating Feedback";
    public static final String NPS_FEEDBACK_SUBMIT = "NPS Feedback Submit";
    public static final String NPS_FEEDBACK_STATUS = "NPS Feedback Status";
    public static final String PRODUCT_DISCOUNT_PRICE = "Product Discount Price";
    public static final String DESIGNER_NEW_PRODUCTS_LOAD_FAILURE = "Designer New Products Load Failure";
    public static final String PRODUCT_DETAIL_PAYMENTS_SEEN = "Product Detail Payments Seen";
    public static final String PRODUCT_DETAIL_RETURNS_SEEN = "Product Detail Returns Seen";
    public static final String PRODUCT_DETAIL_SHIPPING_SEEN = "Product Detail Shipping Seen";
    public static final String PRODUCT_DETAIL_STITCHING_SEEN = "Product Detail Stitching Seen";
    public static final String SELECTED_ADDON = "Selected Addon";
    public static final String SELECTED_STITCHING_SIZES = "Selected Stitching Options";
    public static final String PRODUCT_DETAIL_SPECIFICATIONS_TABS_LOAD_SUCCESS = "Product Detail Specifications Tabs Load Success";
    public static final String PRODUCT_DETAIL_SPECIFICATIONS_TABS_LOAD_FAILURE = "Product Detail Specifications Tabs Load Failure";
    public static final String PRODUCT_DETAIL_SPECIFICATION_SEEN = "Product Detail Specification Seen";
    public static final String ORDER_ON_WHATSAPP_IN_PRODUCT_DETAIL_CLICKED = "Order on whatsapp in product detail clicked";
    public static final String REWARD_INFO_LOAD_SUCCESS = "Reward Rules Load Success";
    public static final String REWARD_INFO_LOAD_FAILED = "Reward Rules Load Failed";
    public static final String REFER_AND_EARN_RULES_LOAD_FAILED = "Refer and Earn Rules Load Failed";
    public static final String REFER_AND_RULES_LOAD_SUCCESS = "Refer and Earns Rules Load Success";
    /**
     * Same text as REFER_AND_EARN_CAMPAIGN.
     */
    public static final String REFER_AND_EARN = "refer_and_earn";
    public static final String DESIGNER_LOAD_FAILURE = "Designer Load Failure";
    public static final String DESIGNER_OFFERS_VISITED = "Designer Offer Visited";
    public static final String DESIGNER_OFFER_CLICKED = "Designer Offer Clicked";
    public static final String DESIGNER_OFFER_LOAD_SUCCESS = "Designer Offer Load Success";
    public static final String DESIGNER_OFFER_LOAD_FAILED = "Designer Offer Load Failed";
    public static final String COD_VISITED = "COD Visited";
    public static final String FOLLOWING_USERS_LIST_LOAD_SUCCESS = "Following Users List Load Success";
    public static final String FOLLOWING_USERS_LIST_LOAD_FAILURE = "Following Users List Load Failure";
    public static final String FOLLOWING_FOLLOWERS_COUNT = "Following's Follower Count";
    public static final String FOLLOWING_FOLLOWING_COUNT = "Following's Following Count";
    public static final String WALLET_SYNERA_MONEY = "Wallet Synera Money";
    public static final String WALLET_REFERRAL_MONEY = "Wallet Referral Money";
    public static final String CANCELLED_ORDERS_LOAD_SUCCESS = "Cancelled Orders Load Success";
    public static final String CANCELLED_ORDERS_LOAD_FAILED = "Cancelled Orders Load Failed";
    public static final String QUICK_COD_BUTTON_BOTTOM = "Quick COD Button Bottom";
    public static final String GOOGLE_APP_INVITE = "Google App Invite";
    public static final String USER_NAME = "User Name";
    public static final String FIRST_NAME = "First Name";
    public static final String LAST_NAME = "Last Name";
    public static final String AMOUNT = "Amount";
    public static final String QUICK_COD_CLICK_FAILED = "Quick Cod Click Failed";
    public static final String ORDER_TYPE = "Order type";
    public static final String PAYMENT_METHOD = "Payment Method";
    public static final String PAYMENT_MODE = "Payment Mode";
    public static final String QUICK_COD_OTHER_PAYMENTS_REDIRECT = "Quick COD to Other Payments Redirected";
    public static final String CART_LOAD_FAILURE = "Cart Load Failure";
    public static final String CREATE_ORDER_CLICKED = "Create Order Clicked";
    public static final String QUICK_COD_CREATE_ORDER_SUCCESS = "Quick COD Create Order Success";
    public static final String QUICK_COD_CREATE_ORDER_FAILED = "Quick COD Create Order Failed";
    public static final String INR_PRODUCT_DISCOUNT_PRICE = "Product Discount Value";
    public static final String SYNERA_MONEY_APPLY_FAILED = "Synera Money Apply Failed";
    public static final String ORDER_CURRENCY_SYMBOL = "Order Currency Symbol";
    public static final String ORDER_CURRENCY_TOTAL = "Order Currency Total";
    public static final String WALLET_DISCOUNT = "Wallet Discount";
    public static final String CURRENCY_SYMBOL = "Currency Symbol";
    public static final String STORED_CARDS = "Stored Cards";
    /**
     * Same text as SCREEN_STATE_LIST, so the two screens cannot be told apart once sent.
     */
    public static final String SCREEN_COUNTRY_LIST = "State List Screen";
    public static final String SCREEN_CREDIT_CARD_DETAIL = "Credit Card Detail Screen";
    public static final String SCREEN_ORDERS_LIST = "Orders List Screen";
    public static final String NOTIFICATION_BADGE_REMOVE_FAILED = "Notification Badge Removed Failed";
    public static final String NOTIFICATION_BADGE_APPLY_FAILED = "Notification Badge Apply Failed";
    public static final String SCREEN_ORDER_STATUS = "Order Status Screen";
    public static final String SCREEN_ORDER_DETAILS = "Order Details Screen";
    public static final String TOTAL_QUANTITY = "Total Quantity";
    public static final String PINCODE_DONE_CLICKED = "Pincode done clicked";
    public static final String PINCODE_CANCEL_CLICKED = "Pincode cancel clicked";
    public static final String FOLLOWING_NAME = "Following's Name";
    public static final String FOLLOWING_USER_FOLLOWERS = "Following's Followers";
    public static final String FOLLOWING_USER_FOLLOWING = "Following's Following";
    public static final String FOLLOWING_USER_DESIGNERS = "Following's Designers";
    public static final String FOLLOWING_GENDER = "Following's Gender";
    public static final String FOLLOWING_ID = "Following's Id";

    public static final String RATE_PRODUCT_SUCCESS = "Product Rate Success";
    public static final String RATE_PRODUCT_FAILURE = "Product Rate Failure";
    public static final String RATE_PRODUCT_FAIL_RESPONSE = "Rate Product Fail Response";

    public static final String INTERNET_CONNECTION_QUALITY = "User Internet Connection Quality";

    public static final String REQUEST_BODY = "Request Body";
    public static final String REQUEST_PARAMS = "Request Params";
    public static final String REQUEST_URL = "Request URL";
    /**
     * Same text as REQUEST_URL.
     */
    public static final String REQUEST = "Request URL";
    public static final String CHILD_MENU_ITEM = "Child Menu Item";
    public static final String CHILD_MENU_ITEM_CLICKED = "Child Menu Item Clicked";
    public static final String HOME_MENU_TAG_CLICKED = "Home Menu Tag Clicked";
    public static final String SUB_CATEGORY_MENU_TAG_CLICKED = "Sub Category Menu Tag Clicked";
    public static final String CHILD_MENU_ITEM_NAME = "Child Menu Item Name";
    public static final String CHILD_TAG = "Child Tag";
    public static final String TEXT = "Text";

    public static final String ADDRESS_EDIT_FAILED = "Edit Address Failed";
    public static final String ADDRESS_SAVE_FAILED = "Address Save Failed";
    public static final String ADD_TO_CART_CLICK_FAILED = "Add To Cart Click Failed";
    public static final String ADD_TO_WISHLIST_DESIGNER_PRODUCT_LISTING_FAILED = "Add To WishList Designer Product Listing Failed";
    public static final String ADD_TO_WISHLIST_FAILED_TINDER = "Add to WishList Failed Tinder";
    public static final String ADD_TO_WISHLIST_FROM_NOTIFICATION = "Added to Wishlist From Notification";
    public static final String ADD_TO_WISHLIST_PRODUCT_LISTING_FAILED = "Add To WishList Product Listing Failed";
    public static final String ADD_TO_WISHLIST_SEARCH_RESULTS = "Add To WishList Search Results";
    public static final String ADD_TO_WISHLIST_SEARCH_RESULTS_FAILED = "Add To WishList Search Results Failed";
    public static final String API = "Api";
    public static final String BANK_DEPOSIT = "Bank Deposit";
    public static final String BANK_DEPOSIT_CLICKED = "Bank Deposit Clicked";
    public static final String BANK_DEPOSIT_VISITED = "Bank Deposit Visited";
    public static final String BLOCKS_LOADED = "Blocks Loaded";
    public static final String BLOCK_KEY_ATTRIBUTE = "Block Key";
    public static final String BLOCK_VALUE_ATTRIBUTE = "Block Value";
    public static final String BUNDLE_FROM = "bundleFrom";
    public static final String BUY_NOW_CLICKED = "Buy Now Clicked";
    public static final String BUY_NOW_CLICK_FAILED = "Buy Now Click Failed";
    /**
     * Matched by tagEvent together with ADD_TO_CART_CLICK_SUCCESS for the standard added-to-cart
     * event.
     */
    public static final String BUY_NOW_CLICK_SUCCESS = "Buy Now Click Success";
    public static final String CACHED_BLOCKS_SHOWN = "Cached Blocks Shown";
    public static final String CARD_PAYMENT = "Card Payment";
    public static final String CART_ACTIVITY_NAME = "Cart Activity Name";
    public static final String CART_REFER_AND_EARN_CLICKED = "Cart Refer and Earn Clicked";
    public static final String CART_UPDATION_FAILED = "Cart Updation Failed";
    public static final String CART_UPDATION_SUCCESS = "Cart Updation Success";
    public static final String CBD = "CBD";
    public static final String CBD_CLICKED = "CBD Clicked";
    public static final String CBD_VISITED = "CBD Visited";
    public static final String CELL_NUMBER = "Cell Number";
    public static final String CHARGED_ID = "Charged ID";
    public static final String CLEVERTAP = "Clevertap";
    public static final String COMPLETED_RETURNS_LOAD_FAILURE = "Completed Returns Load Failure";
    public static final String COMPLETED_RETURNS_LOAD_SUCCESS = "Completed Returns Load Success";
    public static final String CONFIRMED_ORDERS_LOAD_FAILED = "Confirmed Orders Load Failed";
    public static final String CONFIRMED_ORDERS_LOAD_SUCCESS = "Confirmed Orders Load Success";
    public static final String CONNECTION_ESTABLISHED = "connection_established";
    public static final String CONTACT_US_CLICKED = "Contact Us Clicked";
    public static final String CURRENCY_TOTAL = "Currency Total";
    public static final String CURRENT_LOCATION = "Current Location";
    public static final String CURRENT_TIME = "Current Time";
    /**
     * Map key written by setLastPushReceivedDateLocalyticsProfileAttribute for the formatted date
     * string.
     */
    public static final String DATE_OF_LAST_NOTIFICATION = "Date of Last Notification Received";
    /**
     * Key for both the Localytics profile attribute and the midnight date string in the push-date
     * method. Its text differs from DATE_OF_LAST_NOTIFICATION only by the trailing "Received".
     */
    public static final String DATE_OF_LAST_PUSH = "Date of Last Notification";
    /**
     * Same text as the literal tag in log(). log() uses the literal, so changing this constant
     * does not change log().
     */
    public static final String DEBUG_LOGGING = "debuglogging";
    public static final String DELETE_WISHLIST_ITEM = "Delete Wishlist Item";
    public static final String DESCRIPTION = "Description";
    public static final String DESIGNERS_LIST_LOAD_FAILED = "Designers List Load Failed";
    public static final String DESIGNER_COUPON_LOAD_FAILURE = "Designer Coupon Load Failure";
    public static final String DESIGNER_DESIGN_COUNT = "Designers Designs Count";
    public static final String DESIGNER_FOLLOWERS_LOADING_FAILED = "Designer's Followers Loading Failed";
    /**
     * Same text as DESIGNER_CITY.
     */
    public static final String DESIGNER_LOCATION = "Designer City";
    public static final String DESIGNER_NEW_PRODUCTS_MORE_CLICKED = "Designer New Products More Clicked";
    public static final String DESIGNER_PAGE = "Designer Page";
    public static final String DESIGNER_PAGE_USER_FOLLOW_CLICK = "Designer Page User Follow Click";
    public static final String DESIGNER_PAGE_USER_UNFOLLOW_CLICK = "Designer Page User Unfollow Click";
    public static final String DESIGNER_PRODUCTS = "Designer Products";
    public static final String DESIGNER_PRODUCTS_LISTING = "Designer Product Listing";
    public static final String DESIGNER_PRODUCTS_LOAD_FAILURE = "Designer Products Load Failure";
    public static final String DESIGNER_PRODUCT_CLICKED = "Designer Product Clicked";
    public static final String DESIGNER_REVIEWS_LOADING_FAILED = "Designer's Reviews Loading Failed";
    public static final String DESIGNER_TOTAL_DESIGNS = "Designer's Designs Quantity";
    public static final String DESIGNER_TOTAL_FOLLOWERS = "Designer's Followers Count";
    public static final String DESIGNER_WEEKLY_HOT_SELLING_SETTINGS = "Designer Weekly Hot Selling";
    public static final String DESIGN_RATING = "Design Rating";
    public static final String DEVICE_ID = "Device Id";
    public static final String DIFFERENT_BILLING_SHIPPING_SAVE_FAILED = "Different Billing Shipping Save Failed";
    public static final String DISPLAY_NEW_RATING = "display_new_rating";
    public static final String DO_NOTHING = "do_nothing";
    public static final String EDIT_ADDRESS_CLICKED = "Edit Address Clicked";
    public static final String EMAIL = "email";
    public static final String EXPANDING_MENU_ITEM_NAME = "Expanding Menu Item Name";
    public static final String FEED = "Feed";
    public static final String FOLLOWERS_DESIGNER_COUNT = "Followers Deisigner Count";
    public static final String FOLLOWERS_LIST_LOAD_FAILED = "Followers List Load Failed";
    public static final String FOLLOWERS_LIST_LOAD_SUCCESS = "Followers List Load Success";
    public static final String FOLLOWING_DESIGNER_COUNT = "Following Deisigner Count";
    public static final String FOLLOWING_NOTIFICATION_RATED_PRODUCT_USER_CLICKED = "Following Notification Rated Products User Clicked";
    public static final String FOLLOWING_NOTIFICATION_WISHLIST_USER_CLICKED = "Following Notification Wishlist User Clicked";
    public static final String FOLLOWING_RATING_LOAD_FAIL = "Following Ratings Notification Load Failed";
    public static final String FOLLOWING_RATING_LOAD_SUCESS = "Following Ratings Notification Load Success";
    public static final String FOLLOWING_USER_NAME = "Following user Name";
    public static final String FOLLOWING_WISHLIST_NOTIFICATION_LOAD_FAILED = "Following Wishlist NOtification Load Failed";
    public static final String GENDER = "Gender";
    /**
     * Same text as LOGIN_INFO_GOOGLE.
     */
    public static final String GOOGLE = "Google";
    public static final String GOOGLE_INVITES_IDS = "Invited Friends Id";
    public static final String HAD_NOTIFICATION_BADGE = "Had Notification Badge";
    public static final String HOME = "Home";
    public static final String HOME_BANNER_CLICKED = "Banner Clicked";
    public static final String HOME_BLOCK_CLICKED = "Block Clicked";
    public static final String HOME_BLOCK_VISITED = "Home Block Visited";
    public static final String HOME_LAND = "Home Land";
    public static final String HOME_SCREEN_VISITED = "Home Screen Visited";
    public static final String HOME_TAG = "tags";
    /**
     * Key for the hour, from 0 to 23, that the push-date method adds.
     */
    public static final String HOUR_OF_LAST_NOTIFICATION = "Hour of Last Notification";
    /**
     * Same text as CATEGORY_LANDING_PAGE.
     */
    public static final String LANDING_PAGE = "landing_page";
    public static final String LINEITEM_FEEDBACK = "LineItem Feedback";
    public static final String LOCALYTICS = "localytics";
    /**
     * Same text as SCREEN_LOGIN_DIALOG.
     */
    public static final String LOGIN_DIALOG = "Login Dialog";
    public static final String LOGIN_SOURCE = "Login Source";
    public static final String LOGOUT_DONE = "Logout Done";
    public static final String LOGOUT_INFO = "Logout Info";
    public static final String MARK_DEFAULT_ADDRESS_FAILED = "Mark As Default Address Failed";
    public static final String MENU_ITEM = "Menu Item";
    public static final String MENU_ITEM_CLICKED = "Menu Item Clicked";
    public static final String MENU_ITEM_NAME = "Menu Item Name";
    public static final String MENU_OPTION = "Menu Option";
    public static final String MENU_TAG = "Menu Tag";
    public static final String MESSAGE = "message";
    public static final String MIN_CART_VALUE_SHOWN = "Min Cart Value Shown";
    public static final String NEW_DESIGNER_PRODUCTS = "new_uploads";
    public static final String NOTIFICATIONS_LIST = "Notifications List";
    public static final String NOTIFICATION_CONTENT = "Notification Content";
    public static final String NOTIFICATION_RECIEVED = "Notification Recieved";
    public static final String NOTIFICATION_TITLE = "Notification Title";
    public static final String NOT_APPLICABLE = "Not Applicable";
    public static final String NOT_AVAILABLE = "Not Available";
    public static final String NUMBER_OF_MILLISECONDS_TAKEN = "Number of milliseconds Taken";
    public static final String NUMBER_OF_ORDERS = "Number of Orders";
    public static final String OFFER = "Offer";
    public static final String ORDER_DELIVERED = "Rate&Review";
    public static final String ORDER_DETAIL = "OrderDetail";
    public static final String ORDER_HEX_SYMBOL = "Order Currency";
    public static final String ORDER_INR_TOTAL = "Order INR Total";
    public static final String ORDER_LOADING_FAILED = "Order Loading Failed";
    public static final String ORDER_LOADING_SUCCESS = "Order Loading Success";
    public static final String ORDER_NUMBER_BUNDLE_KEY = "orderNumber";
    public static final String PAYMENT_CANCELLED = "Payment Cancelled";
    public static final String PAYMENT_FAILED = "Payment Failed";
    public static final String PAYMENT_OPTIONS_AVAILABLE = "Available Payment Options";
    public static final String PAYMENT_OPTIONS_CLICKED = "Payment Options Clicked";
    public static final String PAYMENT_OPTIONS_LOADED = "Payment Options Loaded";
    public static final String PAYMENT_OPTIONS_VISITED = "Payment Options Visited";
    public static final String PAYMENT_QUERY_CLICKED = "Payment Query Clicked";
    /**
     * Matched by tagEvent for the Facebook custom event and Branch.
     */
    public static final String PAYMENT_SUCCESS = "Payment Success";
    public static final String PAYPAL = "Paypal";
    public static final String PAYPAL_CARD = "Paypal Card";
    public static final String PAYU_CARD_DETAILS_VISITED = "Payu Card Details Visited";
    public static final String PAYU_CARD_PAY_NOW_CLICKED = "Payu Card Pay Now Clicked";
    public static final String PAYU_MONEY = "Payu Money";
    public static final String PAYU_NB_PAY_NOW_CLICKED = "Payu NetBank Pay Now Clicked";
    public static final String PAYU_NET_BANKING_VISITED = "Payu Net Banking Visited";
    public static final String PAYU_PAY_NOW_CLICKED = "Payu Pay Now Clicked";
    public static final String PAYU_STORED_CARD_VISITED = "Payu Stored Card Visited";
    public static final String PENDING_ORDERS_LOAD_FAILED = "Pending Orders Load Failed";
    public static final String PENDING_ORDERS_LOAD_SUCCESS = "Pending Orders Load Success";
    /**
     * Of the place-order names, only PLACE_ORDER_CLICKED_SUCCESS, "Place Order Click Success", is
     * matched by tagEvent. This one and PLACE_ORDER_CLICKED_EVENT are not.
     */
    public static final String PLACE_ORDER_CLICKED = "Place Order Click";
    public static final String PLACE_ORDER_CLICKED_EVENT = "Place Order Clicked";
    public static final String PLACE_ORDER_CLICKED_FAILURE = "Place Order Click Failure";
    public static final String PRICE_DROP_CART_FRAGMENT = "Price Dropped Cart";
    public static final String PRICE_DROP_CART_SETTINGS = "Price Drop Cart";
    public static final String PRICE_DROP_WISHLIST_SETTINGS = "Price Drop Wishlist";
    public static final String PRODUCTS_LISTING = "Product Listing";
    public static final String PRODUCT_CATEGORY = "Product Category";
    public static final String PRODUCT_DESIGNER_CLICK = "Product Designer Click";
    public static final String PRODUCT_DETAIL_LOAD = "Product Detail Load";
    /**
     * "productId" is the same text as the product column read in setMostLikelyProduct, but that
     * method uses its own literal, not this constant.
     */
    public static final String PRODUCT_ID = "productId";
    public static final String PRODUCT_LISTING = "ProductListing";
    public static final String PRODUCT_LISTING_LOAD_FAILED = "Product Listing Load Failed";
    public static final String PRODUCT_LISTING_LOAD_SUCCESS = "Product Listing Load Success";
    public static final String PRODUCT_PURCHASE_FAILURE = "Product Purchase Failure";
    public static final String PRODUCT_PURCHASE_SUCCESS = "Product Purchase Success";
    public static final String PRODUCT_PURCHASE_TOTAL = "Product Purchase Total";
    public static final String PRODUCT_TITLE = "productTitle";
    public static final String PUSH_IMAGE_HANDLER = "PushImageHandler";
    public static final String PUSH_NOTIFICATION = "Push Notification";
    public static final String QUANTITY_DROP_CART_SETTINGS = "Quantity Drop Cart";
    public static final String QUANTITY_DROP_WISHLIST_SETTINGS = "Quantity Drop Wishlist";
    public static final String RECENTS_LOAD_SUCCESS = "Recent Products Load Success";
    public static final String REFERRAL_INVITE_CHANNEL = "Referral Invite Channel";
    public static final String REFERRAL_MONEY_APPLY_FAILED = "Referral Money Apply Failed";
    public static final String REFERRAL_MONEY_REMOVE_SUCCESS = "Referral Money Remove Success";
    public static final String REFERRAL_MONEY_USED = "Referral Money Used";
    public static final String REFUND_TYPE = "Refund Type";
    public static final String REMOVE_FROM_WISHLIST_DESIGNER_PRODUCT_LISTING_FAILED = "Remove From WishList Designer Product Listing Failed";
    public static final String REMOVE_FROM_WISHLIST_ON_NOTIFICATION = "Removed Wishlist From Notification";
    public static final String REMOVE_FROM_WISHLIST_PRODUCT_LISTING_FAILED = "Remove From WishList Product Listing Failed";
    public static final String RESPONSE_BODY = "Response Body";
    public static final String RESPONSE_CODE = "Response Code";
    public static final String RETURNABLE_LOAD_FAILED = "Returnable Load Failed";
    public static final String RETURNABLE_LOAD_SUCCESS = "Returnable Load Success";
    public static final String RETURNABLE_PRODUCTS_COUNT = "Returnable Products Count";
    public static final String RETURN_DESIGNER_ORDER = "Return Designer Order";
    public static final String RETURN_ENABLE = "RETURN_ENABLE";
    public static final String RETURN_ID = "Return Id";
    public static final String RETURN_IMAGE_SIZE = "return_image_size";
    public static final String RETURN_ORDER_DETAILS = "Return Order Details";
    public static final String RETURN_ORDER_INFORMATION = "Return Order Information";
    public static final String RETURN_PRODUCTS = "Return Products";
    public static final String RETURN_PRODUCTS_CLICKED = "Return Products Clicked";
    public static final String RETURN_PRODUCTS_SELECTION = "Return Products Selection";
    public static final String RETURN_REASONS = "Return Reasons";
    public static final String RETURN_TYPE = "Return Type";
    public static final String REVIEWS_LOADING_FAILED = "Reviews Loading Failed";
    public static final String REVIEWS_LOADING_SUCCESS = "Reviews Loading Success";
    public static final String SAME_BILLING_SHIPPING_SAVE_FAILED = "Same Billing Shipping Save Failed";
    public static final String SAVE_RETURN_TRACKING = "Save Return Tracking";
    public static final String SCREEN_ADDRESS_LIST = "Address List Screen";
    public static final String SCREEN_CONFIRM_ADDRESS = "Confirm Address Screen";
    public static final String SCREEN_EDIT_ADDRESS = "Edit Address Screen";
    public static final String SCREEN_NOTIFICATION = "Notification Screen";
    public static final String SCREEN_NO_NETWORK_DIALOG = "No Internet Dialog";
    public static final String SCREEN_RECENT_PRODUCTS = "Recent Products Screen";
    public static final String SCREEN_REGISTER_SUCCESS = "Register Success Screen";
    public static final String SCREEN_REGISTER_USER = "Register User Screen";
    public static final String SCREEN_SORT_DIALOG = "Sort dialog";
    public static final String SCREEN_VERIFY_PAYPAL_RESPONSE = "Verify Paypal Response Screen";
    public static final String SEARCH_PRODUCT_LISTING = "Search Product Listing";
    public static final String SEARCH_RESULTS_LOAD_FAILED = "Search Results Load Failed";
    public static final String SEARCH_SUGGESTION = "Search Suggestion";
    /**
     * Same text as SEARCHED_TERM.
     */
    public static final String SEARCH_TERM = "Searched Term";
    public static final String SELECTED_RETURNABLE_PRODUCT = "Selected Returnable Product";
    public static final String SELECTED_RETURNABLE_PRODUCTS_LIST = "Selected Returnable Products List";
    public static final String SHARE_APP_ON_FB = "ShareAppOnFb";
    public static final String SHARE_APP_ON_FB_BANNER = "ShareAppOnFbBanner";
    public static final String SHARE_APP_ON_FB_CLICKED = "Share App On Facebook Clicked";
    public static final String SHARE_APP_ON_FB_DISMISSED = "Share App On Facebook Dismissed";
    public static final String SHARE_CONTENT = "Share Content";
    public static final String SHIPPING_AMOUNT = "Shipping Charges";
    public static final String SORT_OPTION_APPLIED = "Sort Option Applied";
    public static final String SUBCATEGORY = "SubCategory";
    public static final String SUB_CATEGORY_BLOCK = "Sub Category Block";
    public static final String SUB_CATEGORY_BLOCK_CLICKED = "Sub Category Block Clicked";
    public static final String SUB_CATEGORY_BLOCK_LOAD_FAILED = "Sub Category Block Load Failed";
    public static final String SUB_CATEGORY_BLOCK_LOAD_SUCCESS = "Sub Category Block Load Success";
    public static final String SUB_CATEGORY_LOAD_FAILED = "Sub Category Load Failed";
    public static final String SUB_CATEGORY_LOAD_SUCCESS = "Sub Category Load Success";
    public static final String SUCCESS = "Success";
    public static final String TIME_ON_DESTROY = "onDestroy() Duration";
    public static final String TIME_ON_PAUSE = "onPause() Duration";
    public static final String TITLE = "title";
    /**
     * TRUE and FALSE hold capitalised words, not the "true" and "false" that
     * String.valueOf(boolean) gives. Such a value does not equal them under equals, though it does
     * under equalsIgnoreCase.
     */
    public static final String TRUE = "True";
    public static final String VIEW_ORDER_CLICKED = "View Order Clicked";
    public static final String VOICE_SEARCH = "Voice Seach";
    public static final String VOICE_SEARCH_TERM = "Voice Seach Term";
    public static final String WEB = "Web";
    public static final String WEBVIEW_PAGE = "WebView Page Load";
    public static final String WEB_LINK = "webLink";
    public static final String WEEKLY_HOT_SELLING_LOAD_FAILURE = "Weekly Hot Selling Load Failure";
    public static final String WEEKLY_HOT_SELLING_LOAD_SUCCESS = "Weekly Hot Selling Load Success";
    public static final String WEEKLY_HOT_SELLING_PRODUCTS = "hot_selling";
    public static final String WEEKLY_HOT_SELLING_SOURCE = "Weekly Hot Selling Products List";
    public static final String WISHLIST_DETAIL_LOAD_FAILED = "Wishlist Details Load Failed";
    public static final String WISHLIST_ID = "Wishlist ID";
    public static final String WISHLIST_LOAD_FAILED = "Wishlist Load Failed";
    public static final String WISHLIST_PRODUCT_CLICKED = "Wishlist Product Clicked";
    /**
     * Like every label here, it is sent as given to Localytics and Answers and with spaces turned
     * into underscores to Firebase, whenever it is passed through tagEvent.
     */
    public static final String YOU_PAY = "You Pay";

}
