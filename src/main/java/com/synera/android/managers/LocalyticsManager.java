/*
 * Wraps Localytics SDK calls behind a switch shared by the whole process. Every method except the
 * switch's setter and getter checks LOCALYTICS_ENABLED and does nothing when it is false. The
 * switch starts true, and setLocalyticsEnabled can change it at any time, affecting only later
 * calls. Some wrappers catch any SDK exception and report it to Crashlytics, while the rest let
 * exceptions reach the caller. Event tagging rejects null or whitespace-only names, and falls back
 * to a simpler overload when no properties or value are given.
 */
package com.synera.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;

import java.util.Date;
import java.util.HashMap;

public class LocalyticsManager {
    /**
     * A plain static field, so all callers in the process share its value and it starts true again
     * after a restart.
     */
    private static boolean LOCALYTICS_ENABLED = true;

    public static void setLocalyticsEnabled(boolean isEnabled){
        LOCALYTICS_ENABLED = isEnabled;
    }
    public static boolean getLocalyticsEnabled(){
        return LOCALYTICS_ENABLED;
    }
    /**
     * Integration only happens if the switch is on when this is called.
     */
    public static void integrateLocalytics(Context context) {
        if(LOCALYTICS_ENABLED)
            Localytics.integrate(context);
    }
    public static void registerLocalyticsPush(String localyticsAppKey){
        if(LOCALYTICS_ENABLED)
            Localytics.registerPush(localyticsAppKey);
    }
    public static void setLocalyticsPushRegistrationId(String registrationId) {
        if(LOCALYTICS_ENABLED)
            Localytics.setPushRegistrationId(registrationId);
    }
    public static void onNewLocalyticsIntent(Activity activity, Intent intent){
        if(LOCALYTICS_ENABLED)
            Localytics.onNewIntent(activity, intent);
    }
    /**
     * Use these as the dimension argument of setCustomDimension rather than raw numbers.
     */
    public static final int AGE = 0;
    public static final int GENDER = 1;
    public static final int CUSTOMER_TYPE = 2;
    /**
     * Reports SDK exceptions to Crashlytics as a new Throwable holding only the exception's
     * toString, so the original stack trace is not kept.
     */
    public static void setCustomDimension(int dimension, String value){
        if(LOCALYTICS_ENABLED) {
            try {
                Localytics.setCustomDimension(dimension, value);
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(e.toString()));
            }
        }
    }
    public static void setLocalyticsCustomerId(String customerId){
        if(LOCALYTICS_ENABLED) {
            try {
                Localytics.setCustomerId(customerId);
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(e.toString()));
            }
        }
    }
    /**
     * Unlike setLocalyticsCustomerId, this and the name setters below have no try/catch, so SDK
     * exceptions reach the caller.
     */
    public static void setLocalyticsCustomerEmail(String customerEmail){
        if(LOCALYTICS_ENABLED)
            Localytics.setCustomerEmail(customerEmail);
    }
    public static void setLocalyticsCustomerFullName(String customerFullName){
        if(LOCALYTICS_ENABLED)
            Localytics.setCustomerFullName(customerFullName);
    }
    public static void setLocalyticsCustomerFirstName(String customerFirstName){
        if(LOCALYTICS_ENABLED)
            Localytics.setCustomerFirstName(customerFirstName);
    }
    public static void setLocalyticsCustomerLastName(String customerLastName){
        if(LOCALYTICS_ENABLED)
            Localytics.setCustomerLastName(customerLastName);
    }
    /**
     * The setProfileAttribute overloads differ only in value type and whether a scope is given.
     * All forward directly, and only the Date overload catches exceptions.
     */
    public static void setLocalyticsProfileAttribute(String attribute, String value){
        if(LOCALYTICS_ENABLED)
            Localytics.setProfileAttribute(attribute, value);
    }
    public static void setLocalyticsProfileAttribute(String attribute, String[] value){
        if(LOCALYTICS_ENABLED)
            Localytics.setProfileAttribute(attribute, value);
    }
    public static void setLocalyticsProfileAttribute(String attribute, String value, Localytics.ProfileScope scope){
        if(LOCALYTICS_ENABLED)
            Localytics.setProfileAttribute(attribute, value, scope);
    }
    public static void setLocalyticsProfileAttribute(String attribute, String[] value, Localytics.ProfileScope scope){
        if(LOCALYTICS_ENABLED)
            Localytics.setProfileAttribute(attribute, value, scope);
    }
    public static void setLocalyticsProfileAttribute(String attribute, int value, Localytics.ProfileScope scope){
        if(LOCALYTICS_ENABLED)
            Localytics.setProfileAttribute(attribute, value, scope);
    }
    public static void setLocalyticsProfileAttribute(String attribute, Date value, Localytics.ProfileScope scope){
        if(LOCALYTICS_ENABLED) {
            try {
                Localytics.setProfileAttribute(attribute, value, scope);
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(e.toString()));
            }
        }
    }
    /**
     * Adds each value to the named set attribute. The Date overload takes an explicit scope, while
     * the String overload leaves the scope to the SDK.
     */
    public static void addLocalyticsProfileAttributesToSet(String attributeSet, Date[] values, Localytics.ProfileScope scope) {
        if(LOCALYTICS_ENABLED)
            Localytics.addProfileAttributesToSet(attributeSet, values, scope);
    }
    public static void addLocalyticsProfileAttributesToSet(String attributeSet, String[] values) {
        if(LOCALYTICS_ENABLED)
            Localytics.addProfileAttributesToSet(attributeSet, values);
    }
    public static void incrementLocalyticsProfileAttribute(String attribute, long incrementValue, Localytics.ProfileScope scope){
        if(LOCALYTICS_ENABLED)
            Localytics.incrementProfileAttribute(attribute, incrementValue, scope);
    }
    /**
     * Opens a session, tags the screen and uploads, in that order, so each screen tag is sent at
     * once. If a step throws, the exception is reported and the later steps are skipped.
     */
    public static void tagLocalyticsAppFlow(String screenName){
        if(LOCALYTICS_ENABLED) {
            try {
                Localytics.openSession();
                Localytics.tagScreen(screenName);
                Localytics.upload();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(e.toString()));
            }
        }
    }
    /**
     * The name is trimmed only for the blank test; the untrimmed name is what gets tagged, so "
     * Cart " is sent with its spaces.
     */
    public static void tagLocalyticsEvent(String event){
        if (LOCALYTICS_ENABLED) {
            if (event != null && !event.trim().equals("")) {
                try {
                    Localytics.tagEvent(event);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(e.toString()));
                }
            }
        }
    }
    public static void tagLocalyticsEvent(String event, HashMap<String, String> properties){
        if (LOCALYTICS_ENABLED) {
            if (event != null && !event.trim().equals("")) {
                // A null map goes to the name-only overload.
                if (properties == null) {
                    tagLocalyticsEvent(event);
                    return;
                }
                try {
                    Localytics.tagEvent(event, properties);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(e.toString()));
                }
            }
        }
    }
    public static void tagLocalyticsEvent(String event, HashMap<String, String> properties, Long customerValueIncrease ){
        if (LOCALYTICS_ENABLED) {
            if (event != null && !event.trim().equals("")) {
                // Falls back to the name-only overload only when both extras are null. Otherwise
                // customerValueIncrease is unboxed into a long for the SDK.
                if (properties == null && customerValueIncrease == null) {
                    tagLocalyticsEvent(event);
                    return;
                }
                try {
                    Localytics.tagEvent(event, properties, customerValueIncrease.longValue());
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(e.toString()));
                }
            }
        }
    }
}
