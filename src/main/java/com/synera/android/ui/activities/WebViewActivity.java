/*
 * Shows one web page in the activity's WebView, taking the URL and title from the launching
 * intent's extras. onCreate picks the URL and title, then initView wires the progress bar, spinner
 * and offline panel before showContent configures the WebView and starts the first load. When
 * showAsWebView is true only the horizontal progress bar is used; when false (type "Web") the
 * spinner, failure tracking, blank-page fallback and analytics events are active. Links to the
 * default storefront host are routed to native screens by startPreferredActivity, and loadUrl
 * tracks the latest page so the retry button can reload it.
 */
package com.synera.android.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;

public class WebViewActivity extends BaseMenuActivity implements View.OnClickListener {
    /**
     * loadUrl is the page currently being loaded; showLoading updates it only when showAsWebView
     * is false. mainUrl keeps the first URL as the retry fallback when loadUrl is empty.
     */
    String loadUrl, mainUrl;
    /**
     * False only for the "Web" type; it turns on the spinner, failure handling and load events.
     */
    private Boolean showAsWebView = true;
    /**
     * Set by onReceivedError for the main page and read by onPageFinished to keep the blank page
     * up; cleared again on retry.
     */
    private Boolean hasFailed = false;
    WebView mWebView;
    ProgressBar mProgressBar;
    LinearLayout mProgressWheelLL, mNoInternetLL;
    MaterialProgressBar mProgressWheel;
    /**
     * Reused each time the spinner or offline panel should fade in: it is reset, then given a
     * fresh fade-in animation.
     */
    private AnimationSet mAnimationSet;
    Button mRetryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_webview);
        initToolbar();
        Bundle extras = getIntent().getExtras();
        mAnimationSet = new AnimationSet(false);
        // The type is compared case-insensitively, and a missing type defaults to "NOT_WEB". The
        // "Web" path reads webLink and the title extra; the other path reads url and derives the
        // title.
        if (extras.getString("type", "NOT_WEB").equalsIgnoreCase("Web")) {
            // formatUrl adds api_layout first, and the result then goes through
            // Utils.addHttpSchemeIfMissing.
            mainUrl = loadUrl = Utils.addHttpSchemeIfMissing(formatUrl(extras.getString("webLink")));
            showAsWebView = false;
            setTitleTextView(extras.getString("title"));
        } else {
            showAsWebView = true;
            mainUrl = loadUrl = formatUrl(extras.getString("url"));
            String type = extras.getString("type");
            // The first matching substring wins, so a URL containing both "help" and "terms" gets
            // "Terms and Conditions". The type extra is checked for "Track" only when no URL
            // keyword matches.
            if (loadUrl.contains("privacy")) {
                setTitleTextView("Privacy Policy");
            } else if (loadUrl.contains("terms")) {
                setTitleTextView("Terms and Conditions");
            } else if (loadUrl.contains("help") || loadUrl.contains("contact")) {
                setTitleTextView("Contact Us");
            } else if(loadUrl.contains("tnc")) {
                setTitleTextView("Terms and Conditions");
            } else if(loadUrl.contains("stitching_information")) {
                setTitleTextView("How Stitching Works");
            } else if(loadUrl.contains("faq")) {
                setTitleTextView("FAQ");
            } else if (type!=null&&type.contains("Track")) {
                setTitleTextView("Track Order");
            } else {
                setTitleTextView("");
            }
        }
        initView();
    }

    /**
     * A null title hides the title view, while an empty string leaves it visible and blank.
     * setTitle("") clears the toolbar's own title so that only this view shows text.
     */
    private void setTitleTextView(String title){
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        if(titleTextView!=null){
            if(title!=null){
                titleTextView.setText(StringUtils.titleize(title));
            } else {
                titleTextView.setVisibility(View.GONE);
            }
            setTitle("");
        }
    }

    private String formatUrl(String urlToCheck){
        String url = urlToCheck;
        if(url==null || url.isEmpty()) {
            url = "m.storefront.example";
        }
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("api_layout") == null) {
            Uri.Builder uriBuilder = uri.buildUpon();
            uriBuilder.appendQueryParameter("api_layout", "true");
            url = uriBuilder.build().toString();
        }
        return  url;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBarBackButton();
        return true;
    }

    /**
     * The offline panel is hidden before anything loads. showContent runs last because its
     * callbacks use mProgressBar and mProgressWheelLL, which must already be found.
     */
    private void initView() {
        initNoInternetView();
        mWebView = (WebView) findViewById(R.id.webView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) findViewById(R.id.progressWheel);
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.windowDarkBackground));
        if (mProgressWheel != null) {
            mProgressWheel.setColorSchemeResources(R.color.material_grey_500);
            mProgressWheel.setCircleBackgroundEnabled(false);
        }
        // Only one loading indicator is used per mode: the bar in web-view mode, and the fading
        // spinner otherwise.
        if (showAsWebView) {
            mProgressWheelLL.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        }
        showContent();
    }

    private void initNoInternetView() {
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        mRetryButton = (Button) findViewById(R.id.retry_button);
        if (mRetryButton != null) {
            mRetryButton.setOnClickListener(this);
        }
        mNoInternetLL.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.retry_button:
                // Nothing is retried while offline. hasFailed is cleared before reloading so that
                // onPageFinished shows the page instead of swapping in the blank one again.
                if (Utils.isNetworkAvailable(this)) {
                    hasFailed = false;
                    if(!loadUrl.isEmpty()){
                        showLoading(loadUrl);
                        mNoInternetLL.setVisibility(View.GONE);
                        mAnimationSet.reset();
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                        mWebView.loadUrl(loadUrl);
                    } else {
                        showLoading(mainUrl);
                        mNoInternetLL.setVisibility(View.GONE);
                        mAnimationSet.reset();
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                        mWebView.loadUrl(mainUrl);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showContent() {
        // JavaScript and DOM storage are enabled for the loaded pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        // Tints the horizontal bar's drawable green.
        mProgressBar.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.green_color), PorterDuff.Mode.SRC_IN);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                // At 100 both indicators are hidden, whichever mode is active.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressWheelLL.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                boolean overridden = true;
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(Intent.createChooser(intent, "Select mail client"));
                    view.reload();
                } else {
                    Uri parsedUri = Uri.parse(url);
                    if (parsedUri.getHost() != null && parsedUri.getHost().contains("m.storefront.example")) {
                            overridden = startPreferredActivity(parsedUri.getQueryParameter("page_type"), url);
                    } else {
                        showLoading(url);
                        overridden = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return overridden;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!showAsWebView) {
                    if (!hasFailed) {
                        mProgressBar.setVisibility(View.GONE);
                        mProgressWheelLL.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        tagWebViewLoaded(url);
                    } else if (url != null && !url.startsWith("about:blank")) {
                        loadBlankWebView();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Uri failUri = Uri.parse(failingUrl);
                if (!showAsWebView&&failUri.getHost() != null&&failUri.getHost().equalsIgnoreCase(Uri.parse(loadUrl).getHost()) &&
                        failUri.getPath().equalsIgnoreCase(Uri.parse(loadUrl).getPath())) {
                    hasFailed = true;
                    loadBlankWebView();
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
                    tagWebViewLoadFailed(errorCode,description,failingUrl);
                }
            }

            // The API 23 overload passes its request and error to the int-code overload, so both
            // paths share one handling.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        // This is the first load. Later loads come from link clicks and retries.
        mWebView.loadUrl(loadUrl);
    }

    /**
     * @return true if loading should be overridden
     */
    private boolean startPreferredActivity(String pageType, String url){
        // When page_type is missing or empty, it is inferred from the path. A path containing both
        // "designers" and "designs" (e.g. "/designers/a/designs/b") means detail, "/lp/" means
        // landing, and anything else becomes NO_PAGE.
        if(pageType==null || pageType.equalsIgnoreCase("")){
            Uri uri=Uri.parse(url);
            if(uri.getPath().contains("designers") && uri.getPath().contains("designs"))
                pageType = "detail";
            else if(uri.getPath().contains("/lp/"))
                pageType = "landing";
            else
                pageType = "NO_PAGE";
        }
        Bundle bundle = new Bundle();
        // These extras go to every native screen so it can tell it was opened from the webview and
        // see the original link.
        bundle.putString("Source", "webview");
        bundle.putString("webDeepLink", url);
        boolean overridden = true;
        switch (pageType) {
            case "detail":
                Intent detailIntent = new Intent(this, ProductDetailActivity.class);
                detailIntent.putExtras(bundle);
                startActivity(detailIntent);
                break;
            case "listing":
                Intent listingIntent = new Intent(this, ProductListingActivity.class);
                listingIntent.putExtras(bundle);
                startActivity(listingIntent);
                break;
            case "landing" :
                Intent landingIntent = new Intent(this, SubCategoryActivity.class);
                Uri landingUri = Uri.parse(url);
                // The slug is everything after the last "/lp/", e.g. "/lp/summer-sale" gives slug
                // "summer-sale" and the title titleized from "summer sale". An empty slug returns
                // false, so the WebView loads the URL itself.
                int landingIndex = landingUri.getPath().lastIndexOf("/lp/");
                String landingPageSlug = landingIndex < 0 ? "" : landingUri.getPath().substring(landingIndex+"/lp/".length());
                String landingTitle = StringUtils.titleize(landingPageSlug.replaceAll("-", " "));
                if(landingPageSlug.equalsIgnoreCase("")){
                    overridden = false;
                    break;
                }
                bundle.putString("title", landingTitle);
                bundle.putString("key", "landing_page");
                bundle.putString("value", landingPageSlug);
                landingIntent.putExtras(bundle);
                startActivity(landingIntent);
                break;
            // Unknown types, including NO_PAGE, record the URL and let the WebView load it in
            // place.
            default:
                showLoading(url);
                overridden = false;
                break;
        }
        return overridden;
    }


    /**
     * Values missing from the intent are logged as TITLE_NOT_SHOWN or NO_SOURCE. Failures use the
     * same event name with "Event State" set to Failure.
     */
    private void tagWebViewLoaded(String url){
        Bundle extras = getIntent().getExtras();
        EventManager.log("WebView: " + extras.getString("title", "TITLE_NOT_SHOWN") + " " + url);
        HashMap<String, String> map = new HashMap<>();
        map.put("Event State", "Success");
        map.put("Source", extras.getString("Source", "NO_SOURCE"));
        map.put("title", extras.getString("title", "TITLE_NOT_SHOWN"));
        map.put("webLink", url);
        EventManager.tagEvent("WebView Page Load", map);
    }

    private void tagWebViewLoadFailed(int errCode, String description, String url) {
        Bundle extras = getIntent().getExtras();
        EventManager.log("WebView: " + extras.getString("title", "TITLE_NOT_SHOWN") + " " + url + " ERR: " + errCode);
        HashMap<String, String> map = new HashMap<>();
        map.put("Event State", "Failure");
        map.put("Source", extras.getString("Source", "NO_SOURCE"));
        map.put("title", extras.getString("title", "TITLE_NOT_SHOWN"));
        map.put("Description", description);
        map.put("Response Code", String.valueOf(errCode));
        map.put("webLink", url);
        EventManager.tagEvent("WebView Page Load", map);
    }

    /**
     * Replaces the failed content with an empty dark page, so the WebView's own error page is not
     * shown behind the offline panel. A null base URL makes the page report about:blank.
     */
    private void loadBlankWebView(){
        String data = "<!DOCTYPE html><html><body bgcolor=\"#424242\"></body></html>";
        mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Only in spinner mode: it queues the spinner fade-in and stores the formatted URL in loadUrl.
     * onReceivedError compares against that URL, and retry reloads it.
     */
    private void showLoading(String url){
        if (!showAsWebView) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            loadUrl = formatUrl(url);
        }
    }

}
