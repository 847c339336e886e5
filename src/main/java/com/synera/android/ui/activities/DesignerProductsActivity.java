package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.DesignsFragment;

/**
 * New uploads, opened by the "new_uploads" push: the newest designs first, of the designer it
 * names ("designer_id", and "designer_name" for the title) or of the whole shop.
 */
public class DesignerProductsActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        String name = getIntent().getStringExtra("designer_name");
        setTitle(name == null ? getString(R.string.new_uploads) : getString(R.string.new_uploads_by, name));
        setupActionBarBackButton();
        String designerId = getIntent().getStringExtra("designer_id");
        DesignsFragment.show(this, "sort=newest" + (designerId == null ? "" : "&designer_id=" + designerId), "New Uploads Listing", null);
    }
}
