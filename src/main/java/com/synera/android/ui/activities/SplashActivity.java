/*
 * Runs the launch screen. onCreate starts a Firebase Remote Config fetch, and onStart starts a
 * Branch session on a worker thread. Routing then happens on the UI thread. A Branch object opens
 * TabbedHomeActivity at once. Otherwise, once Branch answers or 2 s pass,
 * checkIntentForDeepLinkData sends a qualifying VIEW link to TabbedHomeActivity or calls startApp.
 * startApp waits 3 s, then opens home and, on first run, the app intro. mAppRunning stops that
 * delayed step once the screen is paused. Firebase and Branch durations go out as one event after
 * onDestroy and after both finish, whichever comes last.
 */
package com.synera.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.LocalyticsManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.sharedresources.Logger;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

    public static final String tag = SplashActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "Splash screen";
    private final int PERMISSIONS_REQUEST_CODE = 100;
    Context mContext = SplashActivity.this;
    private SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Wall-clock milliseconds; mStartTime is taken in onCreate, and the onPause and onDestroy
     * totals are measured from it.
     */
    private double mStartTime;
    private double mFireBaseStartTime;
    private double mFireBaseEndTime;
    /**
     * Stays 0 until the fetch listener runs; onDestroy reads 0 as "Firebase still pending".
     */
    private double mFirebaseDuration;
    private double mBranchStartTime;
    private double mBranchEndTime;
    /**
     * Stays 0 until the first Branch callback; onDestroy reads 0 as "Branch still pending".
     */
    private double mBranchDuration;
    private double mEndTime;
    private double mTotalDurationOnPause;
    private double mTotalDurationOnDestroy;
    /**
     * Set in onDestroy for each task not yet finished; the two callbacks test the pair so that
     * only the last one to finish sends the timing event.
     */
    private boolean tagBranchTime = false;
    private boolean tagFirebaseTime = false;
    /**
     * Cleared in onPause and set in onResume; the 3 s step in startApp and onPermissionsGranted
     * act only while it is true.
     */
    private boolean mAppRunning = true;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String mBuildInfo = "0.57.2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrescoUtils.clearMemoryCaches();
        NotificationsManager notificationsManager = new NotificationsManager();
        notificationsManager.optimizeTable();

        setContentView(R.layout.activity_splash);
        mStartTime = System.currentTimeMillis();

        showBuildInfo();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        initViews();

        // Localytics Integration.
        mSharedPreferencesManager = new SharedPreferencesManager(this);
        Logger.d(tag, EventManager.getEmailIdValue());
        LocalyticsManager.setLocalyticsCustomerEmail(EventManager.getEmailIdValue());

        // setup crashlytics user
        Crashlytics.setUserEmail(EventManager.getEmailIdValue());

        // Firebase Remote Config
        mFireBaseStartTime = System.currentTimeMillis();
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        // The fetch is asynchronous and its listener runs on the main thread after onCreate
        // returns, so nothing below sees this fetch's values.
        mFirebaseRemoteConfig.fetch(mSharedPreferencesManager.getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            Logger.d(tag, "Firebase Remote Config fetch success");
                            // Fetched values take effect only once activated, so the contacts
                            // string read next comes from this fetch.
                            mFirebaseRemoteConfig.activateFetched();
                            // The shop's WhatsApp numbers for product detail's Order on WhatsApp.
                            mSharedPreferencesManager.setSyneraContactsJSON(mFirebaseRemoteConfig.getString(
                                    Utils.getFirebaseRemoteConfigKey("synera_contacts")));
                        }
                        mFireBaseEndTime = System.currentTimeMillis();
                        mFirebaseDuration = mFireBaseEndTime - mFireBaseStartTime;
                        Logger.d(tag, "Firebase complete time : " + mFirebaseDuration + " ms");

                        // Example: both tasks pending at destroy, so both flags are true. Firebase
                        // ends first, fails this test and clears its flag. Branch then sees its
                        // own flag true and this one false, and it tags. If onDestroy has not run
                        // yet, both flags are false and nothing is sent here.
                        if(tagFirebaseTime && !tagBranchTime) {
                            tagSplashScreenActivityTimings();
                        } else {
                            tagFirebaseTime = false;
                        }
                    }
                });

        // Save the return_image_size key from firebase for the app
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        // Runs before the fetch listener, so it stores whatever value is already active, not the
        // one this fetch returns.
        sharedPreferencesManager.setReturnImageSize((int) mFirebaseRemoteConfig.getLong(Utils.getFirebaseRemoteConfigKey("return_image_size")));
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAppRunning = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Counted down only by the first Branch callback; the worker thread waits on it before
        // routing.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mBranchStartTime = System.currentTimeMillis();
                // Branch runs on a worker thread so that the wait below never blocks the UI
                // thread.
                Branch branch = Branch.getInstance();
                // Branch init
                branch.setRetryCount(1);
                branch.setRetryInterval(10);
                branch.initSession(new Branch.BranchUniversalReferralInitListener() {
                    @Override
                    public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties,
                                               BranchError error) {

                        // Only the first callback is handled, since it drops the count to 0. A
                        // timed-out await leaves the count at 1, so a late callback is still
                        // handled.
                        if(countDownLatch.getCount() > 0) {
                            if(branchUniversalObject != null) {
                                Logger.d("BRANCH", "" + branchUniversalObject.getMetadata().get("$deeplink_path"));
                                openActivity(branchUniversalObject);
                                // Clearing the data makes the later routing step find no URI and
                                // fall to startApp, instead of opening home a second time with the
                                // same link as a web deep link.
                                getIntent().setData(null);
                                finish();
                            }
                            // Counted down after the data is cleared, so a routing step released
                            // by this count sees the cleared intent.
                            countDownLatch.countDown();
                            mBranchEndTime = System.currentTimeMillis();
                            mBranchDuration = mBranchEndTime - mBranchStartTime;
                            Logger.d(tag, "Branch Time Duration : " + mBranchDuration + " ms");
                            Logger.d("Bool", " Branch is " + tagBranchTime + " Firebase is " + tagFirebaseTime);
                            // Same last-to-finish rule as the Firebase listener, with the roles
                            // swapped.
                            if(tagBranchTime && !tagFirebaseTime) {
                                tagSplashScreenActivityTimings();
                            } else {
                                tagBranchTime = false;
                            }

                        }

                    }
                }, getIntent().getData(), SplashActivity.this);

                // Routing starts activities, so it goes back to the main thread.
                Runnable routing = new Runnable() {
                    @Override
                    public void run() {
                        checkIntentForDeepLinkData();
                    }
                };
                try {
                    // await returns false on timeout and routing runs either way, so a slow Branch
                    // holds the splash at most 2000 ms.
                    countDownLatch.await(2000, TimeUnit.MILLISECONDS);
                    runOnUiThread(routing);
                    EventManager.log("App started");
                } catch(InterruptedException e) {
                    // On interrupt, routing still runs but "App started" is not logged.
                    runOnUiThread(routing);
                }
            }
        });

        thread.start();
    }

    private void checkIntentForDeepLinkData() {
        // Only a fresh launch is checked for a link; a relaunch from recents goes straight to
        // startApp.
        if(!wasLaunchedFromRecents()) {
            Intent mIntent = getIntent();
            String mAction = mIntent.getAction();

            Uri mUriData = mIntent.getData();
            Logger.d(tag, "URI Data " + mUriData);
            // Any of these four schemes qualifies whatever the host, and host m.synera.com
            // qualifies with any scheme. Host bnc.lt is always excluded, even over http/https, and
            // goes to startApp instead.
            if("android.intent.action.VIEW".equals(mAction) && mUriData != null
                    && (mUriData.getScheme().equalsIgnoreCase("synera")
                        || mUriData.getScheme().equalsIgnoreCase("mirrawapp")
                        || mUriData.getScheme().equalsIgnoreCase("http")
                        || mUriData.getScheme().equalsIgnoreCase("https")
                        || "m.synera.com".equalsIgnoreCase(mUriData.getHost()))
                    && !"bnc.lt".equalsIgnoreCase(mUriData.getHost())) {

                EventManager.log("App start using synera deeplink " + mUriData.toString());
                Bundle bundle = new Bundle();
                // The whole URI is passed as webDeepLink, and the splash finishes so Back does not
                // return to it.
                bundle.putString("webDeepLink", mUriData.toString());
                Intent mIntentActivity = new Intent(this, TabbedHomeActivity.class);
                mIntentActivity.putExtras(bundle);
                startActivity(mIntentActivity);
                finish();
            } else {
                startApp();
            }
        } else {
            startApp();
        }
    }

    protected boolean wasLaunchedFromRecents() {
        // True when the launch came from the recents list, which replays the original intent with
        // its old data.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
    }

    private void openActivity(BranchUniversalObject branchUniversalObject) {
        // Sends the Branch $deeplink_path as deepLinkPath; the caller finishes the splash.
        String deeplink_path = branchUniversalObject.getMetadata().get("$deeplink_path");
        EventManager.log("App start using branch deeplink" + deeplink_path);
        Bundle bundle = new Bundle();
        bundle.putString("deepLinkPath", deeplink_path);
        Intent intent = new Intent(this, TabbedHomeActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showBuildInfo() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes sure the preferences object exists before onNewIntentLocalytics calls startApp.
        if(mSharedPreferencesManager == null) {
            mSharedPreferencesManager = new SharedPreferencesManager(this);
        }
        onNewIntentLocalytics(intent);

    }

    private void onNewIntentLocalytics(Intent intent) {

        // Replaces the stored intent so later getIntent calls, such as the extras copy in
        // startHomeActivity, see the new one.
        setIntent(intent);
        LocalyticsManager.onNewLocalyticsIntent(this, intent);
        startApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEndTime = System.currentTimeMillis();
        mTotalDurationOnPause = mEndTime - mStartTime;
        Logger.d(tag, "time taken for since Splash Activity start(onPause) : " + mTotalDurationOnPause + " ms");
        // Stops any pending startApp step from opening screens after the user has left.
        mAppRunning = false;
    }

    private void initViews() {
    }

    private void startApp() {
        // The Handler uses the calling thread's looper; both callers run on the UI thread.
        Handler handler = new Handler();

        // Each call posts its own delayed step. It does nothing if mAppRunning is false when the
        // 3000 ms are up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(mAppRunning) {
                    NewEventManager.setUserProfile();
                    onPermissionsGranted();
                }
            }
        }, 3000);
    }

    private void onPermissionsGranted() {


        if(mAppRunning) {

            Logger.v(tag, "Notification not received, starting home activity.");
            // Home starts first, so the intro, started after it, sits above home and home stays
            // beneath once the intro closes.
            startHomeActivity();
            if(!mSharedPreferencesManager.getAppIntroShown()) {

                // Of these two branches, only the "not shown" one marks the intro as shown.
                if(mFirebaseRemoteConfig.getBoolean(EventManager.APP_INTRO)) {
                    EventManager.log("App Intro shown");

                    // set Customer Id as device id for app intro
                    EventManager.setCustomerId(NetworkUtil.getDeviceId(mContext));

                    showAppIntro();
                } else {
                    tagAppIntro("Not shown");
                    EventManager.log("App intro not shown");
                    mSharedPreferencesManager.setAppIntroShown(true);
                }
            }
            // Ends the splash on every path through this block, including after showAppIntro has
            // already finished it.
            finish();


        }

    }

    private void tagAppIntro(String state) {
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Event State", state);

        EventManager.tagEvent("App Intro", eventProperties);
    }

    private void showAppIntro() {
        Intent intent = new Intent(this, AppIntroActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startHomeActivity() {

        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, TabbedHomeActivity.class);

        try {
            // Copies all launch extras (for example from a notification) into the home intent; if
            // this throws, the error is reported and home still opens without them.
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                intent.putExtras(extras);
            }
        } catch(Exception e) {
            CrashReportManager.logException("SplashActivity : startHomeActivity : \n" + e.toString());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mEndTime = System.currentTimeMillis();
        mTotalDurationOnDestroy = mEndTime - mStartTime;
        Logger.d(tag, "onDestroyt Duration: " + mTotalDurationOnDestroy + " ms");
        // Tags now only if both tasks finished. Otherwise it flags each pending one, so its
        // callback sends the event later; pause and destroy totals are set by then.
        if(mBranchDuration != 0 && mFirebaseDuration != 0) {

            tagSplashScreenActivityTimings();
        } else {

            if(mBranchDuration == 0) {
                tagBranchTime = true;
            }

            if(mFirebaseDuration == 0) {
                tagFirebaseTime = true;
            }
        }
    }

    private String getRange(double timeDifference) {

        String range;
        // Example: 2350 ms gives floor 2.0 and ceil 3.0, so "2.0 to 3.0 sec"; an exact 2000 ms
        // gives "2.0 to 2.0 sec".
        double floorValue = Math.floor((timeDifference / 1000) );
        double ceilValue = Math.ceil((timeDifference / 1000) );
        range = String.valueOf(floorValue) + " to " +  String.valueOf(ceilValue) +" sec";
        return range;
    }

    private void tagSplashScreenActivityTimings() {
        HashMap<String, String> eventProperties = new HashMap<>();
        // Reports all four durations as second ranges along with the user's email.
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Firebase Duration", getRange(mFirebaseDuration));
        eventProperties.put("Branch Duration", getRange(mBranchDuration));
        eventProperties.put("onPause() Duration", getRange(mTotalDurationOnPause));
        eventProperties.put("onDestroy() Duration", getRange(mTotalDurationOnDestroy));

        EventManager.tagEvent("Splash Screen Loaded", eventProperties);
    }
}
