package com.synera.android.ui.fragments.filters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.models.cart.LineItem;

/**
 * Tells the user a cart change could not reach the server and offers to send it again. The
 * arguments name the change: ACTION "UPDATE" with the line ID and QUANTITY, or "REMOVE" with the
 * line as JSON under "LineItem". Retry hands them to the host activity, an OnRetryListener.
 */
public class NetworkStatusDialogFragment extends DialogFragment {

    public static final String TAG = NetworkStatusDialogFragment.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_internet)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnRetryListener listener = (OnRetryListener) getActivity();
                        if ("UPDATE".equals(args.getString("ACTION"))) {
                            listener.onUpdateRetry(args.getInt("ID"), args.getInt("QUANTITY"));
                        } else {
                            listener.onRemoveRetry(new Gson().fromJson(args.getString("LineItem"), LineItem.class));
                        }
                    }
                })
                .create();
    }

    public interface OnRetryListener {
        void onUpdateRetry(int id, int quantity);

        void onRemoveRetry(LineItem lineItem);
    }
}
