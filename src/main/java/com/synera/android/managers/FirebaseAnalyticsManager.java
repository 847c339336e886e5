/*
 * Sends whitelisted events to Firebase Analytics. Names and property keys are lowercased and
 * spaces become underscores, and only whitelisted keys are kept. The FirebaseAnalytics instance is
 * created on the first accepted event and then reused.
 */
package com.synera.android.managers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synera.android.Synera;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseAnalyticsManager {
    private static final String TAG = FirebaseAnalyticsManager.class.getSimpleName();
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Compared against names that are already normalized, so the entries use underscores.
     */
    private static boolean isFirebaseAnalyticsEvent(String event){
        return event.equalsIgnoreCase("return_products") || event.equalsIgnoreCase("save_return_tracking") || event.equalsIgnoreCase("bank_details_load") || event.equalsIgnoreCase("return_clicked") || event.equalsIgnoreCase("return_products_clicked");
    }

    private static boolean isFirebaseAnalyticsProperty(String property){
        return property.equalsIgnoreCase("event_state") || property.equalsIgnoreCase("email_id") || property.equalsIgnoreCase("source") || property.equalsIgnoreCase("request_url") || property.equalsIgnoreCase("response_code") || property.equalsIgnoreCase("response") || property.equalsIgnoreCase("number_of_milliseconds_taken") || property.equalsIgnoreCase("order_id") || property.equalsIgnoreCase("designer_id") || property.equalsIgnoreCase("return_id") || property.equalsIgnoreCase("refund_type");
    }

    public static void tagFirebaseAnalyticsEvent(String event, HashMap<String, String> properties){
        // Normalizes the name for Firebase; for example, "Return Products" becomes
        // "return_products" and matches the whitelist. Each space is replaced separately, so two
        // spaces become two underscores.
        event = event.trim().toLowerCase().replaceAll(" ", "_");
        if(!event.isEmpty()) {
            if(isFirebaseAnalyticsEvent(event)){
                if(mFirebaseAnalytics == null)
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());
                Bundle propertiesBundle = new Bundle();
                Set<Map.Entry<String, String>> propertySet = properties.entrySet();
                for (Map.Entry<String, String> entry : propertySet) {
                    // Keys get the same normalization without a trim, so "Event State" becomes
                    // "event_state" and is kept, while keys outside isFirebaseAnalyticsProperty
                    // are dropped. Values are passed through as strings unchanged.
                    String key = entry.getKey().toLowerCase().replaceAll(" ", "_");
                    if(isFirebaseAnalyticsProperty(key))
                        propertiesBundle.putString(key, entry.getValue());
                }
                Logger.d("debuglogging", TAG + " : tagFirebaseAnalyticsEvent() : event : " + event);
                mFirebaseAnalytics.logEvent(event, propertiesBundle);
            }
        }
    }
}
