package com.synera.android.interfaces;

/**
 * The product screen's host: its bottom bar of buy now / add to cart buttons, shown once a product
 * has loaded and hidden while the product's own buttons are on screen.
 */
public interface BuyNowAddToCartDisplayListener {
    void showBuyNowAddToCartButtons();

    void showOutOfStockButton();

    void showOptionButtonsRL();

    void hideOptionButtonsRL();
}
