package com.synera.android.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.synera.android.R;
import com.synera.android.sharedresources.Logger;

/**
 * PayPal's checkout page for the order (extra "url"). When PayPal sends the user back to the
 * shop's PayPal return address the payment is done: the screen closes with RESULT_OK and that
 * address under "url". Leaving with back closes it with RESULT_CANCELED.
 */
public class PaypalCreditcardWebview extends BaseMenuActivity {
    private static final String TAG = PaypalCreditcardWebview.class.getSimpleName();
    /** The path of the shop API that PayPal returns to once the buyer has paid. */
    static final String PAYPAL_RETURN_PATH = "orders/paypal_response";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_webview);
        initToolbar();
        setupActionBarBackButton();
        setTitle(R.string.pay_option_paypal);
        findViewById(R.id.progressWheelLL).setVisibility(View.GONE);
        findViewById(R.id.noInternetLL).setVisibility(View.GONE);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, url);
                if (url.contains(PAYPAL_RETURN_PATH)) {
                    setResult(RESULT_OK, new Intent().putExtra("url", url));
                    finish();
                    return true;
                }
                return false;
            }
        });
        setResult(RESULT_CANCELED);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
