package com.synera.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;

import com.synera.android.R;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetUnseenNotificationsAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.ui.fragments.HomeFragment;
import com.synera.android.ui.fragments.ParentHomeFragment;

/**
 * The app's hub after the splash: the home (ParentHomeFragment) with a navigation drawer whose
 * Notifications entry carries the unread count. Its openers choose a screen with the "target"
 * extra, a deep link ("webDeepLink" URL or Branch "deepLinkPath") or a tapped push's extras.
 */
public class TabbedHomeActivity extends BaseMenuActivity implements HomeFragment.FragmentLoader,
        GetUnseenNotificationsAsync.UnseenNotificationLoader, NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = TabbedHomeActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private int mUnreadNotificationCount;

    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.ACTION_NOTIFICATION_COUNT.equals(intent.getAction())) {
                setUnreadNotificationCount(intent.getIntExtra("count", 0));
            } else {
                // A push arrived: count the unseen rows again.
                readUnseenNotification();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_home);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.navigationView);
        mNavigationView.setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            Fragment homeFragment = ParentHomeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commit();
            homeFragment.setUserVisibleHint(true);
        }

        IntentFilter filter = new IntentFilter(Utils.ACTION_NOTIFICATION_COUNT);
        filter.addAction("notification_received");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, filter);

        handleExtras(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        readUnseenNotification();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onDestroy();
    }

    /**
     * "target" wins over a deep link; a push's extras (bundleFrom) are routed by the
     * NotificationsManager as a tap on the notification would be.
     */
    private void handleExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        if (!TextUtils.isEmpty(extras.getString("target"))) {
            openTarget(extras.getString("target"));
        } else if (!TextUtils.isEmpty(extras.getString("webDeepLink"))) {
            openDeepLink(extras.getString("webDeepLink"));
        } else if (!TextUtils.isEmpty(extras.getString("deepLinkPath"))) {
            openDeepLink(extras.getString("deepLinkPath"));
        } else if (extras.getString("bundleFrom") != null) {
            try {
                new NotificationsManager().parseNotificationData(extras, this);
            } catch (Exception e) {
                CrashReportManager.logException(TAG + " : push routing issue\n" + e.toString());
            }
        }
    }

    /**
     * Opens the screen a target names (any case); "home" and unknown targets stay on home.
     */
    private boolean openTarget(String target) {
        Intent intent;
        switch (target.toLowerCase()) {
            case "cart":
                intent = new Intent(this, CartActivity.class);
                break;
            case "notifications":
                intent = new Intent(this, OrdersNotificationsActivity.class);
                break;
            case "orders":
                intent = new Intent(this, OrdersActivity.class);
                break;
            case "pending_returns":
                intent = new Intent(this, OrdersActivity.class);
                intent.putExtra("target", "pending_returns");
                break;
            case "offers":
                intent = new Intent(this, OffersActivity.class);
                break;
            case "wallet":
                intent = new Intent(this, MyWalletActivity.class);
                break;
            case "wishlist":
                intent = new Intent(this, WishlistActivity.class);
                break;
            case "settings":
                intent = new Intent(this, SettingsActivity.class);
                break;
            default:
                return false;
        }
        intent.putExtra("Source", "Home");
        startActivity(intent);
        return true;
    }

    /**
     * The screen comes from the link's page_type, else from a synera:// link's host, else from
     * its path as the web pages name them (/lp/slug a landing page, designers/../designs a
     * product), else from its last path segment (a shared product's product?productId=..). The
     * link's query parameters become the screen's extras. Other web links open in
     * the web view; other synera:// hosts are read as targets.
     */
    private void openDeepLink(String link) {
        EventManager.log("Home opened with deep link " + link);
        Uri uri = Uri.parse(link);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Bundle bundle = new Bundle();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                bundle.putString(name, uri.getQueryParameter(name));
            }
        }
        bundle.putString("Source", "Deep Link");
        bundle.putString("webDeepLink", link);

        String page = bundle.getString("page_type");
        if (TextUtils.isEmpty(page)) {
            if ("synera".equalsIgnoreCase(uri.getScheme())) {
                page = uri.getHost();
            } else if (path.contains("/lp/")) {
                page = "landing";
            } else if (path.contains("designers") && path.contains("designs")) {
                page = "detail";
            } else {
                page = uri.getLastPathSegment();
            }
        }
        page = page == null ? "" : page.toLowerCase();

        Class<?> screen = null;
        if (page.equals("landing")) {
            if (bundle.getString("key") == null && path.contains("/lp/")) {
                String slug = path.substring(path.lastIndexOf("/lp/") + "/lp/".length());
                bundle.putString("title", StringUtils.titleize(slug.replaceAll("-", " ")));
                bundle.putString("key", "landing_page");
                bundle.putString("value", slug);
            }
            screen = SubCategoryActivity.class;
        } else if (page.equals("listing")) {
            screen = ProductListingActivity.class;
        } else if (page.equals("detail") || page.equals("product")) {
            screen = ProductDetailActivity.class;
        } else if (page.equals("offers")) {
            screen = OffersActivity.class;
        }

        if (screen != null) {
            Intent intent = new Intent(this, screen);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (!openTarget(page) && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
            Bundle webBundle = new Bundle();
            webBundle.putString("type", "Web");
            webBundle.putString("webLink", link);
            webBundle.putString("Source", "Deep Link");
            Utils.openWebView(this, webBundle, "");
        }
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_cart:
                return openTarget("cart");
            case R.id.nav_orders:
                return openTarget("orders");
            case R.id.nav_pending_returns:
                return openTarget("pending_returns");
            case R.id.nav_notifications:
                return openTarget("notifications");
            case R.id.nav_offers:
                return openTarget("offers");
            case R.id.nav_wallet:
                return openTarget("wallet");
            case R.id.nav_wishlist:
                return openTarget("wishlist");
            case R.id.nav_settings:
                return openTarget("settings");
            default:
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The home has its blocks: the unread badge is brought up to date.
     */
    @Override
    public void onFragmentLoaded() {
        readUnseenNotification();
    }

    @Override
    public void readUnseenNotification() {
        new GetUnseenNotificationsAsync(this).execute();
    }

    @Override
    public void unseenNotificationReadSuccess(Cursor cursor) {
        setUnreadNotificationCount(cursor.getCount());
    }

    @Override
    public void unseenNotificationReadFailure() {
    }

    /**
     * One notification was read in the list: the badge goes down by one, never below zero.
     */
    public void decrementOnceUnreadNotificationCount() {
        if (mUnreadNotificationCount > 0) {
            setUnreadNotificationCount(mUnreadNotificationCount - 1);
        }
    }

    private void setUnreadNotificationCount(int count) {
        mUnreadNotificationCount = count;
        EventManager.NOTIFICATION_COUNT = count;
        MenuItem item = mNavigationView.getMenu().findItem(R.id.nav_notifications);
        item.setTitle(count > 0 ? getString(R.string.nav_notifications_unread, count) : getString(R.string.nav_notifications));
    }
}
