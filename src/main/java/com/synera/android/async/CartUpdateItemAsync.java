package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Sends a change of a cart line's quantity (PUT user/cart/line_item/{id}). A 2xx answer goes to
 * cartItemUpdatedSuccessfully, any other answer to cartItemUpdationFailed; a request that gets no
 * answer at all reaches cartItemUpdationFailed with response code 0.
 */
public class CartUpdateItemAsync extends CoreAsync<Request, Void, Response> {
    private UpdateItemCartLoader mLoader;

    public CartUpdateItemAsync(UpdateItemCartLoader loader) {
        mLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mLoader == null) {
            return;
        }
        if (response.getResponseCode() >= 200 && response.getResponseCode() < 300) {
            mLoader.cartItemUpdatedSuccessfully(response);
        } else {
            mLoader.cartItemUpdationFailed(response);
        }
    }

    public interface UpdateItemCartLoader {
        void updateCartItem(int lineItemId, int quantity);

        void updateCartItemPrice(int lineItemId);

        void cartItemUpdatedSuccessfully(Response response);

        void cartItemUpdationFailed(Response response);
    }
}
