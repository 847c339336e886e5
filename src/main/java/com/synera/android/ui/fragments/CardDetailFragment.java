/*
 * Reads the card fields, checks them on the device, and hands them as PayU Params to the SDK's
 * payment flow. onCreateView binds the views, shows the pay amount on the button and wires its
 * click to makePayment. makePayment validates, fills the parameters and, only when the store-card
 * box is both shown and checked, adds the storing fields before starting the payment activity in
 * debit or credit mode.
 */
package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.payu.sdk.Params;
import com.payu.sdk.PayU;
import com.payu.sdk.fragments.ProcessPaymentFragment;

/**
 * The new-card form of a PayU card payment, opened once the order exists (its txnid, amount and
 * key are on the host activity's intent). With the "store_card" argument the user may also have
 * PayU keep the card.
 */
public class CardDetailFragment extends ProcessPaymentFragment {

    private EditText mCardNumberEditText, mNameOnCardEditText, mExpiryMonthEditText, mExpiryYearEditText, mCvvEditText;
    private RadioButton mDebitCardRadioButton;
    private CheckBox mStoreCardCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_detail, container, false);
        mCardNumberEditText = (EditText) view.findViewById(R.id.cardNumberEditText);
        mNameOnCardEditText = (EditText) view.findViewById(R.id.nameOnCardEditText);
        mExpiryMonthEditText = (EditText) view.findViewById(R.id.expiryMonthEditText);
        mExpiryYearEditText = (EditText) view.findViewById(R.id.expiryYearEditText);
        mCvvEditText = (EditText) view.findViewById(R.id.cvvEditText);
        mDebitCardRadioButton = (RadioButton) view.findViewById(R.id.debitCardRadioButton);
        mStoreCardCheckBox = (CheckBox) view.findViewById(R.id.storeCardCheckBox);
        // The box shows whenever the arguments hold the "store_card" key, whatever its value;
        // makePayment checks this same visibility, so a hidden box never asks PayU to store the
        // card.
        mStoreCardCheckBox.setVisibility(getArguments() != null && getArguments().containsKey("store_card") ? View.VISIBLE : View.GONE);
        Button payButton = (Button) view.findViewById(R.id.cardPayNowButton);
        // With no "amount" extra on the intent the button shows 0 through the pay_amount format.
        payButton.setText(getString(R.string.pay_amount, getActivity().getIntent().getDoubleExtra("amount", 0)));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity(), v);
                makePayment();
            }
        });
        return view;
    }

    private void makePayment() {
        // Whitespace anywhere in the number is removed, so "4111 1111 1111 1111" becomes 16
        // digits; the other fields are only trimmed at the ends.
        String cardNumber = mCardNumberEditText.getText().toString().replaceAll("\\s+", "");
        String month = mExpiryMonthEditText.getText().toString().trim();
        String year = mExpiryYearEditText.getText().toString().trim();
        String cvv = mCvvEditText.getText().toString().trim();
        // The empty-month test comes before Integer.parseInt, so an empty month never reaches the
        // parse. Example: month "13", year "25" (two characters) or cvv "12" each fail and show
        // the check_details snackbar instead of paying.
        if (cardNumber.length() < 12 || TextUtils.isEmpty(mNameOnCardEditText.getText().toString().trim())
                || month.isEmpty() || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12
                || year.length() != 4 || cvv.length() < 3) {
            Utils.showSnackbar(getString(R.string.check_details), getActivity());
            return;
        }
        Params requiredParams = new Params();
        requiredParams.put("ccnum", cardNumber);
        requiredParams.put("ccname", mNameOnCardEditText.getText().toString().trim());
        requiredParams.put("ccexpmon", month);
        requiredParams.put("ccexpyr", year);
        requiredParams.put("ccvv", cvv);
        // The storing fields go only with a visible and checked box; user_credentials is read from
        // the SDK's static PayU.userCredentials.
        if (mStoreCardCheckBox.getVisibility() == View.VISIBLE && mStoreCardCheckBox.isChecked()) {
            requiredParams.put("store_card", "1");
            requiredParams.put("user_credentials", PayU.userCredentials);
        }
        // The debit radio picks PaymentMode.DC; anything else, including no radio checked, is sent
        // as credit (CC).
        startPaymentProcessActivity(mDebitCardRadioButton.isChecked() ? PayU.PaymentMode.DC : PayU.PaymentMode.CC, requiredParams);
    }
}
