/*
 * Supplies a list widget with bank names taken from a JSON array, one row per array element. Each
 * row inflates a simple layout when no recycled view is given and sets the element as its text.
 * Lookup and display errors are printed and reported to Crashlytics and Firebase Crash, and a
 * failed lookup makes getItem return null.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.R;

import org.json.JSONArray;

public class BankNamesAdapter extends BaseAdapter
{
    private final String TAG = BankNamesAdapter.class.getSimpleName();
    Context mContext;
    JSONArray mBanks;

    public BankNamesAdapter(Context context, JSONArray banks)
    {
        this.mContext = context;
        this.mBanks = banks;
    }

    @Override
    public int getCount()
    {
        return mBanks.length();
    }

    @Override
    public Object getItem(int position)
    {
        try
        {
            // JSONArray.get throws JSONException for an index outside 0..length-1, which the catch
            // turns into a report and a null result; getView casts this value to String.
            return mBanks.get(position);
        } catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + mBanks + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " " + mBanks + "\n" + e.toString()));
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids match rows only while the array keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {
        View v = convertView;
        if (null == v)
        {
            // This a new view we inflate the new layout
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row, which the list adds itself.
            v = inflater.inflate(R.layout.list_item_reasons, parent, false);
        }
        String bank = (String) getItem(position);

        // The cast needs the row's root view to be a TextView; on failure the error is reported
        // and the view is returned with its earlier text.
        try
        {
            ((TextView) v).setText(bank);
        } catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + mBanks + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " " + mBanks + "\n" + e.toString()));
        }

        return v;
    }
}
