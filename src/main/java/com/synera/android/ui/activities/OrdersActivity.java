/*
 * Shows the user's orders in five swipeable tabs: pending, confirmed, cancelled, pending returns
 * and completed returns. onCreate builds the tabs and then passes the launch intent through
 * onNewIntent. Launch and reuse therefore share one path, which stores the "Source" extra and can
 * jump to the pending-returns tab. That stored source decides in onBackPressed whether leaving
 * goes to the home screen.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.synera.android.R;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.OrderTabsViewPagerAdapter;
import com.synera.android.ui.fragments.CancelledOrdersFragment;
import com.synera.android.ui.fragments.CompletedReturnsFragment;
import com.synera.android.ui.fragments.ConfirmedOrdersFragment;
import com.synera.android.ui.fragments.OrdersFragment;
import com.synera.android.ui.fragments.PendingReturnsFragment;

public class OrdersActivity extends AnimationActivity {
    private final String TAG = OrdersActivity.class.getSimpleName();

    private TabLayout mOrderTabs;
    private ViewPager mOrderTabsViewPager;
    private PendingReturnsFragment mPendingReturnsFragment;
    private Bundle mBundle;
    /**
     * Empty by default, so the comparison in onBackPressed works when no extras arrived.
     */
    private String mSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        // The theme must be set before super.onCreate so the views created afterwards use it.
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking);
        initToolbar();
        // initViews creates the pending-returns fragment that setTabToPendingReturns checks for,
        // so it has to run before the intent is handled.
        initViews();
        if (getIntent().getExtras() != null) {
            // The system calls onNewIntent only when an existing instance receives a new intent,
            // so the launch intent is fed through it by hand.
            onNewIntent(getIntent());
        }
    }

    private void initViews() {

        mOrderTabs = (TabLayout) findViewById(R.id.orderTabs);
        mOrderTabsViewPager = (ViewPager) findViewById(R.id.orderTabsViewPager);
        setupViewPager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("debuglogging", TAG + " : onNewIntent()");
        super.onNewIntent(intent);
        mBundle = intent.getExtras();
        try {
            if (mBundle != null) {
                mSource = mBundle.getString("Source", "");
                // A "target" of "pending_returns", in any letter case, selects that tab; a missing
                // target defaults to "" and changes nothing.
                if (mBundle.getString("target", "").equalsIgnoreCase("pending_returns")) {
                    setTabToPendingReturns();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(TAG + " : Failed to go to Pending Returns\n" + e.toString());
        }
    }

    /**
     * The static reload flag is set before switching, and index 3 is the pending-returns position
     * in setupViewPager's add order (0 pending through 4 completed returns).
     */
    private void setTabToPendingReturns() {
        if (mPendingReturnsFragment != null) {
            Logger.d("debuglogging", TAG + " : setTabToPendingReturns()");
            PendingReturnsFragment.mShouldReloadPendingReturns = true;
            mOrderTabsViewPager.setCurrentItem(3, true);
        }
    }

    private void setupViewPager() {
        OrderTabsViewPagerAdapter orderTabsViewPagerAdapter = new OrderTabsViewPagerAdapter(getSupportFragmentManager());
        orderTabsViewPagerAdapter.addFragment(OrdersFragment.newInstance(), "Pending");
        orderTabsViewPagerAdapter.addFragment(ConfirmedOrdersFragment.newInstance(), "Confirmed");
        orderTabsViewPagerAdapter.addFragment(CancelledOrdersFragment.newInstance(), "Cancelled");
        mPendingReturnsFragment = new PendingReturnsFragment();
        orderTabsViewPagerAdapter.addFragment(mPendingReturnsFragment, "Pending Returns");
        orderTabsViewPagerAdapter.addFragment(CompletedReturnsFragment.newInstance(), "Completed Returns");
        // A limit of 5 is more than the four neighbours any tab has, so all five fragments stay
        // alive while switching tabs.
        mOrderTabsViewPager.setOffscreenPageLimit(5);
        mOrderTabsViewPager.setAdapter(orderTabsViewPagerAdapter);
        mOrderTabs.setupWithViewPager(mOrderTabsViewPager);
    }


    private void showFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new OrdersFragment();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The up arrow is routed to onBackPressed so it follows the same source-based navigation as
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After a "Return Success" source, home is opened with target "home". CLEAR_TOP with
        // SINGLE_TOP reuses an existing home instance in the task and clears the activities above
        // it rather than stacking a new one.
        if (mSource.equalsIgnoreCase("Return Success")) {
            Intent intent = new Intent(this, TabbedHomeActivity.class);
            intent.putExtra("target", "home");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // This screen finishes in every case, whether or not home was started.
        finish();
    }

}
