/*
 * Tags EventManager's app flow with the simple class name of each activity when it resumes; every
 * other lifecycle callback does nothing.
 */
package com.synera.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.synera.android.managers.EventManager;

/**
 * Records the app flow: each screen the user comes to, by its activity's name.
 */
public class SyneraActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also fires when coming back from another screen or from the background, so one
        // screen can be tagged several times in a session.
        EventManager.tagAppFlow(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
