/*
 * Holds the app's single Volley RequestQueue, built on the application context the first time
 * getInstance is called. Its HurlStack rewrites every request URL through NetworkUtil.resolve just
 * before sending, so Volley calls follow the same server override as ApiClient.
 */
package com.synera.android.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.synera.android.Synera;

/**
 * The one Volley queue of the app; its requests go where NetworkUtil.resolve sends them.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(Synera.getAppContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return NetworkUtil.resolve(originalUrl);
            }
        }));
    }

    /**
     * Synchronized so that two threads reaching this first at the same time still build only one
     * queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
