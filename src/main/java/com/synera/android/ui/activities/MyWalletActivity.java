/*
 * Shows the signed-in user's wallet by requesting it over the network and filling the referral,
 * returned-money and total amounts with a currency symbol. onCreate builds the views and calls
 * getFirstPageData, which shows the loading state and starts a GetUserWallet task. That task
 * reports back to onWalletLoaded or onWalletLoadFailed on this same object. One shared
 * AnimationSet is reset and refilled at each change between the loading, no-connection and loaded
 * states. Ripple clicks reach onComplete, which opens the referral screen, opens the terms page or
 * retries the load.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.wallet.GetUserWallet;
import com.synera.android.interfaces.DataLoader;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.LocalyticsManager;
import com.synera.android.models.wallet.WalletDetails;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends AnimationActivity implements DataLoader, GetUserWallet.WalletLoadListener, RippleView.OnRippleCompleteListener {

    /**
     * Simple class name, used as the log tag and as the "Source" value of every analytics event
     * sent from here.
     */
    private static final String TAG = MyWalletActivity.class.getSimpleName();
    private Toolbar mToolBar;
    private TextView mReferrelTextView;
    private TextView mSyneraMoneyTextView;
    private TextView mTermsAndConditionTextView;
    private RippleView mStartEarningRippleView;
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainerRL;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL;
    private RelativeLayout mWalletViewRL;
    private RippleView mRetryButtonRippleView;
    private AnimationSet mAnimationSet;
    /**
     * Wall-clock milliseconds taken just before the wallet request. mEndTime is set when either
     * wallet callback runs, and the difference is reported as the load time: 1500 minus 1200 is
     * reported as "300".
     */
    private long mStartTime;
    private long mEndTime;
    private TextView mTotalAmountTextView;
    private RippleView mTermsAndConditionRippleView;
    private SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Parsed wallet response, set in onWalletLoaded before tagEventWalletInfoLoaded reads it, so
     * that tagging method must not run earlier.
     */
    private WalletDetails mWalletDetails;
    private Button mEarnMoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // Views must be looked up before getFirstPageData, because it animates the connection,
        // progress and no-internet layouts straight away.
        initViews();
        getFirstPageData();
    }

    private void initViews() {
        initToolbar();
        getSupportActionBar().setTitle("My Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mStartEarningRippleView = (RippleView) findViewById(R.id.inviteRippleView);
        mReferrelTextView = (TextView) findViewById(R.id.referralAmountTextView);
        mSyneraMoneyTextView = (TextView) findViewById(R.id.syneraMoneyAmountTextView);
        mTermsAndConditionTextView = (TextView) findViewById(R.id.termsConditionTextView);
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        mConnectionContainerRL = (RelativeLayout) findViewById(R.id.connectionContainer);
        mProgressWheel = (MaterialProgressBar) findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mWalletViewRL = (RelativeLayout) findViewById(R.id.walletViewRL);
        mRetryButtonRippleView = (RippleView) findViewById(R.id.retry_button_ripple_container);
        mTotalAmountTextView = (TextView) findViewById(R.id.totalAmountTextView);
        mTermsAndConditionRippleView = (RippleView) findViewById(R.id.termsAndConditionRippleView);
        mEarnMoreButton = (Button) findViewById(R.id.earnMoreButton);

        mRetryButtonRippleView.setOnRippleCompleteListener(this);

        // Passing false lets each added animation keep its own interpolator instead of sharing one
        // set-wide interpolator.
        mAnimationSet = new AnimationSet(false);

        mSharedPreferencesManager = new SharedPreferencesManager(this);
        // When referral is inactive, the earn-more button is hidden and the invite ripple gets no
        // listener, so the inviteRippleView case in onComplete cannot fire.
        if (!mSharedPreferencesManager.isReferralActive()) {
            mEarnMoreButton.setVisibility(View.GONE);
        } else {
            mStartEarningRippleView.setOnRippleCompleteListener(this);
        }
        // In the same way, the terms text is hidden and its ripple gets no listener when the
        // stored referral amount is not valid.
        if (!mSharedPreferencesManager.isReferralAmountValid()) {
            mTermsAndConditionTextView.setVisibility(View.GONE);
        } else {
            mTermsAndConditionRippleView.setOnRippleCompleteListener(this);
        }
    }

    private void initToolbar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
    }

    /**
     * Switches from loading to the no-connection view by fading out the progress wheel and fading
     * in the no-internet layout. onWalletLoadFailed calls it when the response code is 0.
     */
    @Override
    public void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    /**
     * Entry point for both the first load and the retry button. It makes the connection container
     * visible, fades out the no-internet layout, fades in the progress wheel and then requests the
     * wallet.
     */
    @Override
    public void getFirstPageData() {
        mAnimationSet.reset();
        mConnectionContainerRL.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainerRL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        fetchWalletInfo();
    }

    /**
     * Sends the request only when the stored login flag is set. Otherwise nothing is requested and
     * no callback arrives, so the loading state is left showing.
     */
    private void fetchWalletInfo() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
        if (sharedPreferencesManager.getLoggedIn()) {
            // The start time is taken right before the request, so the reported duration covers
            // the network call.
            mStartTime = System.currentTimeMillis();
            getWalletDetails();
        }
    }

    /**
     * Builds the authenticated GET for the wallet and runs it on a GetUserWallet task. Its results
     * come back to this activity's WalletLoadListener methods.
     */
    private void getWalletDetails() {

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", getString(R.string.token));
        headerMap.put("Device-ID", NetworkUtil.getDeviceId(this));
        try {
            // The stored login response is JSON holding an "mHeaders" object whose values are
            // arrays, and the first element of each array is copied as a header: {"Uid":["u1"]}
            // gives the header Uid with value u1.
            JSONObject head = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            Logger.v("", "Login Response loaded");
            headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
            headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
            headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
            headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("user is not logged in " + e.getMessage()));
            FirebaseCrash.report(new Exception("user is not logged in " + e.getMessage()));
        }
        String url = "https://api.store.example/api/v1/user/wallet";
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(headerMap)
                .build();
        GetUserWallet getUserWallet = new GetUserWallet(this);
        getUserWallet.execute(request);
    }

    /**
     * Posts the given array as {"history": [...]} with the same authentication headers. Because
     * the task's listener is this activity, the response is handled by onWalletLoaded or
     * onWalletLoadFailed, like a wallet load.
     */
    private void submitReferralHistory(JSONArray jsonArray) {
        String url = "https://api.store.example/api/v1/user/submit_credits";
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", getString(R.string.token));
        headerMap.put("Device-ID", NetworkUtil.getDeviceId(this));
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            Logger.v("", "Login Response loaded");
            headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
            headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
            headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
            headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            // This is added last in the try, so any header parse failure above leaves the body as
            // an empty object.
            jsonObject.put("history", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("user is not logged in " + e.getMessage()));
            FirebaseCrash.report(new Exception("user is not logged in " + e.getMessage()));
        }
        Logger.d(TAG, jsonObject.toString());
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                .setHeaders(headerMap)
                .setBodyJson(jsonObject)
                .build();
        GetUserWallet getUserWallet = new GetUserWallet(this);
        getUserWallet.execute(request);
    }

    @Override
    public void setFirstPageData(String response) {

    }

    /**
     * Parses the body with Gson, picks a currency symbol, reports the load and fades out the
     * loading views. It then fills the three amount fields, each shown as symbol, space and
     * amount.
     */
    @Override
    public void onWalletLoaded(Response response) {
        mEndTime = System.currentTimeMillis();
        Gson gson = new Gson();
        String currencySymbol;
        mWalletDetails = gson.fromJson(response.getBody(), WalletDetails.class);
        try {
            // The hex symbol is read as a base-16 number and turned into a character: "24" becomes
            // 36, which is "$".
            currencySymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mWalletDetails.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            String strCurrencySymbol = mWalletDetails.getStringSymbol();
            if (strCurrencySymbol == null || TextUtils.isEmpty(strCurrencySymbol)) {
                currencySymbol = mWalletDetails.getSymbol();
            } else {
                currencySymbol = strCurrencySymbol;
            }
        }
        // Runs after mWalletDetails is set, because the event reads its amounts and symbol.
        tagEventWalletInfoLoaded(response);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainerRL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheel));
        mReferrelTextView.setText(currencySymbol + " " + mWalletDetails.getWallet().getReferralAmount());
        mSyneraMoneyTextView.setText(currencySymbol + " " + mWalletDetails.getWallet().getReturnAmount());
        mTotalAmountTextView.setText(currencySymbol + " " + mWalletDetails.getTotal());
        // Only a positive total changes the button label; a zero or negative total keeps the
        // layout's label.
        if (mWalletDetails.getTotal() > 0) {
            mEarnMoreButton.setText(getString(R.string.earn_more_text));
        }
        // The profile attributes join symbol and amount with no space, unlike the on-screen text.
        LocalyticsManager.setLocalyticsProfileAttribute("Wallet Referral Money", currencySymbol + mWalletDetails.getWallet().getReferralAmount());
        LocalyticsManager.setLocalyticsProfileAttribute("Wallet Synera Money", currencySymbol + mWalletDetails.getWallet().getReturnAmount());
    }

    /**
     * Records a success event with the email key, source, request URL, both amounts and the
     * elapsed milliseconds. The symbol here comes from Utils.getCurrencySymbol, given the same
     * three candidate fields.
     */
    private void tagEventWalletInfoLoaded(Response response) {
        com.synera.android.managers.EventManager.log("Wallet info loaded 200 ");
        HashMap<String, String> map = new HashMap<>();
        String currencySymbol = Utils.getCurrencySymbol(mWalletDetails.getHexSymbol(), mWalletDetails.getStringSymbol(), mWalletDetails.getSymbol());
        map.put(com.synera.android.managers.EventManager.getEmailIdKey(), com.synera.android.managers.EventManager.getEmailIdValue());
        map.put("Source", TAG);
        map.put("Request URL", response.getRequest().getUrl());
        map.put("Wallet Referral Money", currencySymbol + mWalletDetails.getWallet().getReferralAmount());
        map.put("Wallet Synera Money", currencySymbol + mWalletDetails.getWallet().getReturnAmount());
        map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Wallet Load Success", map);
    }

    /**
     * A response code of 0 is treated as no connectivity and switches to the no-internet view with
     * its retry button. Any other failure code is only reported here.
     */
    @Override
    public void onWalletLoadFailed(Response response) {
        mEndTime = System.currentTimeMillis();
        if (response.getResponseCode() == 0) {
            onNoInternet();
        }
        tagEventWalletLoadFailed(response);
    }

    /**
     * Builds a failure event with the response code and elapsed time. The try means an exception
     * while gathering these values is reported instead of escaping the callback.
     */
    private void tagEventWalletLoadFailed(Response response) {
        com.synera.android.managers.EventManager.log("Wallet info loaded " + response.getResponseCode());
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put(com.synera.android.managers.EventManager.getEmailIdKey(), com.synera.android.managers.EventManager.getEmailIdValue());
            map.put("Source", TAG);
            map.put("Request URL", response.getRequest().getUrl());
            map.put("Response Code", "" + response.getResponseCode());
            map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            EventManager.tagEvent("Wallet Load Failure", map);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(1, TAG, "Wallet load failure Event tag", e);
        }
    }

    /**
     * Dispatches ripple clicks by view id; only the ripples given this listener in initViews can
     * reach here.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.inviteRippleView:
                tagEventReferAndEarnClicked();
                Intent intent = new Intent(this, ReferAndEarnInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.termsAndConditionRippleView:
                Bundle bundle = new Bundle();
                // The stored staging flag picks which terms page address is passed to
                // WebViewActivity under the "url" key.
                if (mSharedPreferencesManager.getStagingApkTest()){
                    bundle.putString("url", "https://staging-api.store.example/tnc");
                }
                else {
                    bundle.putString("url", "https://api.store.example/tnc");
                }
                Intent openWebView = new Intent(this, WebViewActivity.class);
                openWebView.putExtras(bundle);
                startActivity(openWebView);
                break;
            case R.id.retry_button_ripple_container:
                // Retry repeats the full load sequence, including the login check.
                getFirstPageData();
                break;
        }
    }

    /**
     * Reports a click on the invite ripple, with the email key and source, before the referral
     * screen opens.
     */
    private void tagEventReferAndEarnClicked() {
        com.synera.android.managers.EventManager.log("Refern and Earn Clicked");
        HashMap<String, String> map = new HashMap<>();
        map.put(com.synera.android.managers.EventManager.getEmailIdKey(), com.synera.android.managers.EventManager.getEmailIdValue());
        map.put("Source", TAG);
        EventManager.tagEvent("Refer and Earn Clicked", map);

    }
}
