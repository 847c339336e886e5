package com.synera.android.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.interfaces.BuyNowAddToCartDisplayListener;
import com.synera.android.managers.EventManager;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.ui.fragments.ProductDetailWithSimilarProductsFragment;

/**
 * One product's page: hosts ProductDetailWithSimilarProductsFragment for the product it is opened
 * with (the intent's extras become the fragment's arguments: "productId" or "webDeepLink",
 * "listingType", "Source", ...). Below it a bar of Buy Now / Add to Cart (and, with the sticky
 * Quick COD button on, Quick COD) appears once the product has loaded, and stands aside while the
 * product's own buttons are on screen. The toolbar's share action shares the product through the
 * bottom sheet mBottomSheet.
 */
public class ProductDetailActivity extends BaseMenuActivity implements BuyNowAddToCartDisplayListener {

    public BottomSheetDialog mBottomSheet;
    private ProductDetailWithSimilarProductsFragment mFragment;
    private BuyNowAddToCartClickListener mBuyNowAddToCartClickListener;
    private View mOptionButtonsRL;
    private boolean mProductShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initToolbar();
        setTitle("");
        mBottomSheet = new BottomSheetDialog(this);
        mOptionButtonsRL = findViewById(R.id.optionButtonsRL);
        mOptionButtonsRL.findViewById(R.id.buyNowButton).setOnClickListener(this);
        mOptionButtonsRL.findViewById(R.id.addToCartButton).setOnClickListener(this);
        mOptionButtonsRL.findViewById(R.id.quickCodButton).setOnClickListener(this);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfigSingleton.getRemoteConfig();
        if (!(remoteConfig.getBoolean(EventManager.QUICK_COD) && remoteConfig.getBoolean(EventManager.STICKY_BUTTON)
                && new SharedPreferencesManager(this).getQuickCodEnabled())) {
            mOptionButtonsRL.findViewById(R.id.quickCodButton).setVisibility(View.GONE);
        }

        if (savedInstanceState == null) {
            mFragment = new ProductDetailWithSimilarProductsFragment();
            Bundle arguments = getIntent().getExtras();
            mFragment.setArguments(arguments != null ? arguments : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
        } else {
            mFragment = (ProductDetailWithSimilarProductsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        mBuyNowAddToCartClickListener = mFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        setupActionBarBackButton();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            mFragment.shareProduct();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyNowButton:
                mBuyNowAddToCartClickListener.onBuyNowClicked();
                break;
            case R.id.addToCartButton:
                mBuyNowAddToCartClickListener.onAddToCartClicked();
                break;
            case R.id.quickCodButton:
                mBuyNowAddToCartClickListener.onQuickCodClicked();
                break;
        }
    }

    /**
     * Sharing the picture needs it saved where other apps can read it; without that permission
     * only the link is shared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utils.SHARE_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mFragment.shareProduct();
            } else {
                mFragment.shareProductWithoutImage();
            }
        }
    }

    @Override
    public void showBuyNowAddToCartButtons() {
        mProductShown = true;
        mOptionButtonsRL.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOutOfStockButton() {
        // Looked up in the bar: the product's own block has an out-of-stock button as well.
        mOptionButtonsRL.findViewById(R.id.buyNowButton).setVisibility(View.GONE);
        mOptionButtonsRL.findViewById(R.id.addToCartButton).setVisibility(View.GONE);
        mOptionButtonsRL.findViewById(R.id.quickCodButton).setVisibility(View.GONE);
        mOptionButtonsRL.findViewById(R.id.outOfStockButton).setVisibility(View.VISIBLE);
    }

    @Override
    public void showOptionButtonsRL() {
        if (mProductShown) {
            mOptionButtonsRL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideOptionButtonsRL() {
        mOptionButtonsRL.setVisibility(View.GONE);
    }

    /**
     * The product screen's answers to the buttons of the bar.
     */
    public interface BuyNowAddToCartClickListener {
        void onBuyNowClicked();

        void onAddToCartClicked();

        void onQuickCodClicked();
    }
}
