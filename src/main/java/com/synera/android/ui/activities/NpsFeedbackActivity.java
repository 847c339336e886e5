/*
 * Hosts an NpsFeedbackFragment under a "Feedback Survey" title and passes the launch intent's
 * extras on as the fragment's arguments.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.synera.android.R;
import com.synera.android.ui.fragments.NpsFeedbackFragment;

public class NpsFeedbackActivity extends BaseMenuActivity {
    NpsFeedbackFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_feedback);

        initToolbar();
        mToolbar.setLogo(null);
        setTitle("Feedback Survey");
        setupActionBarBackButton();
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, which a new replace would otherwise swap for a fresh
        // instance.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        mFragment = new NpsFeedbackFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mFragment.setArguments(getIntent().getExtras());
        ft.replace(R.id.container, mFragment);
        ft.commit();
    }

    /**
     * Returns true without inflating any items here; it only reapplies the back button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        setupActionBarBackButton();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
