/*
 * Builds the dialog from the product detail JSON: for each add-on type a spinner of its values,
 * and under it a container that showOptions rebuilds for whichever value is picked. mSelectedIds
 * and mAddonTypes are shared by the spinner callbacks and the Continue button: the callbacks write
 * the picks, Continue reads them. Option picks are written onto the AddonOptionType objects inside
 * mAddonTypes itself, so the listener finds them in the same list it receives.
 */
package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.models.productDetail.AddonOptionType;
import com.synera.android.models.productDetail.AddonOptionValue;
import com.synera.android.models.productDetail.AddonType;
import com.synera.android.models.productDetail.AddonTypeValue;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.ui.adapters.AddonAdapter;
import com.synera.android.ui.adapters.AddonChildAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user customize a product before it goes to the cart: one choice per add-on type of the
 * product ("productDetailResponse", prices in "symbol"), and for a choice with options (its
 * measurements, or its standard stitching sizes) one value per option. Continue hands the chosen
 * value id of each add-on type, in add-on type order, and the add-on types carrying the chosen
 * options (hasChild, selectedId) to the listener.
 */
public class CustomizationDialogFragment extends DialogFragment {
    /**
     * Name of the option type built from standard sizes; showOptions also compares against it, so
     * the sizes are inserted only once when the same value is shown again.
     */
    private static final String STANDARD_STITCHING_OPTIONS = "Standard Stitching Options";

    /**
     * Held only in memory as set by newInstance; Continue checks it for null and still dismisses.
     */
    private CustomizationSelectionListener mListener;
    private List<AddonType> mAddonTypes;
    /**
     * One entry per add-on type, at the same index as in mAddonTypes: the id of the value picked
     * in that type's spinner.
     */
    private ArrayList<Integer> mSelectedIds;

    public static CustomizationDialogFragment newInstance(Bundle bundle, CustomizationSelectionListener listener) {
        CustomizationDialogFragment fragment = new CustomizationDialogFragment();
        fragment.setArguments(bundle);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customization_dialog, container, false);
        ProductDetail productDetail = new Gson().fromJson(getArguments().getString("productDetailResponse"), ProductDetail.class);
        String symbol = getArguments().getString("symbol");
        mAddonTypes = productDetail.getAddonTypes();
        mSelectedIds = new ArrayList<>();

        LinearLayout addonsLL = (LinearLayout) view.findViewById(R.id.addonsLL);
        for (int i = 0; i < mAddonTypes.size(); i++) {
            // Copied into a final local so each spinner's callback writes its own slot of
            // mSelectedIds.
            final int addonTypePosition = i;
            final List<AddonTypeValue> values = mAddonTypes.get(i).getAddonTypeValues();
            final LinearLayout optionsLL = new LinearLayout(addonsLL.getContext());
            optionsLL.setOrientation(LinearLayout.VERTICAL);

            View row = inflater.inflate(R.layout.spiner_item_layout, addonsLL, false);
            TextView nameTextView = (TextView) row.findViewById(R.id.stitching_size);
            nameTextView.setText(mAddonTypes.get(i).getName());
            nameTextView.setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner) row.findViewById(R.id.main_addon_spinner);
            spinner.setAdapter(new AddonAdapter(values, symbol));
            // Seeds this type's slot with its first value before any callback, so every index that
            // set() writes later already exists; each add-on type needs at least one value, since
            // get(0) is read here.
            mSelectedIds.add(values.get(0).getId());
            showOptions(inflater, optionsLL, values.get(0));
            // A Spinner also reports position 0 once it is laid out, which rebuilds the first
            // value's options again; the standard-size check keeps that from adding the sizes
            // twice.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedIds.set(addonTypePosition, values.get(position).getId());
                    showOptions(inflater, optionsLL, values.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The options container is added right after its spinner row, so rebuilding it changes
            // only this add-on type's options.
            addonsLL.addView(row);
            addonsLL.addView(optionsLL);
        }

        view.findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Hands over the live lists, not copies; option picks travel inside
                    // mAddonTypes through each value's option types and their selectedId.
                    mListener.onCustomizationSelected(mSelectedIds, mAddonTypes);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * One spinner per option of the chosen value, the value's standard sizes first when it has
     * them. Each spinner keeps the chosen option value's name as the option's selectedId.
     */
    private void showOptions(LayoutInflater inflater, LinearLayout optionsLL, AddonTypeValue value) {
        // Drops the previous value's option spinners; that value keeps the option types and
        // selectedIds it was given.
        optionsLL.removeAllViews();
        // A value with no option types gets a new empty list, which is stored back on the value
        // below.
        List<AddonOptionType> optionTypes = value.getAddonOptionTypes() != null
                ? value.getAddonOptionTypes() : new ArrayList<AddonOptionType>();
        List<String> standardSizes = value.getStandardStichingSizes();
        // Example: a value with sizes ["S","M"] and no option types gets one made-up type named
        // "Standard Stitching Options" with S at position 0 and M at position 1, put first;
        // showing that value again finds it at index 0 and adds nothing.
        if (standardSizes != null && !standardSizes.isEmpty()
                && (optionTypes.isEmpty() || !STANDARD_STITCHING_OPTIONS.equals(optionTypes.get(0).getPName()))) {
            AddonOptionType standardOptions = new AddonOptionType();
            standardOptions.setPName(STANDARD_STITCHING_OPTIONS);
            List<AddonOptionValue> sizes = new ArrayList<>();
            for (int i = 0; i < standardSizes.size(); i++) {
                AddonOptionValue size = new AddonOptionValue();
                size.setPName(standardSizes.get(i));
                size.setPosition(i);
                sizes.add(size);
            }
            standardOptions.setAddonOptionValues(sizes);
            optionTypes.add(0, standardOptions);
        }
        // Storing the list back keeps the made-up sizes on the value sent to the listener;
        // hasChild is false only when the value has neither option types nor standard sizes.
        value.setAddonOptionTypes(optionTypes);
        value.setHasChild(!optionTypes.isEmpty());

        for (final AddonOptionType optionType : optionTypes) {
            View row = inflater.inflate(R.layout.spiner_item_layout, optionsLL, false);
            TextView nameTextView = (TextView) row.findViewById(R.id.stitching_size);
            nameTextView.setText(optionType.getPName());
            nameTextView.setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner) row.findViewById(R.id.main_addon_spinner);
            spinner.setAdapter(new AddonChildAdapter(optionType.getAddonOptionValues()));
            // The option's selectedId starts as its first value's name (pName, not a numeric id)
            // until the user picks; each option type needs at least one value.
            optionType.setSelectedId(optionType.getAddonOptionValues().get(0).getPName());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    optionType.setSelectedId(optionType.getAddonOptionValues().get(position).getPName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            optionsLL.addView(row);
        }
    }

    /**
     * addonOptionIds receives mSelectedIds, the picked value id per add-on type, in the same order
     * as addonTypes.
     */
    public interface CustomizationSelectionListener {
        void onCustomizationSelected(ArrayList addonOptionIds, List<AddonType> addonTypes);
    }
}
