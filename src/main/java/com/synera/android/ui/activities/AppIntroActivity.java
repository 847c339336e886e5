package com.synera.android.ui.activities;

import android.os.Bundle;

import com.andexert.library.RippleView;
import com.synera.android.R;

/**
 * The intro SplashActivity opens over home on a first launch while the remote-config flag
 * app_intro is on: a welcome line and Get started. Get started, or back, records the intro as
 * shown and closes it, which shows home underneath.
 */
public class AppIntroActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        ((RippleView) findViewById(R.id.getStartedRippleView)).setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        mSharedPreferencesManager.setAppIntroShown(true);
        super.onBackPressed();
    }
}
