/*
 * onCreate parses the filter and resolves one currency symbol from three arguments. onViewCreated
 * adds a check box per range in list order, so child i of the options layout belongs to range i. A
 * click goes to onRangeClicked, which keeps the choice exclusive in both the model and the boxes
 * before it reports the clicked range. getOptionText picks between a price label and the range's
 * own name.
 */
package com.synera.android.ui.fragments.filters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.List;
import com.synera.android.models.searchResults.RangeFilter;
import com.synera.android.ui.activities.FiltersColumnActivity;

/**
 * The ranges of one range filter ("rangeFilter" argument, JSON); at most one can be ticked, and
 * each tick is handed to FiltersColumnActivity. Price ranges are written with the listing's
 * currency symbol (KEY_HEX_VALUE, STR_CURRENCY_SYMBOL, CURRENCY_SYMBOL arguments).
 */
public class RangeFilterFragment extends Fragment {
    /**
     * The entries' selected flags are rewritten on every click and also tick the boxes again when
     * the view is rebuilt.
     */
    private RangeFilter mRangeFilter;
    private String mCurrencySymbol;
    /**
     * Kept so onRangeClicked can reach sibling boxes by index; it relies on child i being the box
     * of range i.
     */
    private LinearLayout mOptionsLinearLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mRangeFilter = new Gson().fromJson(arguments.getString("rangeFilter"), RangeFilter.class);
        // Resolved once here because every range of the filter uses the same symbol.
        mCurrencySymbol = Utils.getCurrencySymbol(arguments.getString("KEY_HEX_VALUE"),
                arguments.getString("STR_CURRENCY_SYMBOL"), arguments.getString("CURRENCY_SYMBOL"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOptionsLinearLayout = (LinearLayout) view.findViewById(R.id.filterOptionsLinearLayout);
        for (int i = 0; i < mRangeFilter.getList().size(); i++) {
            final int position = i;
            List option = mRangeFilter.getList().get(i);
            final CheckBox checkBox = (CheckBox) LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_item_filter_option, mOptionsLinearLayout, false);
            checkBox.setText(getOptionText(option));
            checkBox.setChecked(option.getSelected());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked is the state after the toggle, so unticking the ticked box passes
                    // false.
                    onRangeClicked(position, checkBox.isChecked());
                }
            });
            mOptionsLinearLayout.addView(checkBox);
        }
    }

    /**
     * Marks an entry selected only if it is the clicked one and the click ticked it. With three
     * ranges, ticking index 1 gives false, true, false, and unticking it gives all false. The
     * boxes are set to match, so an earlier tick on a sibling clears. The activity receives the
     * clicked entry even when it was unticked, with its flag then false.
     */
    private void onRangeClicked(int position, boolean selected) {
        for (int i = 0; i < mRangeFilter.getList().size(); i++) {
            mRangeFilter.getList().get(i).setSelected(i == position && selected);
            ((CheckBox) mOptionsLinearLayout.getChildAt(i)).setChecked(i == position && selected);
        }
        // Hosts other than FiltersColumnActivity keep the choice only in mRangeFilter.
        if (getActivity() instanceof FiltersColumnActivity) {
            ((FiltersColumnActivity) getActivity()).setRangeFilters(mRangeFilter.getList().get(position), position);
        }
    }

    /**
     * A filter counts as price when its min key contains "price". With a non-empty symbol and the
     * range's values present, symbol "$", min 10 and max 50 give "$10 - $50". Otherwise, for
     * example with no keys or an empty symbol, the range's name is shown.
     */
    private String getOptionText(List option) {
        boolean isPrice = mRangeFilter.getKeys() != null && mRangeFilter.getKeys().getMin() != null
                && mRangeFilter.getKeys().getMin().contains("price");
        if (isPrice && !TextUtils.isEmpty(mCurrencySymbol) && option.getValues() != null) {
            return mCurrencySymbol + option.getValues().getMin() + " - " + mCurrencySymbol + option.getValues().getMax();
        }
        return option.getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Range Filter Screen");
    }
}
