/*
 * Runs a two-pane filter screen: a list of filter titles on one side and a fragment for the chosen
 * filter on the other. It parses the Filters JSON from the launching intent and builds titles
 * tagged "~cod", "~range" or "~id". It maps each flat title position back into the cod, range or
 * id list through codPosition and mRangeFilterSize. Fragments report choices through
 * setRangeFilters, setIdFilters and setCodFilter, which change mFilters and set mShouldLoad, so
 * the next switch to another title reloads options from the server and merges earlier selections
 * by name. Apply returns query params and the re-serialized filters through setResult; Back and Up
 * cancel.
 */
package com.synera.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.StringUtils;
import com.synera.android.async.LoadFiltersAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.CodFilter;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.FiltersParent;
import com.synera.android.models.searchResults.IdFilter;
import com.synera.android.models.searchResults.List_;
import com.synera.android.models.searchResults.RangeFilter;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.adapters.FiltersTitleAdapter;
import com.synera.android.ui.fragments.filters.CodFilterFragment;
import com.synera.android.ui.fragments.filters.IdFilterFragment;
import com.synera.android.ui.fragments.filters.RangeFilterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FiltersColumnActivity extends AppCompatActivity implements RippleView.OnRippleCompleteListener, FiltersTitleAdapter.FiltersTitleClickListener, LoadFiltersAsync.FiltersLoader {
    public static final int FILTER_REQ_CODE = 1001;
    public static final int FILTER_WISHLIST_REQ_CODE = 1002;
    public static final int FILTER_RECENT_REQ_CODE = 1003;
    public static final int FILTER_HOME_REQ_CODE = 1004;
    /**
     * Extra key under which the launching intent passes the search URL whose query loadFilters
     * reuses.
     */
    public static final String FILTER_URL = "Filter Url";
    private static final String TAG = FiltersColumnActivity.class.getSimpleName();
    RippleView mClearRippleView;
    RippleView mApplyClearRippleView;
    private String mHexValue = "";
    private String mCurrencyCode;
    private String mStringCurrencySymbol;
    private Filters mFilters;
    /**
     * 1 when a cod filter exists and its title sits at index 0, otherwise 0; subtracting it turns
     * a title position into an index in the range list.
     */
    private int codPosition = 0;

    private RecyclerView mTitleRecyclerView;

    /**
     * Each title carries a "~cod", "~range" or "~id" suffix, and onFilterTitleClicked and
     * changeViewBackground choose their branch by that suffix.
     */
    ArrayList<String> mFilterTitles;
    FiltersTitleAdapter mFiltersTitleAdapter;

    /**
     * Counts set by getFilterTitles; mRangeFilterSize also offsets every id title, since id titles
     * follow all range titles.
     */
    Integer mRangeFilterSize;
    Integer mIdFilterSize;

    /**
     * Index of the last clicked filter within its own list, set in onFilterTitleClicked and read
     * by the fragment callbacks and clickFilter.
     */
    Integer mRangeFilterSelectedPosition;
    Integer mIdFilterSelectedPosition;
    Integer mCodFilterClickedPosition;

    /**
     * Names of id filters with a selected value, appended by getIdFilters and read by position in
     * tagEventForAppliedFilters.
     */
    List<String> idFilterName = new ArrayList<>();
    /**
     * -1 means no title counts as previously clicked, so the next click always differs and may
     * trigger a reload.
     */
    Integer mPreviousClickedPosition = -1;

    /**
     * Set to the current time whenever a filter of that kind is shown; clickFilter compares the
     * three to reopen the most recent one.
     */
    Long mRangeFilterSelectedTime = 0l;
    Long mIdFilterSelectedTime = 0l;
    Long mCodFilterSelectedTime = 0l;

    /**
     * True after a selection changes or Clear is pressed, cleared in onFiltersLoaded and set again
     * if parsing the response fails.
     */
    Boolean mShouldLoad = false;
    String mSelectedRangeFilters = "";

    private String mPincode;
    private String mFilterUrl = "";

    private ProgressDialog mProgressDialog;

    /**
     * Intent extras, kept so loadFilters can read FILTER_URL long after onCreate.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filters_column);

        mBundle = getIntent().getExtras();

        // Required extra: the JSON of the current filters; the hex and currency extras are only
        // forwarded to RangeFilterFragment.
        String filters = mBundle.getString("filters");
        mHexValue = mBundle.getString("KEY_HEX_VALUE");
        mCurrencyCode = mBundle.getString("CURRENCY_SYMBOL");
        mStringCurrencySymbol = mBundle.getString("STR_CURRENCY_SYMBOL");

        // Views must exist first, because setUpTitles installs the adapter on mTitleRecyclerView;
        // the first title is then opened by default.
        initViews();
        setUpTitles(filters);

        //first tab clicked
        onFilterTitleClicked(0);
    }

    private void initViews() {
        initToolbar();
        initRecyclerView();
        initClearApplyButtons();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Filters");
    }

    private void initRecyclerView() {
        mTitleRecyclerView = findViewById(R.id.titleRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mTitleRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void setUpTitles(String filters) {
        Gson gson = new Gson();
        // mFilters is the single working model that the fragment callbacks change and the query
        // builders read.
        mFilters = gson.fromJson(filters, Filters.class);

        mFilterTitles = getFilterTitles();
        mFiltersTitleAdapter = new FiltersTitleAdapter(mFilterTitles, mFilters, this);
        mTitleRecyclerView.setAdapter(mFiltersTitleAdapter);
    }

    /**
     * Builds titles in the order cod, ranges, ids; with a cod filter, 2 range filters and 3 id
     * filters, titles 1 and 2 are ranges and title 4 is id index 4 - 2 - 1 = 1.
     */
    private ArrayList<String> getFilterTitles() {
        ArrayList<String> filterTitles = new ArrayList<>();
        // The counters are reset because this runs again after every reload, when the server may
        // return a different set of filters.
        codPosition = 0;
        mRangeFilterSize = 0;

        CodFilter codFilter = mFilters.getCodFilter();

        if (codFilter != null) {
            codPosition = 1;
            filterTitles.add(codFilter.getName() + "~cod");
        }

        List<RangeFilter> rangeFilters = mFilters.getRangeFilters();
        if (rangeFilters != null) {
            mRangeFilterSize = rangeFilters.size();

            for (int i = 0; i < mRangeFilterSize; i++) {
                filterTitles.add(rangeFilters.get(i).getName() + "~range");
            }
        }

        List<IdFilter> idFilters = mFilters.getIdFilters();
        if (idFilters != null) {
            mIdFilterSize = idFilters.size();

            for (int i = 0; i < mIdFilterSize; i++) {
                filterTitles.add(idFilters.get(i).getName() + "~id");
            }
        }

        return filterTitles;
    }

    private void initClearApplyButtons() {
        mClearRippleView = findViewById(R.id.clearRippleView);
        mApplyClearRippleView = findViewById(R.id.applyRippleView);

        mClearRippleView.setOnRippleCompleteListener(this);
        mApplyClearRippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Clear resets every selection, forgets the last clicked title and sets mShouldLoad, so
        // clickFilter reopens the most recent filter and that click reloads options with no
        // selections.
        switch (rippleView.getId()) {
            case R.id.clearRippleView:

                clearFilters();
                mTitleRecyclerView.getAdapter().notifyDataSetChanged();
                mPreviousClickedPosition = -1;
                mShouldLoad = true;

                clickFilter();
                break;
            case R.id.applyRippleView:

                applyFilters();
                break;
            default:
                break;
        }
    }

    private void clearFilters() {
        clearCodFilter();

        EventManager.log("Clear Filter Clicked");
        clearRangeFilters();

        clearIdFilters();
    }

    private void clearIdFilters() {
        // Both the applied flag and every value are reset, since getIdFilterQueryParams skips
        // filters that are not applied.
        for (int i = 0; i < mFilters.getIdFilters().size(); i++) {
            IdFilter idFilter = mFilters.getIdFilters().get(i);
            idFilter.setFilterApplied(false);

            for (int j = 0; j < idFilter.getList().size(); j++) {
                List_ list = idFilter.getList().get(j);

                list.setSelected(false);
            }
        }
    }

    private void clearCodFilter() {
        if (mFilters.getCodFilter() != null) {
            mFilters.getCodFilter().setFilterApplied(false);
            mFilters.getCodFilter().setSelected(false);
            // An empty value makes getCodFilterQueryParams emit nothing.
            mFilters.getCodFilter().setValue("");
        }
    }

    private void clearRangeFilters() {
        // Range filters have no applied flag here; unselecting every option is enough for
        // getRangeFilterQueryParams to emit nothing.
        for (int i = 0; i < mRangeFilterSize; i++) {
            Integer rangeFilterListSize = mFilters.getRangeFilters().get(i).getList().size();

            for (int j = 0; j < rangeFilterListSize; j++) {
                mFilters.getRangeFilters().get(i).getList().get(j).setSelected(false);
            }
        }
    }

    private void applyFilters() {
        String filterQueryParams = getSelectedFilterQueryParams();

        Intent intent = new Intent();
        intent.putExtra("filterQueryParams", filterQueryParams);
        // getFilters must run before tagEventForAppliedFilters, because getIdFilters fills
        // idFilterName, which the tagging looks up.
        intent.putExtra("filters", getFilters());

        setResult(RESULT_OK, intent);
        // finish only schedules the close, so the event tagging below still runs.
        finish();

        tagEventForAppliedFilters(filterQueryParams);
    }

    /**
     * Tags an event with the applied filters
     */
    private void tagEventForAppliedFilters(String filterQueryParams) {
        //Log filter applied event
        EventManager.log("Filter Applied");
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Every query piece starts with "&", so the first split element is empty and skipped. With
        // "&pmin=10&pmax=50&c=3,4", reducingJ ends at 2 after pmax, and for j = 3 the name is
        // idFilterName.get(3 - 2 - 1 = 0), stored as "<name> 0" = 3 and "<name> 1" = 4.
        String split[] = filterQueryParams.split("&");
        int reducingJ = 0;

        for (int j = 0; j < split.length; j++) {
            String param = split[j];
            if (param.length() > 0) {
                String[] parts = param.split("=");
                // This index arithmetic relies on getSelectedFilterQueryParams placing range
                // params before id params; reducingJ holds the index of the last min or max param
                // seen.
                if (parts[0].contains("max") || parts[0].contains("min")) {
                    reducingJ = j;
                    map.put(parts[0], parts[1]);
                } else if (parts[0].contains("pincode")) {
                    map.put(parts[0], parts[1]);
                } else {
                    // Any other key is taken as an id filter, whose comma-separated values each
                    // become a separate map entry.
                    String subParts[] = parts[1].split(",");
                    for (int i = 0; i < subParts.length; i++) {
                        map.put(idFilterName.get(j - reducingJ - 1) + " " + i, subParts[i]);
                    }
                }
            }
        }
        EventManager.tagEvent("Applied Filters", map);
    }

    /**
     * Wraps the current lists in a new Filters container and serializes it, so the caller can pass
     * the same state back on the next launch.
     */
    private String getFilters() {
        Gson gson = new Gson();

        Filters filters = new Filters();
        filters.setCodFilter(getCodFilter());
        filters.setRangeFilters(getRangeFilters());
        filters.setIdFilters(getIdFilters());

        String filterStr = gson.toJson(filters, Filters.class);

        return filterStr;
    }

    private CodFilter getCodFilter() {
        return mFilters.getCodFilter();
    }

    private List<RangeFilter> getRangeFilters() {
        // The new list holds the same RangeFilter objects as mFilters, limited to the first
        // mRangeFilterSize entries.
        List<RangeFilter> rangeFilters = new ArrayList<>();

        for (int i = 0; i < mRangeFilterSize; i++) {
            rangeFilters.add(mFilters.getRangeFilters().get(i));
        }

        return rangeFilters;
    }

    /**
     * Also appends the name of each id filter that adds a query param to idFilterName, in filter
     * order, so tagEventForAppliedFilters can look names up by position.
     */
    private List<IdFilter> getIdFilters() {
        List<IdFilter> idFilters = new ArrayList<>();

        for (int i = 0; i < mFilters.getIdFilters().size(); i++) {
            idFilters.add(mFilters.getIdFilters().get(i));
            if (hasSelectedIdValue(mFilters.getIdFilters().get(i))) {
                idFilterName.add(mFilters.getIdFilters().get(i).getName());
            }
        }

        return idFilters;
    }

    /**
     * Uses the same test as getIdFilterQueryParams (applied and at least one selected value), so
     * idFilterName lines up with the id params emitted.
     */
    private boolean hasSelectedIdValue(IdFilter idFilter) {
        if (!idFilter.getFilterApplied()) {
            return false;
        }
        for (List_ list : idFilter.getList()) {
            if (list.getSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * - Returns selected filters as query params
     *
     * @return String
     */
    private String getSelectedFilterQueryParams() {
        // Each part is empty or starts with "&", so the result is empty or begins with "&", ready
        // to append to an existing query.
        return getRangeFilterQueryParams() + getIdFilterQueryParams() + getCodFilterQueryParams();
    }

    private String getCodFilterQueryParams() {
        String filter = "";

        if (mFilters.getCodFilter() != null) {
            // A null or empty pincode emits nothing; otherwise it yields "&<key>=<value>" using
            // the key the server supplied.
            if (mFilters.getCodFilter().getValue() != null && !mFilters.getCodFilter().getValue().equalsIgnoreCase("")) {
                filter = "&" + mFilters.getCodFilter().getKey() + "=" + mFilters.getCodFilter().getValue();
            }
        }

        return filter;
    }

    /**
     * For each applied id filter, joins its selected values with commas; values 3 and 7 under key
     * c give "&c=3,7", and a filter with none selected adds nothing.
     */
    private String getIdFilterQueryParams() {
        StringBuilder selectedIdFilterString = new StringBuilder();

        for (int i = 0; i < mFilters.getIdFilters().size(); i++) {
            IdFilter idFilter = mFilters.getIdFilters().get(i);

            if (idFilter.getFilterApplied()) {
                Integer idFilterListSize = idFilter.getList().size();

                Boolean shouldAppend = false;
                String selectedIdFilters = "";
                for (int j = 0; j < idFilterListSize; j++) {
                    List_ list = idFilter.getList().get(j);

                    if (list.getSelected()) {
                        shouldAppend = true;
                        // The first value goes in without a leading comma; later ones are prefixed
                        // with one.
                        if (selectedIdFilters.equalsIgnoreCase("")) {
                            selectedIdFilters = String.valueOf(list.getValue());
                        } else {
                            selectedIdFilters += "," + list.getValue();
                        }
                    }
                }

                if (shouldAppend) {
                    selectedIdFilterString.append("&" + idFilter.getKey() + "=");
                    selectedIdFilterString.append(selectedIdFilters);
                }
            }
        }

        return selectedIdFilterString.toString();
    }

    /**
     * Each selected option adds both bounds, using the filter's key names and the option's values,
     * as "&<minKey>=100&<maxKey>=500"; setRangeFilters normally leaves one option selected per
     * filter.
     */
    private String getRangeFilterQueryParams() {
        String filter = "";
        for (int i = 0; i < mRangeFilterSize; i++) {
            Integer rangeFilterListSize = mFilters.getRangeFilters().get(i).getList().size();

            for (int j = 0; j < rangeFilterListSize; j++) {
                if (mFilters.getRangeFilters().get(i).getList().get(j).getSelected()) {
                    filter = filter + "&" + mFilters.getRangeFilters().get(i).getKeys().getMin() + "=" + mFilters.getRangeFilters().get(i).getList().get(j).getValues().getMin() + "&" + mFilters.getRangeFilters().get(i).getKeys().getMax() + "=" + mFilters.getRangeFilters().get(i).getList().get(j).getValues().getMax();
                }
            }
        }

        return filter;
    }

    /**
     * Click on filter title
     *
     * @param position
     */
    @Override
    public void onFilterTitleClicked(Integer position) {
        // Positions beyond the current titles are ignored, such as a stale position that
        // clickFilter computes after a reload shrank the list.
        if (position < mFilterTitles.size()) {
            String filterTitle = mFilterTitles.get(position);

            // Reloads only when something changed and the user moves to a different title. The
            // load is asynchronous, and onFiltersLoaded re-enters here through clickFilter with
            // mShouldLoad already false, so it does not loop.
            if (mShouldLoad) {
                if (mPreviousClickedPosition != position) {
                    loadFilters();
                }
            }

            mPreviousClickedPosition = position;

            if (filterTitle.contains("~cod")) {

                CodFilter codFilter = mFilters.getCodFilter();
                // The cod title is always at index 0, so this stores 0.
                mCodFilterClickedPosition = position - codPosition;
                mCodFilterSelectedTime = System.currentTimeMillis();
                replaceFragmentWithCodFilter(codFilter);
                changeViewBackground(mCodFilterClickedPosition + codPosition);

            } else if (filterTitle.contains("~range")) {

                // With a cod title present, title 2 maps to range index 2 - 1 = 1.
                RangeFilter rangeFilter = mFilters.getRangeFilters().get(position - codPosition);
                mRangeFilterSelectedPosition = position - codPosition;
                mRangeFilterSelectedTime = System.currentTimeMillis();
                replaceFragmentWithRangeFilter(rangeFilter);
                changeViewBackground(mRangeFilterSelectedPosition + codPosition);
            } else if (filterTitle.contains("~id")) {

                // Id titles follow the cod title and all range titles, so both offsets are
                // subtracted to get the id index.
                IdFilter idFilter = mFilters.getIdFilters().get(position - mRangeFilterSize - codPosition);
                mIdFilterSelectedPosition = position - mRangeFilterSize - codPosition;
                mIdFilterSelectedTime = System.currentTimeMillis();
                replaceFragmentWithIdFilter(idFilter);
                changeViewBackground(mIdFilterSelectedPosition + mRangeFilterSize + codPosition);
            }

            // Keeps the clicked title on screen, which matters when clickFilter opens a title
            // programmatically.
            mTitleRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Set range filter
     *
     * @param list
     * @param selectedItemPosition
     */
    public void setRangeFilters(com.synera.android.models.searchResults.List list, Integer selectedItemPosition) {
        //Select inner range
        if (mRangeFilterSelectedPosition < mFilters.getRangeFilters().size()) {
            // Single choice: the option at selectedItemPosition takes list's selected state, and
            // every other option in the current range filter is unselected. This relies on a range
            // title having been clicked so mRangeFilterSelectedPosition is set.
            Integer listSize = mFilters.getRangeFilters().get(mRangeFilterSelectedPosition).getList().size();

            for (int i = 0; i < listSize; i++) {
                if (i == selectedItemPosition) {
                    mFilters.getRangeFilters().get(mRangeFilterSelectedPosition).getList().get(i).setSelected(list.getSelected());
                    mShouldLoad = true;
                } else {
                    mFilters.getRangeFilters().get(mRangeFilterSelectedPosition).getList().get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Set id filter
     *
     * @param list
     * @param selectedItemPosition
     */
    public void setIdFilters(List_ list, Integer selectedItemPosition) {
        // Multi choice: only the option at selectedItemPosition changes. The filter is marked
        // applied even on deselection; hasSelectedIdValue and getIdFilterQueryParams still check
        // each value.
        if (mIdFilterSelectedPosition < mFilters.getIdFilters().size()) {

            mFilters.getIdFilters().get(mIdFilterSelectedPosition).setFilterApplied(true);
            Integer listSize = mFilters.getIdFilters().get(mIdFilterSelectedPosition).getList().size();

            for (int i = 0; i < listSize; i++) {
                if (i == selectedItemPosition) {

                    mFilters.getIdFilters().get(mIdFilterSelectedPosition).getList().get(i).setSelected(list.getSelected());
                    mShouldLoad = true;
                }
            }
        }
    }

    /**
     * Set cod filter
     *
     * @param pincode
     */
    public void setCodFilter(String pincode) {
        // A non-empty pincode marks the cod filter applied and selected, an empty one clears both
        // flags, and the value is stored either way for getCodFilterQueryParams.
        if (mFilters.getCodFilter() != null) {
            if (!pincode.equalsIgnoreCase("")) {
                mFilters.getCodFilter().setFilterApplied(true);
                mFilters.getCodFilter().setSelected(true);
            } else {
                mFilters.getCodFilter().setFilterApplied(false);
                mFilters.getCodFilter().setSelected(false);
            }

            mFilters.getCodFilter().setValue(pincode);

            mShouldLoad = true;
        }
    }

    /**
     * Change background of clicked filter
     *
     * @param position
     */
    private void changeViewBackground(Integer position) {

        // Sets the selected flag on the clicked filter and clears it on every other filter of all
        // three kinds, then redraws the titles through the adapter, which was given mFilters.
        String selectedFilter = mFilterTitles.get(position);

        if (selectedFilter.contains("~cod")) {

            // No null check is needed here: a "~cod" title only exists when getFilterTitles found
            // a cod filter.
            mFilters.getCodFilter().setSelected(true);

            Integer size = mFilters.getIdFilters().size();
            for (int i = 0; i < size; i++) {
                mFilters.getIdFilters().get(i).setSelected(false);
            }

            size = mRangeFilterSize;
            for (int i = 0; i < size; i++) {
                mFilters.getRangeFilters().get(i).setSelected(false);
            }

        } else if (selectedFilter.contains("~range")) {

            Integer size = mFilters.getRangeFilters().size();
            for (int i = 0; i < size; i++) {
                if (i == position - codPosition) {
                    mFilters.getRangeFilters().get(i).setSelected(true);
                } else {
                    mFilters.getRangeFilters().get(i).setSelected(false);
                }
            }

            if (mFilters.getCodFilter() != null) {
                mFilters.getCodFilter().setSelected(false);
            }

            size = mFilters.getIdFilters().size();
            for (int i = 0; i < size; i++) {
                mFilters.getIdFilters().get(i).setSelected(false);
            }

        } else if (selectedFilter.contains("~id")) {
            if (mFilters.getCodFilter() != null) {
                mFilters.getCodFilter().setSelected(false);
            }

            Integer size = mRangeFilterSize;
            for (int i = 0; i < size; i++) {
                mFilters.getRangeFilters().get(i).setSelected(false);
            }
            size = mFilters.getIdFilters().size();

            for (int i = 0; i < size; i++) {
                if (i == position - mRangeFilterSize - codPosition) {
                    mFilters.getIdFilters().get(i).setSelected(true);
                } else {
                    mFilters.getIdFilters().get(i).setSelected(false);
                }
            }
        }

        mTitleRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Load cod filter fragment
     *
     * @param codFilter
     */
    private void replaceFragmentWithCodFilter(CodFilter codFilter) {
        // The fragment receives a JSON copy in its arguments, so edits it makes do not touch
        // mFilters directly; they arrive through setCodFilter.
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        String data = gson.toJson(codFilter);

        bundle.putString("codFilter", data);
        CodFilterFragment codFilterFragment = new CodFilterFragment();
        codFilterFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.container, codFilterFragment);
        fragmentTransaction.commit();
    }

    /**
     * Load range filter fragment
     *
     * @param rangeFilter
     */
    private void replaceFragmentWithRangeFilter(RangeFilter rangeFilter) {
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // Besides the filter copy, the range fragment gets the hex and currency extras read in
        // onCreate.
        String data = gson.toJson(rangeFilter);

        bundle.putString("rangeFilter", data);
        bundle.putString("KEY_HEX_VALUE", mHexValue);
        bundle.putString("CURRENCY_SYMBOL", mCurrencyCode);
        bundle.putString("STR_CURRENCY_SYMBOL", mStringCurrencySymbol);
        RangeFilterFragment rangeFilterFragment = new RangeFilterFragment();
        rangeFilterFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.container, rangeFilterFragment);
        fragmentTransaction.commit();
    }

    /**
     * Load id filter fragment
     *
     * @param idFilter
     */
    private void replaceFragmentWithIdFilter(IdFilter idFilter) {
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The id fragment also works on a serialized copy; its changes come back through
        // setIdFilters.
        String data = gson.toJson(idFilter);

        bundle.putString("idFilter", data);
        IdFilterFragment idFilterFragment = new IdFilterFragment();
        idFilterFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.container, idFilterFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up cancels and returns no filters to the caller.
        boolean isSelected = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                break;
            default:
                isSelected = super.onOptionsItemSelected(item);
        }

        return isSelected;
    }

    @Override
    public void onBackPressed() {
        // Back also cancels without returning filters.
        super.onBackPressed();

        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void finish() {
        // Apply, Up and Back all close through here, so each one uses the slide-down exit
        // animation.
        super.finish();
        overridePendingTransition(0, R.anim.slide_down_to_bottom);
    }

    @Override
    public void loadFilters() {
        // Takes the search query from FILTER_URL, cuts it at the index StringUtils.ordinalIndexOf
        // returns for "&" (the whole query is kept when that is -1), then appends the current
        // selections.
        String url = mBundle.getString(FILTER_URL);

        Uri uri = Uri.parse(url);

        String query = uri.getQuery();

        Integer position = -1;

        if (query != null) {
            position = StringUtils.ordinalIndexOf(query, "&", 1);
        }

        if (position != -1) {
            query = query.substring(0, position);
        }

        // A missing query contributes nothing, so the request then carries only the selection
        // params.
        mFilterUrl = "https://api.shop.example/api/v1/filters?" + (query != null ? query : "") + getSelectedFilterQueryParams();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        headers.put("Token", getString(R.string.token));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        // The GET carries headers that identify the device and the app build.
        Request request = new Request.RequestBuilder(mFilterUrl, Request.RequestTypeEnum.GET)
                .setHeaders(headers).build();

        // The indeterminate dialog stays up until onFiltersLoaded or onFiltersLoadFailed dismisses
        // it.
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_filters), true);
        mProgressDialog.show();

        // Results come back through this activity's FiltersLoader callbacks.
        LoadFiltersAsync loadFiltersAsync = new LoadFiltersAsync(this);
        loadFiltersAsync.execute(request);
    }

    @Override
    public void onFiltersLoaded(Response response) {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // Cleared before clickFilter below, so re-opening the current title does not start
            // another load.
            mShouldLoad = false;
            Gson gson = new Gson();

            FiltersParent filters = gson.fromJson(response.getBody(), FiltersParent.class);
            // Copies the old selection state onto the fresh response by name and installs its
            // lists into mFilters; the setters below assign the same objects again.
            checkForAppliedFilters(filters.getFilters());
            mFilters.setCodFilter(filters.getFilters().getCodFilter());
            mFilters.setRangeFilters(filters.getFilters().getRangeFilters());
            mFilters.setIdFilters(filters.getFilters().getIdFilters());

            // Titles, codPosition and the counts are rebuilt, because the server may add or drop
            // filters; swapAdapter replaces the list in place.
            mFilterTitles = getFilterTitles();
            mFiltersTitleAdapter = new FiltersTitleAdapter(mFilterTitles, mFilters, this);
            mTitleRecyclerView.swapAdapter(mFiltersTitleAdapter, true);

            // Reopens the most recently used filter at its position in the new layout.
            clickFilter();
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or null failure restores mShouldLoad, so the next title switch retries,
            // and shows the retry bar.
            mShouldLoad = true;
            onFiltersLoadFailed(response);
        }
    }

    private void checkForAppliedFilters(Filters filters) {
        checkForAppliedCodFilter(filters);
        checkForAppliedRangeFilters(filters);
        checkForAppliedIdFilters(filters);
    }

    private void checkForAppliedCodFilter(Filters filters) {
        CodFilter codFilter = filters.getCodFilter();

        // Carries over applied, selected and value only when both cod filters exist and their
        // names match case-insensitively; otherwise the fresh one, possibly null, replaces the
        // old.
        if (codFilter != null && mFilters.getCodFilter() != null && codFilter.getName().equalsIgnoreCase(mFilters.getCodFilter().getName())) {
            codFilter.setFilterApplied(mFilters.getCodFilter().getFilterApplied());
            codFilter.setSelected(mFilters.getCodFilter().getSelected());
            codFilter.setValue(mFilters.getCodFilter().getValue());
        }

        mFilters.setCodFilter(codFilter);
    }

    private void checkForAppliedRangeFilters(Filters filters) {
        // For each fresh range filter, finds the saved one with the same name and copies its
        // selected flag, then copies option selections by option name. New options keep the
        // server's state, and saved filters missing from the response are dropped.
        List<RangeFilter> rangeFilters = filters.getRangeFilters();

        int size = rangeFilters.size();
        for (int i = 0; i < size; i++) {
            int savedRangefilterSize = mFilters.getRangeFilters().size();

            for (int j = 0; j < savedRangefilterSize; j++) {
                if (rangeFilters.get(i).getName().equalsIgnoreCase(mFilters.getRangeFilters().get(j).getName())) {
                    rangeFilters.get(i).setSelected(mFilters.getRangeFilters().get(j).getSelected());
                    int filtersListSize = rangeFilters.get(i).getList().size();
                    for (int k = 0; k < filtersListSize; k++) {
                        int rangeFilterListSize = mFilters.getRangeFilters().get(j).getList().size();
                        for (int l = 0; l < rangeFilterListSize; l++) {
                            if (rangeFilters.get(i).getList().get(k).getName().equalsIgnoreCase(mFilters.getRangeFilters().get(j).getList().get(l).getName())) {
                                rangeFilters.get(i).getList().get(k).setSelected(mFilters.getRangeFilters().get(j).getList().get(l).getSelected());
                            }
                        }
                    }
                }
            }

        }

        mFilters.setRangeFilters(rangeFilters);
    }

    private void checkForAppliedIdFilters(Filters filters) {
        // Same matching by name as the range merge, but it also carries over filterApplied, which
        // getIdFilterQueryParams requires before emitting a filter.
        List<IdFilter> idFilters = filters.getIdFilters();

        int size = idFilters.size();
        for (int i = 0; i < size; i++) {
            int savedIdFilterSize = mFilters.getIdFilters().size();

            for (int j = 0; j < savedIdFilterSize; j++) {
                if (idFilters.get(i).getName().equalsIgnoreCase(mFilters.getIdFilters().get(j).getName())) {
                    idFilters.get(i).setSelected(mFilters.getIdFilters().get(j).getSelected());
                    idFilters.get(i).setFilterApplied(mFilters.getIdFilters().get(j).getFilterApplied());
                    int filtersListSize = idFilters.get(i).getList().size();
                    for (int k = 0; k < filtersListSize; k++) {
                        int idFiltersListSize = mFilters.getIdFilters().get(j).getList().size();
                        for (int l = 0; l < idFiltersListSize; l++) {
                            if (idFilters.get(i).getList().get(k).getName().equalsIgnoreCase(mFilters.getIdFilters().get(j).getList().get(l).getName())) {
                                idFilters.get(i).getList().get(k).setSelected(mFilters.getIdFilters().get(j).getList().get(l).getSelected());
                            }
                        }
                    }
                }
            }

        }

        mFilters.setIdFilters(idFilters);
    }

    @Override
    public void onFiltersLoadFailed(Response response) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        // An indefinite Snackbar stays until the user acts; Retry runs the same loadFilters
        // request again.
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getResources().getString(R.string.loading_filters_failed), Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadFilters();
                    }
                });

        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_grey));
        snackbar.getView().setPadding(0, 10, 0, 10);
        snackbar.show();
    }

    /**
     * - Click the most recently selected filter
     */
    private void clickFilter() {
        // Reopens the kind with the latest timestamp, with ties going to the later branches. With
        // cod 0, range 5000 and id 7000 the id branch runs. Positions are rebuilt from stored
        // per-kind indexes and the current counts, so they follow a reloaded layout.
        if (mCodFilterSelectedTime > mRangeFilterSelectedTime && mCodFilterSelectedTime > mIdFilterSelectedTime) {
            onFilterTitleClicked(mCodFilterClickedPosition + codPosition);
        } else if (mRangeFilterSelectedTime > mIdFilterSelectedTime) {
            onFilterTitleClicked(mRangeFilterSelectedPosition + codPosition);
        } else {
            onFilterTitleClicked(mRangeFilterSize + mIdFilterSelectedPosition + codPosition);
        }
    }
}
