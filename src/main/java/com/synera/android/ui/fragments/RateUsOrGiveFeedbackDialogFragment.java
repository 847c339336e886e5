/*
 * Builds a two-button AlertDialog on the platform DialogFragment, not the support one. The
 * positive button calls Utils.rateTheApp, and the negative button calls Utils.sendFeedback with
 * "App feedback". Each tap first records an event through tagEvent, carrying the user's email
 * entry and the source saved by newInstance. Both buttons also close the dialog, as AlertDialog
 * buttons do by default.
 */
package com.synera.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;

import java.util.HashMap;

/**
 * Asks the user to rate the app in the store or, instead, to send feedback by email. The source
 * given to newInstance tells the events where the prompt was opened from.
 */
public class RateUsOrGiveFeedbackDialogFragment extends DialogFragment {

    public static RateUsOrGiveFeedbackDialogFragment newInstance(String source) {
        Bundle args = new Bundle();
        // The "Source" key must match the one tagEvent reads back.
        args.putString("Source", source);
        RateUsOrGiveFeedbackDialogFragment fragment = new RateUsOrGiveFeedbackDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is recorded before the rating screen opens, so it is logged
                        // even if that screen then takes the user out of the app.
                        tagEvent("Rate Us Clicked");
                        Utils.rateTheApp(getActivity());
                    }
                })
                .setNegativeButton(R.string.give_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tagEvent("Give Feedback Clicked");
                        Utils.sendFeedback(getActivity(), "App feedback");
                    }
                })
                .create();
    }

    /**
     * Builds one map per tap with the email key and value from EventManager and the saved source;
     * a null source is stored as null.
     */
    private void tagEvent(String event) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Source", getArguments().getString("Source"));
        EventManager.tagEvent(event, map);
    }
}
