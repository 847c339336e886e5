/*
 * Feeds a spinner from a JSONArray of reasons: each row is one inflated view showing the element
 * at that position as text, and a row's id is just its position.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synera.android.managers.CrashReportManager;
import com.synera.android.R;

import org.json.JSONArray;

/**
 * Spinner rows of the return reasons held in a JSONArray, one reason text per row.
 */
public class ReturnReasonsAdapter extends BaseAdapter {
    /**
     * Tag passed to CrashReportManager when a lookup fails.
     */
    private final String TAG = ReturnReasonsAdapter.class.getSimpleName();
    private Context mContext;
    private JSONArray mReasons;

    public ReturnReasonsAdapter(Context context, JSONArray reasons) {
        mContext = context;
        mReasons = reasons;
    }

    @Override
    public int getCount() {
        return mReasons.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            return mReasons.get(position);
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "Reason at " + position, e);
        }
        // A failed lookup gives null, which getView turns into the text "null" through
        // String.valueOf.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast below needs the root of list_item_reasons to be
        // a TextView.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_reasons, parent, false);
        }
        ((TextView) view).setText(String.valueOf(getItem(position)));
        return view;
    }
}
