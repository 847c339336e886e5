/*
 * Parses the filter from JSON once in onCreate, then onViewCreated adds one check box per entry,
 * ticked from that entry's selected flag. A click writes the box's new state back into its entry
 * and, when the host is FiltersColumnActivity, passes the entry and its index on. Boxes never
 * change one another, so several can be ticked at once. onResume reports the screen to
 * EventManager.
 */
package com.synera.android.ui.fragments.filters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.IdFilter;
import com.synera.android.models.searchResults.List_;
import com.synera.android.ui.activities.FiltersColumnActivity;

/**
 * The values of one id filter ("idFilter" argument, JSON) as check boxes; any number can be
 * ticked, and each tick is handed to FiltersColumnActivity.
 */
public class IdFilterFragment extends Fragment {
    /**
     * Clicks change these entries in place, and onViewCreated reads them again, so ticks survive a
     * rebuilt view for as long as this instance lives.
     */
    private IdFilter mIdFilter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdFilter = new Gson().fromJson(getArguments().getString("idFilter"), IdFilter.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout optionsLinearLayout = (LinearLayout) view.findViewById(R.id.filterOptionsLinearLayout);
        for (int i = 0; i < mIdFilter.getList().size(); i++) {
            final List_ option = mIdFilter.getList().get(i);
            // A final copy of the loop index for the listener to capture, so the third box always
            // reports position 2.
            final int position = i;
            final CheckBox checkBox = (CheckBox) LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_item_filter_option, optionsLinearLayout, false);
            checkBox.setText(option.getName());
            checkBox.setChecked(option.getSelected());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CheckBox toggles before the click listener runs, so isChecked already holds
                    // the new state.
                    option.setSelected(checkBox.isChecked());
                    // The instanceof check lets another host use this fragment without a
                    // ClassCastException; there the change stays only in mIdFilter.
                    if (getActivity() instanceof FiltersColumnActivity) {
                        ((FiltersColumnActivity) getActivity()).setIdFilters(option, position);
                    }
                }
            });
            optionsLinearLayout.addView(checkBox);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Id Filter Screen");
    }
}
