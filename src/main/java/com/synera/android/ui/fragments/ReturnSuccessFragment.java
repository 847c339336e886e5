/*
 * Shows the confirmation after a return request. Each message of the parcelled ReturnSuccess
 * becomes a bulleted table row, and two buttons lead on to the pending returns list or the home
 * screen. onCreate reads the ReturnSuccess from the arguments. onViewCreated stores the root view
 * in mView before initViews looks up the table and buttons in it, so that order of steps is
 * needed.
 */
package com.synera.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

public class ReturnSuccessFragment extends Fragment {

    private static final String TAG = ReturnSuccessFragment.class.getSimpleName();
    private TableLayout mReturnSuccessTableLayout;
    private ReturnSuccess mReturnSuccess;
    private Context mContext;
    private String[] mReturnMsgArray;
    private View mView;
    private RippleView mPendingReturnsRippleView;
    private RippleView mHomeRippleView;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG+" : onCreate()");
        // The value is read only when the key exists, but initTableLayout dereferences it, so the
        // arguments must carry "Return Success" for the view to be built.
        if(getArguments().containsKey("Return Success")){
            mReturnSuccess = getArguments().getParcelable("Return Success");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_return_success, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Stored first because every init method finds its views through mView.
        mView = view;
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        initTableLayout();
        initPendingReturnsRippleView();
        initHomeRippleView();
    }

    private void initTableLayout() {
        mReturnSuccessTableLayout = (TableLayout)mView.findViewById(R.id.returnSuccessTableLayout);
        // Rows are appended to whatever the table already holds, one row per message, in array
        // order.
        mReturnMsgArray = mReturnSuccess.getSuccess_msg();
        for(String SuccessMsg : mReturnMsgArray){
            TextView bulletTextView = new TextView(mContext);
            // Each row pairs a separate arrow bullet view with the message, so wrapped message
            // lines stay aligned in the second column.
            bulletTextView.setText("\u25BA"+"  \t");
            TextView SuccessMsgTextView = new TextView(mContext);
            // Adds 0.5 px to each line and multiplies line height by 1.3; the trailing newline
            // leaves a gap before the next row.
            SuccessMsgTextView.setLineSpacing(0.5f, 1.3f);
            SuccessMsgTextView.setText(SuccessMsg+"\n");
            TableRow tableRow = new TableRow(mContext);
            tableRow.addView(bulletTextView);
            tableRow.addView(SuccessMsgTextView);
            mReturnSuccessTableLayout.addView(tableRow);
        }
    }

    private void initPendingReturnsRippleView() {
        mPendingReturnsRippleView = (RippleView) mView.findViewById(R.id.pending_returns_ripple_view);
        mPendingReturnsRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Asks OrdersActivity to open its pending returns target, tagging this screen as
                // the source.
                Intent pendingReturnsIntent = new Intent(getActivity(), OrdersActivity.class);
                pendingReturnsIntent.putExtra("target", "pending_returns");
                pendingReturnsIntent.putExtra("Source", "Return Success");
                // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                // OrdersActivity and gives that instance this intent instead of creating a new
                // one. finish then closes this screen so back does not return to it.
                pendingReturnsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingReturnsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(pendingReturnsIntent);
                getActivity().finish();
            }
        });
    }

    private void initHomeRippleView() {
        mHomeRippleView = (RippleView) mView.findViewById(R.id.home_ripple_view);
        mHomeRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Same navigation pattern as the pending returns button, with target "home" on
                // TabbedHomeActivity.
                Intent homeIntent = new Intent(getActivity(), TabbedHomeActivity.class);
                homeIntent.putExtra("Source", "Return Success");
                homeIntent.putExtra("target", "home");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(homeIntent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPause() {
        Logger.d("debuglogging", TAG+" : onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d("debuglogging", TAG+" : onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d("debuglogging", TAG+" : onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("debuglogging", TAG+" : onDetach()");
        super.onDetach();
    }
}
