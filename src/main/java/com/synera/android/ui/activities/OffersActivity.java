/*
 * Shows an OffersFragment under a title taken from the launch intent's "title" extra, defaulting
 * to "Designer Offers". The fragment receives a "Source" argument that says whether the screen
 * came from a web deep link or from the app.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.ui.fragments.OffersFragment;

public class OffersActivity extends BaseMenuActivity {

    private TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        // initViews must run before setTitleTextView, which writes to the title view that
        // initViews looks up.
        initViews();
        initToolbar();
        setupActionBarBackButton();
        String title = "Designer Offers";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
            title = getIntent().getExtras().getString("title");
        }
        setTitleTextView(title);
        showFragment();
    }

    private void showFragment() {
            Bundle bundle = new Bundle();
            bundle.putString("Source", "App");
            // Only the presence of the "webDeepLink" key matters, not its value; without it the
            // source stays "App".
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("webDeepLink")) {
                bundle.putString("Source", "webDeepLink");
            }
            Fragment offersFragment = OffersFragment.newInstance(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, offersFragment);
            ft.commit();
    }

    private void setTitleTextView(String offers) {
        mTitleTextView.setText(offers);
        // The title goes into the custom text view, and the toolbar's own title is cleared so only
        // the custom view shows it.
        setTitle("");
    }

    private void initViews() {
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
    }
}
