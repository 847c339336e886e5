// Stand-in for the Localytics SDK (not served): records sessions, events, screens and profile data it
// is given, sends nothing.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Localytics {
    public enum ProfileScope { APPLICATION, ORGANIZATION }

    /** Tagged events (name, attributes), oldest first. */
    public static final List<Pair<String, Map<String, String>>> EVENTS = Collections.synchronizedList(new ArrayList<Pair<String, Map<String, String>>>());
    public static final List<String> PUSH_OPENS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> SCREENS = Collections.synchronizedList(new ArrayList<String>());
    /** Customer id, email and names under "id", "email", "full_name", "first_name", "last_name". */
    public static final Map<String, String> CUSTOMER = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<Integer, String> CUSTOM_DIMENSIONS = Collections.synchronizedMap(new HashMap<Integer, String>());
    /** Profile attributes per scope. */
    public static final Map<ProfileScope, Map<String, Object>> PROFILE = Collections.synchronizedMap(new HashMap<ProfileScope, Map<String, Object>>());
    public static volatile long customerValue;
    public static volatile int sessionsOpened;
    public static volatile int uploadsRequested;
    public static volatile String pushSenderId;
    public static volatile String pushRegistrationId;
    public static volatile Context context;

    /**
     * Only keeps the application context, whereas Localytics sets up its SDK here.
     */
    public static void integrate(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Unlike Localytics, this registers no activity lifecycle callbacks, so no session is opened
     * or uploaded on its own; sessionsOpened moves only when openSession() is called.
     */
    public static void autoIntegrate(Application application) {
        integrate(application);
    }

    /** Push-open intents carry the campaign under "ll"; each one opened is kept here. */
    public static void onNewIntent(Activity activity, Intent intent) {
        if (intent != null && intent.hasExtra("ll")) PUSH_OPENS.add(intent.getStringExtra("ll"));
    }

    public static void openSession() {
        sessionsOpened++;
    }

    /**
     * Only counts the request; Localytics sends its stored data to its servers.
     */
    public static void upload() {
        uploadsRequested++;
    }

    /**
     * Only stores the sender id; unlike Localytics, it makes no push registration.
     */
    public static void registerPush(String senderId) {
        pushSenderId = senderId;
    }

    public static void setPushRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public static void tagScreen(String screen) {
        SCREENS.add(screen);
    }

    public static void tagEvent(String event) {
        tagEvent(event, null, 0L);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        tagEvent(event, attributes, 0L);
    }

    /**
     * The event is stored here and never sent, unlike Localytics, which queues it for upload.
     */
    public static void tagEvent(String event, Map<String, String> attributes, long customerValueIncrease) {
        EVENTS.add(new Pair<String, Map<String, String>>(event,
                attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes)));
        customerValue += customerValueIncrease;
    }

    public static void setCustomDimension(int dimension, String value) {
        if (dimension < 0 || dimension > 19) throw new IllegalArgumentException("Only custom dimensions 0 to 19 exist");
        CUSTOM_DIMENSIONS.put(dimension, value);
    }

    public static void setCustomerId(String id) {
        CUSTOMER.put("id", id);
    }

    public static void setCustomerEmail(String email) {
        CUSTOMER.put("email", email);
    }

    public static void setCustomerFullName(String name) {
        CUSTOMER.put("full_name", name);
    }

    public static void setCustomerFirstName(String name) {
        CUSTOMER.put("first_name", name);
    }

    public static void setCustomerLastName(String name) {
        CUSTOMER.put("last_name", name);
    }

    private static synchronized Map<String, Object> profile(ProfileScope scope) {
        Map<String, Object> attributes = PROFILE.get(scope);
        if (attributes == null) {
            attributes = new HashMap<>();
            PROFILE.put(scope, attributes);
        }
        return attributes;
    }

    public static void setProfileAttribute(String attribute, String value) {
        setProfileAttribute(attribute, value, ProfileScope.APPLICATION);
    }

    public static void setProfileAttribute(String attribute, String[] values) {
        setProfileAttribute(attribute, values, ProfileScope.APPLICATION);
    }

    public static void setProfileAttribute(String attribute, String value, ProfileScope scope) {
        profile(scope).put(attribute, value);
    }

    public static void setProfileAttribute(String attribute, String[] values, ProfileScope scope) {
        profile(scope).put(attribute, new HashSet<>(Arrays.asList(values)));
    }

    public static void setProfileAttribute(String attribute, long value, ProfileScope scope) {
        profile(scope).put(attribute, value);
    }

    public static void setProfileAttribute(String attribute, Date value, ProfileScope scope) {
        profile(scope).put(attribute, value);
    }

    public static void addProfileAttributesToSet(String attribute, String[] values) {
        addToSet(attribute, Arrays.<Object>asList((Object[]) values), ProfileScope.APPLICATION);
    }

    public static void addProfileAttributesToSet(String attribute, Date[] values, ProfileScope scope) {
        addToSet(attribute, Arrays.<Object>asList((Object[]) values), scope);
    }

    @SuppressWarnings("unchecked")
    private static synchronized void addToSet(String attribute, List<Object> values, ProfileScope scope) {
        Object current = profile(scope).get(attribute);
        Set<Object> set = current instanceof Set ? (Set<Object>) current : new HashSet<>();
        set.addAll(values);
        profile(scope).put(attribute, set);
    }

    /** A missing or non-number attribute counts from 0. */
    public static synchronized void incrementProfileAttribute(String attribute, long amount, ProfileScope scope) {
        Object current = profile(scope).get(attribute);
        long base = current instanceof Long ? (Long) current : 0L;
        profile(scope).put(attribute, base + amount);
    }
}
