/*
 * Shows the settings screen: it loads the fragment-host layout, sets up the toolbar with its title
 * and back button, and then puts a SettingsFragment into the container.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.SettingsFragment;

/**
 * The settings screen (the drawer's Settings entry, target "settings"), which hosts SettingsFragment.
 */
public class SettingsActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        setTitle(R.string.settings);
        setupActionBarBackButton();
        // This only runs on a fresh start; after recreation the fragment manager restores the
        // attached fragment, and a second one is not stacked on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, SettingsFragment.newInstance()).commit();
        }
    }
}
