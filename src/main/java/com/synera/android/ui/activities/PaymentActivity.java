/*
 * Shows the shipping address and ordered items at once, then waits for the cart load run by
 * BaseMenuActivity. Its answer gives the total and the payment options on offer. onCartLoaded
 * shows one radio button per option offered and makes this activity each button's click listener.
 * onClick maps the tapped button to a fragment and its PaymentOption, and openPaymentFragment
 * records the choice in the static PAY_TYPE and PAYMENT_OPTION before putting the fragment on the
 * back stack. onBackStackChanged hides the option list while a fragment is open and clears the
 * pick when the list comes back.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentOptionsDetail.Details;
import com.synera.android.models.PaymentOptionsDetail.PaymentOption;
import com.synera.android.models.PaymentOptionsDetail.PaymentOptions;
import com.synera.android.models.cart.LineItem;
import com.synera.android.network.Response;
import com.synera.android.ui.fragments.BankDepositFragment;
import com.synera.android.ui.fragments.CardPaymentFragment;
import com.synera.android.ui.fragments.NBFragment;
import com.synera.android.ui.fragments.PayPalCardFragment;
import com.synera.android.ui.fragments.PaytmFragment;
import com.synera.android.ui.fragments.StoredCardFrag;

import java.util.List;

/**
 * Hosts the payment option the user picked for an order. It is opened with the cart's line items
 * as JSON (extra "PRODUCT_DETAILS") and loads the cart, whose answer carries the order's
 * AvailablePaymentOptions ("details"); it lists the ones the server offers, and a pick opens that
 * option's fragment in payment_options_layout with the options JSON ("AVAILABLE_PAY_OPTIONS") and
 * the amount to pay ("You Pay"). The fragments show the address and order views of this screen
 * and come back to the list with back.
 */
public class PaymentActivity extends BaseMenuActivity implements FragmentManager.OnBackStackChangedListener {
    public static final int CART_REQUEST_CODE = 101;
    /** PayPalCardFragment opens the PayPal page for this request code. */
    public static final int PAYPAL_REQUEST_CODE = 1;
    /**
     * Tag used for crash reports.
     */
    private static final String TAG = PaymentActivity.class.getSimpleName();
    /** The payment type and option of the order being paid, read by the payment events. */
    public static String PAY_TYPE = "";
    /**
     * Text of the picked radio button, also used as the fragment's transaction tag. Both fields
     * are static, so they are shared by every instance and outlive this screen.
     */
    public static String PAYMENT_OPTION = "";

    /**
     * Raw cart body, handed unchanged to each payment fragment.
     */
    private String mAvailableOptionsString;
    /**
     * Null until the cart loads; onBackStackChanged keeps the list hidden while it is null.
     */
    private AvailablePaymentOptions mAvailablePaymentOptions;
    private RadioGroup mPaymentOptionsRadioGroup;
    private View mProgressWheelLL, mNoInternetLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolbar();
        setupActionBarBackButton();
        setTitle(R.string.pay_title);
        mPaymentOptionsRadioGroup = (RadioGroup) findViewById(R.id.paymentOptionsRadioGroup);
        mProgressWheelLL = findViewById(R.id.progressWheelLL);
        mNoInternetLL = findViewById(R.id.noInternetLL);
        ((RippleView) findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        // Lets onBackStackChanged toggle the option list as fragments are pushed and popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        showAddress();
        showOrderedItems();
        // The options come with the cart, which loads as the screen comes up (BaseMenuActivity).
    }

