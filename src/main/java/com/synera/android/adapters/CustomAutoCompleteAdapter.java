package com.synera.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * Drop-down adapter for an AutoCompleteTextView whose list is not loaded yet: it shows its fixed
 * entries (such as "Load Banks List") whatever is typed, and a tap on an entry asks the listener
 * to load the list instead of filling the field.
 */
public class CustomAutoCompleteAdapter extends ArrayAdapter<String> {
    private final String[] mEntries;
    private OnPermissionClickListener mOnPermissionClickListener;

    public CustomAutoCompleteAdapter(Context context, String[] entries) {
        super(context, android.R.layout.simple_dropdown_item_1line, entries);
        mEntries = entries;
    }

    public void setOnPermissionClickListener(OnPermissionClickListener onPermissionClickListener) {
        mOnPermissionClickListener = onPermissionClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPermissionClickListener != null) {
                    mOnPermissionClickListener.onPermissionClicked();
                }
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = mEntries;
                results.count = mEntries.length;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }

    public interface OnPermissionClickListener {
        void onPermissionClicked();
    }
}
