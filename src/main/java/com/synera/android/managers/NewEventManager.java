/*
 * Routes app analytics events to CleverTap, Firebase Analytics and Fabric Answers, with a
 * CleverTap on/off flag kept in shared preferences. A bare event name reaches CleverTap alone,
 * while an event with a string map reaches all three trackers. tagPaymentEvent builds such a map
 * from user and order data and sends it as "Payment". Incoming push bundles are flattened to
 * strings and handed to EventManager's Localytics hook or to CleverTap.
 */
package com.synera.android.managers;

import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;

@SuppressWarnings("ALL")
public class NewEventManager {

    private static final String TAG = NewEventManager.class.getSimpleName();
    /**
     * One preferences instance is created when the class is first initialised, from
     * Synera.getAppContext(). Every method reads the CleverTap flag, login flags and user name
     * through it.
     */
    private static SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

    /**
     * Stores the flag that both tagNewEvent overloads check before any CleverTap call. It does not
     * gate the Firebase or Fabric calls.
     */
    public static void updateAnalyticsEnabled(boolean clevertap) {
        mSharedPreferencesManager.setClevertapEnabled(clevertap);
    }

    public static void addUserProfile() {
        ClevertapManager.addUserProfile();
    }

    public static void setUserProfile() {
        ClevertapManager.updateUserProfile();
    }

    public static String getEmailId() {
        if (EventManager.getEmailIdKey().equalsIgnoreCase("Guest Email Id")) {
            return "Guest: " + EventManager.getEmailIdValue();
        } else {
            return EventManager.getEmailIdValue();
        }
    }

    public static String getLoginInfo() {
        // The flags are checked in this order, so a user flagged for both Facebook and Google
        // reports "Facebook".
        if (mSharedPreferencesManager.getFbLoggedIn()) {
            return "Facebook";
        } else if (mSharedPreferencesManager.getGoogleLoggedIn()) {
            return "Google";
        } else if (mSharedPreferencesManager.getEmailLoggedIn()) {
            return "Email";
        } else {
            return "Could not Identify";
        }
    }

    public static String getUserName() {
        // Falls back to the stored e-mail when the name is null or blank per StringUtils.isBlank.
        if (!StringUtils.isBlank(mSharedPreferencesManager.getUserName())) {
            return mSharedPreferencesManager.getUserName();
        } else {
            return mSharedPreferencesManager.getUserEmail();
        }
    }

