package com.synera.android.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.ui.fragments.DesignsFragment;

/**
 * Search: a term submitted from the search field (the keyboard's search key) shows the designs
 * whose title, designer or category holds it, or says that none match; an empty term is not sent.
 */
public class SearchResultsActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        initToolbar();
        setTitle("");
        setupActionBarBackButton();
        ((TextView) findViewById(R.id.searchEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                search(v.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(String term) {
        if (term.isEmpty()) {
            return;
        }
        Utils.hideSoftKeyboard(this);
        DesignsFragment.show(this, "term=" + Uri.encode(term), "Search Listing", getString(R.string.search_no_match, term));
    }
}
