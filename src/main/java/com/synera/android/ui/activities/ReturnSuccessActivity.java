/*
 * Hosts a ReturnSuccessFragment that receives this activity's extras unchanged as its arguments.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.ReturnSuccessFragment;

/**
 * Shows ReturnSuccessFragment with this activity's extras, which carry the created return under
 * "Return Success".
 */
public class ReturnSuccessActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_success);
        initToolbar();
        getSupportActionBar().setTitle(R.string.return_success_title);

        ReturnSuccessFragment fragment = new ReturnSuccessFragment();
        fragment.setArguments(getIntent().getExtras());
        // There is no savedInstanceState check, so after recreation a fresh fragment built from
        // the same extras replaces the restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
