package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.CartAsync;
import com.synera.android.models.cart.CartItems;
import com.synera.android.models.cart.LineItem;
import com.synera.android.network.Response;
import com.synera.android.ui.fragments.CartFragment;

/**
 * Base of the screens with the app's toolbar: the back button, the cart entry with the number of
 * items the server holds in the user's cart, and the sign-in prompt.
 */
public class BaseMenuActivity extends AppCompatActivity implements RippleView.OnRippleCompleteListener,
        View.OnClickListener, CartAsync.CartLoader {

    protected Toolbar mToolbar;
    protected SharedPreferencesManager mSharedPreferencesManager;
    private int mCartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferencesManager = new SharedPreferencesManager(this);
    }

    /**
     * The toolbar's cart count shows what the server holds whenever a screen with the toolbar comes
     * up; a screen showing the cart (CartFragment) loads it itself and hands the answer on here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mToolbar != null && mSharedPreferencesManager.getLoggedIn()
                && getSupportFragmentManager().findFragmentByTag(CartFragment.TAG) == null) {
            loadCartCount();
        }
    }

    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    protected void setupActionBarBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        menu.findItem(R.id.action_cart).setTitle(getString(R.string.cart_count, mCartCount));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_cart) {
            startActivity(new Intent(this, CartActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onComplete(RippleView rippleView) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Signing in is not part of this app's code (it belongs to the sign-in services), so the
     * prompt only tells the user why the action needs a login.
     */
    public void showLoginFragment(Bundle bundle) {
        String title = bundle != null && bundle.getString("title") != null ? bundle.getString("title") : getString(R.string.login_required);
        Toast.makeText(this, title, Toast.LENGTH_LONG).show();
    }

    public void loadCartCount() {
        loadCart();
    }

    @Override
    public void loadCart() {
        new CartAsync(this).executeTask();
    }

    @Override
    public void onEmptyCart(Response response) {
        setCartCount(0);
    }

    /** The count is the sum of the quantities of the cart's lines. */
    @Override
    public void onCartLoaded(Response response) {
        if (response.getResponseCode() != 200) {
            return;
        }
        int count = 0;
        try {
            CartItems cartItems = new Gson().fromJson(response.getBody(), CartItems.class);
            for (Object lineItem : cartItems.getCart().getLineItems()) {
                count += ((LineItem) lineItem).getQuantity();
            }
        } catch (Exception e) {
            return;
        }
        setCartCount(count);
    }

    private void setCartCount(int count) {
        mCartCount = count;
        invalidateOptionsMenu();
    }
}
