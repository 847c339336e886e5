/*
 * Keeps the app's stored state in one private SharedPreferences file: the login answer and
 * signed-in user, cached server answers such as banners, menu, tabs, addresses and orders, tester
 * switches, user settings and a notification counter. Every instance opens the same file by name,
 * so short-lived instances made anywhere share the same values. A missing key reads as "", false
 * or 0 unless the getter gives its own default. Setters save through apply, so the new value shows
 * in memory at once while the disk write happens later.
 */
package com.synera.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.synera.android.network.ApiUrls;

/**
 * The app's stored state: the login answer, the user, cached server answers, tester switches and
 * the daily notification counter, all in one preferences file.
 */
public class SharedPreferencesManager {
    /**
     * Every instance reads and writes this one file; changing the name would leave values already
     * stored in the old file behind.
     */
    private static final String PREFS_NAME = "synera_preferences";
    /**
     * Returned by getNotificationThreshold until a threshold is stored.
     */
    private static final int DEFAULT_NOTIFICATION_THRESHOLD = 5;
    /** Remote config values may be reused for an hour before a fetch asks again. */
    private static final long FIREBASE_REMOTE_CONFIG_CACHE_EXPIRY = 3600;

    /**
     * Set once in the constructor and used by every getter and setter.
     */
    private final SharedPreferences mSharedPreferences;

