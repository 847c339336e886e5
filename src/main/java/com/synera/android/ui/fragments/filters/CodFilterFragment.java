/*
 * Lets the user enter one or more comma-separated pincodes and apply or clear them as a filter.
 * The current filter arrives as a JSON string under the "codFilter" argument. It is parsed into a
 * CodFilter that prefills the field, and each applied or cleared value is passed to the hosting
 * FiltersColumnActivity. The ripple-wrapped apply button is hidden while the shown text is the
 * applied filter and reappears on any edit, while the clear button tracks whether the field holds
 * text.
 */
package com.synera.android.ui.fragments.filters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.CodFilter;
import com.synera.android.ui.activities.FiltersColumnActivity;

public class CodFilterFragment extends Fragment {
    private EditText mPincodeEditText;
    private Button mPincodeButton, mPincodeClear;
    private RippleView mPincodeRippleView;
    private AnimationSet mAnimationSet;
    private CodFilter mCodFilter;
    /**
     * Tracks whether a non-empty pincode is currently applied; it starts from the parsed filter
     * and is updated by onCodFilterClicked, so clearing notifies the activity only when something
     * was applied.
     */
    private boolean mFilterApplied;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_cod_filter, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAnimationSet = new AnimationSet(false);

        initCodView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Id Filter Screen");
    }

    private void initCodView(View view) {

        mPincodeEditText = (EditText) view.findViewById(R.id.pincode_edit_text);
        mPincodeButton = (Button) view.findViewById(R.id.pincode_button);
        mPincodeRippleView = (RippleView) view.findViewById(R.id.pincode_button_rippleview);
        mPincodeClear = (Button) view.findViewById(R.id.clear_pincode);

        // Must run before mCodFilter is read below; the fragment needs a "codFilter" argument
        // holding CodFilter JSON.
        setFilter(getCodFilterString());
        mFilterApplied = mCodFilter.getFilterApplied();

        if (!mCodFilter.getValue().equalsIgnoreCase("")) {
            mPincodeEditText.setText(mCodFilter.getValue());
            mPincodeClear.setVisibility(View.VISIBLE);
        } else {
            mPincodeClear.setVisibility(View.GONE);
        }

        // An already applied filter hides the apply button until the text is edited.
        if (mCodFilter.getFilterApplied()) {
            mPincodeRippleView.setVisibility(View.GONE);
        } else {
            mPincodeRippleView.setVisibility(View.VISIBLE);
        }


        mPincodeRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Runs when the ripple animation on the apply button finishes, not on the tap
                // itself.
                String pincode = String.valueOf(mPincodeEditText.getText());
                // Strips one leading and one trailing comma, e.g. ",123456," becomes "123456", and
                // writing it back shows the user exactly what is submitted.
                pincode = formatPincode(pincode);
                mPincodeEditText.setText(pincode);

                if (pincode != null && !pincode.equalsIgnoreCase("")
                        && checkPincodeValidity(pincode)) {
                    Utils.hideSoftKeyboard(getActivity(), mPincodeEditText);
                    onCodFilterClicked(pincode);
                    mAnimationSet.reset();
                    // Hidden after the setText above, because that call fires the text watcher,
                    // which makes the button visible again.
                    mPincodeRippleView.setVisibility(View.GONE);
                } else if (pincode != null && pincode.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Field Cannot be Empty.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Invalid Pincode.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPincodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    mPincodeClear.setVisibility(View.VISIBLE);
                } else {
                    mPincodeClear.setVisibility(View.GONE);
                }

                // Any edit, including a programmatic setText, means the text may differ from the
                // applied filter, so applying is offered again.
                mPincodeRippleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPincodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPincodeEditText.setText("");
                // Clearing an unapplied entry only empties the field; clearing an applied one also
                // tells the activity to drop the filter.
                if (mFilterApplied) {
                    onCodFilterClicked("");
                }
            }
        });

    }

    /**
     * Only one comma is removed from each end, so ",,123456" becomes ",123456", which then splits
     * into an empty first part and fails validation.
     */
    private String formatPincode(String pincode) {
        if (pincode.startsWith(",")) {
            pincode = pincode.substring(1);
        }
        if (pincode.endsWith(",")) {
            pincode = pincode.substring(0, pincode.length() - 1);
        }

        return pincode;
    }

    /**
     * Returns false at the first part that is empty or not exactly six characters long, e.g.
     * "123456,12345" fails on the second part; only length is compared.
     */
    private Boolean checkPincodeValidity(String pincode) {
        Boolean valid;
        String[] pincodes = pincode.split(",");
        for (String pc : pincodes) {
            if (pc.equalsIgnoreCase("") || pc.length() != 6) {
                valid = false;
                return valid;
            }
        }
        return true;
    }

    private String getCodFilterString() {
        String filter = getArguments().getString("codFilter");
        return filter;
    }

    private void setFilter(String filter) {
        Gson gson = new Gson();
        mCodFilter = gson.fromJson(filter, CodFilter.class);
    }

    /**
     * Returns the filter as parsed when the view was created; applying or clearing here does not
     * change it.
     */
    public CodFilter getCodFilter() {
        return mCodFilter;
    }

    private void onCodFilterClicked(String pincode) {
        // An empty pincode means the filter was cleared.
        mFilterApplied = !pincode.equalsIgnoreCase("");
        if (getActivity() instanceof FiltersColumnActivity) {
            ((FiltersColumnActivity) getActivity()).setCodFilter(pincode);
        }
    }
}
