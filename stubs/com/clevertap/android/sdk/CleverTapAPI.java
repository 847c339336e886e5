// Stand-in for the CleverTap SDK (not served): records the events, profile pushes and push tokens it
// is given, sends nothing.
package com.clevertap.android.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.clevertap.android.sdk.exceptions.InvalidEventNameException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {
    /** Keys CleverTap puts on every push it sends. */
    private static final String PUSH_KEY_PREFIX = "wzrk_";

    private static CleverTapAPI sInstance;

    /** Events in the order pushed: name and properties (empty when none were given). */
    public final List<Pair<String, Map<String, Object>>> events = Collections.synchronizedList(new ArrayList<Pair<String, Map<String, Object>>>());
    /** The current profile: every login and profile push merged in. */
    public final Map<String, Object> userProfile = Collections.synchronizedMap(new HashMap<String, Object>());
    /** Push registration ids by kind ("gcm", "fcm"); removed when unregistered. */
    public final Map<String, String> pushTokens = Collections.synchronizedMap(new HashMap<String, String>());

    public final ProfileHandler profile = new ProfileHandler();
    public final EventHandler event = new EventHandler();
    public final DataHandler data = new DataHandler();

    /** Needs the INTERNET permission, as the SDK does. */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            throw new CleverTapPermissionsNotSatisfied("Permission required: " + Manifest.permission.INTERNET);
        }
        if (sInstance == null) sInstance = new CleverTapAPI();
        return sInstance;
    }

    /** A login under another "Identity" starts a new profile; the given values are then merged in. */
    public void onUserLogin(Map<String, Object> profile) {
        if (profile == null) return;
        synchronized (userProfile) {
            Object identity = profile.get("Identity");
            if (identity != null && !identity.equals(userProfile.get("Identity"))) userProfile.clear();
            userProfile.putAll(profile);
        }
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        boolean fromCleverTap = false;
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith(PUSH_KEY_PREFIX)) fromCleverTap = true;
            }
        }
        return new NotificationInfo(fromCleverTap);
    }

    /** Called by ActivityLifecycleCallback for the first activity of the process. */
    void appLaunched() {
        events.add(new Pair<String, Map<String, Object>>("App Launched", new HashMap<String, Object>()));
    }

    public static class NotificationInfo {
        public final boolean fromCleverTap;

        NotificationInfo(boolean fromCleverTap) {
            this.fromCleverTap = fromCleverTap;
        }
    }

    public class ProfileHandler {
        public void push(Map<String, Object> profile) {
            if (profile != null) userProfile.putAll(profile);
        }
    }

    public class EventHandler {
        public void push(String eventName) {
            push(eventName, null);
        }

        public void push(String eventName, Map<String, Object> properties) {
            if (eventName == null || eventName.trim().isEmpty()) return;
            events.add(new Pair<String, Map<String, Object>>(eventName,
                    properties == null ? new HashMap<String, Object>() : new HashMap<>(properties)));
        }

        /** A charged event: its details plus the items bought under "Items". */
        public void push(String eventName, HashMap<String, Object> chargeDetails, ArrayList<HashMap<String, Object>> items)
                throws InvalidEventNameException {
            if (eventName == null || eventName.trim().isEmpty()) throw new InvalidEventNameException("Event name is empty");
            Map<String, Object> properties = chargeDetails == null ? new HashMap<String, Object>() : new HashMap<>(chargeDetails);
            properties.put("Items", items == null ? new ArrayList<>() : new ArrayList<>(items));
            events.add(new Pair<>(eventName, properties));
        }

        /** Records "Notification Viewed" with the push's CleverTap keys. */
        public void pushNotificationEvent(Bundle extras) {
            Map<String, Object> properties = new HashMap<>();
            for (String key : extras.keySet()) {
                if (key.startsWith(PUSH_KEY_PREFIX)) properties.put(key, extras.get(key));
            }
            events.add(new Pair<>("Notification Viewed", properties));
        }
    }

    public class DataHandler {
        public void pushGcmRegistrationId(String gcmId, boolean register) {
            pushToken("gcm", gcmId, register);
        }

        public void pushFcmRegistrationId(String fcmId, boolean register) {
            pushToken("fcm", fcmId, register);
        }

        private void pushToken(String kind, String id, boolean register) {
            if (id == null) return;
            if (register) pushTokens.put(kind, id);
            else pushTokens.remove(kind);
        }
    }
}
