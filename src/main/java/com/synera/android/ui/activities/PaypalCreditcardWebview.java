/*
 * Loads the checkout address from the intent into a web view with scripts and DOM storage turned
 * on, and shows a progress bar while each page loads.
 */
package com.synera.android.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.synera.android.R;

/**
 * PayPal's checkout page for the order (extra "url"), shown in a web view; the buyer leaves it with
 * back, which closes it with RESULT_CANCELED.
 */
public class PaypalCreditcardWebview extends BaseMenuActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_webview);
        initToolbar();
        setupActionBarBackButton();
        setTitle(R.string.pay_option_paypal);
        // The shared layout's loading and offline panels stay hidden here, because progressBar
        // shows page loading instead.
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
                // The bar shows while progress is below 100, so at 40 it is visible at 40% and at
                // 100 it hides. It comes back when the next page starts loading.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // A plain WebViewClient keeps links and redirects inside this web view rather than opening
        // them in a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
