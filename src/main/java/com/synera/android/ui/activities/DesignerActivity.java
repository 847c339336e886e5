package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.DesignsFragment;

/**
 * A designer's page, opened from product detail's "Sold by", an offer, a push or the designers
 * list: the designer's designs, "designer_id" (a number or its text) naming the designer and
 * "designer_name" giving the title.
 */
public class DesignerActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        String name = getIntent().getStringExtra("designer_name");
        setTitle(name == null ? getString(R.string.designer_products) : name);
        setupActionBarBackButton();
        DesignsFragment.show(this, "designer_id=" + getIntent().getExtras().get("designer_id"), "Designer Listing", null);
    }
}
