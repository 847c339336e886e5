package com.synera.android.ui.adapters;

import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.cart.PushCart;

/**
 * The cart list. The cart screen is not part of this app's code yet, so only the callbacks its
 * rows make to their screen are here; the quick COD list makes the same ones.
 */
public class CartAdapterRecycler {

    public interface DataChanged {
        void updateQuantity(int lineItemId, int quantity);

        void removeItem(LineItem lineItem);

        void removeItem(PushCart lineItem);

        void moveItemToWishList(int position);

        void couponApply(String couponCode);

        void updateFooterData(Cart cartObj);
    }
}
