/*
 * Backs a list of stored cards with one JSONArray. The count and each item come straight from the
 * array by index. getView reuses the recycled row when there is one, or inflates a new one, then
 * fills its two text views from the card at that position.
 */
package com.synera.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synera.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the cards PayU keeps for the user (JSON objects with "card_name" and "card_no"), one
 * store_card_item row each.
 */
public class StoredCardAdapter extends BaseAdapter {
    private final Context mContext;
    private final JSONArray mStoredCards;

    public StoredCardAdapter(Context context, JSONArray storedCards) {
        mContext = context;
        // A null array becomes an empty one, so getCount returns 0 and no other method needs a
        // null check.
        mStoredCards = storedCards != null ? storedCards : new JSONArray();
    }

    @Override
    public int getCount() {
        return mStoredCards.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mStoredCards.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.store_card_item, parent, false);
        // optJSONObject gives null for an index out of range or an entry that is not an object, so
        // the row then shows empty text instead of failing.
        JSONObject card = getItem(position);
        ((TextView) row.findViewById(R.id.cardLabelTextView)).setText(card != null ? card.optString("card_name") : "");
        ((TextView) row.findViewById(R.id.cardNumberTextView)).setText(card != null ? card.optString("card_no") : "");
        return row;
    }
}
