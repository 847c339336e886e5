/*
 * Shows a JSONArray of branch names in a list. getCount and getItem read the array directly, and
 * each item id is its position. getView inflates list_item_reasons only when no recycled view is
 * passed in, then sets that item's string as the view's text. Errors from reading an entry or
 * setting the text are printed and sent to Crashlytics and Firebase Crash, with the whole array in
 * the message; they are not rethrown.
 */
package com.synera.android.ui;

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

public class BranchesAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Kept by reference, so getCount reads the length of the caller's array as it is at each call.
     */
    private final JSONArray mBranches;
    private final String TAG = BranchesAdapter.class.getSimpleName();

    public BranchesAdapter(Context context, JSONArray branches) {
        mContext = context;
        mBranches = branches;
    }

    @Override
    public int getCount() {
        return mBranches.length();
    }

    @Override
    public Object getItem(int position) {
        // Stays null if get throws, for example for a position past the end, so callers receive
        // null rather than an exception.
        Object branchesAdapter = null;
        try {
            branchesAdapter = mBranches.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +" "+mBranches + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG +" "+mBranches + "\n" + e.toString()));
        }
        return branchesAdapter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false, so the row takes layout params from the parent but is not
            // added to it; the list adds it itself.
            view = layoutInflater.inflate(R.layout.list_item_reasons,
                    parent, false);
        }
        String branch = (String) getItem(position);
        try {
            ((TextView) view).setText(branch);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +" "+mBranches + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG +" "+mBranches + "\n" + e.toString()));
        }

        return view;
    }
}