    private void showAddress() {
        try {
            // Any exception while building the address text is logged, and the view then keeps its
            // layout text.
            Address address = AddressUtil.getShippingAddress();
            ((TextView) findViewById(R.id.addressTextView)).setText(address.getName() + "\n" + address.getStreetAddress()
                    + "\n" + address.getCity() + ", " + address.getState() + " " + address.getPincode()
                    + "\n" + address.getCountry() + "\n" + address.getPhone());
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "shipping address", e);
        }
    }

    /** One line per item, e.g. "Silk Saree x 2". */
    private void showOrderedItems() {
        // The TypeToken gives Gson the generic list type. A missing extra gives null, which the
        // loop below skips.
        List<LineItem> lineItems = new Gson().fromJson(getIntent().getStringExtra("PRODUCT_DETAILS"),
                new TypeToken<List<LineItem>>() {}.getType());
        StringBuilder items = new StringBuilder();
        if (lineItems != null) {
            for (LineItem lineItem : lineItems) {
                // A newline goes only between items, never before the first one.
                items.append(items.length() > 0 ? "\n" : "").append(lineItem.getTitle()).append(" x ").append(lineItem.getQuantity());
            }
        }
        ((TextView) findViewById(R.id.orderItemsTextView)).setText(items);
    }

    /**
     * Used by retry; the answer comes back through onCartLoaded.
     */
    private void loadPaymentOptions() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        loadCart();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry ripple reloads; other ripples do nothing here.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            loadPaymentOptions();
        }
    }

    @Override
    public void onCartLoaded(Response response) {
        // The base class handles the cart first. A screen that is already finishing leaves its
        // views alone.
        super.onCartLoaded(response);
        if (isFinishing()) return;
        mProgressWheelLL.setVisibility(View.GONE);
        // Any non-200 answer shows the retry panel. Code 0, meaning no HTTP answer, shows only the
        // panel; any other code also shows an error snackbar.
        if (response.getResponseCode() != 200) {
            mNoInternetLL.setVisibility(View.VISIBLE);
            if (response.getResponseCode() != 0) {
                Utils.showSnackbar(getString(R.string.some_error_occured), this);
            }
            return;
        }
        mAvailableOptionsString = response.getBody();
        mAvailablePaymentOptions = new Gson().fromJson(mAvailableOptionsString, AvailablePaymentOptions.class);
        Details details = mAvailablePaymentOptions.getDetails();
        ((TextView) findViewById(R.id.total_payment)).setText(Utils.getCurrencySymbol(details.getHexSymbol(),
                details.getStrCurrencySymbol(), details.getSymbol()) + details.getTotal());
        PaymentOptions options = details.getPaymentOptions();
        // PayPal is shown for the creditCard option, while both card buttons depend on
        // creditDebitCard.
        showOption(R.id.paypalRadioButton, options.getCreditCard() != null);
        showOption(R.id.cardPayRadioButton, options.getCreditDebitCard() != null);
        showOption(R.id.storedCardRadioButton, options.getCreditDebitCard() != null);
        showOption(R.id.netBankingRadioButton, options.getNetBanking() != null);
        showOption(R.id.paytmRadioButton, options.getPaytm() != null);
        showOption(R.id.bankDepositRadioButton, options.getBankDeposit() != null);
        // Shows the list, which stayed hidden while the options were null.
        onBackStackChanged();
    }

    private void showOption(int radioButtonId, boolean available) {
        View radioButton = findViewById(radioButtonId);
        radioButton.setVisibility(available ? View.VISIBLE : View.GONE);
        // Buttons get their listener only here, so taps can reach onClick only after the options
        // have loaded.
        radioButton.setOnClickListener(this);
    }

    /** No cart left to pay for. */
    @Override
    public void onEmptyCart(Response response) {
        super.onEmptyCart(response);
        Toast.makeText(this, "No Products Found.", Toast.LENGTH_SHORT).show();
        // Leaves the screen, as there is nothing left to pay.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the switch only acts on the payment radio buttons.
        super.onClick(v);
        PaymentOptions options = mAvailablePaymentOptions.getDetails().getPaymentOptions();
        switch (v.getId()) {
            case R.id.paypalRadioButton:
                openPaymentFragment(new PayPalCardFragment(), options.getCreditCard(), (RadioButton) v);
                break;
            case R.id.cardPayRadioButton:
                openPaymentFragment(new CardPaymentFragment(), options.getCreditDebitCard(), (RadioButton) v);
                break;
            case R.id.storedCardRadioButton:
                openPaymentFragment(new StoredCardFrag(), options.getCreditDebitCard(), (RadioButton) v);
                break;
            case R.id.netBankingRadioButton:
                openPaymentFragment(new NBFragment(), options.getNetBanking(), (RadioButton) v);
                break;
            case R.id.paytmRadioButton:
                openPaymentFragment(new PaytmFragment(), options.getPaytm(), (RadioButton) v);
                break;
            case R.id.bankDepositRadioButton:
                openPaymentFragment(new BankDepositFragment(), options.getBankDeposit(), (RadioButton) v);
                break;
        }
    }

    /** "You Pay" is the order total plus the option's additional charge, e.g. "₹1550.0". */
    private void openPaymentFragment(Fragment fragment, PaymentOption option, RadioButton radioButton) {
        // The button's label names the choice and tags the fragment.
        PAYMENT_OPTION = radioButton.getText().toString();
        PAY_TYPE = option.getValue();
        Details details = mAvailablePaymentOptions.getDetails();
        // A null charge counts as 0. The sum is a double, so it prints with a decimal part.
        double additionalCharge = option.getAdditionalCharge() != null ? option.getAdditionalCharge() : 0;
        Bundle bundle = new Bundle();
        bundle.putString("AVAILABLE_PAY_OPTIONS", mAvailableOptionsString);
        bundle.putString(EventManager.YOU_PAY, Utils.getCurrencySymbol(details.getHexSymbol(), details.getStrCurrencySymbol(),
                details.getSymbol()) + (details.getTotal() + additionalCharge));
        fragment.setArguments(bundle);
        // Replacing within the back stack means back pops the fragment and fires
        // onBackStackChanged, which restores the list.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_left, R.anim.slide_in_from_right, R.anim.slide_out_to_right)
                .replace(R.id.payment_options_layout, fragment, PAYMENT_OPTION)
                .addToBackStack(null)
                .commit();
    }

    /** The list of options shows only while no payment fragment is open. */
    @Override
    public void onBackStackChanged() {
        // The list needs both an empty back stack and loaded options.
        boolean listShown = getSupportFragmentManager().getBackStackEntryCount() == 0 && mAvailablePaymentOptions != null;
        mPaymentOptionsRadioGroup.setVisibility(listShown ? View.VISIBLE : View.GONE);
        if (listShown) {
            // Unticks the last pick, so the list comes back with no option selected.
            mPaymentOptionsRadioGroup.clearCheck();
        }
    }

    /** PayPal's page (PayPalCardFragment opens it) closes without a payment: the order stays unpaid. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled here; the result code and data are not read.
        if (requestCode == PAYPAL_REQUEST_CODE) {
            Utils.showSnackbar(getString(R.string.pay_cancelled), this);
        }
    }
}