    public SharedPreferencesManager(Context context) {
        // MODE_PRIVATE limits the file to this app, and for the same name the platform hands back
        // the same cached object within the process.
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // A missing key reads as "" rather than null, so callers test for emptiness.
        return mSharedPreferences.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply queues the write and returns at once; unlike commit, it reports no success result.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key) {
        // A missing key reads as false.
        return mSharedPreferences.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /** The login answer (a Response as JSON, its auth headers under mHeaders); "" when signed out. */
    public String getLoginResponse() {
        return getString("login_response");
    }

    /** Forgets the login answer and who was signed in. */
    public void clearLogin() {
        // All seven keys are removed in one edit and one apply. The device email, addresses and
        // other caches are left as they are.
        mSharedPreferences.edit().remove("login_response").remove("user_name").remove("user_email")
                .remove("logged_in").remove("fb_logged_in").remove("google_logged_in")
                .remove("email_logged_in").apply();
    }

    public String getUserName() {
        return getString("user_name");
    }

    public String getUserEmail() {
        return getString("user_email");
    }

    public boolean getLoggedIn() {
        return getBoolean("logged_in");
    }

    public boolean getFbLoggedIn() {
        return getBoolean("fb_logged_in");
    }

    public boolean getGoogleLoggedIn() {
        return getBoolean("google_logged_in");
    }

    public boolean getEmailLoggedIn() {
        return getBoolean("email_logged_in");
    }

    public String getDeviceEmail() {
        return getString("device_email");
    }

    public void setDeviceEmail(String email) {
        putString("device_email", email);
    }

    public String getAccountId() {
        return getString("account_id");
    }

    public boolean getStagingApkTest() {
        return getBoolean("staging_apk_test");
    }

    public void setStagingApkTest(boolean stagingApkTest) {
        putBoolean("staging_apk_test", stagingApkTest);
    }

    public boolean getUsApkTest() {
        return getBoolean("us_apk_test");
    }

    public void setUsApkTest(boolean usApkTest) {
        putBoolean("us_apk_test", usApkTest);
    }

    /** The staging server a tester points the app at; staging itself until one is set. */
    public String getServerIp() {
        // When the key is missing, this returns the staging base URL rather than the "" the
        // getString helper would give.
        return mSharedPreferences.getString("server_ip", ApiUrls.BASE_URL_STAGING);
    }

    public void setServerIp(String serverIp) {
        putString("server_ip", serverIp);
    }

    public String getCountryCode() {
        return getString("country_code");
    }

    public void setCountryCode(String countryCode) {
        putString("country_code", countryCode);
    }

    public boolean getAppIntroShown() {
        return getBoolean("app_intro_shown");
    }

    public void setAppIntroShown(boolean appIntroShown) {
        putBoolean("app_intro_shown", appIntroShown);
    }

    public long getFirebaseRemoteConfigCacheExpiry() {
        // Not read from the file; every call returns the constant.
        return FIREBASE_REMOTE_CONFIG_CACHE_EXPIRY;
    }

    public void setReturnImageSize(int returnImageSize) {
        // getReturnImageSize reads 0 until this has been called.
        mSharedPreferences.edit().putInt("return_image_size", returnImageSize).apply();
    }

    public int getReturnImageSize() {
        return mSharedPreferences.getInt("return_image_size", 0);
    }

    public String getBannerResponse() {
        return getString("banner_response");
    }

    public void setBannerResponse(String bannerResponse) {
        putString("banner_response", bannerResponse);
    }

    public String getMenu() {
        return getString("menu");
    }

    public void setMenu(String menu) {
        putString("menu", menu);
    }

    public void setSearchSuggestions(String key, String suggestions) {
        // The caller chooses the key, so several suggestion lists can sit side by side in the
        // file.
        putString(key, suggestions);
    }

    public void setNeverAskForContactsPermission(boolean neverAsk) {
        putBoolean("never_ask_for_contacts_permission", neverAsk);
    }

    public boolean getClevertapEnabled() {
        return getBoolean("clevertap_enabled");
    }

    public void setClevertapEnabled(boolean clevertapEnabled) {
        putBoolean("clevertap_enabled", clevertapEnabled);
    }

    public String getCurrencySymbol() {
        return getString("currency_symbol");
    }

    public void setCurrencySymbol(String currencySymbol) {
        putString("currency_symbol", currencySymbol);
    }

    public String getCreateOrderResponse() {
        return getString("create_order_response");
    }

    public void setCreateOrderResponse(String createOrderResponse) {
        putString("create_order_response", createOrderResponse);
    }

    public int getCreateOrderResponseCode() {
        // 0 while no order answer code has been stored.
        return mSharedPreferences.getInt("create_order_response_code", 0);
    }

    public void setCreateOrderResponseCode(int responseCode) {
        mSharedPreferences.edit().putInt("create_order_response_code", responseCode).apply();
    }

    public void setIbibiHash(String ibibiHash) {
        putString("ibibi_hash", ibibiHash);
    }

    public String getDefaultProductId() {
        return getString("default_product_id");
    }

    public void setDefaultProductId(String productId) {
        putString("default_product_id", productId);
    }

    public String getRedirectRequestUrl() {
        return getString("redirect_request_url");
    }

    /** Quick COD is offered unless it was turned off. */
    public boolean getQuickCodEnabled() {
        // Defaults to true, unlike the false that the getBoolean helper gives.
        return mSharedPreferences.getBoolean("quick_cod_enabled", true);
    }

    /** The pincode that passed the COD check. */
    public String getPincode() {
        return getString("pincode");
    }

    public void setPincode(String pincode) {
        putString("pincode", pincode);
    }

    /** The pincode the user last typed, checked or not. */
    public void setUserPincode(String pincode) {
        putString("user_pincode", pincode);
    }

    public String getTabDetails() {
        return getString("tab_details");
    }

    public void setTabDetails(String tabDetails) {
        putString("tab_details", tabDetails);
    }

    public String getAddresses() {
        return getString("addresses");
    }

    public void setAddresses(String addresses) {
        putString("addresses", addresses);
    }

    public void clearAddresses() {
        // After removal, getAddresses reads "" again; AddressUtil.chooseAddress then starts from a
        // new empty list, because Gson gives null for it.
        mSharedPreferences.edit().remove("addresses").apply();
    }

    public void setLoginFragmentShown(boolean shown) {
        putBoolean("login_fragment_shown", shown);
    }

    public void clearLoginFragmentShown() {
        // After removal, the flag reads as false again.
        mSharedPreferences.edit().remove("login_fragment_shown").apply();
    }

    public boolean syneraContactsAdded() {
        return getBoolean("synera_contacts_added");
    }

    public void setSyneraContactsAdded(boolean added) {
        putBoolean("synera_contacts_added", added);
    }

    public String getSyneraContactsJSON() {
        return getString("synera_contacts_json");
    }

    public void setSyneraContactsJSON(String contactsJSON) {
        putString("synera_contacts_json", contactsJSON);
    }

    public boolean getShowUpdate() {
        return getBoolean("show_update");
    }

    /** On until the user turns it off in settings. */
    public boolean getShowNotifications() {
        // Defaults to true, so notifications show until the user saves false.
        return mSharedPreferences.getBoolean("show_notifications", true);
    }

    public void setShowNotifications(boolean showNotifications) {
        putBoolean("show_notifications", showNotifications);
    }

    public void setRateOrFeedbackToShow(boolean show) {
        putBoolean("rate_or_feedback_to_show", show);
    }

    public void setRate5StarsToShow(boolean show) {
        putBoolean("rate_5_stars_to_show", show);
    }

    public void setShareAppOnFb(boolean share) {
        putBoolean("share_app_on_fb", share);
    }

    public void setShareAppOnFbBanner(String bannerUrl) {
        putString("share_app_on_fb_banner", bannerUrl);
    }

    public void setFacebookInviteMessage(String message) {
        putString("facebook_invite_message", message);
    }

    public void setFacebookRefferalInvite(boolean referral) {
        putBoolean("facebook_referral_invite", referral);
    }

    public void setShareOnGoogle(boolean share) {
        putBoolean("share_on_google", share);
    }

    public void setGoogleInviteMessage(String message) {
        putString("google_invite_message", message);
    }

    public void setGoogleInviteReferral(boolean referral) {
        putBoolean("google_invite_referral", referral);
    }

    /** A referral campaign push turns the referral offer on. */
    public void setReferralCampgain(boolean active) {
        // Writes the same key that isReferralActive reads.
        putBoolean("referral_campaign", active);
    }

    public boolean isReferralActive() {
        return getBoolean("referral_campaign");
    }

    /** Valid until told otherwise: nothing sets it yet, and the wallet then shows its terms. */
    public boolean isReferralAmountValid() {
        // Defaults to true while the key has never been written.
        return mSharedPreferences.getBoolean("referral_amount_valid", true);
    }

    public long getLastDate() {
        // 0 while no date has been saved.
        return mSharedPreferences.getLong("last_date", 0);
    }

    public void setLastDate(long lastDate) {
        mSharedPreferences.edit().putLong("last_date", lastDate).apply();
    }

    public Integer getNotificationCount() {
        // The int is boxed into an Integer, and a missing key gives 0.
        return mSharedPreferences.getInt("notification_count", 0);
    }

    public void setNotificationCount(Integer count) {
        mSharedPreferences.edit().putInt("notification_count", count).apply();
    }

    public void clearNotificationCount() {
        // Writes 0 instead of removing the key; either way getNotificationCount then reads 0.
        setNotificationCount(0);
    }

    public Integer getNotificationThreshold() {
        // Gives 5 until a value is stored under notification_threshold.
        return mSharedPreferences.getInt("notification_threshold", DEFAULT_NOTIFICATION_THRESHOLD);
    }

    public String getNotificationSettings() {
        return getString("notification_settings");
    }

    /** The products opened on this device, newest first: a JSON array in the listing form. */
    public String getUserRecentProducts() {
        return getString("user_recent_products");
    }

    public void setUserRecentProducts(String recentProducts) {
        // Each call replaces the whole stored array, so the caller must pass the complete new
        // list, newest first.
        putString("user_recent_products", recentProducts);
    }
}
