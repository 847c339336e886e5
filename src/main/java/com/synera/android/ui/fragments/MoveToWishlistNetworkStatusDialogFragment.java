/*
 * Builds an AlertDialog whose message is the "message" argument, with two buttons. Cancel only
 * closes it. Retry casts the host activity to WishlistRetryListener and calls it, so the dialog
 * never retries anything itself.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.synera.android.R;

/**
 * Shows why moving a cart line to the wishlist failed (the "message" argument) and offers to try
 * again; Retry tells the host activity, a WishlistRetryListener.
 */
public class MoveToWishlistNetworkStatusDialogFragment extends DialogFragment {

    public static final String TAG = MoveToWishlistNetworkStatusDialogFragment.class.getSimpleName();

    public static MoveToWishlistNetworkStatusDialogFragment newInstance(Bundle args) {
        MoveToWishlistNetworkStatusDialogFragment fragment = new MoveToWishlistNetworkStatusDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((WishlistRetryListener) getActivity()).onWishlistRetryButtonClicked();
                    }
                })
                .create();
    }

    /**
     * The dialog reports only the tap; how the move is repeated is left to the implementer.
     */
    public interface WishlistRetryListener {
        void onWishlistRetryButtonClicked();
    }
}
