// Stand-in for Firebase Remote Config (not served): XML defaults plus activated values; there is no
// server, so a fetch completes successfully with the values a run gives in the system property
// synera.remote.config (comma-separated key=value pairs), and with no values when it is unset.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    /** The run's remote values, for example {@code app_intro=true,show_feed=true}. */
    public static final String VALUES_PROPERTY = "synera.remote.config";

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mActivated = Collections.emptyMap();
    /** Values of the last fetch not yet activated, null when there are none. */
    private Map<String, String> mFetched;
    private long mLastFetchMillis = -1;
    private FirebaseRemoteConfigSettings mSettings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    /**
     * Reads an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}
     * through the context given to FirebaseApp.initializeApp; the entries replace earlier defaults.
     */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText().trim();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (type == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null && value != null) {
                    defaults.put(key, value);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Remote config defaults resource " + resourceId + " is not a defaults map", e);
        } finally {
            parser.close();
        }
        mDefaults.clear();
        mDefaults.putAll(defaults);
    }

    /**
     * A fetch younger than cacheExpirationSeconds is reused; otherwise the (absent) server is asked
     * again, which answers with the run's values (VALUES_PROPERTY). Either way the task succeeds.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (mLastFetchMillis < 0 || now - mLastFetchMillis >= cacheExpirationSeconds * 1000) {
            mFetched = new HashMap<>();
            for (String pair : System.getProperty(VALUES_PROPERTY, "").split(",")) {
                int equals = pair.indexOf('=');
                if (equals > 0) mFetched.put(pair.substring(0, equals).trim(), pair.substring(equals + 1));
            }
            mLastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; false when there was nothing fetched to activate. */
    public synchronized boolean activateFetched() {
        if (mFetched == null) return false;
        mActivated = mFetched;
        mFetched = null;
        return true;
    }

    private synchronized String value(String key) {
        if (mActivated.containsKey(key)) return mActivated.get(key);
        return mDefaults.get(key);
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        return value != null && TRUE.matcher(value.trim()).matches();
    }

    public long getLong(String key) {
        String value = value(key);
        if (value == null) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }
}
