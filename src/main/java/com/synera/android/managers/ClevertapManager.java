/*
 * Sends user profile data, a whitelist of analytics events, purchase ("Charged") events, push
 * registration tokens and notification receipts to CleverTap. All of this goes through static
 * methods that share one CleverTapAPI instance, created on first use. Most public methods call
 * initClevertap first and do nothing when it returns false, so a failed SDK setup drops the data
 * rather than throwing. Events pass two filters: isClevertapEvent limits names to a fixed list,
 * and shouldTagClevertapEvent drops some states read from the property map. Profiles are rebuilt
 * from shared preferences, EventManager and the device id on every add or update call.
 */
package com.synera.android.managers;

import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.clevertap.android.sdk.exceptions.InvalidEventNameException;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.network.NetworkUtil;
import com.synera.android.sharedresources.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ClevertapManager {
    private static final String TAG = ClevertapManager.class.getSimpleName();
    /**
     * Shared SDK handle. It stays null until initClevertap or tagClevertapChargedEvent sets it,
     * and every later call reuses it.
     */
    private static CleverTapAPI cleverTap;
    private static boolean ENABLE_CLEVERTAP = false;

    public static final String NAME = "Name";      // String
    public static final String IDENTITY = "Identity";      // String or number
    public static final String USER_ID = "UserId";      // String or number
    private static final String EMAIL = "Email";     // Email address of the user
    private static final String DEVICE_ID = "DeviceId";     // Device id of the user
    private static final String MSG_PUSH = "MSG-push";     // enable push notifications
    private static final String MSG_EMAIL = "MSG-email";     // enable email notifications
    private static final String MSG_SMS = "MSG-sms";     // enable sms notifications

    /**
     * Returns true when cleverTap is usable, creating it on first use from the Facebook SDK's
     * application context. Once the handle is non-null it is not recreated, so later calls cost
     * only a null check. On failure it returns false and leaves cleverTap null, so the next call
     * tries again. Metadata and permission failures are also reported through CrashReportManager,
     * while any other exception only goes to the debug log.
     */
    private static boolean initClevertap(){
        if(cleverTap == null){
            try {
                cleverTap = CleverTapAPI.getInstance(FacebookSdk.getApplicationContext());
                return true;
            } catch (CleverTapMetaDataNotFoundException e) {
                Logger.d("debuglogging", TAG + " : initClevertap() : CleverTapMetaDataNotFoundException\n" + e.toString());
                CrashReportManager.logException(TAG + " : initClevertap() : CleverTapMetaDataNotFoundException\n" + e.toString());
            } catch (CleverTapPermissionsNotSatisfied e) {
                Logger.d("debuglogging", TAG + " : initClevertap() : CleverTapPermissionsNotSatisfied\n" + e.toString());
                CrashReportManager.logException(TAG + " : initClevertap() : CleverTapPermissionsNotSatisfied\n" + e.toString());
            }catch (Exception e){
                Logger.d("debuglogging", TAG + " : initClevertap() : exception : " + e.toString());
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Builds a new map on each call. Identity uses the stored account id, or the device id when
     * the account id is blank; for example, accountId "" gives an Identity equal to the DeviceId
     * entry. UserId and Email both hold EventManager's email value, and all three messaging
     * opt-ins are always sent as true.
     */
    private static HashMap<String, Object> getUserProfile(){
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        HashMap<String, Object> userProfile = new HashMap<>();
        userProfile.put(NAME, sharedPreferencesManager.getUserName());
        String accountId = sharedPreferencesManager.getAccountId();
        if(!StringUtils.isBlank(accountId)){
            userProfile.put(IDENTITY, accountId);
        }
        else {
            userProfile.put(IDENTITY, NetworkUtil.getDeviceId(Synera.getAppContext()));
        }
        userProfile.put(USER_ID, EventManager.getEmailIdValue());
        userProfile.put(EMAIL, EventManager.getEmailIdValue());
        userProfile.put(DEVICE_ID, NetworkUtil.getDeviceId(Synera.getAppContext()));
        userProfile.put(MSG_PUSH, true);
        userProfile.put(MSG_EMAIL, true);
        userProfile.put(MSG_SMS, true);
        return userProfile;
    }

    /**
     * Sends the map through onUserLogin, while updateUserProfile pushes the same map onto the
     * current profile. The profile is built before the SDK check, so the preferences are read even
     * when nothing is sent.
     */
    public static void addUserProfile(){
        HashMap<String, Object> userProfile = getUserProfile();
        if(initClevertap()) {
            cleverTap.onUserLogin(userProfile);
            Logger.d("debuglogging", TAG + " : addUserProfile() : " + userProfile.toString());
        }
    }

    public static void updateUserProfile(){
        HashMap<String, Object> userProfile = getUserProfile();
        if(initClevertap()) {
            cleverTap.profile.push(userProfile);
            Logger.d("debuglogging", TAG + " : updateUserProfile() : " + userProfile.toString());
        }
    }

    /**
     * Case-insensitive whitelist; neither tagClevertapEvent overload sends a name that is not
     * listed here. A null event throws.
     */
    private static boolean isClevertapEvent(String event){
        return event.equalsIgnoreCase("Category Clicked") || event.equalsIgnoreCase("Product Listing Load") || event.equalsIgnoreCase("Product Detail Load") || event.equalsIgnoreCase("Payment") || event.equalsIgnoreCase("Create Order") || event.equalsIgnoreCase("Product Purchase") || event.equalsIgnoreCase("Place Order Clicked") || event.equalsIgnoreCase("Buy Now Clicked") || event.equalsIgnoreCase("Add To Cart") || event.equalsIgnoreCase("Cart Load") || event.equalsIgnoreCase("Return Products") || event.equalsIgnoreCase("Save Return Tracking") || event.equalsIgnoreCase("Bank Details Load");
    }

    /**
     * Returns false, meaning skip, when any exclusion matches: every Category Clicked, any Failure
     * whose Response Code parsed to 0, and the Success state of Product Listing Load and of Cart
     * Load. For example, Add To Cart with Event State Failure and Response Code 500 is still sent.
     * The properties and pageNumber arguments do not affect the result.
     */
    private static boolean shouldTagClevertapEvent(String event, HashMap<String, String> properties, String eventState, int responseCode, int pageNumber){
        return !(event.equalsIgnoreCase("Category Clicked")
                || (eventState.equalsIgnoreCase("Failure") && responseCode == 0)
                || (event.equalsIgnoreCase("Product Listing Load") && eventState.equalsIgnoreCase("Success"))
                || (event.equalsIgnoreCase("Cart Load") && eventState.equalsIgnoreCase("Success")));
    }

    /**
     * Sends only the event name, with no properties, so shouldTagClevertapEvent's state rules are
     * not applied here; only the whitelist is.
     */
    public static void tagClevertapEvent(String event){
        if(isClevertapEvent(event)) {
            if(initClevertap()) {
                cleverTap.event.push(event);
                Logger.d("debuglogging", TAG + " : tagClevertapEvent() : " + event);
            }
        }
    }

    public static void tagClevertapEvent(String event, HashMap<String, String> properties){
        // These defaults apply when a key is absent. A responseCode of -1 means a Failure is still
        // sent, and an empty eventState matches none of the state exclusions.
        int responseCode = -1;
        String eventState = "";
        int pageNumber = 1;

        HashMap<String, Object> properyMap = new HashMap<>();
        Set<Map.Entry<String, String>> propertySet = properties.entrySet();
        // Copies every entry into properyMap unchanged and reads the three control keys along the
        // way. Keys are matched case-insensitively, so "event state" also counts.
        for (Iterator i = propertySet.iterator(); i.hasNext();) {
            Map.Entry me = (Map.Entry) i.next();
            properyMap.put(me.getKey().toString(), me.getValue());
            if(me.getKey().toString().equalsIgnoreCase("Event State"))
                eventState = me.getValue().toString();
            else if(me.getKey().toString().equalsIgnoreCase("Response Code")) {
                try{
                    // A non-numeric code is reported to Crashlytics and leaves responseCode at -1,
                    // so the Failure/0 rule does not drop the event.
                    responseCode = Integer.parseInt(me.getValue().toString().trim());
                }
                catch (Exception e){
                    Crashlytics.logException(new Throwable(event + " : Invalid response code\n" + e.toString()));
                }
            }
            else if(me.getKey().toString().equalsIgnoreCase("Page Number")) {
                pageNumber = Integer.parseInt(me.getValue().toString().trim());
            }
        }
        if(isClevertapEvent(event) && shouldTagClevertapEvent(event, properties, eventState, responseCode, pageNumber)) {
            if(initClevertap()) {
                // Sends the full copied map, control keys included.
                cleverTap.event.push(event, properyMap);
            }
        }
    }

    /**
     * Skips initClevertap and reassigns the shared handle straight from getInstance. Any SDK
     * failure is only written to the debug log, and the purchase event is not sent. chargeDetails
     * and items go to CleverTap as the charge details and item list.
     */
    public static void tagClevertapChargedEvent(HashMap<String, Object> chargeDetails, ArrayList<HashMap<String, Object>> items){
        try {
            Logger.d("debuglogging", TAG + " : tagClevertapChargedEvent() : Charged");
            cleverTap = CleverTapAPI.getInstance(FacebookSdk.getApplicationContext());
            cleverTap.event.push("Charged",
                    chargeDetails,
                    items);
        }
        catch (InvalidEventNameException e) {
            Logger.d("debuglogging", TAG + " : tagClevertapChargedEvent() : InvalidEventNameException\n" + e.toString());
        } catch (CleverTapMetaDataNotFoundException e) {
            Logger.d("debuglogging", TAG + " : tagClevertapChargedEvent() : CleverTapMetaDataNotFoundException\n" + e.toString());
        } catch (CleverTapPermissionsNotSatisfied e) {
            Logger.d("debuglogging", TAG + " : tagClevertapChargedEvent() : CleverTapPermissionsNotSatisfied\n" + e.toString());
        }
    }

    /**
     * Passes the token and the true flag to CleverTap's GCM push registration; nothing is sent
     * when the SDK cannot be initialized.
     */
    public static void setClevertapGcmRegistrationId(String registrationId){
        if(initClevertap()){
            cleverTap.data.pushGcmRegistrationId(registrationId, true);
            Logger.d("debuglogging", TAG + " : setClevertapGcmRegistrationId() : gcm reg id : " + registrationId);
        }
    }

    /**
     * Same as the GCM variant, but for an FCM token.
     */
    public static void setClevertapFcmRegistrationId(String registrationId){
        if(initClevertap()){
            cleverTap.data.pushFcmRegistrationId(registrationId, true);
            Logger.d("debuglogging", TAG + " : setClevertapFcmRegistrationId() : fcm reg id : " + registrationId);
        }
    }

    /**
     * Records a notification as received only when the payload bundle is marked as coming from
     * CleverTap. A null bundle and payloads from other senders are ignored, and an SDK setup
     * failure is only logged.
     */
    public static void tagClevertapNotificationReceivedEvent(Bundle extras){
        if(extras != null) {
            if(CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                if (initClevertap()) {
                    cleverTap.event.pushNotificationEvent(extras);
                    Logger.d("debuglogging", TAG + " : tagClevertapNotificationReceivedEvent() : Notification tag success");
                }
                else {
                    Logger.d("debuglogging", TAG + " : tagClevertapNotificationReceivedEvent() : Notification tag failed");
                }
            }
        }
    }
}
