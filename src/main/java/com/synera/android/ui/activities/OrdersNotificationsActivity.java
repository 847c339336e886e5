package com.synera.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.database.NotificationsManager;
import com.synera.android.ui.adapters.NotificationsAdapter;

import java.util.List;

/**
 * The notifications screen (order pushes open it): the stored notifications, newest first, read
 * through GetNotificationsTableAsync. Tapping one opens what it points to and marks it read. The
 * list is read again when the screen comes back and when a push arrives.
 */
public class OrdersNotificationsActivity extends BaseMenuActivity {

    private RecyclerView mRecyclerView;
    private TextView mEmptyTextView;

    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readNotifications();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_notifications);
        initToolbar();
        setTitle(R.string.notifications);
        setupActionBarBackButton();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEmptyTextView = (TextView) findViewById(R.id.emptyTextView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("notification_received"));
        readNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
    }

    /** The manager turns the rows into bundles (and refreshes the unseen count); they are shown here. */
    private void readNotifications() {
        new NotificationsManager() {
            @Override
            public void onNotificationTableReadSuccess(List<Bundle> bundles) {
                super.onNotificationTableReadSuccess(bundles);
                mRecyclerView.setAdapter(new NotificationsAdapter(bundles, OrdersNotificationsActivity.this));
                mEmptyTextView.setVisibility(bundles.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.readNotificationTable();
    }
}
