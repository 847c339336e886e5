/*
 * Application subclass that sets up logging, analytics, crash reporting, deep linking, image
 * loading, fonts and Localytics when the process starts, with Localytics switched on or off by
 * remote config. onCreate runs these steps in a fixed order: the package name is stored before
 * anything reads it, and the static context is set before the font and Facebook steps read it. The
 * registerComponentCallbacks overrides feed a nested registry that remembers callbacks from the
 * Google ads package, so forceUnregisterComponentCallbacks can detach them all at once.
 * onLowMemory clears Fresco's caches and reports the event to the crash services.
 */
package com.synera.android;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationErrorReport;
import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.localytics.android.Localytics;
import com.synera.android.Utils.FontsOverride;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.LocalyticsManager;
import com.synera.android.sharedresources.Logger;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class Synera extends Application implements ComponentCallbacks2{
    private static String TAG = Synera.class.getSimpleName();
    public static final String tag = Synera.class.getSimpleName();
    /**
     * Set inside onCreate, so getAppContext returns null until onCreate has run.
     */
    private static Context sContext;
    private long mStartTime;
    private long mEndTime;

    /**
     * Kept as a field so the asynchronous fetch callback can activate fetched values on the same
     * instance that was configured.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Static so initLocalytics can test it for the staging suffix; it is filled as the very first
     * step of onCreate.
     */
    private static String PACKAGE_NAME;

    /**
     * Created lazily by getDefaultTracker and reused on every later call.
     */
    private Tracker mTracker;

    @Override
    public void onCreate() {
        // Must come first: initLocalytics calls endsWith on PACKAGE_NAME, which would throw
        // NullPointerException if it were still null.
        initPackageName();
        initLogger();
        // These first three steps run before super.onCreate(), and all the remaining setup runs
        // after it.
        initClevertap();
        super.onCreate();
        // The Runnable is invoked with run() directly rather than on a new thread, so its steps
        // execute synchronously and in order before onCreate returns.
        new Runnable() {
            @Override
            public void run() {
                // Assigned before initImageLoader, initFonts and initFacebookSdk, which all read
                // the static context.
                sContext = getApplicationContext();
                initFirebase();
                initMint();
                initFabric();
                initImageLoader(sContext);
                initLifecycleCallbacks();
                initBranchIo();
                initFacebookSdk();
                initFonts();
                initFresco();
                initLocalytics();
            }
        }.run();
    }

    private void initLogger() {
        // Copies the should_log boolean resource into Logger's static flag before any other step
        // can log.
        boolean shouldLog = getResources().getBoolean(R.bool.should_log);
        Logger.sSHOULD_LOG = shouldLog;
    }

    private void initClevertap(){
        ActivityLifecycleCallback.register(this);
    }

    private void initPackageName() {
        PACKAGE_NAME = getPackageName();

    }

    private void initFirebase() {
        FirebaseApp.initializeApp(this);
    }

    private void initFonts(){
        // Points each of the four named typefaces at the same bundled font asset through
        // FontsOverride.
        FontsOverride.setDefaultFont(sContext, "DEFAULT", "fonts/MYRIADPRO-REGULAR.OTF");
        FontsOverride.setDefaultFont(sContext, "MONOSPACE", "fonts/MYRIADPRO-REGULAR.OTF");
        FontsOverride.setDefaultFont(sContext, "SERIF", "fonts/MYRIADPRO-REGULAR.OTF");
        FontsOverride.setDefaultFont(sContext, "SANS_SERIF", "fonts/MYRIADPRO-REGULAR.OTF");
    }

    private void initFacebookSdk() {
        // Reads the context through getAppContext, so it relies on sContext having been set
        // earlier in the same Runnable.
        FacebookSdk.sdkInitialize(getAppContext());
        AppEventsLogger.activateApp(this);
    }

    private void initFresco() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        Fresco.initialize(this);
    }

    private void initBranchIo() {
        Branch.getAutoInstance(this);
    }

    private void initLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new SyneraActivityLifecycleCallbacks());
    }

    private void initApptimize() {
    }


    private void initFabric() {
        // Builds a Crashlytics kit with its core explicitly enabled and hands it to Fabric as the
        // only kit.
        Crashlytics crashlyticsKit = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build();
        Fabric fabric = new Fabric.Builder(this).kits(crashlyticsKit).build();
        Fabric.with(fabric);
    }


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs after the base context is attached and before onCreate, so classes
        // placed in secondary dex files can be loaded by the setup steps.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    private void initLocalytics() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // A zero expiration treats any cached values as stale, so each launch asks the service for
        // fresh ones.
        long cacheExpiration = 0;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Fetched values only take effect after activateFetched; a failed fetch leaves the
                // active values unchanged.
                if(task.isSuccessful()){
                    mFirebaseRemoteConfig.activateFetched();
                    Logger.d("debuglogging", TAG + " : initLocalytics() : onComplete() : successful");
                }
            }
        });

        // The fetch above completes asynchronously, so the reads below see the values already
        // active, from an earlier activation or the XML defaults, not the ones being fetched now.
        boolean localyticsEnabled;
        // Builds whose package name ends with .staging read a separate key, so staging and
        // production can be switched independently.
        if(PACKAGE_NAME.endsWith(".staging")){
            localyticsEnabled = mFirebaseRemoteConfig.getBoolean("staging_localytics");
        }else{
            localyticsEnabled = mFirebaseRemoteConfig.getBoolean("localytics");
        }

        // The flag is handed to LocalyticsManager whether or not the SDK is integrated below.
        LocalyticsManager.setLocalyticsEnabled(localyticsEnabled);

        if(localyticsEnabled){
            Localytics.autoIntegrate(this);
            Logger.d("debuglogging", TAG + " : initLocalytics() : localytics enabled");
        }else{
            Logger.d("debuglogging", TAG + " : initLocalytics() : localytics disabled");
        }
    }

    private void initUninstallIO() {
    }

    private void initMint() {
    }

    private void initCalligraphy() {
    }

    /**
     * Returns null if called before onCreate has assigned the context.
     */
    public static Context getAppContext() {
        return sContext;
    }

    public static void initImageLoader(Context context) {
    }

    /**
     * Synchronized so concurrent first calls create only one Tracker; the tracker ID comes from
     * the ga_tracker_id string resource.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracker_id));
        }

        return mTracker;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears Fresco's image pipeline caches, then records the event three ways: a non-fatal
        // Crashlytics exception, a Firebase Crash report and a Crashlytics log line, each carrying
        // the email and customer ID from EventManager.
        Fresco.getImagePipeline().clearCaches();
        Crashlytics.logException(new Throwable(Synera.class.getSimpleName()+"\n Cleared memory cache for user: "+ EventManager.getEmailIdValue()+"\nCustomer ID: "+EventManager.getCustomerId()));
        FirebaseCrash.report(new Exception(Synera.class.getSimpleName()+"\n Cleared memory cache for user: "+ EventManager.getEmailIdValue()+"\nCustomer ID: "+EventManager.getCustomerId()));
        Crashlytics.getInstance().core.log(0, Synera.class.getSimpleName(),"Cleared memory cache for user: "+ EventManager.getEmailIdValue()+"\nCustomer ID: "+EventManager.getCustomerId());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // Registers with the framework first, then lets the registry record the callback if it
        // belongs to the Google ads package.
        super.registerComponentCallbacks(callback);
        ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.onComponentCallbacksRegistered(callback);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        // The registry is told before the framework unregisters; while unregisterAll is running
        // the registry ignores this call.
        ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.onComponentCallbacksUnregistered(callback);

        super.unregisterComponentCallbacks(callback);
    }

    public void forceUnregisterComponentCallbacks() {
        // The registry class targets Ice Cream Sandwich, so it is only touched on that API level
        // or later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.unregisterAll(this);
        }
    }

    // Keeps track of Google ads component callbacks so they can be force-unregistered
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static class ComponentCallbacksBehavioralAdjustmentToolIcs {
        private static final String TAG = ComponentCallbacksBehavioralAdjustmentToolIcs.class.getSimpleName();
        /**
         * Single shared instance used by the overrides above; it lives as long as the process.
         */
        static ComponentCallbacksBehavioralAdjustmentToolIcs INSTANCE = new ComponentCallbacksBehavioralAdjustmentToolIcs();

        /**
         * Weak keys let an entry disappear once its callback is garbage-collected, so the map does
         * not keep those objects alive; each value holds the stack trace of where the callback was
         * registered.
         */
        private WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo> mCallbacks = new WeakHashMap<>();
        /**
         * True only while unregisterAll is iterating; both notification methods do nothing while
         * it is set.
         */
        private boolean mSuspended = false;

        public void onComponentCallbacksRegistered(ComponentCallbacks callback) {
            // The Throwable is created here so its stack trace captures the registration call
            // site.
            Throwable thr = new Throwable("Callback registered here.");
            ApplicationErrorReport.CrashInfo ci = new ApplicationErrorReport.CrashInfo(thr);

            if(!mSuspended) {
                // Only callbacks whose class name starts with the Google ads package are tracked;
                // every other callback is ignored.
                if(callback.getClass().getName().startsWith("com.google.android.gms.ads")) {
                    mCallbacks.put(callback, ci);
                }
            }
        }

        public void onComponentCallbacksUnregistered(ComponentCallbacks callback) {
            if(!mSuspended) {
                mCallbacks.remove(callback);
            }
        }

        public void unregisterAll(Context context) {
            // context.unregisterComponentCallbacks calls back into
            // Synera.unregisterComponentCallbacks. Suspending stops that path from removing map
            // entries during iteration, which would throw ConcurrentModificationException.
            mSuspended = true;

            Iterator<Map.Entry<ComponentCallbacks, ApplicationErrorReport.CrashInfo>> iter = mCallbacks.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<ComponentCallbacks, ApplicationErrorReport.CrashInfo> entry = iter.next();
                if(entry.getKey() != null) {
                    try {
                        // Goes through the context so that, when it is the Synera application, the
                        // override above runs and the framework removes the callback.
                        context.unregisterComponentCallbacks(entry.getKey());
                    } catch(Exception e) {
                        // The callback may already have been unregistered
                    }
                }
            }
            // The map is cleared after the loop rather than entry by entry, then the suspension is
            // lifted so new registrations are tracked again.
            mCallbacks.clear();
            mSuspended = false;
        }
    }

}
