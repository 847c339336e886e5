package com.synera.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartAsync;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.CartItems;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.AddBillingShippingActivity;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.adapters.CartAdapterRecycler;
import com.synera.android.ui.widgets.MaterialProgressBar;

/**
 * The user's cart as the server holds it, loaded each time the screen comes up: its lines
 * (CartAdapterRecycler) and its total, and the two ways the app checks a cart out: Quick COD for
 * the pincode of the ship address, or the payment options, handed the lines as Quick COD hands
 * them. Both go with the address kept on the device that Quick COD picks; with none kept, the
 * address form opens instead. An empty cart says so; signed out, the sign-in prompt shows. The
 * host's toolbar count is updated from the same answer. The tag also names the cart as the source
 * of a login asked for on the way to checkout (Quick COD).
 */
public class CartFragment extends Fragment implements CartAsync.CartLoader, View.OnClickListener,
        RippleView.OnRippleCompleteListener {
    public static final String TAG = CartFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private TextView mEmptyTextView;
    private TextView mTotalTextView;
    private View mProgressWheelLL, mNoInternetLL, mFooter;
    private Cart mCart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
        mTotalTextView = (TextView) view.findViewById(R.id.cartTotalTextView);
        mProgressWheelLL = view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mNoInternetLL = view.findViewById(R.id.noInternetLL);
        mFooter = view.findViewById(R.id.cartFooter);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        view.findViewById(R.id.codButton).setOnClickListener(this);
        view.findViewById(R.id.placeOrderButton).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCart();
    }

    @Override
    public void loadCart() {
        if (!new SharedPreferencesManager(getActivity()).getLoggedIn()) {
            showSignIn();
            return;
        }
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        new CartAsync(this).executeTask();
    }

    /** The retry button of the no-internet view. */
    @Override
    public void onComplete(RippleView rippleView) {
        loadCart();
    }

    @Override
    public void onEmptyCart(Response response) {
        if (!isAdded()) {
            return;
        }
        ((BaseMenuActivity) getActivity()).onEmptyCart(response);
        showMessage(R.string.cart_empty);
    }

    /** 200 shows the cart; a refused login (401) the sign-in prompt; no answer (0) the retry. */
    @Override
    public void onCartLoaded(Response response) {
        if (!isAdded()) {
            return;
        }
        ((BaseMenuActivity) getActivity()).onCartLoaded(response);
        mProgressWheelLL.setVisibility(View.GONE);
        if (response.getResponseCode() == 200) {
            mCart = new Gson().fromJson(response.getBody(), CartItems.class).getCart();
            mEmptyTextView.setVisibility(View.GONE);
            mRecyclerView.setAdapter(new CartAdapterRecycler(mCart.getLineItems()));
            mTotalTextView.setText(getString(R.string.cart_total, Utils.getCurrencySymbol(mCart.getHexSymbol(),
                    mCart.getStrCurrencySymbol(), mCart.getSymbol()) + mCart.getTotal()));
            mFooter.setVisibility(View.VISIBLE);
        } else if (response.getResponseCode() == 401) {
            showSignIn();
        } else if (response.getResponseCode() == 0) {
            mNoInternetLL.setVisibility(View.VISIBLE);
        } else {
            showMessage(R.string.problem_loading_data);
        }
    }

    private void showMessage(int message) {
        mCart = null;
        mProgressWheelLL.setVisibility(View.GONE);
        mRecyclerView.setAdapter(null);
        mFooter.setVisibility(View.GONE);
        mEmptyTextView.setText(message);
        mEmptyTextView.setVisibility(View.VISIBLE);
    }

    private void showSignIn() {
        showMessage(R.string.login_required);
        new SharedPreferencesManager(getActivity()).clearLoginFragmentShown();
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.cart_login));
        bundle.putString("Source", TAG);
        ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
    }

    /** Cash on Delivery opens Quick COD, Place Order the payment options. */
    @Override
    public void onClick(View v) {
        Address address = keptAddress();
        if (address == null) {
            startActivity(new Intent(getActivity(), AddBillingShippingActivity.class));
            return;
        }
        AddressUtil.chooseAddress(getActivity(), address);
        Intent intent;
        if (v.getId() == R.id.codButton) {
            intent = new Intent(getActivity(), QuickCodActivity.class).putExtra("pincode", address.getPincode());
        } else {
            intent = new Intent(getActivity(), PaymentActivity.class).putExtra("PRODUCT_DETAILS", new Gson().toJson(mCart.getLineItems()));
        }
        startActivity(intent.putExtra("Source", "Cart"));
    }

    /** The kept address Quick COD picks (AddressUtil.pickShippingAddress); null when none is kept. */
    private Address keptAddress() {
        AddressArray kept = new Gson().fromJson(new SharedPreferencesManager(getActivity()).getAddresses(), AddressArray.class);
        return kept == null || kept.getAddresses() == null || kept.getAddresses().isEmpty() ? null
                : AddressUtil.pickShippingAddress(kept.getAddresses());
    }
}