    /**
     * Joins the nonzero discounts from PaymentRelatedInfo's static fields into one space-separated
     * string. Example: CURRENCY_SYMBOL "$", REFUND_MONEY "50", REFERRAL_DISCOUNT null and
     * WALLET_DISCOUNT "10" give "mir:$50 wal:$10". If all three are null or zero, the result is
     * "NA".
     */
    public static String getOffers(){

        String offers = "";

        if(PaymentRelatedInfo.REFUND_MONEY != null && !StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)){
            offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        }
        if(PaymentRelatedInfo.REFERRAL_DISCOUNT != null && !StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)){
            offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        }
        if(PaymentRelatedInfo.WALLET_DISCOUNT != null && !StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)){
            offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        }

        // Drops the trailing space left by the last appended entry.
        offers = offers.trim();

        if(offers.equals("")){
            offers = "NA";
        }

        return offers;
    }

    public static void tagPaymentEvent(String eventState, String paymentMethod, String orderNumber, String currencyTotal,
                                       String orderAmount, String productDiscountPrice, Response response,
                                       String responseBody, String responseCode, String shippingCountry, String billingCountry, String offers) {
        // Applies the same rules as getEmailId, getLoginInfo and getUserName, then adds the
        // caller's values under fixed keys. Null arguments are stored as null map values.
        HashMap<String, String> eventDetails = new HashMap<>();
        eventDetails.put("Event State", eventState);
        if (EventManager.getEmailIdKey().equalsIgnoreCase("Guest Email Id")) {
            eventDetails.put("Email Id", "Guest: " + EventManager.getEmailIdValue());
        } else {
            eventDetails.put("Email Id", EventManager.getEmailIdValue());
        }

        if (mSharedPreferencesManager.getFbLoggedIn()) {
            eventDetails.put("Login Info", "Facebook");
        } else if (mSharedPreferencesManager.getGoogleLoggedIn()) {
            eventDetails.put("Login Info", "Google");
        } else if (mSharedPreferencesManager.getEmailLoggedIn()) {
            eventDetails.put("Login Info", "Email");
        } else {
            eventDetails.put("Login Info", "Could not Identify");
        }

        if (!StringUtils.isBlank(mSharedPreferencesManager.getUserName())) {
            eventDetails.put("User Name", mSharedPreferencesManager.getUserName());
        } else {
            eventDetails.put("User Name", mSharedPreferencesManager.getUserEmail());
        }
        eventDetails.put("Payment Method", paymentMethod);
        eventDetails.put("Order Number", orderNumber);
        eventDetails.put("Currency Total", currencyTotal);
        eventDetails.put("Order Amount", orderAmount);
        eventDetails.put("Product Discount Price", productDiscountPrice);
        eventDetails.put("Response", responseBody);
        eventDetails.put("Response Code", responseCode);
        eventDetails.put("Shipping Country", shippingCountry);
        eventDetails.put("Billing Country", billingCountry);
        eventDetails.put("Offers", offers);

        // The map is non-null, so this takes the branch that sends to CleverTap (if enabled),
        // Firebase and Fabric.
        tagNewEvent("Payment", eventDetails);
    }

    /**
     * Blank names are dropped; otherwise only CleverTap receives the event, and only while the
     * flag is on.
     */
    public static void tagNewEvent(String event) {
        if (!StringUtils.isBlank(event)) {
            if (mSharedPreferencesManager.getClevertapEnabled()) {
                ClevertapManager.tagClevertapEvent(event);
            }
        }
    }


    public static void tagNewEvent(String event, HashMap<String, String> eventDetails) {
        if (!StringUtils.isBlank(event)) {
            // A null map falls back to the name-only overload, so Firebase and Fabric receive
            // nothing in that case.
            if (eventDetails == null) {
                tagNewEvent(event);
            } else {
                if (mSharedPreferencesManager.getClevertapEnabled()) {
                    ClevertapManager.tagClevertapEvent(event, eventDetails);
                }
                FirebaseAnalyticsManager.tagFirebaseAnalyticsEvent(event, eventDetails);
                FabricManager.tagFabricAnswersEvent(event, eventDetails);
            }
        }
    }

    /**
     * Used to handle CleverTap and Localytics notification received events
     *
     * @param bundle The push notification data
     */
    public static void tagNotificationReceivedEvent(Bundle bundle) {
        if (bundle != null) {
            HashMap<String, String> notificationData = new HashMap<>();
            Object value;
            // Every value becomes a string; a null entry is stored as the literal text "null"
            // rather than skipped.
            for (String key : bundle.keySet()) {
                value = "null";
                Object object = bundle.get(key);
                if (object != null) {
                    value = object.toString();
                }

                notificationData.put(key, value.toString());
            }
            // The "ll" key is checked first, so a bundle carrying it takes the Localytics path
            // even if CleverTap would also claim it. Bundles matching neither branch are ignored
            // once the map is built.
            if (bundle.containsKey("ll")) {
                EventManager.setLastPushReceivedDateLocalyticsProfileAttribute("Notification Recieved", notificationData);
                EventManager.log("Localytics notification received");
                Logger.d("debuglogging", TAG + " : " + "Localytics notification received");
            } else if (CleverTapAPI.getNotificationInfo(bundle).fromCleverTap) {
                ClevertapManager.tagClevertapNotificationReceivedEvent(bundle);
                EventManager.log("Clevertap notification received");
                Logger.d("debuglogging", TAG + " : " + "Clevertap notification received");
            }
        }
    }

}
