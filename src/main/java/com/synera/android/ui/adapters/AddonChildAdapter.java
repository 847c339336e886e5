/*
 * Serves a spinner from the given option values, using the list position as the item id. Each
 * addon_item row is filled with only the value's name.
 */
package com.synera.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.models.productDetail.AddonOptionValue;

import java.util.List;

/**
 * Spinner rows of the values of one option of an add-on choice (a measurement or a standard size),
 * by name.
 */
public class AddonChildAdapter extends BaseAdapter {
    private final List<AddonOptionValue> mAddonOptionValues;

    public AddonChildAdapter(List<AddonOptionValue> addonOptionValues) {
        mAddonOptionValues = addonOptionValues;
    }

    @Override
    public int getCount() {
        return mAddonOptionValues.size();
    }

    @Override
    public AddonOptionValue getItem(int position) {
        return mAddonOptionValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // No id on the values is used, so item ids are simply positions 0 to n-1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.addon_item, parent, false);
        ((TextView) view.findViewById(R.id.addon_key_textview)).setText(getItem(position).getPName());
        ((TextView) view.findViewById(R.id.addon_value_textview)).setText("");
        return view;
    }
}
