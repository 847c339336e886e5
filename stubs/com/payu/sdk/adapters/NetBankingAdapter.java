// Stand-in for PayU's NetBankingAdapter (not served): lists the banks (JSON objects with "code" and
// "title") by title.
package com.payu.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetBankingAdapter extends BaseAdapter {
    private final Context mContext;
    private final JSONArray mBanks;

    public NetBankingAdapter(Context context, JSONArray banks) {
        mContext = context;
        mBanks = banks != null ? banks : new JSONArray();
    }

    @Override
    public int getCount() {
        return mBanks.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mBanks.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View row(int layout, int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layout, parent, false));
        JSONObject bank = getItem(position);
        row.setText(bank != null ? bank.optString("title") : "");
        return row;
    }
}
