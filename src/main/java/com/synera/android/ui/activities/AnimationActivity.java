package com.synera.android.ui.activities;

import android.support.v7.app.AppCompatActivity;

import com.synera.android.R;

/**
 * A screen that slides in from the right and slides back out when it closes.
 */
public class AnimationActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
