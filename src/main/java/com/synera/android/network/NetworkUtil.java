package com.synera.android.network;

import android.content.Context;
import android.provider.Settings;

import com.synera.android.BuildConfig;
import com.synera.android.R;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.CrashReportManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;

/**
 * What every request to the shop API carries (device id, app source and version) and where it
 * goes. Setting the system property {@link #SERVER_PROPERTY} to a base such as
 * http://127.0.0.1:8080 sends every request (ApiClient and Volley alike) to that server, keeping
 * the path and query; unset, URLs go out as written.
 */
public class NetworkUtil {
    public static final String SERVER_PROPERTY = "synera.api.server";
    private static final String SOURCE = "android";

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSource() {
        return SOURCE;
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The headers every shop API call carries, with the four auth headers of the stored login
     * (the first element of each array under "mHeaders") when the user is signed in.
     */
    public static HashMap<String, String> getAuthHeaders(Context context) {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", context.getString(R.string.token));
        headerMap.put("Device-ID", getDeviceId(context));
        headerMap.put("app_source", getSource());
        headerMap.put("app_version", getAppVersion());
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        if (sharedPreferencesManager.getLoggedIn()) {
            try {
                JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
            } catch (JSONException e) {
                CrashReportManager.logException(1, "NetworkUtil", "auth headers", e);
            }
        }
        return headerMap;
    }

    /** The shop API address of a path: the staging server while a tester has staging on. */
    public static String getRequestUrl(String path) {
        if (new SharedPreferencesManager(Synera.getAppContext()).getStagingApkTest()) {
            return ApiUrls.BASE_URL_STAGING + path;
        }
        return ApiUrls.BASE_URL + path;
    }

    /** The address a request really goes to (see {@link #SERVER_PROPERTY}). */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        URI uri = URI.create(url.replace(" ", "%20"));
        String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            rest += "?" + uri.getRawQuery();
        }
        return server + rest;
    }
}
