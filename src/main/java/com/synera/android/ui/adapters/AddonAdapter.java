/*
 * Serves a spinner from the list and currency symbol given at construction, and reports each
 * value's own id as its item id. A row is inflated from addon_item only when no recycled view is
 * passed in. Both text views are refilled on every call, so a recycled row never keeps another
 * value's price.
 */
package com.synera.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.models.productDetail.AddonTypeValue;

import java.util.List;

/**
 * Spinner rows of one add-on type's choices: the choice's name and, when it costs extra, its price
 * with the currency symbol.
 */
public class AddonAdapter extends BaseAdapter {
    private final List<AddonTypeValue> mAddonTypeValues;
    private final String mSymbol;

    public AddonAdapter(List<AddonTypeValue> addonTypeValues, String symbol) {
        mAddonTypeValues = addonTypeValues;
        mSymbol = symbol;
    }

    @Override
    public int getCount() {
        return mAddonTypeValues.size();
    }

    @Override
    public AddonTypeValue getItem(int position) {
        return mAddonTypeValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because item ids come from the add-on values, a spinner's selected item id is the chosen
        // value's id, not its position.
        return mAddonTypeValues.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.addon_item, parent, false);
        AddonTypeValue value = getItem(position);
        ((TextView) view.findViewById(R.id.addon_key_textview)).setText(value.getPName());
        TextView priceTextView = (TextView) view.findViewById(R.id.addon_value_textview);
        // A null, zero or negative price clears the text. A positive one reads " + ", then the
        // symbol, a space and the price.
        if (value.getPrice() != null && value.getPrice() > 0) {
            priceTextView.setText(" + " + mSymbol + " " + value.getPrice());
        } else {
            priceTextView.setText("");
        }
        return view;
    }
}
