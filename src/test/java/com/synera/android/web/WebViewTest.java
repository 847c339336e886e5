/*
 * Tests the in-app web page screen by taking the WebViewClient and WebChromeClient it installs on
 * its WebView and calling their callbacks by hand. open builds a new screen from extra pairs and
 * replaces all three fields, so every later helper acts on the last page opened. follow checks
 * that the client takes over a link and returns the screen that was started. The tests cover the
 * address and title each page gets, the loading and error views, and which links stay in the web
 * view, open app screens or leave the app.
 */
package com.synera.android.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-app web pages: the page given is loaded, links of the app open its screens instead. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private Activity mPage;
    private WebView mWebView;
    private WebViewClient mClient;

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /** The page as a home banner or a push opens it ("Web"), or as settings and the wallet do. */
    private void open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // The extras come as key, value pairs, so their count must be even; with an odd count the
        // loop reads past the array's end.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        mPage = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        mWebView = mPage.findViewById(R.id.webView);
        mClient = shadowOf(mWebView).getWebViewClient();
    }

    private String loaded() {
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    private Intent follow(String link) {
        // follow fails unless the client takes over the link; links that must stay in the web view
        // are checked with shouldOverrideUrlLoading directly.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, link));
        return shadowOf(mPage).getNextStartedActivity();
    }

    @Test
    public void theGivenPageLoadsAndLinksOfTheAppOpenTheirScreens() {
        open("type", "Web", "webLink", "m.storefront.example/gifting-guide", "title", "gifting guide", "Source", "Banner");
        assertEquals("https://m.storefront.example/gifting-guide?api_layout=true", loaded());
        assertEquals(List.of("Gifting Guide"), TestSupport.texts(mPage));
        assertTrue(mPage.findViewById(R.id.progressWheelLL).isShown());
        mClient.onPageFinished(mWebView, loaded());
        assertFalse(mPage.findViewById(R.id.progressWheelLL).isShown());

        // A landing-page link opens the sub-category screen with the last path segment as its
        // value, and a title built from that segment: "wedding-lehengas" gives "Wedding Lehengas".
        Intent landing = follow("https://m.storefront.example/lp/wedding-lehengas");
        assertEquals(SubCategoryActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("landing_page", landing.getStringExtra("key"));
        assertEquals("wedding-lehengas", landing.getStringExtra("value"));
        assertEquals("Wedding Lehengas", landing.getStringExtra("title"));

        String product = "https://m.storefront.example/designers/anaya-studio/designs/101";
        Intent detail = follow(product);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(product, detail.getStringExtra("webDeepLink"));
        // The page_type=listing query sends this link to the listing screen.
        assertEquals(ProductListingActivity.class.getName(),
                follow("https://m.storefront.example/sarees?page_type=listing").getComponent().getClassName());

        // The client leaves these links to the web view: another host, a landing path with no
        // segment after it, and a path with no app screen. None of them starts an activity.
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://blog.example/how-to-drape"));
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://m.storefront.example/lp/"));
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://m.storefront.example/about"));
        assertNull(shadowOf(mPage).getNextStartedActivity());
    }

    @Test
    public void aFailedPageShowsRetryWhichLoadsItAgain() {
        open("type", "Web", "webLink", "https://m.storefront.example/gifting-guide?api_layout=true");
        String page = loaded();
        View noInternet = mPage.findViewById(R.id.noInternetLL);
        // An error for another address, such as an image on the page, leaves the page shown; only
        // an error for the page's own address counts.
        mClient.onReceivedError(mWebView, -2, "host lookup", "https://images.synera.example/guide.png");
        assertFalse(noInternet.isShown());
        mClient.onReceivedError(mWebView, -2, "host lookup", page);
        assertTrue(noInternet.isShown());
        // On that failure the web view is also given inline data through loadDataWithBaseURL,
        // checked here by a value that data contains.
        assertTrue(shadowOf(mWebView).getLastLoadDataWithBaseURL().data.contains("#424242"));

        // Retry reloads the address that failed and hides the no-internet view at once; the web
        // view shows again after the page finishes.
        mPage.findViewById(R.id.retry_button).performClick();
        assertEquals(page, loaded());
        assertFalse(noInternet.isShown());
        mClient.onPageFinished(mWebView, page);
        assertTrue(mWebView.isShown());

        // A page followed in place is the one whose failure counts from then on.
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://blog.example/how-to-drape"));
        mClient.onReceivedError(mWebView, -2, "host lookup", "https://blog.example/how-to-drape?api_layout=true");
        assertTrue(noInternet.isShown());
    }

    @Test
    public void pagesWithoutATypeTakeTheirTitleFromTheLinkAndPhoneAndMailLinksLeaveTheApp() {
        open("url", "https://api.store.example/tnc");
        // Without a type, the title comes from the link's path: "tnc" gives "Terms And
        // Conditions", and below, "privacy" gives "Privacy Policy".
        assertEquals("https://api.store.example/tnc?api_layout=true", loaded());
        assertEquals(List.of("Terms And Conditions"), TestSupport.texts(mPage));
        assertTrue(mPage.findViewById(R.id.progressBar).isShown());
        WebChromeClient chrome = shadowOf(mWebView).getWebChromeClient();
        chrome.onProgressChanged(mWebView, 100);
        assertFalse(mPage.findViewById(R.id.progressBar).isShown());

        open("url", "https://m.storefront.example/privacy?api_layout=true");
        // An address that already carries api_layout=true is loaded as given, not marked twice.
        assertEquals("https://m.storefront.example/privacy?api_layout=true", loaded());
        assertEquals(List.of("Privacy Policy"), TestSupport.texts(mPage));
        open("url", "https://m.storefront.example/orders/SYN1001", "type", "Track Order");
        assertEquals(List.of("Track Order"), TestSupport.texts(mPage));
        open("type", "Web");
        // "Web" with no link loads the store's home page with the layout flag.
        assertEquals("https://m.storefront.example?api_layout=true", loaded());

        // A tel: link leaves the app as ACTION_DIAL with the same data. A mailto: link goes
        // through a chooser that wraps an intent with that data.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "tel:18001234567"));
        Intent dial = shadowOf(mPage).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18001234567", dial.getDataString());
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "mailto:care@synera.example"));
        Intent mail = shadowOf(mPage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("mailto:care@synera.example", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
