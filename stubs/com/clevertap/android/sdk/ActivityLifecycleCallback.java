// Stand-in for CleverTap's ActivityLifecycleCallback (not served): records "App Launched" for the
// first activity of the process, sends nothing.
package com.clevertap.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleCallback {
    public static synchronized void register(Application application) {
        if (application == null) return;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean mLaunched;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (mLaunched) return;
                try {
                    CleverTapAPI.getInstance(activity.getApplicationContext()).appLaunched();
                    mLaunched = true;
                } catch (Exception e) {
                    // Without an instance (missing permission) nothing is recorded.
                }
            }

            // These callbacks do nothing in this stub, unlike the CleverTap SDK, which tracks each
            // activity's resume and pause.
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
