/*
 * Builds a listing query from the launching extras, shows the matching designs at once and fetches
 * that listing's filters alongside. The Filters button stays disabled until a filters response
 * parses, since FiltersColumnActivity is opened with that filter JSON; a failed load offers a
 * retry that repeats the request. Applying filters returns new filter JSON and a filter query,
 * which refresh both the applied-filters label and the designs. mListingQuery is fixed after
 * onCreate, while mFilters and mFilterQuery change with each applied result.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.StringUtils;
import com.synera.android.async.LoadFiltersAsync;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.FiltersParent;
import com.synera.android.models.searchResults.IdFilter;
import com.synera.android.models.searchResults.List_;
import com.synera.android.models.searchResults.RangeFilter;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.fragments.DesignsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A product listing chosen by "key"/"value" extras (or by the query of a "webDeepLink"): its
 * designs, and only those that pass the filters applied in FiltersColumnActivity (the query it
 * returns), which it opens with the listing's filters; it shows what was applied there.
 */
public class ProductListingActivity extends BaseMenuActivity implements LoadFiltersAsync.FiltersLoader {
    private static final String FILTERS_URL = "https://api.shop.example/api/v1/filters?";

    /**
     * Stays empty when neither "key" nor "webDeepLink" is given, so designs and filters are then
     * requested without a listing query.
     */
    private String mListingQuery = "";
    /**
     * Empty until FiltersColumnActivity returns a result, so the first designs load uses the
     * listing query alone.
     */
    private String mFilterQuery = "";
    /**
     * The filters as JSON text, so they can travel as an intent extra and be parsed back into
     * Filters; null until the first load succeeds.
     */
    private String mFilters;
    private Button mFiltersButton;
    private TextView mAppliedFiltersTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_listing);
        initToolbar();
        setupActionBarBackButton();

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String title = extras.getString("title");
        if (extras.getString("key") != null) {
            // Both parts are percent-encoded, e.g. key "category" and value "red shirts" give
            // "category=red%20shirts".
            mListingQuery = Uri.encode(extras.getString("key")) + "=" + Uri.encode(extras.getString("value"));
        } else if (extras.getString("webDeepLink") != null) {
            Uri uri = Uri.parse(extras.getString("webDeepLink"));
            Uri.Builder builder = new Uri.Builder();
            // Copies every query parameter of the link except page_type and api_layout, e.g.
            // "?page_type=x&color=red" yields "color=red"; getQueryParameter keeps only the first
            // value of a repeated name.
            for (String name : uri.getQueryParameterNames()) {
                if (!name.equals("page_type") && !name.equals("api_layout")) {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
            mListingQuery = builder.build().getEncodedQuery() == null ? "" : builder.build().getEncodedQuery();
            // An explicit "title" extra wins; otherwise the link's last path segment, with hyphens
            // turned into spaces, is passed to StringUtils.titleize.
            if (title == null && uri.getLastPathSegment() != null) {
                title = StringUtils.titleize(uri.getLastPathSegment().replaceAll("-", " "));
            }
        }
        ((TextView) findViewById(R.id.titleTextView)).setText(title);
        setTitle("");

        mAppliedFiltersTextView = (TextView) findViewById(R.id.appliedFiltersTextView);
        mFiltersButton = (Button) findViewById(R.id.filtersButton);
        // Enabled only in onFiltersLoaded, so the filters screen cannot open while mFilters is
        // still null.
        mFiltersButton.setEnabled(false);
        mFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilters();
            }
        });
        // Runs before any filters exist, so the label starts as no filters applied.
        showAppliedFilters();
        showDesigns();
        loadFilters();
    }

    private void showDesigns() {
        // The filter query is appended to the listing query as given, with no separator added
        // here.
        DesignsFragment.show(this, mListingQuery + mFilterQuery, "Product Listing", null);
    }

    @Override
    public void loadFilters() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        headers.put("Token", getString(R.string.token));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        // The filters are requested for the same listing query as the designs; LoadFiltersAsync
        // reports back through onFiltersLoaded or onFiltersLoadFailed.
        Request request = new Request.RequestBuilder(FILTERS_URL + mListingQuery, Request.RequestTypeEnum.GET)
                .setHeaders(headers).build();
        new LoadFiltersAsync(this).executeTask(request);
    }

    @Override
    public void onFiltersLoaded(Response response) {
        try {
            // A body that does not parse, or parses to null so getFilters throws, falls into the
            // catch and is handled as a failed load with its retry.
            FiltersParent filtersParent = new Gson().fromJson(response.getBody(), FiltersParent.class);
            mFilters = new Gson().toJson(filtersParent.getFilters());
            mFiltersButton.setEnabled(true);
        } catch (Exception e) {
            onFiltersLoadFailed(response);
        }
    }

    @Override
    public void onFiltersLoadFailed(Response response) {
        // The snackbar stays until dismissed or retried; each retry sends a fresh request and
        // comes back here if it fails again.
        Snackbar.make(findViewById(android.R.id.content), R.string.loading_filters_failed, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadFilters();
                    }
                }).show();
    }

    private void openFilters() {
        Intent intent = new Intent(this, FiltersColumnActivity.class);
        intent.putExtra("filters", mFilters);
        intent.putExtra(FiltersColumnActivity.FILTER_URL, FILTERS_URL + mListingQuery);
        startActivityForResult(intent, FiltersColumnActivity.FILTER_REQ_CODE);
        // Called right after starting the activity so its entrance slides up from the bottom; 0
        // leaves this screen without an exit animation.
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    /**
     * Applied filters come back as the whole filter state, kept so the next visit to the filters
     * starts from it, and as the query that narrows the designs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the current filters, query and designs untouched.
        if (requestCode == FiltersColumnActivity.FILTER_REQ_CODE && resultCode == RESULT_OK && data != null) {
            mFilters = data.getStringExtra("filters");
            // A missing query extra becomes empty, which reloads the designs with the listing
            // query alone; a missing "filters" extra leaves mFilters null, and the label then
            // shows no filters applied.
            mFilterQuery = data.getStringExtra("filterQueryParams") == null ? "" : data.getStringExtra("filterQueryParams");
            showAppliedFilters();
            showDesigns();
        }
    }

    /**
     * Names every ticked range and id value and the COD pincode, e.g. "Filtered by: Red, Under 500".
     */
    private void showAppliedFilters() {
        List<String> applied = new ArrayList<>();
        // Parsed afresh from the JSON on each call, so the label follows the latest applied
        // result.
        Filters filters = mFilters == null ? null : new Gson().fromJson(mFilters, Filters.class);
        if (filters != null) {
            // The COD entry counts only when its value is non-empty, and reads as its name
            // followed by that value.
            if (filters.getCodFilter() != null && !TextUtils.isEmpty(filters.getCodFilter().getValue())) {
                applied.add(filters.getCodFilter().getName() + " " + filters.getCodFilter().getValue());
            }
            if (filters.getRangeFilters() != null) {
                for (RangeFilter rangeFilter : filters.getRangeFilters()) {
                    for (com.synera.android.models.searchResults.List range : rangeFilter.getList()) {
                        if (range.getSelected()) {
                            applied.add(range.getName());
                        }
                    }
                }
            }
            if (filters.getIdFilters() != null) {
                for (IdFilter idFilter : filters.getIdFilters()) {
                    for (List_ value : idFilter.getList()) {
                        if (value.getSelected()) {
                            applied.add(value.getName());
                        }
                    }
                }
            }
        }
        // Entries come in the order COD, ranges, ids, and within each group in list order.
        mAppliedFiltersTextView.setText(applied.isEmpty() ? getString(R.string.no_filters_applied)
                : getString(R.string.filtered_by, TextUtils.join(", ", applied)));
    }
}
